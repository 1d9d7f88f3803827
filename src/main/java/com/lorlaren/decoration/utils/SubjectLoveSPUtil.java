/*
 * Keeps two string sets in one preferences file, one for case ids and one for photo ids. Reads
 * only test whether an id is in a set. The two setters change one id through setLoved, and
 * saveFavoriteIds overwrites both sets at once. clear wipes the whole file and is called from
 * LoginUtil.logout.
 */
package com.lorlaren.decoration.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorlaren.decoration.bean.UserFavoriteIds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The logged-in user's favourite case (subject) and photo ids, kept in shared preferences.
 */
public class SubjectLoveSPUtil {
    private static final String SP_NAME = "user_love";
    private static final String KEY_SUBJECTS = "subject_ids";
    private static final String KEY_PHOTOS = "photo_ids";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isSubjectLoved(Context context, String subjectId) {
        // A key that was never saved reads as an empty set, so every id counts as not loved.
        return sp(context).getStringSet(KEY_SUBJECTS, new HashSet<String>()).contains(subjectId);
    }

    public static boolean isPhotoLoved(Context context, String photoId) {
        return sp(context).getStringSet(KEY_PHOTOS, new HashSet<String>()).contains(photoId);
    }

    public static void setSubjectLoved(Context context, String subjectId, boolean loved) {
        setLoved(context, KEY_SUBJECTS, subjectId, loved);
    }

    public static void setPhotoLoved(Context context, String photoId, boolean loved) {
        setLoved(context, KEY_PHOTOS, photoId, loved);
    }

    /** Replaces the stored ids with the server's. */
    public static void saveFavoriteIds(Context context, UserFavoriteIds ids) {
        // ids itself must not be null. Either of its lists may be null, and toSet turns that into
        // an empty set.
        sp(context).edit()
                .putStringSet(KEY_SUBJECTS, toSet(ids.getSubject_ids()))
                .putStringSet(KEY_PHOTOS, toSet(ids.getPhoto_ids()))
                .apply();
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }

    private static void setLoved(Context context, String key, String id, boolean loved) {
        // a copy: the set that SharedPreferences returns must not be changed
        Set<String> ids = new HashSet<String>(sp(context).getStringSet(key, new HashSet<String>()));
        if (loved) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
        // Every call rewrites the whole set for that key.
        sp(context).edit().putStringSet(key, ids).apply();
    }

    private static Set<String> toSet(List<String> list) {
        // Duplicate ids in the server's list collapse into one entry.
        return list == null ? new HashSet<String>() : new HashSet<String>(list);
    }
}
