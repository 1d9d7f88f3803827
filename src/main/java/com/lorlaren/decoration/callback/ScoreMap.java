/*
 * putAll copies the map's entries into a private HashMap, and a null map throws. getValues returns
 * that internal map, which callers can change.
 */
package com.lorlaren.decoration.callback;

import java.util.HashMap;
import java.util.Map;

public class ScoreMap {

    private Map<String, Integer> values = new HashMap<>();

    public ScoreMap(Map<String, Integer> map) {
        values.putAll(map);
    }

    public Map<String, Integer> getValues() {
        return values;
    }
}
