package com.garnevan.aicamera.bean;

/**
 * Reply to setting the emergency contact; data echoes the stored phone number.
 */
public class AddEmergencyContactBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String callPhone;

        public String getCallPhone() {
            return callPhone;
        }
    }
}
