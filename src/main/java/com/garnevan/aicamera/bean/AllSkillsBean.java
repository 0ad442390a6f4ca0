/*
 * Holds a skills catalogue reply as three lists: skill entries, skill types, and a second skill
 * list whose entries have the same fields as the first. The class extends BaseBean and adds only
 * plain accessors, so anything inherited from BaseBean is handled there. The two skill entry
 * classes each choose display text through Tools.isZh(context), returning the Chinese text when it
 * is true and the other stored text otherwise. Every other accessor stores or returns its field
 * unchanged. Nothing here joins the lists; a skill and its type share only the skillTypeId and
 * skillTypeName values.
 */
package com.garnevan.aicamera.bean;

import android.content.Context;

import com.garnevan.aicamera.utils.Tools;

import java.util.List;

public class AllSkillsBean extends BaseBean {
    /**
     * These lists stay null until set, and no accessor here substitutes an empty list, so callers
     * that iterate them need their own null check.
     */
    private List<SkillsBean> skills;
    private List<TypesBean> types;
    /**
     * Entries here use SkillsTimesBean, whose fields and locale logic duplicate SkillsBean; the
     * two share no supertype, so an edit to one entry class is not seen by the other.
     */
    private List<SkillsTimesBean> skillsTimes;

    public List<SkillsBean> getSkills() {
        return skills;
    }

    public void setSkills(List<SkillsBean> skills) {
        this.skills = skills;
    }

    public List<TypesBean> getTypes() {
        return types;
    }

    public void setTypes(List<TypesBean> types) {
        this.types = types;
    }

    public List<SkillsTimesBean> getSkillsTimes() {
        return skillsTimes;
    }

    public void setSkillsTimes(List<SkillsTimesBean> skillsTimes) {
        this.skillsTimes = skillsTimes;
    }

    /**
     * One skill entry. skillId and skillTypeId are ints, so an absent number reads as 0, while
     * every other field is a String that stays null until set.
     */
    public static class SkillsBean {
        /**
         * skillId : 1
         * skillZhName : 笑脸识别
         * skillName : sm
         * description : 识别笑脸
         * abstracts : 识别笑脸
         * imgIp :
         * imageName : skill/1/smile.jpg
         * skillTypeId : 5
         * flag : true
         * iconName : skill/1/smile.png
         * fileName : skill/1/face_smile_caffe.zip
         * createTime : 2018-07-10 08:53:28
         * iconIp :
         * skillTypeName : 面部识别
         */

        private int skillId;
        private String skillZhName;
        private String skillName;
        private String description;
        private String abstracts;
        private String imgIp;
        /**
         * In the sample, imageName, iconName and fileName hold relative paths such as
         * skill/1/smile.jpg, and imgIp and iconIp are kept in separate fields; no method here
         * joins a host to a path.
         */
        private String imageName;
        private int skillTypeId;
        /**
         * Kept as a String even though the sample value is true, so a check has to compare text,
         * for example "true".equals(getFlag()), which gives false when flag is null.
         */
        private String flag;
        private String iconName;
        private String fileName;
        private String createTime;
        private String iconIp;
        private String skillTypeName;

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
         * The locale is tested on every call, so the same bean yields different text if the device
         * language changes. When Tools.isZh(context) is true it returns skillZhName, otherwise
         * skillName. There is no getter without a Context, so skillName cannot be read without
         * one.
         */
        public String getSkillName(Context context) {
            // 中文环境下返回中文名
            if (Tools.isZh(context)) {
                return getSkillZhName();
            } else {
                return skillName;
            }
        }

        public void setSkillName(String skillName) {
            this.skillName = skillName;
        }

        /**
         * Uses the same locale test as getSkillName. In the Chinese branch it returns
         * getSkillZhName(), the same value getSkillName gives there, and only the other branch
         * returns the description field.
         */
        public String getDescription(Context context) {
            // 中文环境下返回中文名
            if (Tools.isZh(context)) {
                return getSkillZhName();
            } else {
                return description;
            }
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
     * One skill category. Its skillTypeId and skillTypeName have the same names and types as the
     * fields in the skill entries, which is what lets a caller group skills under a type. In the
     * sample, icon is a bare file name rather than a path like the skill entries' iconName.
     */
    public static class TypesBean {
        /**
         * skillTypeId : 3
         * skillTypeName : 场景识别
         * skillTypeUrl :
         * icon : 3d.png
         * imgIp :
         * iconIp :
         */

        private int skillTypeId;
        private String skillTypeName;
        private String skillTypeUrl;
        private String icon;
        private String imgIp;
        private String iconIp;

        public int getSkillTypeId() {
            return skillTypeId;
        }

        public void setSkillTypeId(int skillTypeId) {
            this.skillTypeId = skillTypeId;
        }

        public String getSkillTypeName() {
            return skillTypeName;
        }

        public void setSkillTypeName(String skillTypeName) {
            this.skillTypeName = skillTypeName;
        }

        public String getSkillTypeUrl() {
            return skillTypeUrl;
        }

        public void setSkillTypeUrl(String skillTypeUrl) {
            this.skillTypeUrl = skillTypeUrl;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getImgIp() {
            return imgIp;
        }

        public void setImgIp(String imgIp) {
            this.imgIp = imgIp;
        }

        public String getIconIp() {
            return iconIp;
        }

        public void setIconIp(String iconIp) {
            this.iconIp = iconIp;
        }
    }

    /**
     * A field-for-field copy of SkillsBean, with the same locale-dependent getSkillName and
     * getDescription. Only the sample flag value differs: false here, true in SkillsBean.
     */
    public static class SkillsTimesBean {
        /**
         * skillId : 1
         * skillZhName : 笑脸识别
         * skillName : sm
         * description : 识别笑脸
         * abstracts : 识别笑脸
         * imgIp :
         * imageName : skill/1/smile.jpg
         * skillTypeId : 5
         * flag : false
         * iconName : skill/1/smile.png
         * fileName : skill/1/face_smile_caffe.zip
         * createTime : 2018-07-10 08:53:28
         * iconIp :
         * skillTypeName : 面部识别
         */

        private int skillId;
        private String skillZhName;
        private String skillName;
        private String description;
        private String abstracts;
        private String imgIp;
        private String imageName;
        private int skillTypeId;
        /**
         * As in SkillsBean, this is text and is compared as text, not as a boolean.
         */
        private String flag;
        private String iconName;
        private String fileName;
        private String createTime;
        private String iconIp;
        private String skillTypeName;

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
         * Same rule as SkillsBean.getSkillName: when Tools.isZh(context) is true it returns
         * skillZhName, and when it is false it returns skillName.
         */
        public String getSkillName(Context context) {
            // 中文环境下返回中文名
            if (Tools.isZh(context)) {
                return getSkillZhName();
            } else {
                return skillName;
            }
        }

        public void setSkillName(String skillName) {
            this.skillName = skillName;
        }

        /**
         * Same branching as SkillsBean.getDescription, including returning getSkillZhName() in the
         * Chinese branch.
         */
        public String getDescription(Context context) {
            // 中文环境下返回中文名
            if (Tools.isZh(context)) {
                return getSkillZhName();
            } else {
                return description;
            }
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
