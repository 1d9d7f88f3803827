/*
 * Position lookup for one filter, built by calling setSub_index once for each option.
 */
package com.lorlaren.decoration.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a filter sits: pos is the filter's tab, sub_map maps each option id to its position.
 */
public class TypeIndex {
    public int pos;
    private Map<String, Integer> sub_map = new HashMap<String, Integer>();

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * A repeated id keeps the last index given.
     */
    public void setSub_index(String id, int index) {
        sub_map.put(id, index);
    }

    /**
     * The option's position; an id that the filter does not have gives 0, the "全部" entry.
     */
    public int getSub_map(String id) {
        // Example: after setSub_index("7", 3), getSub_map("7") gives 3 and getSub_map("9") gives
        // 0.
        Integer index = sub_map.get(id);
        return index == null ? 0 : index;
    }
}
