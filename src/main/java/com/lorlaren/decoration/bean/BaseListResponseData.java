/*
 * Generic page wrapper for the company and designer lists, with the same shape as
 * CaseBaseAttrsList.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

/**
 * One page of a list reply (companies, designers): the rows and the server's total.
 */
public class BaseListResponseData<T> {
    private List<T> list;
    /**
     * 0 when the reply leaves it out, as int fields default to 0.
     */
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
