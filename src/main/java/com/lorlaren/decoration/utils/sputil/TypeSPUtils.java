/*
 * Stores each filter list as Gson JSON under its own key and parses it on every read, which is why
 * each get yields a fresh list. read serves both getters and returns null only when the key was
 * never saved.
 */
package com.lorlaren.decoration.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlaren.decoration.bean.TypeBean;

import java.util.List;

/**
 * The case (subject) and photo filters from the app info, kept in shared preferences. Every get
 * returns a new list, so callers may add to it.
 */
public class TypeSPUtils {
    private static final String SP_NAME = "filter_types";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveSubjectType(Context context, List<TypeBean> types) {
        // Saving a null list stores the JSON text null, which read turns back into null.
        sp(context).edit().putString("subject_type", new Gson().toJson(types)).apply();
    }

    public static void savePhotoType(Context context, List<TypeBean> types) {
        sp(context).edit().putString("photo_type", new Gson().toJson(types)).apply();
    }

    /** The case filters, or null before the app info has arrived. */
    public static List<TypeBean> getSubjectType(Context context) {
        return read(context, "subject_type");
    }

    /** The photo filters, or null before the app info has arrived. */
    public static List<TypeBean> getPhotoType(Context context) {
        return read(context, "photo_type");
    }

    private static List<TypeBean> read(Context context, String key) {
        String json = sp(context).getString(key, null);
        if (json == null) {
            return null;
        }
        // The TypeToken keeps the element type List<TypeBean>. Without it, Gson would fill the
        // list with generic maps instead of TypeBean objects.
        return new Gson().fromJson(json, new TypeToken<List<TypeBean>>() {
        }.getType());
    }
}
