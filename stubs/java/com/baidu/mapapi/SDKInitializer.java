/*
 * Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi, not served by any registry):
 * keeps the application context, which BitmapDescriptorFactory uses to load images.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return appContext;
    }
}
