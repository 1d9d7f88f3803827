/*
 * Shows one company's decoration cases as a paged list with pull-down reload and pull-up
 * load-more. The company id from the fragment arguments and a page counter live in requestParams.
 * initParams fills that map before initData starts the first load. loadCases then resets or
 * advances the counter, calls the case list service, and either replaces or appends adapter rows,
 * rolling the counter back when a load fails. Scroll and visibility changes post BooleanWrapper
 * events carrying AttachUtil's result, which the hosting activity applies as its drag panel's
 * touch mode. Item clicks route by the tapped view, and favourite count events from EventBus
 * update the adapter.
 */
package com.lorlaren.decoration.pages.decoration;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.haopinjia.base.common.widget.EmptyView;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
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

public class CompanyCaseFragment extends AppBaseFragment {
    private ListView caseList;
    private DecorationCaseAdapter caseAdapter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Query sent with every list request; all values are strings, and "page" holds the number of
     * the last page asked for, which loadCases parses and rewrites.
     */
    private HashMap<String,String> requestParams;
    private EmptyView emptyView;
    private String companyId;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_company_case;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered for the fragment's whole attachment so onUserFavChanged can receive events;
        // onDetach removes it, so there is one registration per attach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPageId() {
        return "page_company_detail_case";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResume) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResume);
        if(isVisibleToUser){
            // Posted on becoming visible so the drag panel's touch mode follows this list rather
            // than the tab shown before; the activity's onCanDrag applies it.
            EventBus.getDefault().post(new BooleanWrapper(AttachUtil.isAdapterViewAttach(caseList)));
            AnalyzeAgent.getInstance().onPageStart();
        }else{
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initParams must run first, because loadCases reads and rewrites requestParams and would
        // fail on a missing map.
        initParams();
        initData();
    }


    private void initParams(){
        requestParams = new HashMap<>();
        // Without arguments or an id, no company_id key is sent, so the request carries only
        // paging values.
        if(getArguments()!=null && getArguments().get(CompanyDetailActivity.COMPANY_ID)!=null){
            companyId = getArguments().getString(CompanyDetailActivity.COMPANY_ID);
            requestParams.put("company_id",companyId);
        }
        // 24 rows per page; with a server total of 30, page 1 brings 24 rows and page 2 the
        // remaining 6.
        requestParams.put("page_size", "24");
        requestParams.put("page", "1");
    }


    @Override
    protected void initView(View v) {
        caseList = (ListView) v.findViewById(R.id.lv_cases);
        caseAdapter = new DecorationCaseAdapter(mContext);
        emptyView = new EmptyView(mContext);
        // The adapter owns the empty view, whose state is later set to fetch error or no data by
        // the load callbacks.
        caseAdapter.setEmptyView(emptyView);
        caseList.setAdapter(caseAdapter);
        caseList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // let the host activity's drag layout know the list's scroll state
                EventBus.getDefault().post(new BooleanWrapper(AttachUtil.isAdapterViewAttach(absListView)));
            }
        });
        caseAdapter.setItemClickListener(new OnCaseItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if(v.getId()==R.id.iv_cover) {
                    // In manage mode a cover tap selects or deselects the case by id instead of
                    // opening it.
                    if (caseAdapter.isManageMode()) {
                        caseAdapter.toggleSelection(caseAdapter.getItem(position).getId());
                    } else {
                        // Passes the case id together with its recommendation flag and algorithm,
                        // so the detail page gets the same recommendation data the row carried.
                        CaseDetailActivity2.start(CompanyCaseFragment.this.getActivity(), caseAdapter.getItem(position).getId(),caseAdapter.getItem(position).getIs_recommended(),caseAdapter.getItem(position).getRecommend_algorithm());
                    }
                } else if(v.getId()==R.id.iv_designer){
                    // Rows without a designer, or with an empty designer id, ignore the tap.
                    if(caseAdapter.getItem(position).designer!=null && !TextUtils.isEmpty(caseAdapter.getItem(position).designer.getId())){
                        DesignerDetailActivity.open(CompanyCaseFragment.this.getActivity(),caseAdapter.getItem(position).designer.getId());
                    }
                }else if(v.getId()==R.id.iv_user_fav){
                    // Favouriting needs a signed-in user; otherwise the tap only opens the login
                    // screen and no favourite changes.
                    if(!LoginUtil.isUserLogin(getActivity())){
                        LoginActivity.start(getActivity());
                    }else{
                        UserLoveModuleUtil.operateCaseFav(mContext,v,caseAdapter,position,getPageId());
                    }
                }
            }
        });
        // setup our refresh layout
        refreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Swipes in either direction go through the same loader, and the direction picks
                // reload or next page.
                loadCases(direction);
            }
        });
    }

    @Override
    protected void initData() {
        // The first load always replaces the list and starts from page 1.
        loadCases(SwipyRefreshLayoutDirection.TOP);
    }

    // TOP reloads the first page, any other direction loads the next one
    private void loadCases(final SwipyRefreshLayoutDirection direction){
        // Saved before the counter changes so a failed request can restore it: with page "2", a
        // pull-up requests "3" and falls back to "2" on error.
        final String shownPage = requestParams.get("page");
        // A swipe has already started the spinner, so this only turns it on for loads not started
        // by a swipe, such as initData.
        if(!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        if(direction==SwipyRefreshLayoutDirection.TOP){
            requestParams.put("page", "1");
        }else{
            // parseInt only ever sees numeric strings, because the counter is set only here, in
            // initParams, or restored from shownPage.
            requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page"))+1));
        }
        DecorationBiz.getInstance(mContext).getSubjectList(requestParams, new Observer<Object>() {
            @Override
            public void onCompleted() {
                // Clears the spinner after a successful stream; onError does the same on failure.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                // After a failed load, the counter goes back to the last page shown, so the
                // next pull-up asks for the page after it.
                rollbackPage(shownPage);
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(mContext, e);
            }

            @Override
            public void onNext(Object o) {
                // Unchecked cast: the service emits Object, and this callback treats it as a page
                // of cases.
                BaseResponse<CaseBaseAttrsList<DecorationCase>> response = (BaseResponse<CaseBaseAttrsList<DecorationCase>>)o;
                handleResponse(response);
            }

            public void handleResponse(BaseResponse<CaseBaseAttrsList<DecorationCase>> response){
                // "1000" is the success code; any other code is handled like a network failure,
                // except that the toast shows the response description.
                if("1000".equals(response.getCode())){
                    if(direction==SwipyRefreshLayoutDirection.TOP){
                        // A pull-down replaces the rows, so page 1 is never listed twice; a
                        // pull-up appends.
                        caseAdapter.setItems(response.getData().getList());
                    }else{
                        caseAdapter.appendItems(response.getData().getList());
                    }
                    // Once every row the server counts is loaded, only TOP is allowed, which turns
                    // off pull-up. With 24 of 30 loaded, BOTH stays on so page 2 can be fetched.
                    if(caseAdapter.getDataCount()==response.getData().getTotal()){
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    }else{
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    // Success sets the no-data state, so an empty result reads as no data rather
                    // than a fetch error.
                    emptyView.setNoDataError();
                }else{
                    rollbackPage(shownPage);
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }

            }
        });
    }

    // put back the page shown before a failed load, pull-down or pull-up: after 3 pages and a
    // failed pull-down, the next pull-up asks for page 4
    private void rollbackPage(String shownPage){
        requestParams.put("page", shownPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws only when rows exist; the null checks guard a resume before the views are built.
        if(caseList!=null && caseAdapter !=null && caseAdapter.getDataCount()>0){
            caseAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onUserFavChanged(CountMap countMap){
        // A count event can arrive after onAttach but before initView creates the adapter, and it
        // is ignored then.
        if(caseAdapter !=null){
            caseAdapter.updateFavoriteCount(countMap.getValues());
        }
    }
}
