/*
 * Shows one company on a Baidu map, along with the device's own location. start serialises the
 * company to JSON under "company_obj", and onCreate parses it back before building any views. The
 * header and the marker both read that company. The map is set up, a single marker is placed with
 * the company stored in its extra Bundle, and the camera moves to it. Tapping the marker reads the
 * company back from the Bundle to show a name-and-address window, and tapping the map or moving
 * the camera hides that window. A LocationClient sends location fixes, which are applied to the
 * map on the UI thread.
 */
package com.lorlaren.decoration.pages.decoration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.haopinjia.base.common.utils.ActivityUtil;
import com.haopinjia.base.common.utils.DensityUtil;
import com.haopinjia.base.common.utils.JsonConverter;
import com.haopinjia.base.common.widget.HeadView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.pages.AppBaseActivity;

public class CompanyLocationActivity extends AppBaseActivity {
    private MapView mapView;
    private BaiduMap baiduMap;
    private MapStatus.Builder statusBuilder;
    private HeadView headView;
    private LocationClient locationClient;
    /**
     * Listener registered with the LocationClient in initMap; it receives each location fix.
     */
    private BDLocationListener locationListener = new LocationReceiver();
    /**
     * Company parsed from the launch intent; it stays null if the intent or the extra is missing.
     */
    private CompanyInfo companyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_location);
        // Parsing comes first because initHeadView and showCompany both read companyInfo.
        loadCompanyFromIntent();
        initComponents();
    }

    private void loadCompanyFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String companyStr = intent.getStringExtra("company_obj");
            companyInfo = JsonConverter.parseObjectFromJsonString(companyStr, CompanyInfo.class);
        }
    }

    public static void start(Activity activity, CompanyInfo companyInfo) {
        Intent intent = new Intent(activity, CompanyLocationActivity.class);
        intent.putExtra("company_obj", JsonConverter.toJsonString(companyInfo));
        activity.startActivity(intent);
    }

    private void initComponents() {
        // The header is bound before initMap starts the location client, since location callbacks
        // post through headView.
        initHeadView();
        initMap();
        showCompany(companyInfo);
    }

    private void showCompany(CompanyInfo companyInfo) {
        if (companyInfo != null) {
            addCompanyMarker(companyInfo);
        }
    }

    private void initMap() {
        mapView = (MapView) findViewById(R.id.map_shops);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                baiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                baiduMap.hideInfoWindow();
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                LatLng target = mapStatus.target;
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }
        });
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The company comes back from the Bundle stored on the marker by addCompanyMarker,
                // under the same "companyInfo" key.
                CompanyInfo companyInfo = (CompanyInfo) marker.getExtraInfo().get("companyInfo");
                if (companyInfo != null) {
                    showMarkerInfoWindow(marker, companyInfo);
                }
                return false;
            }
        });
        locationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        locationClient.registerLocationListener(locationListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Fixes are requested in bd09ll coordinates.
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    public void addCompanyMarker(CompanyInfo companyInfo) {
        // Clearing first leaves only one marker on the map, whatever was added before.
        baiduMap.clear();
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark);

        // Latitude and longitude arrive as strings. Double.parseDouble throws
        // NumberFormatException on any value that does not parse, and NullPointerException on
        // null.
        LatLng markLatLng = new LatLng(Double.parseDouble(companyInfo.getLatitude()), Double.parseDouble(companyInfo.getLongitude()));
        Bundle extraInfo = new Bundle();
        // The company is stored as a Serializable, so the marker click handler can cast it back to
        // CompanyInfo.
        extraInfo.putSerializable("companyInfo", companyInfo);
        MarkerOptions companyMarkerOption = new MarkerOptions().position(markLatLng)
                .icon(bitmapDescriptor)
                .extraInfo(extraInfo);
        baiduMap.addOverlay(companyMarkerOption);
        moveMapToCompany();
    }

    private void showMarkerInfoWindow(Marker marker, CompanyInfo companyInfo) {
        LatLng markLatLng = marker.getPosition();
        // -60 is the window's vertical offset from the marker's position.
        InfoWindow infoWindow = new InfoWindow(createInfoView(companyInfo), markLatLng, -60);
        baiduMap.showInfoWindow(infoWindow);
    }

    private View createInfoView(CompanyInfo companyInfo) {
        TextView textView = new TextView(this);
        ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(mLayoutParams);
        // The width limit is the screen width less 40dp. On a 1080px screen at density 3 that is
        // 1080 - 120 = 960px.
        textView.setMaxWidth(ActivityUtil.getScreenWidth(getApplicationContext()) - DensityUtil.dp2px(getApplicationContext(), 40));
        textView.setPadding(15, 15, 15, 15);
        // Two lines: the short name, then the address.
        textView.setText(companyInfo.getShort_name() + "\n" + companyInfo.getAddress());
        textView.setTextColor(getResources().getColor(R.color.color_text_middle));
        textView.setBackgroundResource(R.color.color_white);
        return textView;
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.setVisibility(View.GONE);
        }
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }


    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.setVisibility(View.VISIBLE);
        }
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    public void onDestroy() {
        // Location updates stop before the map is destroyed. Setting mapView to null makes any
        // location Runnable still queued return without touching the map.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }


    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // The fix may be delivered off the main thread; posting through headView runs the map
            // update on the UI thread.
            headView.post(new Runnable() {
                public String cityCode;

                @Override
                public void run() {
                    // A missing fix, or an activity already destroyed, ends the update without
                    // changing the map.
                    if (location == null || mapView == null) {
                        return;
                    }
                    // The accuracy circle uses the fix's radius, and the heading is fixed at 0.
                    MyLocationData locationData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            .direction(0).latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    baiduMap.setMyLocationData(locationData);

                    LatLng currentLng = new LatLng(location.getLatitude(), location.getLongitude());
                    statusBuilder = new MapStatus.Builder();
                    statusBuilder.target(currentLng).zoom(18.0f);
                    if (cityCode != null && !cityCode.equals(location.getCityCode())) {
                        cityCode = location.getCityCode();
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
                    }
                }
            });
        }
    }

    /**
     * Centres the camera on the company at zoom 10. Nothing moves when no company was parsed from
     * the intent.
     */
    private void moveMapToCompany() {
        statusBuilder = new MapStatus.Builder();
        LatLng companyLng = null;
        if (companyInfo != null) {
            companyLng = new LatLng(Double.parseDouble(companyInfo.getLatitude()), Double.parseDouble(companyInfo.getLongitude()));
        }
        if (companyLng != null) {
            statusBuilder.target(companyLng).zoom(10.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
        }
    }

    private void initHeadView() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        // The title is the company's short name; the fixed default title is used when the company
        // or its short name is missing.
        if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getShort_name())) {
            headView.setTitle(companyInfo.getShort_name());
        } else {
            headView.setTitle("公司地图");
        }
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public String getPageId() {
        return "page_company_shop_map";
    }
}
