/*
 * Lists the cases another user has favourited, 24 per page. initView builds the base request
 * parameters from the fragment arguments. It then wires row clicks, pull-to-refresh and
 * scroll-to-end loading, and fetches page 1. Refresh (TOP) and load-more (BOTTOM) both go through
 * loadCases, which sends a copy of requestParams and writes the new page back only on success. The
 * host calls setAppBarExpanded so that pull-to-refresh works only while its app bar is open.
 */
package com.lorlaren.decoration.pages.cases;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.haopinjia.base.common.widget.EmptyView;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.pages.adapter.OnCaseItemClickListener;
import com.lorlaren.decoration.pages.loadmore.ListLoadMoreHelper;
import com.lorlaren.decoration.pages.loadmore.OnLoadMoreListener;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;

import rx.Observer;

/**
 * 他人收藏的案例 (参数 useid, username)
 */
public class OtherFragment extends AppBaseFragment {

    private ListView listView;
    private SwipyRefreshLayout refreshLayout;
    private DecorationCaseAdapter adapter;
    private EmptyView emptyView;
    private ListLoadMoreHelper loadMoreHelper;
    /**
     * Base query of user id, page size and the last page that loaded successfully. loadCases reads
     * the page entry and updates it.
     */
    private HashMap<String, String> requestParams;
    /**
     * 只有AppBar完全展开时才允许下拉刷新
     */
    private boolean appBarExpanded = true;

    @Override
    public String getPageId() {
        return "page_other_collection_case";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_other_case;
    }

    @Override
    protected void initView(View view) {
        requestParams = new HashMap<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments no useid entry is sent.
            requestParams.put("useid", bundle.getString("useid"));
        }
        requestParams.put("page", "1");
        requestParams.put("page_size", "24");

        listView = (ListView) view.findViewById(R.id.lv_other_case);
        adapter = new DecorationCaseAdapter(mContext);
        emptyView = new EmptyView(mContext);
        adapter.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(new OnCaseItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // One listener serves several views in a row, and the view id picks the action.
                // The cover opens the case detail, and the favourite icon toggles the favourite.
                if (v.getId() == R.id.iv_cover) {
                    DecorationCase item = adapter.getItem(position);
                    CaseDetailActivity2.start(getActivity(), item.getId(), item.getIs_recommended(), item.getRecommend_algorithm());
                } else if (v.getId() == R.id.iv_user_fav) {
                    // Changing a favourite needs a signed-in user. Otherwise the login screen
                    // opens and nothing else happens.
                    if (!LoginUtil.isUserLogin(getActivity())) {
                        LoginActivity.start(getActivity());
                        return;
                    }
                    UserLoveModuleUtil.operateCaseFav(mContext, v, adapter, position, getPageId());
                }
            }
        });

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        // Applies any app bar state that setAppBarExpanded stored before this view existed.
        refreshLayout.setEnabled(appBarExpanded);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // The gesture's direction is ignored; a pull always reloads from page 1.
                loadCases(SwipyRefreshLayoutDirection.TOP);
            }
        });

        loadMoreHelper = new ListLoadMoreHelper();
        loadMoreHelper.attach(listView, new OnLoadMoreListener() {
            @Override
            public void handle() {
                // Reaching the end of the list loads the page after the last successful one.
                loadCases(SwipyRefreshLayoutDirection.BOTTOM);
            }
        });
        loadCases(SwipyRefreshLayoutDirection.TOP);
    }

    /**
     * AppBar展开(true)或收起(false): 只有展开时才能下拉刷新
     */
    public void setAppBarExpanded(boolean expanded) {
        appBarExpanded = expanded;
        // Calls that arrive before initView only store the flag, and initView applies it later.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(expanded);
        }
    }

    private void loadCases(final SwipyRefreshLayoutDirection direction) {
        refreshLayout.setRefreshing(true);
        // 下一页的页码只在请求成功后才记下, 失败时下次仍请求同一页
        final String page = direction == SwipyRefreshLayoutDirection.TOP ? "1" : String.valueOf(Integer.parseInt(requestParams.get("page")) + 1);
        // The copy keeps requestParams unchanged until onNext confirms success. Example: after
        // pages 1 and 2 succeed the stored page is "2", so load-more asks for "3"; if that fails,
        // the next attempt asks for "3" again. A refresh always asks for "1".
        HashMap<String, String> params = new HashMap<>(requestParams);
        params.put("page", page);
        DecorationBiz.getInstance(mContext).getUserFavoriteSubjects(params, new Observer<BaseResponse<CaseBaseAttrsList<DecorationCase>>>() {
            @Override
            public void onCompleted() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                // After a failure, load-more stays enabled so that scrolling to the end can retry
                // the same page.
                loadMoreHelper.setNoMoreData(false);
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(mContext, e);
            }

            @Override
            public void onNext(BaseResponse<CaseBaseAttrsList<DecorationCase>> response) {
                if ("1000".equals(response.getCode())) {
                    requestParams.put("page", page);
                    // A refresh replaces all rows; load-more appends to them.
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        adapter.setItems(response.getData().getList());
                    } else {
                        adapter.appendItems(response.getData().getList());
                    }
                    // Further loading stops once the rows held reach the server's total. E.g. a
                    // total of 50 stops after page 3 (24 + 24 + 2).
                    loadMoreHelper.setNoMoreData(adapter.getDataCount() >= response.getData().getTotal());
                    // Resets the empty view from any earlier error back to its no-data state.
                    emptyView.setNoDataError();
                } else {
                    // A non-"1000" code is handled like a network error, except that the toast
                    // shows the server's description.
                    loadMoreHelper.setNoMoreData(false);
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
    }
}
