/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics, not served by any
 * registry). Umeng's servers are not reached: the configuration and the duration-tracking flag
 * are only kept.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static UMAnalyticsConfig config;
    private static boolean activityDurationTrack = true;

    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.context = context.getApplicationContext();
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig umAnalyticsConfig) {
        config = umAnalyticsConfig;
    }

    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }
}
