/*
 * Stand-in for the company base library's ChannelUtil (com.haopinjia.base.common, not served by
 * any registry): the distribution channel, read from the manifest's meta-data.
 */
package com.haopinjia.base.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelUtil {
    /** Meta-data key in the manifest's application element. */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";
    /** Used when the manifest names no channel. */
    private static final String DEFAULT_CHANNEL = "official";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object channel = metaData.get(CHANNEL_KEY);
                if (channel != null && channel.toString().length() > 0) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            JLog.e("ChannelUtil", e.toString());
        }
        return DEFAULT_CHANNEL;
    }
}
