/*
 * Holds one country with its area code and Chinese name, for a list from the indexablerv library.
 * The library groups entries by the value getFieldIndexBy returns, which here is country.
 */
package com.garnevan.aicamera.bean;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * 国家及区号实体类
 */
public class UserEntity implements IndexableEntity {
    private String country;
    private String areacode;
    private String countryCN;

    /**
     * Stores all three values as given, with no null check.
     */
    public UserEntity(String country, String areacode, String countryCN) {
        this.country = country;
        this.areacode = areacode;
        this.countryCN = countryCN;
    }

    public String getCountryCN() {
        return countryCN;
    }

    public void setCountryCN(String countryCN) {
        this.countryCN = countryCN;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    @Override
    public String getFieldIndexBy() {
        // Indexes by the country field, not by countryCN, so grouping follows that string.
        return country;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // Overwrites country itself, so a value the library writes back here also changes what
        // getCountry returns.
        this.country = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {

    }
}
