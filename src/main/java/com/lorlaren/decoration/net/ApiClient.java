/*
 * Builds the one Retrofit interface the app uses and runs its requests: api() hands out a cached
 * DecorationApi that is rebuilt whenever the host changes, and call() subscribes an observable
 * with the threading every request needs.
 */
package com.lorlaren.decoration.net;

import android.os.Looper;

import com.lorlaren.decoration.utils.RunTimeConstant;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One Retrofit client on RunTimeConstant.HOST. Requests run on the io scheduler, results are
 * delivered on the main thread.
 */
final class ApiClient {
    private static DecorationApi api;
    /**
     * The host the cached api was built for, compared on every api() call.
     */
    private static String apiHost;

    private ApiClient() {
    }

    static synchronized DecorationApi api() {
        // Synchronized, so two threads never build two clients; a changed HOST makes the next call
        // build a fresh client.
        if (api == null || !RunTimeConstant.HOST.equals(apiHost)) {
            apiHost = RunTimeConstant.HOST;
            api = new Retrofit.Builder()
                    .baseUrl(apiHost)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(DecorationApi.class);
        }
        return api;
    }

    static <T> void call(Observable<T> observable, Observer<? super T> observer) {
        // subscribeOn moves the request off the main thread and observeOn brings every callback
        // back to it, so observers may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.from(Looper.getMainLooper()))
                .subscribe(observer);
    }
}
