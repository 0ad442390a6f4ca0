package com.garnevan.aicamera.bean;

/**
 * Reply to the firmware download address request; data.url is sent to the camera.
 */
public class UpgradeFirmwareUrlBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
