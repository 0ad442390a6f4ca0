/*
 * Models the server reply listing each camera by id, name and sort, with the skills installed on
 * it. It extends BaseBean, so the common success head comes with it. The camera filter rows are
 * labelled from deviceId, deviceName and sort, and the skill filter rows show each skill's
 * getSkillName.
 */
package com.garnevan.aicamera.bean;

import android.content.Context;

import com.garnevan.aicamera.utils.Tools;

import java.util.List;

/**
 * The user's cameras, each with the skills installed on it (filters of the beauty gallery).
 */
public class DevicesAndSkillsBean extends BaseBean {
    private List<SkillsBean> skills;

    public List<SkillsBean> getSkills() {
        return skills;
    }

    public static class SkillsBean {
        private String deviceId;
        private String deviceName;
        /**
         * Optional prefix of the camera label; when it is null or empty the label is the device
         * name alone.
         */
        private String sort;
        private List<SkillModelsBean> skillModels;

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getSort() {
            return sort;
        }

        public List<SkillModelsBean> getSkillModels() {
            return skillModels;
        }

        public static class SkillModelsBean {
            private int skillId;
            private String skillName;
            private String skillZhName;

            public int getSkillId() {
                return skillId;
            }

            /**
             * The Chinese name in a Chinese locale (Tools.isZh), otherwise skillName.
             */
            public String getSkillName(Context context) {
                // Tools.isZh decides from the context; in that case a missing skillZhName yields
                // null rather than skillName.
                if (Tools.isZh(context)) {
                    return skillZhName;
                }
                return skillName;
            }
        }
    }
}
