package com.garnevan.aicamera.bean;

/**
 * Reply to the permission check of this phone: data is true when it is a trusted terminal.
 */
public class PrivacyPermissionBean extends BaseBean {
    private boolean data;

    public boolean getData() {
        return data;
    }
}
