/*
 * Keeps the push device token, the server's AppInfo, a reg note and a service number in one
 * preferences file, each under its own key. Plain values are stored as strings. AppInfo is stored
 * as Gson JSON and parsed afresh on every get.
 */
package com.lorlaren.decoration.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorlaren.decoration.bean.AppInfo;

/**
 * App-wide values from the server and the push service, kept in shared preferences.
 */
public class AppInfoSPUtil {
    private static final String SP_NAME = "app_info";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveDeviceToken(Context context, String token) {
        sp(context).edit().putString("device_token", token).apply();
    }

    public static String getDeviceToken(Context context) {
        // Returns "" until a token has been saved.
        return sp(context).getString("device_token", "");
    }

    public static void saveAppInfo(Context context, AppInfo info) {
        sp(context).edit().putString("app_info", new Gson().toJson(info)).apply();
    }

    /** The stored app info; an empty one (no phone) before the server has answered. */
    public static AppInfo getAppInfo(Context context) {
        String json = sp(context).getString("app_info", null);
        // Each call builds a new object, so changes to it are kept only if passed back through
        // saveAppInfo.
        return json == null ? new AppInfo() : new Gson().fromJson(json, AppInfo.class);
    }

    public static void saveRegNote(Context context, String note) {
        sp(context).edit().putString("reg_note", note).apply();
    }

    public static void saveServiceNum(Context context, String num) {
        sp(context).edit().putString("service_num", num).apply();
    }
}
