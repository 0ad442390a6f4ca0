package com.garnevan.aicamera.bean;

import java.util.List;

/**
 * Alarm events of one camera around a time, for the recording player. status is set by the app
 * (BaseUrl.nodown / BaseUrl.down) to mark whether the clip is already pulled to the phone.
 */
public class PlayVideoWarnMsgBean extends BaseBean {
    private List<ListImagesBean> listImages;

    public List<ListImagesBean> getListImages() {
        return listImages;
    }

    public static class ListImagesBean {
        private String content;
        private String createTime;
        private String imgAddress;
        private String imgName;
        private String status;

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getImgAddress() {
            return imgAddress;
        }

        public String getImgName() {
            return imgName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
