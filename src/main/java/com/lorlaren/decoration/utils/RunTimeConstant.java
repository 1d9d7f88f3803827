/*
 * Static holder for app settings. Every field except HOST stays null until init is called with a
 * Context, so init has to run before anything reads them, for example LoginActivity's WeChat
 * setup.
 */
package com.lorlaren.decoration.utils;

import android.content.Context;

import com.lorlaren.decoration.R;

/**
 * Run-time settings: HOST, and the rest read by init from res/values/config.xml.
 */
public class RunTimeConstant {
    /** The server's address, ending in "/": the stub server on this machine, set from the start. */
    public static String HOST = "http://127.0.0.1:18089/";
    public static String APP_NAME;
    public static String SINA_APP_KEY;
    public static String SINA_REDIRECT_URL;
    public static String UMENG_APPID;
    public static String UMENG_MESSAGE_SECRET;
    public static String APP_ID_4_ANALYZE;
    public static String WECHAT_APP_ID;

    /**
     * Each value is read from string resources, so calling init again only reads the same values
     * once more.
     */
    public static void init(Context context) {
        APP_NAME = context.getString(R.string.APP_NAME);
        SINA_APP_KEY = context.getString(R.string.SINA_APP_KEY);
        SINA_REDIRECT_URL = context.getString(R.string.SINA_REDIRECT_URL);
        UMENG_APPID = context.getString(R.string.UMENG_APPID);
        UMENG_MESSAGE_SECRET = context.getString(R.string.UMENG_MESSAGE_SECRET);
        APP_ID_4_ANALYZE = context.getString(R.string.APP_ID_4_ANALYZE);
        WECHAT_APP_ID = context.getString(R.string.WECHAT_APP_ID);
    }
}
