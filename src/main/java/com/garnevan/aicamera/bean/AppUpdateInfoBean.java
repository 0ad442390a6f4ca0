/*
 * Wraps an app update check reply. The nested DataBean carries the newest version string, a
 * yesUpdate boolean and a text description, and getData() reaches it.
 */
package com.garnevan.aicamera.bean;

/**
 * 描述：获取APP新版更新信息
 */
public class AppUpdateInfoBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * topVersionNo :
         * yesUpdate : true
         * des :
         */
        private String des;
        private String topVersionNo;
        /**
         * A primitive boolean, so an absent value reads as false. getData() itself returns null if
         * data was never set.
         */
        private boolean yesUpdate;

        public String getTopVersionNo() {
            return topVersionNo;
        }

        public void setTopVersionNo(String topVersionNo) {
            this.topVersionNo = topVersionNo;
        }

        public boolean isYesUpdate() {
            return yesUpdate;
        }

        public void setYesUpdate(boolean yesUpdate) {
            this.yesUpdate = yesUpdate;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }
    }
}
