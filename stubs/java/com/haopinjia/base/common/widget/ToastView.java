/*
 * Stand-in for the company base library's ToastView (com.haopinjia.base.common, not served by any
 * registry): short android.widget.Toast messages.
 */
package com.haopinjia.base.common.widget;

import android.content.Context;
import android.widget.Toast;

import com.haopinjia.base.common.utils.JLog;

public class ToastView {
    /** Shown for any failed network request. */
    private static final String NETWORK_ERROR = "网络异常，请检查网络后重试";

    public static void showAutoDismiss(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The throwable is only logged; the user sees one fixed message. */
    public static void showNetWorkExceptionAutoDissmiss(Context context, Throwable e) {
        if (e != null) {
            JLog.e("ToastView", e.toString());
        }
        showAutoDismiss(context, NETWORK_ERROR);
    }
}
