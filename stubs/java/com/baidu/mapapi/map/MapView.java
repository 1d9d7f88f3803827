/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map, not served by any registry): a
 * plain FrameLayout without map tiles. Each marker is a small ImageView of its BitmapDescriptor's
 * image (tap: BaiduMap's OnMarkerClickListener), the location layer a blue dot, the info window
 * its own view. Points are placed by a flat projection around the map status target (the centre
 * of the view, or the first point while there is no target;
 * 256 * 2^zoom pixels per 360 degrees). A tap elsewhere calls OnMapClickListener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    /** The views placed on the map, with their points and how far their bottom sits below. */
    private final List<View> placedViews = new ArrayList<View>();
    private final List<LatLng> placedPoints = new ArrayList<LatLng>();
    private final List<Integer> placedBottoms = new ArrayList<Integer>();
    private final int touchSlop;
    private boolean loaded;
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#EDEAE2"));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Drops every view; the map is not drawn again afterwards. */
    public void onDestroy() {
        map.clear();
        removeAllViews();
    }

    /** Rebuilds the child views from the map's overlays, location data and info window. */
    void redraw() {
        removeAllViews();
        placedViews.clear();
        placedPoints.clear();
        placedBottoms.clear();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                addMarkerView((Marker) overlay);
            }
        }
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            int size = (int) (14 * getResources().getDisplayMetrics().density);
            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor("#2F7CF6"));
            circle.setStroke(size / 7, Color.WHITE);
            dot.setBackground(circle);
            // Centred on the point.
            place(dot, new LatLng(data.latitude, data.longitude), size / 2, size, size);
        }
        InfoWindow window = map.getInfoWindow();
        if (window != null) {
            ViewParent parent = window.view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(window.view);
            }
            place(window.view, window.position, window.yOffset,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        requestLayout();
    }

    private void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(getContext());
        BitmapDescriptor icon = marker.getIcon();
        if (icon != null && icon.getBitmap() != null) {
            view.setImageBitmap(icon.getBitmap());
        } else {
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            view.setMinimumWidth(size);
            view.setMinimumHeight(size);
            view.setBackgroundColor(Color.RED);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.notifyMarkerClick(marker);
            }
        });
        // A pin: its bottom centre is on the point.
        place(view, marker.getPosition(), 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private void place(View view, LatLng point, int bottomOffset, int width, int height) {
        placedViews.add(view);
        placedPoints.add(point);
        placedBottoms.add(bottomOffset);
        addView(view, new LayoutParams(width, height));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < placedViews.size(); i++) {
            View view = placedViews.get(i);
            LatLng point = placedPoints.get(i);
            if (point == null) {
                continue;
            }
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            int x = (int) (getWidth() / 2f + (point.longitude - targetLongitude()) * pixelsPerDegree());
            int y = (int) (getHeight() / 2f - (point.latitude - targetLatitude()) * pixelsPerDegree())
                    + placedBottoms.get(i);
            view.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
        if (!loaded && getWidth() > 0) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.notifyLoaded();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    double longitude = targetLongitude() + (event.getX() - getWidth() / 2f) / pixelsPerDegree();
                    double latitude = targetLatitude() - (event.getY() - getHeight() / 2f) / pixelsPerDegree();
                    map.notifyMapClick(new LatLng(latitude, longitude));
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360.0;
    }

    private double targetLatitude() {
        LatLng target = centre();
        return target == null ? 0 : target.latitude;
    }

    private double targetLongitude() {
        LatLng target = centre();
        return target == null ? 0 : target.longitude;
    }

    /** The status target; without one, the first placed point. */
    private LatLng centre() {
        LatLng target = map.getMapStatus().target;
        if (target == null && !placedPoints.isEmpty()) {
            target = placedPoints.get(0);
        }
        return target;
    }
}
