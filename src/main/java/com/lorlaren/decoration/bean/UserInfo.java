/*
 * Data of the login replies, filled by Gson by field name; DecorationBiz stores it through
 * LoginUtil.
 */
package com.lorlaren.decoration.bean;

/**
 * The logged-in user: the id that the server returns on login.
 */
public class UserInfo {
    private String user_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
