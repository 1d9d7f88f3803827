/*
 * Stand-in for the Umeng push SDK's PushAgent (com.umeng.message, not served by any registry).
 * No push service is reached: register answers on the main thread with a device token derived
 * from the app key and the device's ANDROID_ID (SHA-1, hex), or fails when no app key was set.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String messageChannel;
    private String appKey;
    private String appSecret;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setMessageChannel(String channel) {
        messageChannel = channel;
    }

    public void setAppkeyAndSecret(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /** The callback runs later on the main thread, never inside this call. */
    public void register(final IUmengRegisterCallback callback) {
        final String key = appKey;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(key)) {
                    callback.onFailure("-1", "appkey is not set");
                    return;
                }
                String androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // The same app key on the same device always gives the same token in this stub,
                // and the only failure is an empty key. Umeng's SDK instead gets its token from
                // its push service, so a network error can also fail there.
                callback.onSuccess(sha1Hex(key + ":" + (androidId == null ? "" : androidId)));
            }
        });
    }

    private static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
