/*
 * Shows a paged list of decoration cases filtered by city and by options picked in expandable
 * tabs. One request map, requestParams, is seeded by initRequestParams and then changed by the tab
 * listeners, the city picker result and event bus handlers; requestCaseList reads it and moves its
 * page through it. A parallel analytics map mirrors the same values for page start and end events.
 * A pull from the top, a filter change or a city change reloads page 1 and replaces the adapter
 * items, while a pull from the bottom or the load-more helper asks for the next page and appends.
 * initView must run first, since it builds the params, adapter, empty view and helper that every
 * callback uses.
 */
package com.lorlaren.decoration.pages.cases;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.haopinjia.base.common.utils.ProgressDialogUtil;
import com.haopinjia.base.common.widget.EmptyView;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.bean.TypeBean;
import com.lorlaren.decoration.bean.TypeIndex;
import com.lorlaren.decoration.bean.TypeList;
import com.lorlaren.decoration.callback.CountMap;
import com.lorlaren.decoration.callback.EmptyHolder;
import com.lorlaren.decoration.callback.StringPair;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.pages.adapter.OnCaseItemClickListener;
import com.lorlaren.decoration.pages.loadmore.ListLoadMoreHelper;
import com.lorlaren.decoration.pages.loadmore.OnLoadMoreListener;
import com.lorlaren.decoration.pages.decoration.DesignerDetailActivity;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.lorlaren.decoration.utils.sputil.TypeSPUtils;
import com.lorlaren.decoration.view.expandtab.ExpandTabView;
import com.lorlaren.decoration.view.expandtab.PopOneGridView;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

public class LabelCaseListPageFragment extends AppBaseFragment {
    /**
     * Attached to the list in initView; each successful response tells it whether more pages
     * remain, so it stops or resumes triggering bottom loads.
     */
    ListLoadMoreHelper loadMoreHelper;
    private ListView listView;
    /**
     * Starts as "0" and is replaced by initRequestParams, the city picker result and location
     * events.
     */
    private String cityId = "0";
    private String cityName = "";
    private String provinceId;
    private ExpandTabView expandTabView;
    private ImageView cityIcon;
    private SwipyRefreshLayout refreshLayout;
    /**
     * 选择项
     */
    private Map<String, TypeIndex> typeIndexMap = new HashMap<>();
    /**
     * 请求参数
     */
    private HashMap<String, String> requestParams;
    /**
     * Recomputed by applyFilter; it only decides which empty-view title and button a successful
     * response sets.
     */
    private Boolean hasFilter = false;
    /**
     * 列表
     */
    private DecorationCaseAdapter caseAdapter;
    private EmptyView emptyView;

    /**
     * Mirrors the request values for analytics; each filter key holds "0" while its all option is
     * chosen.
     */
    private AnalyEventMap analyEventMap;

    public LabelCaseListPageFragment() {
        analyEventMap = new AnalyEventMap();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_case;
    }

