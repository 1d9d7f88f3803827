/*
 * Lets the user pick a city from a list sent by the server, then returns the choice to the caller.
 * loadCities fills two things from the same response: the adapter gets the names and the cities
 * field gets the full objects. Both keep the same order, so a row position also indexes cities. A
 * tap looks up that City, saves it, posts an EmptyHolder event and finishes with RESULT_OK.
 */
package com.lorlaren.decoration.pages.hotcity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.haopinjia.base.common.widget.EmptyView;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.callback.EmptyHolder;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseActivity;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * 选择城市：城市列表来自服务器，选中后保存并通知各列表，返回 city_id、cityName、province_id
 */
public class SelectLocationActivity extends AppBaseActivity {

    private ListView cityListView;
    private EmptyView emptyView;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Holds the City objects in the same order as the names in cityAdapter. onItemClick relies on
     * that order to map a tapped row back to its City.
     */
    private List<City> cities = new ArrayList<>();

    @Override
    public String getPageId() {
        return "page_select_location";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        initBackHeadView("选择城市");
        cityListView = (ListView) findViewById(R.id.lv_city);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        // While the list has no rows, the EmptyView is shown in its place, so the title set next
        // works as the loading text until a reply arrives.
        cityListView.setEmptyView(emptyView);
        emptyView.setEmptyViewTitle(getString(R.string.loading));
        cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes cities directly. This is correct only because onNext
                // replaces cities and refills the adapter in the same call.
                selectCity(cities.get(position));
            }
        });
        loadCities();
    }

    private void loadCities() {
        DecorationBiz.getInstance(getApplicationContext()).getCityList(new Observer<BaseResponse<List<City>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<List<City>> response) {
                if ("1000".equals(response.getCode()) && response.getData() != null) {
                    // The field is replaced, not merged, before the adapter is refilled, which
                    // keeps positions aligned with the new names.
                    cities = response.getData();
                    cityAdapter.clear();
                    for (City city : cities) {
                        cityAdapter.add(city.getCity_name());
                    }
                    // The empty view is visible only when the list has no rows, so this no-data
                    // state shows only if the server sent an empty list.
                    emptyView.setNoDataError();
                } else {
                    // A wrong code or a null data both leave the old rows in place and switch the
                    // empty view to the fetch-error state.
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    private void selectCity(City city) {
        // The city is saved before the event is posted, so a subscriber that reads LocationSPUtil
        // when the event arrives already sees the new city.
        LocationSPUtil.saveSelectCity(this, city);
        EventBus.getDefault().post(new EmptyHolder());
        Intent data = new Intent();
        data.putExtra("city_id", city.getCity_id());
        data.putExtra("cityName", city.getCity_name());
        data.putExtra("province_id", city.getProvince_id());
        // The caller reads the choice back under the keys city_id, cityName and province_id.
        setResult(RESULT_OK, data);
        finish();
    }
}
