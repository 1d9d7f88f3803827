/*
 * Starts the app process. onCreate stores the application in static fields, checks the host on a
 * background thread, and then sets up logging, multidex, the map SDK and a location service,
 * runtime constants, Umeng stats and push, the image loaders and analytics. It then registers
 * itself for activity lifecycle events, fires the first data requests, and initializes contacts
 * and the Weibo SDK, in that order. The lifecycle callbacks count started activities, so the
 * analytics agent sees the app start when the first activity starts and end when the last one
 * stops.
 */
package com.lorlaren.decoration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.haopinjia.base.common.utils.ChannelUtil;
import com.haopinjia.base.common.utils.JLog;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.AnalyzelibConfiguration;
import com.lorlaren.analyticslib.GenerateAnalyzeData;
import com.lorlaren.analyticslib.contacts.Contacts;
import com.lorlaren.decoration.baiduMap.LocationService;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.net.IntegratedServiceBiz;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.net.URL;
import java.net.URLConnection;

public class JApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set to the application itself in onCreate, so it stays valid for the whole process. It is
     * null until onCreate runs.
     */
    public static Context appContext;
    /**
     * Number of activities between onActivityStarted and onActivityStopped. A move from 0 to 1, or
     * from 1 to 0, is a foreground change.
     */
    private int startedActivityCount = 0;
    /**
     * Number of activities created and not yet destroyed.
     */
    private int aliveActivityCount = 0;
    public LocationService locationService;
    /**
     * Set in onCreate. getInstance returns null before that.
     */
    private static JApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because later steps, including the asynchronous push callback, read
        // appContext and instance.
        appContext = this;
        instance = this;
        // off the main thread, where the platform refuses network work
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkNetwork();
            }
        }).start();
        JLog.init(getApplicationContext());
        MultiDex.install(this);
        SDKInitializer.initialize(getApplicationContext());
        locationService = new LocationService(getApplicationContext());
        // Runs before initPushAgent, initAnalyzeAgent and WbSdk.install, which all read keys from
        // RunTimeConstant.
        RunTimeConstant.init(this);
        initPushAgent();
        initImageLoader();
        initAnalyzeAgent();
        // Registered after initAnalyzeAgent, so the agent is ready before the first onAppStart
        // call can reach it.
        registerActivityLifecycleCallbacks(this);
        // Each request is passed a null callback, so nothing is returned here; what happens with
        // the data is up to those classes.
        fetchInitialData();
        Contacts.initialize(this);
        WbSdk.install(this,new AuthInfo(this, RunTimeConstant.SINA_APP_KEY, RunTimeConstant.SINA_REDIRECT_URL,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog"));
    }

    /**
     * The fetched date is discarded. Any failure, such as a malformed host or no network, is
     * caught and printed, so startup goes on either way.
     */
    private void checkNetwork()
    {
        try
        {
            URL url = new URL(RunTimeConstant.HOST); //取得资源对象
            URLConnection uc = url.openConnection(); //生成连接对象
            uc.connect(); //发出连接
            uc.getDate(); //取得网站日期时间
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the secondary dex files are loaded before
        // onCreate touches classes that may live in them.
        MultiDex.install(this);
    }

    public static JApplication getInstance() {
        return instance;
    }

    private void fetchInitialData() {
        IntegratedServiceBiz.getInstance(getApplicationContext()).fetchAppInfo(null);
        IntegratedServiceBiz.getInstance(getApplicationContext()).fetchRegNote(null);
        IntegratedServiceBiz.getInstance(getApplicationContext()).getServiceNum(null);
        DecorationBiz.getInstance(getApplicationContext()).getUserFavoriteIds();
    }

    /**
     * Starts Umeng stats with the package channel and turns off automatic per-activity duration
     * tracking. It then sets the push channel and credentials and registers the device
     * asynchronously.
     */
    private void initPushAgent() {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, RunTimeConstant.UMENG_APPID, ChannelUtil.getChannel(this)));
        MobclickAgent.openActivityDurationTrack(false);
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setMessageChannel(ChannelUtil.getChannel(this));
        // umeng 推送
        mPushAgent.setAppkeyAndSecret(RunTimeConstant.UMENG_APPID, RunTimeConstant.UMENG_MESSAGE_SECRET);
        JLog.e("umeng deviceToken:", "注册有盟推送");
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                JLog.e("umeng deviceToken:", deviceToken);
                // On success the token is saved to preferences first, then sent through two
                // separate upload calls. On failure the error is only logged.
                AppInfoSPUtil.saveDeviceToken(appContext, deviceToken);
                IntegratedServiceBiz.getInstance(instance).uploadPushToken(deviceToken);
                IntegratedServiceBiz.getInstance(instance).uploadUserPush(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                JLog.e("umeng register error:" + s, s1);
            }
        });
    }

    private void initAnalyzeAgent() {
        AnalyzelibConfiguration config = new AnalyzelibConfiguration.Builder(this)
                .channel(ChannelUtil.getChannel(this))
                .app_id(RunTimeConstant.APP_ID_4_ANALYZE)
                .debugEnable(false)
                .build();
        // getUserId reads LoginUtil on every call, so it returns whoever is logged in at that
        // moment, not the user at startup.
        AnalyzeAgent.getInstance().init(config, new GenerateAnalyzeData.OnSendEventDataListenr() {
            @Override
            public String getUserId() {
                return LoginUtil.getUserId(getApplicationContext());
            }
        });
    }

    /**
     * 图片加载工具
     */
    private void initImageLoader() {
        // Uses below-normal thread priority, FIFO task order and one cached size per image. The
        // memory LRU cache holds 10 MB (10 * 1024 * 1024 = 10485760 bytes). The disk cache holds
        // up to 100 MB or 2000 files, named by hash code.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                .memoryCacheSize(10 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheFileCount(2000)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDecoder(new BaseImageDecoder(true))
                .writeDebugLogs() // Remove for release app
                .build();
        // This local variable hides the static field instance; only the ImageLoader singleton is
        // touched here.
        ImageLoader instance = ImageLoader.getInstance();
        instance.init(config);
        // Fresco is set up as well, so both image libraries are ready.
        Fresco.initialize(getApplicationContext());
    }

    /**
     * Example: A starts (0 to 1, onAppStart), B starts (1 to 2), A stops (2 to 1), B stops (1 to
     * 0, onAppEnd).
     */
    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
        if (startedActivityCount == 0) {
            AnalyzeAgent.getInstance().onAppEnd();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The check comes before the increment, so onAppStart fires only on the move from 0 to 1.
        if (startedActivityCount == 0) {
            AnalyzeAgent.getInstance().onAppStart();
        }
        startedActivityCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        aliveActivityCount--;
        if (aliveActivityCount == 0) {
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (aliveActivityCount == 0) {
        }
        aliveActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

}