    @Override
    public String getPageId() {
        return "page_main_tab_case_list";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        // Must come before the listeners and the delayed load below, because all of them read
        // requestParams.
        initRequestParams();

        listView = (ListView) view.findViewById(R.id.list_view);
        expandTabView = (ExpandTabView) view.findViewById(R.id.expand_tab);
        cityIcon = (ImageView) view.findViewById(R.id.iv_select_city);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R
                .color.color_theme));
        // 设置刷新监听器
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a top refresh ends page stats here; the bottom path in requestCaseList ends
                // and restarts them itself.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // 下拉刷新时结束当前页面统计
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
                }
                requestCaseList(direction);
            }
        });

        cityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectLocationActivity.class);
                // 1 << 8 is 256, the request code that onActivityResult checks; the empty-view
                // button uses the same code.
                startActivityForResult(intent, 1 << 8);
            }
        });
        caseAdapter = new DecorationCaseAdapter(mContext);
        emptyView = new EmptyView(getActivity());
        caseAdapter.setEmptyView(emptyView);
        listView.setAdapter(caseAdapter);
        caseAdapter.setItemClickListener(new OnCaseItemClickListener() {
            @Override
            public void onItemClick(View mView, int position) {
                // One listener serves three child views of a row, told apart by view id.
                if (mView.getId() == R.id.iv_cover) {
                    // In manage mode a cover tap toggles the case id's selection instead of
                    // opening its detail.
                    if (caseAdapter.isManageMode()) {
                        caseAdapter.toggleSelection(caseAdapter.getItem
                                (position).getId());
                    } else {
                        CaseDetailActivity2.start(getActivity(),
                                caseAdapter.getItem(position).getId(), caseAdapter.getItem
                                        (position).getIs_recommended(),
                                caseAdapter.getItem(position).getRecommend_algorithm());
                    }
                } else if (mView.getId() == R.id.iv_designer) {
                    // The designer link opens only when the case has a designer with a non-empty
                    // id.
                    if (caseAdapter.getItem(position).designer != null
                            && !TextUtils.isEmpty(caseAdapter.getItem
                            (position).designer.getId())) {
                        DesignerDetailActivity.open(getActivity(),
                                caseAdapter
                                        .getItem
                                                (position).designer.getId());
                    }

                } else if (mView.getId() == R.id.iv_user_fav) {
                    // Favoriting needs a logged-in user; otherwise the login screen opens and the
                    // tap does nothing else.
                    if (!LoginUtil.isUserLogin(getActivity())) {
                        LoginActivity.start(getActivity());
                        return;
                    }
                    // fav op
                    UserLoveModuleUtil.operateCaseFav
                            (mContext.getApplicationContext(), mView, caseAdapter, position,
                                    getPageId());
                }
            }
        });

        // 初始化加载更多
        loadMoreHelper = new ListLoadMoreHelper();
        loadMoreHelper.attach(listView, new OnLoadMoreListener() {
            @Override
            public void handle() {
                // 加载更多逻辑
                requestCaseList(SwipyRefreshLayoutDirection.BOTTOM);
            }
        });
        // 自动加载
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestCaseList(SwipyRefreshLayoutDirection.TOP);
            }
        }, 500);
        initData();
        // Tabs are built after the adapter and the load-more helper exist, so a tab selection can
        // already trigger a request.
        initExpandTabs();
    }

    /**
     * 初始化请求参数
     */
    private void initRequestParams() {
        // A saved city with a non-empty id wins; otherwise city id "0" and the nationwide name are
        // used.
        City selectCity = LocationSPUtil.getSelectCity(mContext);
        if ((selectCity != null) && (!TextUtils.isEmpty(selectCity.getCity_id()))) {
            cityId = selectCity.getCity_id();
            cityName = selectCity.getCity_name();
        } else {
            // 默认全国
            cityId = "0";
            cityName = "全国";
        }
        requestParams = new HashMap<String, String>();
        // page starts at "1" and page_size stays 24; requestCaseList steps page as a string.
        requestParams.put("page", "1");
        requestParams.put("page_size", "24");

        requestParams.put("city_id", cityId);
        analyEventMap.put("page_index", "1");
        analyEventMap.put("city_id", cityId);
    }

    private void initExpandTabs() {
        // With no saved types no tabs are built and typeIndexMap stays empty, so selectTab and
        // onRefreshCaseEvent then do nothing.
        List<TypeBean> typeBeens = TypeSPUtils.getSubjectType(mContext);
        if (typeBeens == null) {
            return;
        }
        for (int i = 0; i < typeBeens.size(); i++) {
            final TypeBean typeBean = typeBeens.get(i);
            int layout;
            // The style_id tab uses its own item layout; every other tab shares one.
            if (typeBean.getKey().equals("style_id")) {
                layout = R.layout.item_find_case;
            } else {
                layout = R.layout.expand_tab_popview_item1_layout;
            }
            // 构造全部的标签
            TypeList type = new TypeList();
            type.setName("全部");
            type.setId("");
            type.setIcon("assets://bg_all_type.png");

            // The all option with an empty id goes in at index 0 of the type's list, shifting
            // every real option by one: a list [A, B] becomes [all, A, B] and B maps to index 2.
            typeBean.getList().add(0, type);
            TypeIndex index = new TypeIndex();
            index.setPos(i);
            // The index map is built after the insert so its indices match the positions shown in
            // the tab; the all option is keyed by the empty string.
            for (int j = 0; j < typeBean.getList().size(); j++) {
                index.setSub_index(typeBean.getList().get(j).getId(), j);
            }
            typeIndexMap.put(typeBean.getKey(), index);
            // 分析参数
            analyEventMap.put(typeBean.getKey(), "0");
            if (getArguments() != null) {
                getArguments().getString("key");
                getArguments().getString("id");
            }
            expandTabView.addItemToExpandTab(typeBean.getName(), typeBean.getList(),
                    layout, new PopOneGridView.OnSelectListener() {
                        @Override
                        public void getValue(TypeList showText, int position) {
                            // 分析引擎
                            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
                            if (TextUtils.isEmpty(showText.getId())) {
                                analyEventMap.put(typeBean.getKey(), "0");
                            } else {
                                analyEventMap.put(typeBean.getKey(), showText.getId());
                            }
                            // filter
                            requestParams.put(typeBean.getKey(), showText.getId());
                            onFilterChanged();
                            applyFilter();
                        }

                        @Override
                        public void onPopShow() {
                        }
                    });
        }
        // 选中
        if (getArguments() != null) {
            // A tab given in the arguments is preselected only after all tabs exist, since
            // typeIndexMap is filled in the loop above.
            selectTab(getArguments().getString("key"), getArguments().getString
                    ("id"));
        }
    }

    /**
     * Does nothing for an unknown key or before initView has set expandTabView; getSub_map turns
     * the option id into its index within the tab.
     */
    public void selectTab(String key, String typeId) {
        if (typeIndexMap.containsKey(key)) {
            if (expandTabView != null) {
                expandTabView.setCurrentItem(
                        typeIndexMap.get(key).pos,
                        typeIndexMap.get(key).getSub_map(typeId));
            }
        }
    }

    public void applyFilter() {
        // Only tab keys are checked, so city and page never count: hasFilter is true when at least
        // one tab key has a non-empty value.
        hasFilter = false;
        // 此处判断是否有筛选
        for (String map : typeIndexMap.keySet()) {
            if (requestParams.containsKey(map) && !TextUtils.isEmpty(requestParams.get(map))) {
                hasFilter = true;
            }
        }
    }

    public void onFilterChanged() {
        // 分析引擎
        try {
            // page_index goes back to 1 because the reload below restarts paging; an analytics
            // failure is only logged so the reload still runs.
            analyEventMap.put("page_index", "1");
            AnalyzeAgent.getInstance().onCustomEvent
                    ("filter_case_list", getPageId(), analyEventMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 筛选点击
        requestCaseList(SwipyRefreshLayoutDirection.TOP);
    }

    /**
     * Starts one list request for the given direction and updates the adapter, paging state and
     * empty view from the result.
     */
    private void requestCaseList(final SwipyRefreshLayoutDirection direction) {
        // A failed load puts this page back, so the next pull-up asks for the page after it.
        final String shownPage = requestParams.get("page");
        // 显示下拉刷新
        refreshLayout.setRefreshing(true);
        // 向下加载
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            try {
                String page = requestParams.get("page");
                int _index = Integer.parseInt(page) + 1;
                requestParams.put("page", String.valueOf(_index));
            } catch (Exception e) {
                requestParams.put("page", "1");
            }
            // 分析引擎结束
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
            AnalyzeAgent.getInstance().onPageStart();
            analyEventMap.put("page_index", requestParams.get("page"));
        } else {
            // Any other direction restarts from page 1.
            requestParams.put("page", "1");
            analyEventMap.put("page_index", requestParams.get("page"));
        }
        DecorationBiz.getInstance(mContext.getApplicationContext()).getSubjectList
                (requestParams, new Observer() {
                    @Override
                    public void onNext(Object respones) {
                        handleResponse((BaseResponse) respones);
                    }

                    @Override
                    public void onCompleted() {
                        ProgressDialogUtil.dismissLoadingDialog();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtil.dismissLoadingDialog();
                        refreshLayout.setRefreshing(false);
                        // Restores the page shown before the request, so a failed load of page 3
                        // after page 2 leaves page at "2".
                        requestParams.put("page", shownPage);
                        emptyView.setFetchError();
                        ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext()
                                , e);
                    }

                    public void handleResponse(BaseResponse<CaseBaseAttrsList<DecorationCase>>
                                                       response) {
                        // Only code "1000" counts as success; any other code is handled like a
                        // failure and restores the page.
                        if ("1000".equals(response.getCode())) {
                            List<DecorationCase> subjectList = response.getData().getList();

                            // A top reload replaces the items; a bottom load appends them.
                            if (direction != SwipyRefreshLayoutDirection.BOTTOM) {
                                caseAdapter.setItems(subjectList);
                            } else {
                                caseAdapter.appendItems(subjectList);
                            }

                            // When the adapter count equals the total, for example 24 + 24 + 12 =
                            // 60 of 60, bottom pulls and load more stop; otherwise both directions
                            // stay enabled.
                            if (caseAdapter.getDataCount() == response.getData().getTotal()) {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                loadMoreHelper.setNoMoreData(true);
                            } else {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                                loadMoreHelper.setNoMoreData(false);
                            }
                            // The empty view is reset to its no-data state on every success, then
                            // its title is chosen by filter state.
                            emptyView.setNoDataError();
                            // 是否有筛选
                            emptyView.setEmptyViewTitle("很抱歉，暂时还没有案例作品");
                            // Without filters the title names the current city and a button opens
                            // the city picker under the same request code; with filters the
                            // generic title stays.
                            if (!hasFilter) {
                                emptyView.setEmptyViewTitle("很抱歉，暂时还没有"
                                        + cityName + "的案例作品！");
                                emptyView.setButton("切换城市", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(mContext,
                                                SelectLocationActivity.class);
                                        startActivityForResult(intent, 1 << 8);
                                    }
                                });
                            }
                        } else {
                            requestParams.put("page", shownPage);
                            emptyView.setFetchError();
                            ToastView.showAutoDismiss(mContext, response.getDescription());
                        }
                    }
                });
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean
            visibleChanged) {
        super.onVisibleToUserChanged(isVisibleToUser, visibleChanged);
        // Page stats start when the fragment becomes visible and end with the current analytics
        // values when it is hidden.
        if (isVisibleToUser) {
            // 分析引擎
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the city picker's result with data is handled, whatever the result code; the new
        // city goes into both maps and page 1 reloads.
        if ((requestCode == 1 << 8) && (data != null)) {
            cityId = data.getStringExtra("city_id");
            cityName = data.getStringExtra("cityName");
            provinceId = data.getStringExtra("province_id");
            requestParams.put("city_id", cityId);
            analyEventMap.put("city_id", cityId);
            requestCaseList(SwipyRefreshLayoutDirection.TOP);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the existing rows on return, but only when there is data to show.
        if (listView != null && caseAdapter != null && caseAdapter.getDataCount() > 0) {
            caseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and unregistered on detach, so the subscribers below get events
        // only while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserFavChanged(final CountMap countMap) {
        // The adapter is null before initView, so an early event is ignored.
        if (caseAdapter != null) {
            caseAdapter.updateFavoriteCount(countMap.getValues());
        }
    }

    @Subscribe
    public void onLocationChange(EmptyHolder holder) {
        // Reloads only when the saved city id differs from the one in requestParams; the same city
        // returns early.
        City selectCity = LocationSPUtil.getSelectCity(mContext);
        if (!TextUtils.isEmpty(selectCity.getCity_id())) {
            if (requestParams.get("city_id").equals(selectCity.getCity_id())) {
                return;
            }
            provinceId = selectCity.getCity_id();
            cityId = selectCity.getCity_id();
            cityName = selectCity.getCity_name();
            requestParams.put("city_id", selectCity.getCity_id());
            analyEventMap.put("city_id", cityId);
            requestCaseList(SwipyRefreshLayoutDirection.TOP);
        }
    }

    @Subscribe
    public void onRefreshCaseEvent(StringPair pair) {
        // A key without a tab changes nothing.
        if (expandTabView != null && typeIndexMap.containsKey(pair.second)) {
            // 提前重置筛选条件
            requestParams.clear();
            analyEventMap.getMap().clear();

            requestParams.put("city_id", cityId);
            requestParams.put("page_size", "24");
            analyEventMap.put("city_id", cityId);
            // 重置筛选条件
            expandTabView.resetViewOther(typeIndexMap.get(pair.second).pos);
            expandTabView.setCurrentItem(typeIndexMap.get(pair.second).pos,
                    typeIndexMap.get(pair.second).getSub_map(pair.first));
        }
    }
}
