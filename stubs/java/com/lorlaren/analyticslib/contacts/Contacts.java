/*
 * Stand-in for the analytics library's Contacts (com.lorlaren.analyticslib, not served by any
 * registry): set up with the application context. Nothing in this
 * stand-in reads it back; it only keeps the context as the library's set-up call does.
 */
package com.lorlaren.analyticslib.contacts;

import android.content.Context;

public class Contacts {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
