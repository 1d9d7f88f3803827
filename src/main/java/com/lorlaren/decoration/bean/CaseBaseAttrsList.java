/*
 * Generic page wrapper for the case, photo, favourite, story and building lists; total is the
 * server's count, not the size of list.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

/**
 * One page of a list reply: the rows and the total number of rows on the server.
 */
public class CaseBaseAttrsList<T> {
    private List<T> list;
    private int total;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
