/*
 * Home tab: initView wires the banner pager and the building list, then initData starts two
 * independent DecorationBiz requests. Banner results refill the shared banners list that
 * BannerPagerAdapter reads, followed by a notify. Building results go straight into
 * BuildingCaseAdapter. Both requests run each time the view is created.
 */
package com.lorlaren.decoration.pages;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BannerListBean;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.BuildingCaseBean;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.callback.BannerHolder;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.adapter.BuildingCaseAdapter;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;

/**
 * 首页: 上方是服务器给出的banner轮播, 下方是附近楼盘列表
 */
public class HomeFragment extends AppBaseFragment {
    private ViewPager bannerPager;
    private BuildingCaseAdapter buildingAdapter;
    /**
     * Cleared and refilled in place, never replaced, because BannerPagerAdapter reads it through
     * the outer instance.
     */
    private final List<BannerListBean> banners = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View view) {
        bannerPager = (ViewPager) view.findViewById(R.id.vp_banner);
        // Set while the list is still empty; pages appear once the banner request returns.
        bannerPager.setAdapter(new BannerPagerAdapter());
        ListView listView = (ListView) view.findViewById(R.id.lv_building);
        buildingAdapter = new BuildingCaseAdapter(mContext);
        listView.setAdapter(buildingAdapter);
        // Called from initView, so data is fetched each time the view is created, not once per
        // fragment.
        initData();
    }

    @Override
    protected void initData() {
        DecorationBiz.getInstance(mContext).getBannerList(new Observer<BaseResponse<List<BannerListBean>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The application context is used for the toast so it does not depend on the
                // Activity.
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<List<BannerListBean>> response) {
                // Any code other than "1000" leaves the banners unchanged and shows nothing, while
                // the building request below shows the server description.
                if ("1000".equals(response.getCode())) {
                    banners.clear();
                    banners.addAll(response.getData());
                    // ViewPager requires notifyDataSetChanged whenever getCount changes, so the
                    // notify must follow the refill directly.
                    bannerPager.getAdapter().notifyDataSetChanged();
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        City city = LocationSPUtil.getSelectCity(mContext);
        // A null or empty selected city id is sent as "0".
        params.put("city_id", TextUtils.isEmpty(city.getCity_id()) ? "0" : city.getCity_id());
        params.put("lat", LocationSPUtil.getLatitude(mContext));
        params.put("lng", LocationSPUtil.getLongitude(mContext));
        // Always the first page of 20 items.
        params.put("page", "1");
        params.put("page_size", "20");
        DecorationBiz.getInstance(mContext).getBuildingList(params, new Observer<BaseResponse<CaseBaseAttrsList<BuildingCaseBean>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<CaseBaseAttrsList<BuildingCaseBean>> response) {
                if ("1000".equals(response.getCode())) {
                    buildingAdapter.setItems(response.getData().getList());
                } else {
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
    }

    @Override
    public String getPageId() {
        return "page_main_tab_home";
    }

    /**
     * 每页一个BannerHolder: 先createView, 再UpdateUI
     */
    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One new holder per page: createView builds the view, then UpdateUI fills it with the
            // banner at that position.
            BannerHolder holder = new BannerHolder();
            View view = holder.createView(mContext);
            holder.UpdateUI(mContext, position, banners.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view; the holder is not kept anywhere.
            container.removeView((View) object);
        }
    }
}
