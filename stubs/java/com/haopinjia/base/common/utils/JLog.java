/*
 * Stand-in for the company base library's JLog (com.haopinjia.base.common, not served by any
 * registry): android.util.Log with verbose output only for debuggable apps.
 */
package com.haopinjia.base.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class JLog {
    /** Set by init from the app's debuggable flag; verbose lines are dropped when false. */
    private static boolean verbose = true;

    public static void init(Context context) {
        verbose = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void v(String tag, String msg) {
        if (verbose) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
