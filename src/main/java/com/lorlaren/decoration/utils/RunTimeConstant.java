package com.lorlaren.decoration.utils;

import android.content.Context;

import com.lorlaren.decoration.R;

/**
 * Run-time settings, read by init from res/values/config.xml.
 */
public class RunTimeConstant {
    /** The server's address, ending in "/"; the HOST setting of config.xml. */
    public static String HOST;
    public static String APP_NAME;
    public static String SINA_APP_KEY;
    public static String SINA_REDIRECT_URL;
    public static String UMENG_APPID;
    public static String UMENG_MESSAGE_SECRET;
    public static String APP_ID_4_ANALYZE;
    public static String WECHAT_APP_ID;

    public static void init(Context context) {
        HOST = context.getString(R.string.HOST);
        APP_NAME = context.getString(R.string.APP_NAME);
        SINA_APP_KEY = context.getString(R.string.SINA_APP_KEY);
        SINA_REDIRECT_URL = context.getString(R.string.SINA_REDIRECT_URL);
        UMENG_APPID = context.getString(R.string.UMENG_APPID);
        UMENG_MESSAGE_SECRET = context.getString(R.string.UMENG_MESSAGE_SECRET);
        APP_ID_4_ANALYZE = context.getString(R.string.APP_ID_4_ANALYZE);
        WECHAT_APP_ID = context.getString(R.string.WECHAT_APP_ID);
    }
}
