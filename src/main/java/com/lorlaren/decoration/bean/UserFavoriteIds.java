/*
 * Data of the favourite ids reply, which DecorationBiz stores whole through SubjectLoveSPUtil.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

/**
 * Ids of the cases (subjects) and photos that a user keeps as favourites.
 */
public class UserFavoriteIds {
    /**
     * Ids are strings, so an int photo_id has to be turned into text before looking it up.
     */
    private List<String> subject_ids;
    private List<String> photo_ids;

    public List<String> getSubject_ids() {
        return subject_ids;
    }

    public void setSubject_ids(List<String> subject_ids) {
        this.subject_ids = subject_ids;
    }

    public List<String> getPhoto_ids() {
        return photo_ids;
    }

    public void setPhoto_ids(List<String> photo_ids) {
        this.photo_ids = photo_ids;
    }
}
