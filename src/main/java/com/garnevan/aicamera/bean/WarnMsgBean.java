/*
 * Holds one parsed page of alarm events. Every field is only read, except status, which the app
 * writes after the reply arrives to record whether the event's clip is already stored on the
 * phone.
 */
package com.garnevan.aicamera.bean;

import java.util.List;

/**
 * One page of alarm messages. status is set by the app (BaseUrl.nodown / BaseUrl.down) to mark
 * whether the event's clip is already on the phone.
 */
public class WarnMsgBean extends BaseBean {
    /**
     * Stays null unless the parsed reply fills it, so callers check before iterating.
     */
    private List<ImagesModelsBean> imagesModels;

    public List<ImagesModelsBean> getImagesModels() {
        return imagesModels;
    }

    public static class ImagesModelsBean {
        private String deviceId;
        private String deviceName;
        private String sort;
        private String content;
        private String faceName;
        private String imgAddress;
        private String imageName;
        /**
         * Start and end times are kept as the text received; nothing here parses them.
         */
        private String startTime;
        private String endTime;
        private String status;

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getSort() {
            return sort;
        }

        public String getContent() {
            return content;
        }

        public String getFaceName() {
            return faceName;
        }

        public String getImgAddress() {
            return imgAddress;
        }

        public String getImageName() {
            return imageName;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStatus() {
            return status;
        }

        /**
         * The only setter. Parsing never supplies this value; the app sets it per event.
         */
        public void setStatus(String status) {
            this.status = status;
        }
    }
}
