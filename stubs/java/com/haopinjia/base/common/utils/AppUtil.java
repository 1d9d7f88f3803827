/*
 * Stand-in for the company base library's AppUtil (com.haopinjia.base.common, not served by any
 * registry): opens the phone's dialler with a number filled in.
 */
package com.haopinjia.base.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtil {

    /**
     * ACTION_DIAL only fills in the number; the user still places the call.
     */
    public static void dialPhoneNumber(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
