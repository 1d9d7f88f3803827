/*
 * Shows another user's favourited photos in a two-column staggered grid, 24 per page. Refresh
 * loads page 1 and load-more loads the page after the last success; the page is stored only after
 * a successful reply. Tapping a cover opens a pager over all loaded photos, and tapping the
 * favourite icon toggles it after a login check. From attach to detach the fragment listens on
 * EventBus for ScoreMap events and passes them to the adapter to update favourite marks. The empty
 * view belongs to the layout, so each outcome sets its visibility here.
 */
package com.lorlaren.decoration.pages.cases;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.haopinjia.base.common.widget.EmptyView;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.Photo;
import com.lorlaren.decoration.callback.ScoreMap;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.PhotoPageActivity;
import com.lorlaren.decoration.pages.adapter.ImageGridAdapter;
import com.lorlaren.decoration.pages.loadmore.EndlessScrollHelper;
import com.lorlaren.decoration.pages.loadmore.OnLoadMoreListener;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

/**
 * 他人收藏的美图 (参数 useid, username)
 */
public class OtherPhotoFragment extends AppBaseFragment {

    private RecyclerView recyclerView;
    private SwipyRefreshLayout refreshLayout;
    private ImageGridAdapter photoAdapter;
    private EndlessScrollHelper loadMoreHelper;
    private EmptyView emptyView;
    /**
     * Base query shared with loadPhotos. Its page entry is the last page that loaded successfully.
     */
    private HashMap<String, String> requestParams;
    /**
     * 只有AppBar完全展开时才允许下拉刷新
     */
    private boolean appBarExpanded = true;

    @Override
    public String getPageId() {
        return "page_other_collection_photo";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_other_photo;
    }

    @Override
    protected void initView(View view) {
        requestParams = new HashMap<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            requestParams.put("useid", bundle.getString("useid"));
        }
        requestParams.put("page", "1");
        requestParams.put("page_size", "24");

        photoAdapter = new ImageGridAdapter(mContext);
        // Taken from the layout rather than given to the adapter, so loadPhotos must show and hide
        // it on every path.
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.grid_view);
        // Two vertical columns; items of different heights fill whichever column is shorter.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);
        photoAdapter.setOnImageActionListener(new ImageGridAdapter.OnImageActionListener() {
            @Override
            public void onImageAction(int pos, View v) {
                if (v.getId() == R.id.iv_cover) {
                    // Passes the whole loaded list together with the tapped position.
                    PhotoPageActivity.start(mContext, photoAdapter.getDataList(), pos);
                } else if (v.getId() == R.id.iv_user_fav) {
                    // Changing a favourite requires login; otherwise the login screen opens
                    // instead.
                    if (!LoginUtil.isUserLogin(getActivity())) {
                        LoginActivity.start(getActivity());
                        return;
                    }
                    UserLoveModuleUtil.operatePhotoFav(mContext, v, photoAdapter, pos, getPageId());
                }
            }
        });

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        // Applies an app bar state that was stored before the view existed.
        refreshLayout.setEnabled(appBarExpanded);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Always a full reload from page 1, whatever direction the gesture reports.
                loadPhotos(SwipyRefreshLayoutDirection.TOP);
            }
        });

        loadMoreHelper = new EndlessScrollHelper();
        loadMoreHelper.attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void handle() {
                loadPhotos(SwipyRefreshLayoutDirection.BOTTOM);
            }
        });
        loadPhotos(SwipyRefreshLayoutDirection.TOP);
    }

    /**
     * AppBar展开(true)或收起(false): 只有展开时才能下拉刷新
     */
    public void setAppBarExpanded(boolean expanded) {
        appBarExpanded = expanded;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(expanded);
        }
    }

    private void loadPhotos(final SwipyRefreshLayoutDirection direction) {
        refreshLayout.setRefreshing(true);
        // 下一页的页码只在请求成功后才记下, 失败时下次仍请求同一页
        final String page = direction == SwipyRefreshLayoutDirection.TOP ? "1" : String.valueOf(Integer.parseInt(requestParams.get("page")) + 1);
        // The copy leaves requestParams at the last good page until onNext. Example: with "3"
        // stored, load-more asks for "4", and after a failure it asks for "4" again.
        HashMap<String, String> params = new HashMap<>(requestParams);
        params.put("page", page);
        DecorationBiz.getInstance(mContext).getUserFavoritePhotos(params, new Observer<BaseResponse<CaseBaseAttrsList<Photo>>>() {
            @Override
            public void onCompleted() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                // Load-more stays enabled so that scrolling to the end retries.
                loadMoreHelper.setNoMoreData(false);
                // The empty view is shown on any failure, even when earlier photos are still in
                // the grid.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setFetchError();
                ToastView.showNetWorkExceptionAutoDissmiss(mContext, e);
            }

            @Override
            public void onNext(BaseResponse<CaseBaseAttrsList<Photo>> response) {
                if ("1000".equals(response.getCode())) {
                    requestParams.put("page", page);
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        // A refresh empties the adapter first; load-more keeps what is there and
                        // adds to it.
                        photoAdapter.clearData();
                    }
                    photoAdapter.addData(response.getData().getList());
                    // Redraws the grid once after the data change.
                    photoAdapter.notifyDataSetChanged();
                    // Load-more stops when the photos held reach the server's total. E.g. a total
                    // of 30 stops after page 2 (24 + 6).
                    loadMoreHelper.setNoMoreData(photoAdapter.getDataCount() >= response.getData().getTotal());
                    // The empty view is hidden when the grid has items and shown otherwise. The
                    // next line gives it the no-data message.
                    emptyView.setVisibility(photoAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    emptyView.setNoDataError();
                } else {
                    loadMoreHelper.setNoMoreData(false);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach until detach, so events can arrive before initView has created
        // the adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives favourite changes posted on the default EventBus and passes their values to the
     * adapter.
     */
    @Subscribe
    public void onUserFavChanged(ScoreMap map) {
        // Events that arrive before initView are dropped.
        if (photoAdapter != null) {
            photoAdapter.updateFavState(map.getValues());
        }
    }
}
