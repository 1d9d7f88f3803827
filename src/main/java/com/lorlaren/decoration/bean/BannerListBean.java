/*
 * Data of one home page banner from the banners reply, filled by Gson by field name.
 */
package com.lorlaren.decoration.bean;

/**
 * A banner of the home page.
 */
public class BannerListBean {
    private String id;
    private String title;
    /**
     * pic is the banner image's address and link is its target address; both are kept as sent.
     */
    private String pic;
    private String link;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
