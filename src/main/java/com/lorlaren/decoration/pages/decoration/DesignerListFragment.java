/*
 * Shows a paged, searchable list of designers for one city, optionally limited to one company. A
 * single params map holds the request query: city_id, optional company_id, name, page and
 * page_size. City selection, search and paging all change it before each call to loadDesigners.
 * analyEvent mirrors the same dimensions for page-view analytics. A TOP load (pull-down, search,
 * city change, first load) resets to page 1 and replaces the adapter items, while a BOTTOM load
 * (pull-up or the load-more helper) moves to the next page and appends. City changes arrive either
 * as the SelectLocationActivity result or as an EventBus EmptyHolder event.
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
import com.lorlaren.decoration.bean.DesignerDetail;
import com.lorlaren.decoration.callback.EmptyHolder;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.DesignerAdapter;
import com.lorlaren.decoration.pages.loadmore.ListLoadMoreHelper;
import com.lorlaren.decoration.pages.loadmore.OnLoadMoreListener;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

import static com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.BOTH;
import static com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.BOTTOM;
import static com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.TOP;

public class DesignerListFragment extends AppBaseFragment implements View.OnClickListener {

    /**
     * Shows the current city name; tapping it opens the city picker through onClick.
     */
    public TextView locationView; //定位服务
    public AppCompatAutoCompleteTextView searchInput;
    public ImageView searchButton;
    public ListView designerList;
    public SwipyRefreshLayout refreshLayout;
    /**
     * The adapter shows this view when the list is empty; the response handlers switch it between
     * the fetch-error and no-data states.
     */
    private EmptyView emptyView;

    private DesignerAdapter adapter;
    private String cityId;
    private String cityName;

    /**
     * The request query reused by every load; "page" holds the last requested page as a string,
     * which is parsed when a BOTTOM load advances it.
     */
    private HashMap<String, String> params;
    /**
     * Fires a BOTTOM load when the list reaches its end, unless setNoMoreData(true) has been
     * called.
     */
    ListLoadMoreHelper loadMoreHelper;
    /**
     * Analytics dimensions sent with onPageEnd: city_id, page_index, page_id and keyword.
     */
    private AnalyEventMap analyEvent = new AnalyEventMap();

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // Page-view start and end follow tab visibility, so each visible span is reported with the
        // analyEvent values current at that moment.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_designer_list;
    }

    @Override
    protected void initView(View view) {
        bindViews(view);
        designerList = (ListView) view.findViewById(R.id.lv_designer);
        designerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard as soon as the user starts dragging the list, so it does not
                // cover the results.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    ActivityUtil.hideSoft(getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter = new DesignerAdapter(mContext);
        emptyView = new EmptyView(mContext);
        adapter.setEmptyView(emptyView);
        designerList.setAdapter(adapter);

        designerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as the adapter index, since no header views
                // are added to this list.
                DesignerDetailActivity.open(getActivity(), adapter.getItem(position).getId());
            }
        });
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull-down ends the current page-view record here; BOTTOM loads end and
                // restart it inside loadDesigners.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
                }
                loadDesigners(direction);
            }
        });
        loadMoreHelper = new ListLoadMoreHelper();
        // Reaching the end of the list takes the same path as a pull-up.
        loadMoreHelper.attach(designerList, new OnLoadMoreListener() {
            @Override
            public void handle() {
                loadDesigners(BOTTOM);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Params are built before the first load because loadDesigners reads and parses them;
        // initParams also writes to locationView, so views must already be bound.
        initParams();
        initData();
    }

    private void initParams() {
        params = new HashMap<>();
        City city = LocationSPUtil.getSelectCity(mContext);
        // With no saved city, or one with an empty id, city_id "0" is sent together with the
        // nationwide label.
        if (city != null && !TextUtils.isEmpty(city.getCity_id())) {
            params.put("city_id", city.getCity_id());
            //添加打点 城市ID
            analyEvent.put("city_id",city.getCity_id());
            locationView.setText(city.getCity_name());
        } else {
            params.put("city_id", "0");
            //添加打点 城市ID
            analyEvent.put("city_id","0");
            locationView.setText("全国");
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // company_id is sent only when the fragment was created with a non-empty argument;
            // otherwise the key is absent.
            if (!TextUtils.isEmpty(bundle.getString("company_id"))) {
                params.put("company_id", bundle.getString("company_id"));
            }
        }
        // Fixed page size of 24; paging starts at page 1.
        params.put("page_size", "24");
        params.put("page", "1");
        //添加打点 分页的ID和PAGE ID
        analyEvent.put("page_index","1");
        analyEvent.put("page_id", getPageId());
    }

    private void bindViews(View view) {
        locationView = (TextView) view.findViewById(R.id.tv_location);
        locationView.setOnClickListener(this);
        searchInput = (AppCompatAutoCompleteTextView) view.findViewById(R.id.auto_complete_search_content);
        final View clearView = view.findViewById(R.id.iv_clear);
        searchInput.setHint("搜索设计师");
        // Any editor action, such as the keyboard's search or enter key, is routed through the
        // search button. Keyboard and button searches therefore share one path, and returning true
        // consumes the action.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchButton.performClick();
                return true;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the input has text.
                if (!TextUtils.isEmpty(s.toString())) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }
        });
        searchButton = (ImageView) view.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        // Clearing only empties the input; the list keeps its results until the next search or
        // refresh.
        clearView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // 275：选择城市的请求码
                case 275:
                    cityId = data.getStringExtra("city_id");
                    cityName = data.getStringExtra("cityName");
                    locationView.setText(cityName);
                    // Both the input and the name key are cleared, so the new city starts without
                    // a keyword filter.
                    searchInput.setText("");
                    params.put("city_id", cityId);
                    analyEvent.put("city_id", cityId);
                    params.remove("name");
                    loadDesigners(TOP);
                    break;
            }
        }
    }


    @Override
    protected void initData() {
        // First load: a TOP load of page 1 using the params built in initParams.
        loadDesigners(TOP);
    }

    private void loadDesigners(final SwipyRefreshLayoutDirection direction) {
        // Snapshot of the page before this load changes it, so a failed request can restore it.
        final String shownPage = params.get("page");
        // Also shows the spinner for loads not started by a swipe, such as a search or a city
        // change; the guard skips it when a swipe has already started it.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        // Only a TOP load reads the search input. A BOTTOM load keeps the previous name, so later
        // pages continue the same query even if the input has been edited since.
        if (direction == TOP) {
            params.put("page", "1");
            //添加打点 分页的ID
            analyEvent.put("page_index",params.get("page"));
            if (TextUtils.isEmpty(searchInput.getText())) {
                //页面打点增加维度
                analyEvent.put("keyword","");
                params.remove("name");
            } else {
                //页面打点增加维度
                analyEvent.put("keyword",searchInput.getText().toString());
                params.put("name", searchInput.getText().toString());
            }
        } else {
            // Increments the page before the request, for example "2" becomes "3"; the failure
            // paths restore the snapshot.
            params.put("page", String.valueOf(Integer.parseInt(params.get("page")) + 1));
            //先对上页打点，再记录下一页的ID
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
            AnalyzeAgent.getInstance().onPageStart();
            analyEvent.put("page_index",params.get("page"));
        }
        // onCompleted and onError both stop the spinner, so it stops whether the stream ends
        // normally or with an error.
        DecorationBiz.getInstance(mContext).getDesignerList(params, new Observer<BaseResponse<BaseListResponseData<DesignerDetail>>>() {
            @Override
            public void onCompleted() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                // A network error restores the page number, so a retry asks for the same page
                // again.
                revertPage(shownPage);
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<DesignerDetail>> baseResponse) {
                handleResponse(baseResponse);
            }

            public void handleResponse(BaseResponse<BaseListResponseData<DesignerDetail>> baseResponse) {
                // Only code "1000" counts as success; any other code restores the page and toasts
                // the server description.
                if ("1000".equals(baseResponse.getCode())) {
                    if (direction == TOP) {
                        adapter.setItems(baseResponse.getData().getList());
                    } else {
                        adapter.appendItems(baseResponse.getData().getList());
                    }
                    // Example: total 30, page size 24. After page 1 the count is 24, not 30, so
                    // both swipe directions and load-more stay on. After page 2 the count is 30,
                    // so only pull-down remains and load-more stops.
                    if (adapter.getDataCount() == baseResponse.getData().getTotal()) {
                        refreshLayout.setDirection(TOP);
                        loadMoreHelper.setNoMoreData(true);
                    } else {
                        refreshLayout.setDirection(BOTH);
                        loadMoreHelper.setNoMoreData(false);
                    }
                    // After a success the empty view is set to the no-data message, so an empty
                    // result shows that message rather than a fetch error.
                    emptyView.setNoDataError();
                    emptyView.setEmptyViewTitle("很抱歉，暂时还没有设计师信息");
                } else {
                    revertPage(shownPage);
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext, baseResponse.getDescription());
                }
            }
        });
    }

    // 请求失败时回退页码 (to the page shown before the load, a pull-down's too)
    private void revertPage(String shownPage) {
        params.put("page", shownPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_location:
                // Request code 275 must match the case in onActivityResult.
                startActivityForResult(new Intent(getActivity(), SelectLocationActivity.class), 275);
                getActivity().overridePendingTransition(R.anim.translate_dialog_in, R.anim.fake_anim);
                break;
            case R.id.iv_search:
                ActivityUtil.hideSoft(getActivity());
                // A search always restarts from page 1 with the current input text.
                loadDesigners(TOP);
                break;
            case R.id.iv_clear:
                searchInput.setText("");
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration spans attach to detach, so onLocationChange only runs while the fragment is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLocationChange(EmptyHolder changeHolder) {
        City city = LocationSPUtil.getSelectCity(mContext);
        // Reloads only when the saved city id is non-empty and differs from the current city_id,
        // so repeated events for the same city do not refetch. Unlike the picker result, the
        // search text is kept here, so the TOP load applies any keyword again.
        if (!TextUtils.isEmpty(city.getCity_id()) && !params.get("city_id").equals(city.getCity_id())) {
            cityId = city.getCity_id();
            cityName = city.getCity_name();
            params.put("city_id", city.getCity_id());
            analyEvent.put("city_id", cityId);
            locationView.setText(city.getCity_name());
            loadDesigners(TOP);
        }
    }

    @Override
    public String getPageId() {
        // Page id used as the analytics key in every onPageEnd call from this fragment.
        return "page_main_tab_designer_list";
    }
}
