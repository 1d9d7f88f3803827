/*
 * Displays one designer's cases as a paged list and loads pages through DecorationBiz into
 * DecorationCaseAdapter. Pull-down, pull-up and the load-more helper all call loadCases. loadCases
 * keeps the current page number as a string in requestParams and restores it when a request fails.
 * Scroll events are posted on EventBus as BooleanWrapper values for the host activity. While
 * attached, the fragment also receives CountMap events that update favourite counts.
 * initRequestParams must run before any load, because loadCases reads and rewrites requestParams.
 */
package com.lorlaren.decoration.pages.decoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.haopinjia.base.common.widget.EmptyView;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.callback.BooleanWrapper;
import com.lorlaren.decoration.callback.CountMap;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.pages.adapter.OnCaseItemClickListener;
import com.lorlaren.decoration.pages.loadmore.ListLoadMoreHelper;
import com.lorlaren.decoration.pages.loadmore.OnLoadMoreListener;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import github.chenupt.dragtoplayout.AttachUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

/**
 * 设计师案例列表
 */
public class DesignerCaseListFragment extends AppBaseFragment {
    /**
     * Fires loadCases with BOTTOM when the list scrolls near its end, and is told by the response
     * handler whether more pages exist.
     */
    ListLoadMoreHelper loadMorePaginator;
    public ListView listView;
    public SwipyRefreshLayout refreshLayout;

    private String cityName;
    private String cityId;
    private String provinceId;

    private DecorationCaseAdapter adapter;
    private EmptyView emptyView;

    /**
     * Query sent for every page: optional designer_id, a fixed page_size and the current page as a
     * decimal string, which loadCases changes in place.
     */
    private HashMap<String, String> requestParams;

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_designer_case_list;
    }

    @Override
    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_designer_case);

        adapter = new DecorationCaseAdapter(mContext);

        emptyView = new EmptyView(mContext);
        adapter.setEmptyView(emptyView);

        listView.setAdapter(adapter);

        // Every scroll callback posts whether AttachUtil considers the list attached;
        // DesignerDetailActivity.onCanDrag turns that into the drag layout's touch mode.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                EventBus.getDefault().post(new BooleanWrapper(AttachUtil.isAdapterViewAttach(view)));
            }
        });

        adapter.setItemClickListener(new OnCaseItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on the cover opens the case detail with its id and recommendation fields;
                // a tap on the favourite icon first requires login, otherwise it opens
                // LoginActivity and does nothing else.
                if (view.getId() == R.id.iv_cover) {
                    CaseDetailActivity2.start(getActivity(), adapter.getItem(position).getId()
                            , adapter.getItem(position).getIs_recommended(), adapter.getItem(position).getRecommend_algorithm());
                } else if (view.getId() == R.id.iv_user_fav) {
                    if(!LoginUtil.isUserLogin(getActivity())){
                        LoginActivity.start(getActivity());
                        return;
                    }
                    UserLoveModuleUtil.operateCaseFav(mContext, view, adapter, position,getPageId());
                }
            }
        });

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        // The swipe direction decides the load: TOP reloads from page 1, BOTTOM fetches the next
        // page.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                loadCases(direction);
            }
        });

        // Uses the same BOTTOM path as a pull-up, so both ways of loading more share the page
        // counter.
        loadMorePaginator = new ListLoadMoreHelper();
        loadMorePaginator.attach(listView, new OnLoadMoreListener() {
            @Override
            public void handle() {
                loadCases(SwipyRefreshLayoutDirection.BOTTOM);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before initData, because loadCases reads requestParams and would fail on a
        // null map.
        initRequestParams();
        initData();
    }

    private void initRequestParams() {
        requestParams = new HashMap<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            String designerId = bundle.getString("designer_id");
            requestParams.put("designer_id", designerId);
        }
        // Page starts at "1"; the first TOP load sets it to "1" again, so this only matters if the
        // first call were a BOTTOM load.
        requestParams.put("page_size", "24");
        requestParams.put("page", "1");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 275) {
                cityId = data.getStringExtra("city_id");
                cityName = data.getStringExtra("cityName");
                provinceId = data.getStringExtra("province_id");
            }
        }
    }

    @Override
    protected void initData() {
        loadCases(SwipyRefreshLayoutDirection.TOP);
    }

    private void loadCases(SwipyRefreshLayoutDirection direction) {
        // Captured before the page is changed so the error paths can restore the value the list
        // currently reflects.
        final String shownPage = requestParams.get("page");
        // A pull gesture has already turned the spinner on; a load-more call has not, so it is
        // switched on only when needed.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            requestParams.put("page", "1");
        } else {
            // Parsing is safe only because this class writes nothing but decimal numbers to
            // "page"; for example, "2" becomes "3".
            requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page")) + 1));
        }
        DecorationBiz.getInstance(mContext).getSubjectList(requestParams, new Observer<BaseResponse<CaseBaseAttrsList<DecorationCase>>>() {
            @Override
            public void onCompleted() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                rollbackPage(shownPage);
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(mContext, e);
            }

            @Override
            public void onNext(BaseResponse<CaseBaseAttrsList<DecorationCase>> response) {
                // "1000" is the success code; any other code rolls the page back and shows the
                // server's description as a toast.
                if ("1000".equals(response.getCode())) {
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        adapter.setItems(response.getData().getList());
                    } else {
                        adapter.appendItems(response.getData().getList());
                    }
                    // Loading stops when the adapter count matches the server total. With total 30
                    // and page size 24, page 1 leaves 24 items, so both directions stay enabled.
                    // Page 2 brings the count to 30, which allows only pull-down and marks the
                    // helper as out of data.
                    if (adapter.getDataCount() == response.getData().getTotal()) {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        loadMorePaginator.setNoMoreData(true);
                    } else {
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                        loadMorePaginator.setNoMoreData(false);
                    }
                    // After a success the empty view switches to its no-data state, so an empty
                    // result is not shown as a fetch error.
                    emptyView.setNoDataError();
                } else {
                    rollbackPage(shownPage);
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
    }

    /**
     * Undoes the page change made in loadCases, e.g. "3" back to "2" after page 3 fails, or "1"
     * back to "2" after a pull-down fails with two pages shown.
     */
    private void rollbackPage(String shownPage) {
        requestParams.put("page", shownPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows when the page returns to the front, but only once data has been loaded.
        if (listView != null && adapter != null && adapter.getDataCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, so CountMap events arrive only while the fragment
        // belongs to an activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserFavChanged(CountMap countMap) {
        // Attach happens before the view is created, so an event can arrive before initView has
        // built the adapter.
        if (adapter != null) {
            adapter.updateFavoriteCount(countMap.getValues());
        }
    }
}
