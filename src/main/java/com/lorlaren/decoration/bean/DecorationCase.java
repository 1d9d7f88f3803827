/*
 * Data of one row of the case lists (the case list and a user's favourite cases), filled by Gson
 * by field name, including the nested designer.
 */
package com.lorlaren.decoration.bean;

/**
 * A decoration case (subject) of the case lists, with its designer.
 */
public class DecorationCase {
    /**
     * Public, yet filled by Gson like the private fields; null when the reply has no designer, so
     * read it with a null check.
     */
    public DesignerDetail designer;
    /**
     * A string id, like the entries of UserFavoriteIds.subject_ids, so favourite checks compare
     * with equals.
     */
    private String id;
    private String subject;
    private String title_img;
    private String housetype;
    private String style;
    private String area;
    private String price;
    /**
     * FavoriteResult.favorite_num carries the count after a favourite change and can replace this
     * value.
     */
    private int favorite_num;
    private String nums;
    /**
     * is_recommended and recommend_algorithm are passed back unchanged to getCaseDetail, which
     * sends them with the case id; null values are dropped from that request.
     */
    private String is_recommended;
    private String recommend_algorithm;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTitle_img() {
        return title_img;
    }

    public void setTitle_img(String title_img) {
        this.title_img = title_img;
    }

    public String getHousetype() {
        return housetype;
    }

    public void setHousetype(String housetype) {
        this.housetype = housetype;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getFavorite_num() {
        return favorite_num;
    }

    public void setFavorite_num(int favorite_num) {
        this.favorite_num = favorite_num;
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }

    public String getIs_recommended() {
        return is_recommended;
    }

    public void setIs_recommended(String is_recommended) {
        this.is_recommended = is_recommended;
    }

    public String getRecommend_algorithm() {
        return recommend_algorithm;
    }

    public void setRecommend_algorithm(String recommend_algorithm) {
        this.recommend_algorithm = recommend_algorithm;
    }
}
