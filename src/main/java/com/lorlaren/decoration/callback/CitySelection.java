/*
 * Pairs a City fixed at construction with a settable index, which is 0 until setIndex is called.
 */
package com.lorlaren.decoration.callback;

import com.lorlaren.decoration.bean.City;

public class CitySelection {
    private int index;
    private City city;

    public CitySelection(City city) {
        this.city = city;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public City getCity() {
        return city;
    }
}
