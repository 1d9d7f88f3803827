/*
 * Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map, not served by any registry): a
 * point on the map shown with an image; MapView draws it as a small ImageView.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
        this.position = position;
        this.icon = icon;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    BitmapDescriptor getIcon() {
        return icon;
    }

    /** An empty bundle when the options gave none. */
    public Bundle getExtraInfo() {
        return extraInfo == null ? new Bundle() : extraInfo;
    }
}
