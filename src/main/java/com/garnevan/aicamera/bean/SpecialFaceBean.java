/*
 * Holds a list of focus faces. Each entry carries its device, name, role and flag, plus its own
 * list of face images, where each image gives a focus id, an image host and a file name. Callers
 * go from getFoucsModels() to an entry and then to getFocusImageModels() on it; each list is null
 * until set.
 */
package com.garnevan.aicamera.bean;

import java.io.Serializable;
import java.util.List;

public class SpecialFaceBean extends BaseBean implements Serializable {

    /**
     * The spelling foucsModels is used by both accessors; renaming the field or its accessors
     * changes the name that anything mapping by name will see.
     */
    private List<FocusModelsBean> foucsModels;

    public List<FocusModelsBean> getFoucsModels() {
        return foucsModels;
    }

    public void setFoucsModels(List<FocusModelsBean> foucsModels) {
        this.foucsModels = foucsModels;
    }

    public static class FocusModelsBean {
        private String fId;
        private String deviceId;
        private String focusName;
        private int roleId;
        /**
         * An int here, unlike the String flag fields on the skill beans, so it defaults to 0.
         */
        private int flag;
        private String roleName;
        /**
         * Null until set; an entry may carry any number of images, including none.
         */
        private List<FocusImageModelsBean> focusImageModels;

        public String getFId() {
            return fId;
        }

        public void setFId(String fId) {
            this.fId = fId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getFocusName() {
            return focusName;
        }

        public void setFocusName(String focusName) {
            this.focusName = focusName;
        }

        public int getRoleId() {
            return roleId;
        }

        public void setRoleId(int roleId) {
            this.roleId = roleId;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public List<FocusImageModelsBean> getFocusImageModels() {
            return focusImageModels;
        }

        public void setFocusImageModels(List<FocusImageModelsBean> focusImageModels) {
            this.focusImageModels = focusImageModels;
        }

        /**
         * One face image, located by its host and file name; focusId is a String like the
         * enclosing fId, but no code here ties the two together.
         */
        public static class FocusImageModelsBean {
            private String focusId;
            private String faceImgIp;
            private String faceImgName;

            public String getFocusId() {
                return focusId;
            }

            public void setFocusId(String focusId) {
                this.focusId = focusId;
            }

            public String getFaceImgIp() {
                return faceImgIp;
            }

            public void setFaceImgIp(String faceImgIp) {
                this.faceImgIp = faceImgIp;
            }

            public String getFaceImgName() {
                return faceImgName;
            }

            public void setFaceImgName(String faceImgName) {
                this.faceImgName = faceImgName;
            }
        }
    }
}
