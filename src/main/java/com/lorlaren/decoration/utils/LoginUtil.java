/*
 * Stores the logged-in user as one Gson JSON string under a single key. Login state is worked out
 * on every call by parsing that string back. logout removes the string and also clears the
 * favourite ids kept by SubjectLoveSPUtil.
 */
package com.lorlaren.decoration.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorlaren.decoration.bean.UserInfo;

/**
 * The logged-in user, kept in shared preferences.
 */
public class LoginUtil {
    private static final String SP_NAME = "login_user";
    private static final String KEY_USER = "user";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUser(Context context, UserInfo user) {
        sp(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    /** The logged-in user, or null. */
    private static UserInfo getUser(Context context) {
        String json = sp(context).getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public static boolean isUserLogin(Context context) {
        UserInfo user = getUser(context);
        // A stored user whose user_id is null or empty counts as not logged in.
        return user != null && !TextUtils.isEmpty(user.getUser_id());
    }

    /** The logged-in user's id, or "" when nobody is logged in. */
    public static String getUserId(Context context) {
        UserInfo user = getUser(context);
        // A user with a null id gives "", the same as nobody logged in, so callers never get null.
        return user == null || user.getUser_id() == null ? "" : user.getUser_id();
    }

    public static void logout(Context context) {
        sp(context).edit().remove(KEY_USER).apply();
        // Favourite ids belong to the user who logged out, so they are wiped together with that
        // user.
        SubjectLoveSPUtil.clear(context);
    }
}
