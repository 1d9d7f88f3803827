/*
 * Turns the Baidu location client into a store-only service: the constructor configures the client
 * and registers a listener that saves every non-null fix through LocationSPUtil, while start and
 * stop only switch the client on and off. Readers take the last saved position rather than getting
 * a callback.
 */
package com.lorlaren.decoration.baiduMap;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;

/**
 * The device's position through Baidu's LocationClient; each fix is stored through LocationSPUtil.
 */
public class LocationService {
    private final Context context;
    private final LocationClient client;

    public LocationService(Context context) {
        // The application context is kept, so holding this service never holds an activity.
        this.context = context.getApplicationContext();
        client = new LocationClient(this.context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for one fix per start instead of periodic updates.
        option.setScanSpan(0);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    LocationSPUtil.saveLocation(LocationService.this.context, location.getLatitude(), location.getLongitude());
                }
            }
        });
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
