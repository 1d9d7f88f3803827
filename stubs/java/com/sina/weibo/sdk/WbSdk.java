/*
 * Stand-in for the Sina Weibo SDK's WbSdk (com.sina.weibo.sdk, not served by any registry). No
 * Weibo sign-in exists here: install only keeps the AuthInfo.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    /**
     * The context is ignored in this stub, while the Weibo SDK's install uses it to set itself up.
     */
    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
