/*
 * Stand-in for the company base library's ProgressDialogUtil (com.haopinjia.base.common, not
 * served by any registry): one shared loading dialog (android.app.ProgressDialog).
 */
package com.haopinjia.base.common.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {
    /** The dialog on screen, or null. Only one is shown at a time. */
    private static ProgressDialog dialog;

    /**
     * Shows a loading dialog with the given message, replacing one already shown. The context
     * must be an activity.
     */
    public static void showLoadingDialog(Context context, int messageResId) {
        dismissLoadingDialog();
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(messageResId));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        dialog = progressDialog;
    }

    /** Does nothing when no dialog is shown. */
    public static void dismissLoadingDialog() {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The activity's window is already gone.
            JLog.e("ProgressDialogUtil", e.toString());
        }
        dialog = null;
    }
}
