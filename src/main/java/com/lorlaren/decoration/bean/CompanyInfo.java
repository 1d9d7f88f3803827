/*
 * Data of one decoration company, used both for company list rows and for the company detail
 * reply, filled by Gson by field name. It is Serializable, so a whole company can be put into an
 * Intent extra or a Bundle.
 */
package com.lorlaren.decoration.bean;

import java.io.Serializable;

/**
 * A decoration company. authentication is 1 for a certified company, else 0.
 */
public class CompanyInfo implements Serializable {
    private String id;
    private String name;
    private String short_name;
    private String logo;
    private String address;
    /**
     * An int, so a reply without the key reads as 0, an uncertified company.
     */
    private int authentication;
    /**
     * Latitude and longitude arrive as text and must be parsed before any distance or map use;
     * parsing null or empty text throws.
     */
    private String latitude;
    private String longitude;
    /**
     * The company's own number, separate from AppInfo's app_tel.
     */
    private String telephone;
    private String description;
    private String distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAuthentication() {
        return authentication;
    }

    public void setAuthentication(int authentication) {
        this.authentication = authentication;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
