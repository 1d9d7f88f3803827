/*
 * Lists decoration companies for a selected city, with pull-down refresh, load-more paging, a name
 * search box and a city picker. Every load goes through loadCompanies, which edits the shared
 * requestParams map (city, coordinates, page, optional name) and analyticsParams, then fills or
 * extends the adapter from the response. A city can change three ways: the stored selection on
 * first show, a result from SelectLocationActivity, or an EventBus event. Each sets city_id and
 * then reloads from page one. initCityParams must create requestParams before any load runs,
 * because loadCompanies reads it and parses its "page" entry.
 */
package com.lorlaren.decoration.pages.decoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.haopinjia.base.common.utils.ActivityUtil;
import com.haopinjia.base.common.widget.EmptyView;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.callback.EmptyHolder;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.CompanyListAdapter;
import com.lorlaren.decoration.pages.loadmore.ListLoadMoreHelper;
import com.lorlaren.decoration.pages.loadmore.OnLoadMoreListener;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

public class CompanyListFragment extends AppBaseFragment implements View.OnClickListener {

    /**
     * Label showing the current city name; tapping it opens the city picker.
     */
    private TextView locationView;
    private AppCompatAutoCompleteTextView searchEdit;
    private ImageView searchButton;
    private ImageView clearButton;
    private EmptyView emptyView;
    /**
     * City id and name last taken from the picker result or a location event; the value the
     * requests actually use lives in requestParams.
     */
    private String cityId;
    private String cityName;
    /**
     * Shared request state for every load: city_id, lat, lng, page_size, page and, only while the
     * search box has text, name.
     */
    private Map<String, String> requestParams;
    private ListView listView;
    private CompanyListAdapter companyAdapter;
    private SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Calls back into loadCompanies with BOTTOM when the list reaches its end, unless
     * setNoMoreData(true) has been applied.
     */
    ListLoadMoreHelper loadMoreController;
    /**
     * Analytics properties sent with each page end; city_id, page_index and keyword are kept in
     * step with requestParams.
     */
    private AnalyEventMap analyticsParams = new AnalyEventMap();

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Visibility drives the analytics page session: it starts when the page is shown and ends,
        // with the current properties, when it is hidden.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyticsParams);
        }
    }

    @Override
    protected void initView(View rootView) {
        bindSearchViews(rootView);
        listView = (ListView) rootView.findViewById(R.id.lv_company);

        companyAdapter = new CompanyListAdapter(mContext);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only a finger-driven scroll hides the keyboard; flings and programmatic scrolls
                // leave it open.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    ActivityUtil.hideSoft(getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        emptyView = new EmptyView(mContext);
        companyAdapter.setEmptyView(emptyView);
        listView.setAdapter(companyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                //1是认证
                if (1 == companyAdapter.getItem(position).getAuthentication()) {
                    intent.setClass(getActivity(), CompanyDetailActivity.class);

                } else {
                    intent.setClass(getActivity(), CompanyDetailUncertActivity.class);
                }
                // Either detail screen gets the same company_id extra; only the authentication
                // value decides which one opens.
                intent.putExtra("company_id", companyAdapter.getItem(position).getId());
                startActivity(intent);
            }
        });
        swipyRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_container);
        swipyRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext,R.color.color_theme));
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull-down starts a fresh analytics session before reloading, so the old
                // results' session closes with their properties.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyticsParams);
                    AnalyzeAgent.getInstance().onPageStart();
                }
                loadCompanies(direction);
            }
        });
        loadMoreController = new ListLoadMoreHelper();
        loadMoreController.attach(listView, new OnLoadMoreListener() {
            @Override
            public void handle() {
                loadCompanies(SwipyRefreshLayoutDirection.BOTTOM);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // City setup comes before initData, so the delayed first load finds requestParams filled.
        initCityParams();
        initData();
    }

    private void initCityParams() {
        requestParams = new HashMap<>();
        City city = LocationSPUtil.getSelectCity(mContext);
        // A stored city without an id is handled the same as no stored city: city_id "0" and a
        // fixed label in place of a name.
        if (city != null && !TextUtils.isEmpty(city.getCity_id())) {
            requestParams.put("city_id", city.getCity_id());
            analyticsParams.put("city_id", city.getCity_id());
            locationView.setText(city.getCity_name());
        } else {
            requestParams.put("city_id", "0");
            analyticsParams.put("city_id", "0");
            locationView.setText("全国");
        }
        requestParams.put("lat", LocationSPUtil.getLatitude(mContext));
        requestParams.put("lng", LocationSPUtil.getLongitude(mContext));
        // Pages hold 24 rows, so with a total of 30 the first load shows 24 and one bottom load
        // brings the last 6.
        requestParams.put("page_size", "24");
        requestParams.put("page", "1");
        analyticsParams.put("page_index", "1");
        analyticsParams.put("page_id", getPageId());
    }

    private void bindSearchViews(View rootView) {
        locationView = (TextView) rootView.findViewById(R.id.tv_location);
        locationView.setOnClickListener(this);
        searchEdit = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.auto_complete_search_content);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_clear);
        searchEdit.setHint("搜索装修公司");
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action, whatever its id or key event, is routed through the search
                // button, so the keyboard is hidden and a page-one search runs.
                searchButton.performClick();
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only while the box holds text.
                if (!TextUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null){
            switch (requestCode) {
                // 275 is the request code onClick passes when it opens SelectLocationActivity.
                case 275:
                    cityId = data.getStringExtra("city_id");
                    cityName = data.getStringExtra("cityName");
                    locationView.setText(cityName);
                    // Clearing the search text and dropping "name" makes the new city load an
                    // unfiltered page one.
                    searchEdit.setText("");
                    requestParams.put("city_id", cityId);
                    analyticsParams.put("city_id", cityId);
                    requestParams.remove("name");
                    loadCompanies(SwipyRefreshLayoutDirection.TOP);
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_company_list;
    }

    @Override
    protected void initData() {
        // The first load runs half a second later, posted on the refresh layout's message queue.
        swipyRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCompanies(SwipyRefreshLayoutDirection.TOP);
            }
        }, 500);
    }

    /**
     * Loads one page and updates the list. A TOP load resets page to "1" and takes the search
     * filter from the box. Any other direction goes up one page, for example from "2" to "3", and
     * closes one analytics session and opens the next under the new page_index. The page shown
     * before the call is kept in shownPage, so that a failure can put it back.
     */
    private void loadCompanies(final SwipyRefreshLayoutDirection direction) {
        final String shownPage = requestParams.get("page");
        // Coordinates are read again on every call, so a location stored after the fragment opened
        // is used by the next load.
        requestParams.put("lat", LocationSPUtil.getLatitude(mContext));
        requestParams.put("lng", LocationSPUtil.getLongitude(mContext));
        // The spinner is turned on here for loads that start in code, such as search, a city
        // change or load-more; a pull-down has already turned it on.
        if (!swipyRefreshLayout.isRefreshing()) {
            swipyRefreshLayout.setRefreshing(true);
        }
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            requestParams.put("page", "1");
            analyticsParams.put("page_index", requestParams.get("page"));
            if (TextUtils.isEmpty(searchEdit.getText())) {
                analyticsParams.put("keyword", "");
                requestParams.remove("name");
            } else {
                analyticsParams.put("keyword", searchEdit.getText().toString());
                requestParams.put("name", searchEdit.getText().toString());
            }
        } else {
            // The page is advanced before the request is sent; the next bottom load then asks for
            // the page after this one, unless the request fails and revertPage puts it back.
            requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page")) + 1));
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyticsParams);
            AnalyzeAgent.getInstance().onPageStart();
            analyticsParams.put("page_index", requestParams.get("page"));
        }

        DecorationBiz.getInstance(mContext)
                .getCompanyList(requestParams, new Observer<BaseResponse<BaseListResponseData<CompanyInfo>>>() {
                    @Override
                    public void onCompleted() {
                        // The spinner stops on completion or on error, whatever the response code.
                        swipyRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipyRefreshLayout.setRefreshing(false);
                        revertPage(shownPage);
                        emptyView.setFetchError();
                        ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(BaseResponse<BaseListResponseData<CompanyInfo>> baseResponse) {
                        handleResponse(baseResponse);
                    }

                    public void handleResponse(BaseResponse<BaseListResponseData<CompanyInfo>> baseResponse) {
                        // Only code "1000" is read as data. Any other code puts the page back,
                        // shows the fetch-error state and shows the server's description as a
                        // toast.
                        if ("1000".equals(baseResponse.getCode())) {
                            if (baseResponse.getData().getList() != null && baseResponse.getData().getList().size() > 0) {
                                // TOP replaces the rows and any other direction appends them. The
                                // total count then decides whether paging continues.
                                if (direction == SwipyRefreshLayoutDirection.TOP) {
                                    companyAdapter.setItems(baseResponse.getData().getList());
                                } else {
                                    companyAdapter.appendItems(baseResponse.getData().getList());
                                }
                                // Paging stops once the adapter holds the server total. With a
                                // total of 30, 24 rows leave bottom pull and load-more on, and 30
                                // rows turn both off.
                                if (companyAdapter.getDataCount() == baseResponse.getData().getTotal()) {
                                    swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                    loadMoreController.setNoMoreData(true);
                                } else {
                                    swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                                    loadMoreController.setNoMoreData(false);
                                }
                            } else {
                                // An empty or null list shows the no-data state; on a TOP load
                                // the old rows go, so the no-data view shows in their place, and
                                // paging stops.
                                if (direction == SwipyRefreshLayoutDirection.TOP) {
                                    companyAdapter.setItems(new ArrayList<CompanyInfo>());
                                    swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                    loadMoreController.setNoMoreData(true);
                                }
                                emptyView.setNoDataError();
                                emptyView.setEmptyViewTitle("很抱歉，暂时还没有装修公司信息");
                            }
                        } else {
                            revertPage(shownPage);
                            emptyView.setFetchError();
                            ToastView.showAutoDismiss(mContext.getApplicationContext(), baseResponse.getDescription());
                        }
                    }
                });
    }

    /**
     * Undoes the page change of a failed load so the next bottom load asks for the page after the
     * rows shown: "3" becomes "2", and a failed pull-down puts back the page it had reset to "1".
     */
    private void revertPage(String shownPage) {
        requestParams.put("page", shownPage);
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id among the clear button, the search button and the city label,
        // which all share this listener.
        switch (view.getId()) {
            case R.id.iv_clear:
                searchEdit.setText("");
                break;
            case R.id.iv_search:
                ActivityUtil.hideSoft(getActivity());
                // A search always reloads from page one with the box's current text as the name
                // filter.
                loadCompanies(SwipyRefreshLayoutDirection.TOP);
                break;
            case R.id.tv_location:
                Intent intent = new Intent(getActivity(), SelectLocationActivity.class);
                startActivityForResult(intent, 275);
                // The picker opens with custom enter and exit animations.
                getActivity().overridePendingTransition(R.anim.translate_dialog_in, R.anim.fake_anim);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration in onAttach is paired with unregistration in onDetach, so events reach the
        // fragment only while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLocationChange(EmptyHolder holder) {
        City city = LocationSPUtil.getSelectCity(mContext);
        // Reloads only when the stored city has an id that differs from the one in use, so a
        // repeat event for the same city makes no request. The search text is kept, and the TOP
        // load applies it as the name filter again.
        if (city != null && !TextUtils.isEmpty(city.getCity_id()) && !requestParams.get("city_id").equals(city.getCity_id())) {
            cityId = city.getCity_id();
            cityName = city.getCity_name();
            requestParams.put("city_id", city.getCity_id());
            analyticsParams.put("city_id", cityId);
            locationView.setText(city.getCity_name());
            loadCompanies(SwipyRefreshLayoutDirection.TOP);
        }
    }

    @Override
    public String getPageId() {
        return "page_main_tab_company_list";
    }
}
