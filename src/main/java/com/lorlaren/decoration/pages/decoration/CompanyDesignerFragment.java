/*
 * Shows the designers of one company as a paged list with pull-down reload and pull-up load-more.
 * initParams fills requestParams with the company id and paging before initData's first load.
 * loadDesigners resets or advances the page, calls the designer list service, and replaces or
 * appends adapter rows, restoring the previous page on any failure. Scroll and visibility changes
 * post AttachUtil's result as a BooleanWrapper so the host activity can set its drag panel's touch
 * mode. The fragment only posts to EventBus and never registers, so it receives no events; tapping
 * a row opens that designer's detail page.
 */
package com.lorlaren.decoration.pages.decoration;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.haopinjia.base.common.widget.EmptyView;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.DesignerDetail;
import com.lorlaren.decoration.callback.BooleanWrapper;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.DesignerAdapter;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import github.chenupt.dragtoplayout.AttachUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;

public class CompanyDesignerFragment extends AppBaseFragment {
    private ListView designerList;
    private DesignerAdapter designerAdapter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * String query sent with every request; "page" holds the last page asked for, as a numeric
     * string.
     */
    private HashMap<String,String> requestParams;
    private EmptyView emptyView;
    private String companyId;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_company_designer;
    }

    @Override
    public String getPageId() {
        return "page_company_detail_designer";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResume) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResume);
        if(isVisibleToUser){
            // Sent on becoming visible so the activity's drag panel reflects this list's position,
            // not the previously shown tab's.
            EventBus.getDefault().post(new BooleanWrapper(AttachUtil.isAdapterViewAttach(designerList)));
            AnalyzeAgent.getInstance().onPageStart();
        }else{
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: loadDesigners reads requestParams, which only initParams creates.
        initParams();
        initData();
    }


    private void initParams(){
        requestParams = new HashMap<>();
        // With no id argument, the request omits company_id and sends paging alone.
        if(getArguments()!=null && getArguments().get(CompanyDetailActivity.COMPANY_ID)!=null){
            companyId = getArguments().getString(CompanyDetailActivity.COMPANY_ID);
            requestParams.put("company_id",companyId);
        }
        requestParams.put("page_size", "24");
        requestParams.put("page", "1");
    }


    @Override
    protected void initView(View v) {
        designerList = (ListView) v.findViewById(R.id.lv_designer);
        designerAdapter = new DesignerAdapter(mContext);
        emptyView = new EmptyView(mContext);
        designerAdapter.setEmptyView(emptyView);
        designerList.setAdapter(designerAdapter);
        designerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // let the host activity's drag layout know the list's scroll state
                EventBus.getDefault().post(new BooleanWrapper(AttachUtil.isAdapterViewAttach(absListView)));
            }
        });
        designerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter directly; no header views are added to this
                // ListView, so row and item positions match.
                DesignerDetailActivity.open(CompanyDesignerFragment.this.getActivity(), designerAdapter.getItem(position).getId());
            }
        });
        // setup our refresh layout
        refreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Swipes of either direction funnel into the same loader, which reads the
                // direction.
                loadDesigners(direction);
            }
        });
    }

    @Override
    protected void initData() {
        loadDesigners(SwipyRefreshLayoutDirection.TOP);
    }

    // TOP reloads the first page, any other direction loads the next one
    private void loadDesigners(final SwipyRefreshLayoutDirection direction){
        // Kept to undo the counter change if the request or the response code fails.
        final String shownPage = requestParams.get("page");
        // The initial load turns the spinner on itself; a swipe has already started it.
        if(!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        if(direction==SwipyRefreshLayoutDirection.TOP){
            requestParams.put("page", "1");
        }else{
            // A pull-up turns "1" into "2", and the new value is what getDesignerList sends.
            requestParams.put("page", String.valueOf(Integer.parseInt(requestParams.get("page"))+1));
        }
        DecorationBiz.getInstance(mContext).getDesignerList(requestParams, new Observer<Object>() {
            @Override
            public void onCompleted() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                // After a failed load, the counter returns to the last page shown, so the next
                // pull-up asks for the page after it.
                rollbackPage(shownPage);
                emptyView.setFetchError();
                // The network error toast uses the application context, while the code-error toast
                // below uses mContext.
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(Object o) {
                BaseResponse<BaseListResponseData<DesignerDetail>> response = (BaseResponse<BaseListResponseData<DesignerDetail>>)o;
                handleResponse(response);
            }

            public void handleResponse(BaseResponse<BaseListResponseData<DesignerDetail>> response){
                // Only code "1000" counts as success; other codes restore the page and show the
                // server's description.
                if("1000".equals(response.getCode())){
                    if(direction==SwipyRefreshLayoutDirection.TOP){
                        designerAdapter.setItems(response.getData().getList());
                    }else{
                        designerAdapter.appendItems(response.getData().getList());
                    }
                    // Comparing the loaded count with the server total decides whether pull-up
                    // stays available. For example, 24 of 24 leaves only TOP, while 24 of 40
                    // allows BOTH.
                    if(designerAdapter.getDataCount()==response.getData().getTotal()){
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    }else{
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }
                    emptyView.setNoDataError();
                }else{
                    rollbackPage(shownPage);
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }

            }
        });
    }

    // put back the page shown before a failed load: "2" after page 2 fails, and after a failed
    // pull-down too, so the rows shown are not asked for again
    private void rollbackPage(String shownPage){
        requestParams.put("page", shownPage);
    }
}
