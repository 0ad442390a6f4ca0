package com.garnevan.aicamera.bean;

import java.util.List;

/**
 * Countries and their phone area codes as read from the phoneareacode.json asset.
 */
public class PhoneAreaCodeBean {
    private List<AreasBean> areas;

    public List<AreasBean> getAreas() {
        return areas;
    }

    public static class AreasBean {
        private String areaCn;
        private String areaEn;
        private String phoneCode;

        public String getAreaCn() {
            return areaCn;
        }

        public String getAreaEn() {
            return areaEn;
        }

        public String getPhoneCode() {
            return phoneCode;
        }
    }
}
