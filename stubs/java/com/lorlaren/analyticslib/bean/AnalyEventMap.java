/*
 * Stand-in for the analytics library's AnalyEventMap (com.lorlaren.analyticslib, not served by any
 * registry): the key/value parameters sent with an analytics event.
 */
package com.lorlaren.analyticslib.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyEventMap {
    private final Map<String, String> map = new LinkedHashMap<String, String>();

    /** Values are kept as strings; a null value stays null. */
    public void put(String key, Object value) {
        map.put(key, value == null ? null : String.valueOf(value));
    }

    /** The live map: clearing it clears these parameters. */
    public Map<String, String> getMap() {
        return map;
    }
}
