/*
 * Holds provinces, each a name with its list of cities, and each city holds only its name. A field
 * the parsed data leaves unset stays null, including the lists.
 */
package com.garnevan.aicamera.bean;

import java.util.List;

/**
 * Provinces and their cities as read from the city.json asset.
 */
public class CityBean {
    private List<ProvincesBean> provinces;

    public List<ProvincesBean> getProvinces() {
        return provinces;
    }

    public static class ProvincesBean {
        private String provinceName;
        private List<CitysBean> citys;

        public String getProvinceName() {
            return provinceName;
        }

        public List<CitysBean> getCitys() {
            return citys;
        }

        public static class CitysBean {
            private String citysName;

            public String getCitysName() {
                return citysName;
            }
        }
    }
}
