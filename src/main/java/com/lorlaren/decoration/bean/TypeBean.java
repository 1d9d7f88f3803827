/*
 * Data of one filter from the app settings reply, filled by Gson by field name.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

/**
 * A filter: the request key it sets, its name, and its options.
 */
public class TypeBean {
    /**
     * Used as the request parameter name, with the chosen TypeList id as its value.
     */
    private String key;
    private String name;
    private List<TypeList> list;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TypeList> getList() {
        return list;
    }

    public void setList(List<TypeList> list) {
        this.list = list;
    }
}
