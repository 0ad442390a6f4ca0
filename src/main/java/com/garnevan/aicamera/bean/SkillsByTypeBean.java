/*
 * Holds a flat list of skills whose entries carry the same descriptive fields as LoadListBean's
 * skill model, but with no status or camera data attached. Callers read getSkills() and, for
 * display text, call the per-entry getters that take a Context; these choose the Chinese or the
 * default name through Tools.isZh at call time. The two classes are separate types with no shared
 * base, so a change to the fields of one is not reflected in the other.
 */
package com.garnevan.aicamera.bean;

import android.content.Context;

import com.garnevan.aicamera.utils.Tools;

import java.util.List;

/**
 * 技能类型 获取技能列表的bean 类
 */
public class SkillsByTypeBean extends BaseBean {


    /**
     * Null until set; getSkills returns this same reference, so callers must check for null before
     * iterating.
     */
    private List<SkillsBean> skills;

    public List<SkillsBean> getSkills() {
        return skills;
    }

    public void setSkills(List<SkillsBean> skills) {
        this.skills = skills;
    }

    /**
     * One skill. skillTypeId and skillTypeName are stored per entry, so nothing here forces every
     * entry in the list to share one type.
     */
    public static class SkillsBean {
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

        public String getSkillZhName() {
            return skillZhName;
        }

        public void setSkillZhName(String skillZhName) {
            this.skillZhName = skillZhName;
        }

        /**
         * Returns skillZhName when Tools.isZh(context) is true, otherwise skillName. For example,
         * with skillName "A" and skillZhName null, a context for which isZh is true gets null, not
         * "A".
         */
        public String getSkillName(Context context) {
            if (Tools.isZh(context)) {
                return getSkillZhName();
            }
            return skillName;
        }

        /**
         * There is no getter without a context for this field, so it is read back only through
         * getSkillName(Context).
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
}
