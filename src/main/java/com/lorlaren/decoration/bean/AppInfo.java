/*
 * Holds the data part of the app settings reply; Gson fills it by field name, so each field name
 * must stay equal to its JSON key.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

/**
 * The app settings from the server: service phone and the case and photo filters.
 */
public class AppInfo {
    private String app_tel;
    /**
     * Null, not empty, when the reply leaves the key out, so check before iterating.
     */
    private List<TypeBean> subject_type;
    private List<TypeBean> photo_type;

    public String getApp_tel() {
        return app_tel;
    }

    public void setApp_tel(String app_tel) {
        this.app_tel = app_tel;
    }

    public List<TypeBean> getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(List<TypeBean> subject_type) {
        this.subject_type = subject_type;
    }

    public List<TypeBean> getPhoto_type() {
        return photo_type;
    }

    public void setPhoto_type(List<TypeBean> photo_type) {
        this.photo_type = photo_type;
    }
}
