/*
 * Runs five server calls through ApiClient: three fetch settings (app info with its filters, the
 * registration note, the service count) and save them with the SP utilities, and two post the
 * device push token. Every call hands its response to a ReplyObserver. The observer checks the
 * response code, runs the call's own onSuccess storage step and then reports to the optional
 * ResultCallback. The singleton holds only the application context of the latest getInstance
 * caller, and each method reads it before its request starts.
 */
package com.lorlaren.decoration.net;

import android.content.Context;

import com.haopinjia.base.common.utils.JLog;
import com.lorlaren.decoration.bean.AppInfo;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.callback.ResultCallback;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.lorlaren.decoration.utils.sputil.TypeSPUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

/**
 * Start-up calls: app settings, the registration note, the service count and the push token.
 * Results are stored locally; the callback (may be null) hears of success or failure on the
 * main thread.
 */
public class IntegratedServiceBiz {
    private static final String TAG = "IntegratedServiceBiz";
    /**
     * Created lazily inside the synchronized getInstance, so one instance serves the whole
     * process.
     */
    private static IntegratedServiceBiz instance;
    private Context context;

    private IntegratedServiceBiz() {
    }

    public static synchronized IntegratedServiceBiz getInstance(Context context) {
        if (instance == null) {
            instance = new IntegratedServiceBiz();
        }
        // Replaced on every call, even for an existing instance; keeping the application context
        // instead of the caller's means the static singleton does not hold on to an Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Stores the app info (AppInfoSPUtil) and its case and photo filters (TypeSPUtils). */
    public void fetchAppInfo(final ResultCallback callback) {
        // Read into a final local so the anonymous observer uses the context in effect when the
        // request was made, even if a later getInstance swaps the field.
        final Context appContext = context;
        ApiClient.call(ApiClient.api().appInfo(new HashMap<String, String>()), new ReplyObserver<AppInfo>(callback) {
            @Override
            void onSuccess(AppInfo info) {
                AppInfoSPUtil.saveAppInfo(appContext, info);
                TypeSPUtils.saveSubjectType(appContext, info.getSubject_type());
                TypeSPUtils.savePhotoType(appContext, info.getPhoto_type());
            }
        });
    }

    /** Stores the registration note (AppInfoSPUtil.saveRegNote). */
    public void fetchRegNote(final ResultCallback callback) {
        final Context appContext = context;
        ApiClient.call(ApiClient.api().regNote(new HashMap<String, String>()), new ReplyObserver<String>(callback) {
            @Override
            void onSuccess(String note) {
                AppInfoSPUtil.saveRegNote(appContext, note);
            }
        });
    }

    /** Stores the number of owners served (AppInfoSPUtil.saveServiceNum). */
    public void getServiceNum(final ResultCallback callback) {
        final Context appContext = context;
        ApiClient.call(ApiClient.api().serviceNum(new HashMap<String, String>()), new ReplyObserver<String>(callback) {
            @Override
            void onSuccess(String num) {
                AppInfoSPUtil.saveServiceNum(appContext, num);
            }
        });
    }

    /** Registers the device's push token with the server. */
    public void uploadPushToken(String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_token", token);
        params.put("app_name", RunTimeConstant.APP_NAME);
        // No callback here: the outcome is only logged, and success runs the empty default
        // onSuccess.
        ApiClient.call(ApiClient.api().pushToken(params), new ReplyObserver<Object>(null));
    }

    /** Ties the device's push token to the logged-in user (no user id while logged out). */
    public void uploadUserPush(String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_token", token);
        // When logged out the request carries only device_token, with no user_id key at all.
        if (LoginUtil.isUserLogin(context)) {
            params.put("user_id", LoginUtil.getUserId(context));
        }
        ApiClient.call(ApiClient.api().userPush(params), new ReplyObserver<Object>(null));
    }

    /**
     * Subclasses override onSuccess to save the data; it runs before onDone, so saved values can
     * already be read when the callback fires.
     */
    private static class ReplyObserver<T> implements Observer<BaseResponse<T>> {
        private final ResultCallback callback;

        ReplyObserver(ResultCallback callback) {
            this.callback = callback;
        }

        /**
         * Per-call storage step; the empty default is what the two push-token uploads use.
         */
        void onSuccess(T data) {
        }

        /**
         * Completion reports nothing; the callback hears only from onNext or onError.
         */
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // Request or parsing errors end here; String.valueOf gives text even for a null
            // throwable.
            JLog.e(TAG, String.valueOf(e));
            if (callback != null) {
                callback.onFailure();
            }
        }

        @Override
        public void onNext(BaseResponse<T> response) {
            // Success means only the code string "1000"; the constant-first equals turns a null
            // code into failure instead of an exception. Any other code logs the server's
            // description and skips onSuccess.
            if ("1000".equals(response.getCode())) {
                onSuccess(response.getData());
                if (callback != null) {
                    callback.onDone();
                }
            } else {
                JLog.e(TAG, response.getDescription());
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }
}
