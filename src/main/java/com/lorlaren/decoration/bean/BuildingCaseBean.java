/*
 * Data of one building row of the home page building list, filled by Gson by field name.
 */
package com.lorlaren.decoration.bean;

/**
 * A residential building with its decoration cases; distance is in metres.
 */
public class BuildingCaseBean {
    private String id;
    private String name;
    private String cover;
    private String address;
    /**
     * Text as sent; the server works it out from the lat and lng of the request, so it only means
     * something when a position was given.
     */
    private String distance;
    /**
     * Number of cases, as text.
     */
    private String subject_num;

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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSubject_num() {
        return subject_num;
    }

    public void setSubject_num(String subject_num) {
        this.subject_num = subject_num;
    }
}
