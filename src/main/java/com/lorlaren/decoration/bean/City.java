/*
 * Data of one entry of the city list reply, filled by Gson by field name.
 */
package com.lorlaren.decoration.bean;

/**
 * A city of the city list; city_id "0" stands for the whole country (全国).
 */
public class City {
    /**
     * Sent as city_id in list requests; it is a string, so the whole-country entry is compared as
     * "0", not 0.
     */
    private String city_id;
    private String city_name;
    private String province_id;

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }
}
