/*
 * Holds a list of skill entries, each made of three separate parts: the skill's descriptive data,
 * its per-user status, and the camera it is tied to. Callers take getSkills() and then read the
 * part they need from each SkillsBean; no part refers to another, so they are linked only by
 * sitting in the same entry. The skill part picks between its Chinese and default name by calling
 * Tools.isZh with a Context the caller passes in, so the result depends on that context at call
 * time and not on any stored state. Every field stays null or zero until a setter fills it.
 */
package com.garnevan.aicamera.bean;

import android.content.Context;

import com.garnevan.aicamera.utils.Tools;

import java.util.List;

/**
 * 安装的技能列表
 */
public class LoadListBean extends BaseBean {

    /**
     * Null until set. getSkills hands back this same reference, so callers must check for null,
     * and any change they make to the list shows up here.
     */
    private List<SkillsBean> skills;

    public List<SkillsBean> getSkills() {
        return skills;
    }

    public void setSkills(List<SkillsBean> skills) {
        this.skills = skills;
    }

    /**
     * One installed-skill entry. skillId appears in both the skill and status parts, and deviceId
     * in both the status and camera parts; nothing in this class checks that the copies match.
     */
    public static class SkillsBean {
        private SkillModelBean skillModel;
        private SkillStatusModelBean skillStatusModel;
        private CameraModelBean cameraModel;

        public SkillModelBean getSkillModel() {
            return skillModel;
        }

        public void setSkillModel(SkillModelBean skillModel) {
            this.skillModel = skillModel;
        }

        public SkillStatusModelBean getSkillStatusModel() {
            return skillStatusModel;
        }

        public void setSkillStatusModel(SkillStatusModelBean skillStatusModel) {
            this.skillStatusModel = skillStatusModel;
        }

        public CameraModelBean getCameraModel() {
            return cameraModel;
        }

        public void setCameraModel(CameraModelBean cameraModel) {
            this.cameraModel = cameraModel;
        }

        /**
         * Descriptive data for one skill. The Chinese and default names are kept in separate
         * fields and one is chosen only when read.
         */
        public static class SkillModelBean {
            private int skillId;
            private String skillZhName;
            private String skillName;
            private String description;
            private String abstracts;
            private String createTime;
            private String imgIp;
            private String iconIp;
            private String imageName;
            private String iconName;
            private String fileName;
            private int skillTypeId;
            private String skillTypeName;
            private String flag;

            public int getSkillId() {
                return skillId;
            }

            public void setSkillId(int skillId) {
                this.skillId = skillId;
            }

            /**
             * Plain accessor for the Chinese name, with no locale check; getSkillName(Context) is
             * the locale-aware read.
             */
            public String getSkillZhName() {
                return skillZhName;
            }

            public void setSkillZhName(String skillZhName) {
                this.skillZhName = skillZhName;
            }

            /**
             * Returns skillZhName when Tools.isZh(context) is true, otherwise skillName. For
             * example, with skillZhName set and skillName null, a context for which isZh is false
             * gets null, so callers need a null check on either branch.
             */
            public String getSkillName(Context context) {
                if (Tools.isZh(context)) {
                    return getSkillZhName();
                }
                return skillName;
            }

            /**
             * Stores the default name only. There is no getter without a context, so this value is
             * read back only through getSkillName(Context), and only when isZh is false.
             */
            public void setSkillName(String skillName) {
                this.skillName = skillName;
            }

            public String getDescription(Context context) {
                if (Tools.isZh(context)) {
                    return getSkillZhName();
                }
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getAbstracts() {
                return abstracts;
            }

            public void setAbstracts(String abstracts) {
                this.abstracts = abstracts;
            }

            public String getImgIp() {
                return imgIp;
            }

            public void setImgIp(String imgIp) {
                this.imgIp = imgIp;
            }

            public String getImageName() {
                return imageName;
            }

            public void setImageName(String imageName) {
                this.imageName = imageName;
            }

            public int getSkillTypeId() {
                return skillTypeId;
            }

            public void setSkillTypeId(int skillTypeId) {
                this.skillTypeId = skillTypeId;
            }

            public String getFlag() {
                return flag;
            }

            public void setFlag(String flag) {
                this.flag = flag;
            }

            public String getIconName() {
                return iconName;
            }

            public void setIconName(String iconName) {
                this.iconName = iconName;
            }

            public String getFileName() {
                return fileName;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getIconIp() {
                return iconIp;
            }

            public void setIconIp(String iconIp) {
                this.iconIp = iconIp;
            }

            public String getSkillTypeName() {
                return skillTypeName;
            }

            public void setSkillTypeName(String skillTypeName) {
                this.skillTypeName = skillTypeName;
            }
        }

        /**
         * Per-user state of one skill on one device. isPay, isLoad and isAble are ints rather than
         * booleans, so they default to 0, and their meaning rests on whatever values are stored in
         * them.
         */
        public static class SkillStatusModelBean {
            private int skillId;
            private int uId;
            private int isPay;
            private int isLoad;
            private String deviceId;
            private int isAble;

            public int getSkillId() {
                return skillId;
            }

            public void setSkillId(int skillId) {
                this.skillId = skillId;
            }

            public int getUId() {
                return uId;
            }

            public void setUId(int uId) {
                this.uId = uId;
            }

            public int getIsPay() {
                return isPay;
            }

            public void setIsPay(int isPay) {
                this.isPay = isPay;
            }

            public int getIsLoad() {
                return isLoad;
            }

            public void setIsLoad(int isLoad) {
                this.isLoad = isLoad;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public int getIsAble() {
                return isAble;
            }

            public void setIsAble(int isAble) {
                this.isAble = isAble;
            }
        }

        /**
         * The camera an installed skill is tied to; its deviceId and uId sit alongside the copies
         * held in the status part.
         */
        public static class CameraModelBean {
            private String deviceId;
            private String deviceName;
            private String createTime;
            private String cameraIp;
            /**
             * Typed Object, so it holds whatever value is assigned; callers must check its runtime
             * type before they cast it.
             */
            private Object cameraVersion;
            /**
             * Kept as a String, so any ordering by it compares text, not numbers.
             */
            private String sort;
            private int uId;

            public String getSort() {
                return sort;
            }

            public void setSort(String sort) {
                this.sort = sort;
            }

            public int getUId() {
                return uId;
            }

            public void setUId(int uId) {
                this.uId = uId;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getCameraIp() {
                return cameraIp;
            }

            public void setCameraIp(String cameraIp) {
                this.cameraIp = cameraIp;
            }

            public Object getCameraVersion() {
                return cameraVersion;
            }

            public void setCameraVersion(Object cameraVersion) {
                this.cameraVersion = cameraVersion;
            }
        }
    }
}
