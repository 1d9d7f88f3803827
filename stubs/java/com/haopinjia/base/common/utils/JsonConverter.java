/*
 * Stand-in for the company base library's JsonConverter (com.haopinjia.base.common, not served by
 * any registry): JSON to and from objects on Gson.
 */
package com.haopinjia.base.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonConverter {
    private static final Gson GSON = new Gson();

    /**
     * Returns null for null, empty or malformed JSON, or JSON that does not fit the class.
     */
    public static <T> T parseObjectFromJsonString(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            JLog.e("JsonConverter", e.toString());
            return null;
        }
    }

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }
}
