/*
 * One encyclopedia index entry from the index reply, filled by Gson by field name.
 */
package com.lorlaren.decoration.bean;

/**
 * An entry of the decoration encyclopedia (百科) index.
 */
public class BaikeIndexSubBean {
    private String id;
    /**
     * Together with id, sent as parent_id and sub_id when asking for the entry's stories.
     */
    private String parent_id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
