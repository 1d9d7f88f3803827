/*
 * Stand-in for the company base library's DensityUtil (com.haopinjia.base.common, not served by
 * any registry): dp to pixels.
 */
package com.haopinjia.base.common.utils;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
