/*
 * Data of one designer, used for designer list rows, the designer detail and the designer inside a
 * case row, filled by Gson by field name.
 */
package com.lorlaren.decoration.bean;

/**
 * A designer; price is per square metre, "0" or empty when negotiable.
 */
public class DesignerDetail {
    private String id;
    private String name;
    private String logo;
    /**
     * Province and city as text, as the server sends them.
     */
    private String province;
    private String city;
    /**
     * Text, not a number: a negotiable price may be "0" or empty, so parse it only after checking
     * for both.
     */
    private String price;
    /**
     * company_id is the value that the case and designer lists take as their company_id filter;
     * company_name and company_logo come with it, so a row can show the company without another
     * request.
     */
    private String company_id;
    private String company_name;
    private String company_logo;
    private String description;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_logo() {
        return company_logo;
    }

    public void setCompany_logo(String company_logo) {
        this.company_logo = company_logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
