/*
 * Shows a paged, filterable photo grid in two staggered columns, loaded through
 * DecorationBiz.getPhotoList. initView wires the views, fetches page 1 with loadPhotos and then
 * builds one filter tab per stored photo type in initExpandTabs. Pull-down, filter picks and
 * reloadWithFilter restart at page 1, while pull-up and load-more fetch the next page.
 * requestParams is the shared request state (page, page_size and one entry per filter key), and
 * analyEventMap carries the same filter values and page index into the analytics events. EventBus
 * registration spans onAttach to onDetach, so favourite changes and label jumps are received only
 * while attached.
 */
package com.lorlaren.decoration.pages.cases;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.haopinjia.base.common.utils.ProgressDialogUtil;
import com.haopinjia.base.common.widget.EmptyView;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.Photo;
import com.lorlaren.decoration.bean.TypeBean;
import com.lorlaren.decoration.bean.TypeIndex;
import com.lorlaren.decoration.bean.TypeList;
import com.lorlaren.decoration.callback.LabelPair;
import com.lorlaren.decoration.callback.ScoreMap;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.PhotoPageActivity;
import com.lorlaren.decoration.pages.adapter.ImageGridAdapter;
import com.lorlaren.decoration.pages.loadmore.EndlessScrollHelper;
import com.lorlaren.decoration.pages.loadmore.OnLoadMoreListener;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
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

/**
 * ---------------------------------------------<br>
 * 业务描述 找美图 <br>
 * ---------------------------------------------<br>
 */
public class ListGalleryFragment extends AppBaseFragment {

    /**
     * Read and rewritten by loadPhotos: "page" as a decimal string and "page_size" fixed at "24",
     * plus one entry per filter key set by the tab listeners.
     */
    private HashMap<String, String> requestParams;// 各种请求参数
    private RecyclerView recyclerView;
    private ExpandTabView expandTabView;
    private ImageGridAdapter photoAdapter;
    private SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Triggers loadPhotos(BOTTOM) on load-more; handleResponse switches it off once the shown
     * count equals the server total.
     */
    EndlessScrollHelper loadMoreHelper;
    private EmptyView emptyView;
    private ImageView selectCityView;
    /**
     * Maps each filter key to its tab position and to the index of every option id in that tab;
     * filled by initExpandTabs and read by onRefreshImageEvent.
     */
    private Map<String, TypeIndex> typeIndexMap = new HashMap<String, TypeIndex>();
    /**
     * Analytics values shared by every page-end and custom event: "page_index" plus one value per
     * filter key, where "0" means no filter chosen.
     */
    private AnalyEventMap analyEventMap = new AnalyEventMap();

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeByViewPager) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeByViewPager);

        // Visibility brackets the page-duration statistics: becoming visible starts a page, and
        // leaving ends it with the current filter and page values.
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_gallery;
    }

    @Override
    public String getPageId() {
        return "page_main_tab_photo_list";
    }

    @Override
    protected void initView(View view) {
        // Must run before loadPhotos below, which reads and rewrites "page". The empty view is
        // added to the layout root so fetch errors and empty results show over the grid, centred
        // vertically in the root.
        initRequestParams();
        emptyView = new EmptyView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        emptyView.setLayoutParams(params);
        ((ViewGroup) view).addView(emptyView);
        expandTabView = (ExpandTabView) view.findViewById(R.id.expand_tab);
        swipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipe_container);
        selectCityView = (ImageView) view.findViewById(R.id.iv_select_city);
        // 设置主题色
        swipyRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // 下拉刷新时，先结束之前的页面统计并传递数据
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
                }
                // Both directions go through loadPhotos; for BOTTOM the page-end and page-start
                // pair is sent there instead of here.
                loadPhotos(direction);
            }
        });
        //城市选择
        selectCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectLocationActivity.class);
                startActivityForResult(intent, 0x101);
            }
        });
        photoAdapter = new ImageGridAdapter(mContext);
        recyclerView = (RecyclerView) view.findViewById(R.id.grid_view);
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager layout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(photoAdapter);
        photoAdapter.setOnImageActionListener(new ImageGridAdapter.OnImageActionListener() {
            @Override
            public void onImageAction(int position, View view) {
                // A cover tap opens the photo pager over the whole loaded list at the tapped
                // position; a favourite tap needs a logged-in user, otherwise the login screen
                // opens and nothing is toggled.
                if (view.getId() == R.id.iv_cover) {
                    PhotoPageActivity.start(mContext, photoAdapter.getDataList(), position);
                } else if (view.getId() == R.id.iv_user_fav) {
                    if (!LoginUtil.isUserLogin(getActivity())) {
                        LoginActivity.start(getActivity());
                    } else {
                        UserLoveModuleUtil.operatePhotoFav(mContext, view, photoAdapter, position, getPageId());
                    }
                }
            }
        });
        loadMoreHelper = new EndlessScrollHelper();
        // Load-more always asks for the next page, the same path as a pull-up.
        loadMoreHelper.attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void handle() {
                loadPhotos(SwipyRefreshLayoutDirection.BOTTOM);
            }
        });

        // initData does nothing here, and the first fetch starts before the filter tabs exist, so
        // page 1 is requested with no filter keys.
        initData();
        //下拉刷新
        loadPhotos(SwipyRefreshLayoutDirection.TOP);
        initExpandTabs();
    }


    private void initRequestParams() {
        requestParams = new HashMap<String, String>();
        // Page numbers start at 1; loadPhotos parses this value and increments it for BOTTOM
        // loads.
        requestParams.put("page", "1");
        requestParams.put("page_size", "24");
        analyEventMap.put("page_index", "1");
    }

    private void initExpandTabs() {
        // When no photo types are stored, no tabs are built and typeIndexMap stays empty.
        List<TypeBean> list = TypeSPUtils.getPhotoType(mContext);
        if (null == list)
            return;
        for (int flag = 0; flag < list.size(); flag++) {
            final TypeBean typeBean = list.get(flag);
            int type; //弹框类型
            // The "style_id" filter uses a different popup item layout from every other filter.
            if (typeBean.getKey().equals("style_id")) {
                type = R.layout.item_find_case;
            } else {
                type = R.layout.expand_tab_popview_item1_layout;
            }
            // A first option with an empty id is inserted at index 0 of the list returned by
            // TypeSPUtils, so picking it sends an empty value for that key.
            final TypeList typePair = new TypeList();
            typePair.setName("全部");
            typePair.setId("");
            typePair.setIcon("assets://" + "bg_all_type.png");
            typeBean.getList().add(0, typePair);
            // 缓存每个筛选的位置
            TypeIndex typeIndex = new TypeIndex();
            // Example: for the third filter pos is 2, the inserted empty id maps to 0, the first
            // stored option to 1, and so on.
            typeIndex.setPos(flag);
            //每个筛选中的position
            for (int flagP = 0; flagP < typeBean.getList().size(); flagP++) {
                typeIndex.setSub_index(typeBean.getList().get(flagP).getId(), flagP);
            }

            typeIndexMap.put(typeBean.getKey(), typeIndex);

            //埋点
            analyEventMap.put(typeBean.getKey(), "0");

            expandTabView.addItemToExpandTab(typeBean.getName(), typeBean.getList(), type, new PopOneGridView.OnSelectListener() {

                @Override
                public void getValue(TypeList data, int position) {
                    //先结束统计，然后在重新赋值
                    AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
                    // An empty id is logged as "0" to match the initial value, yet it is still
                    // sent to the server as an empty string below.
                    if (TextUtils.isEmpty(data.getId())) {
                        analyEventMap.put(typeBean.getKey(), "0");
                    } else {
                        analyEventMap.put(typeBean.getKey(), data.getId());
                    }
                    requestParams.put(typeBean.getKey(), data.getId());
                    // Any filter change restarts from page 1 through reloadWithFilter.
                    reloadWithFilter();
                }

                @Override
                public void onPopShow() {

                }

            });
        }
    }

    public void reloadWithFilter() {
        // The analytics call is wrapped so that an exception there cannot stop the reload below.
        try {
            analyEventMap.put("page_index", "1");
            AnalyzeAgent.getInstance().onCustomEvent("filter_photo_list", getPageId(), analyEventMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadPhotos(SwipyRefreshLayoutDirection.TOP);
    }

    private void loadPhotos(final SwipyRefreshLayoutDirection direction) {
        // A failed load puts this page back, so the next pull-up asks for the page after it.
        final String shownPage = requestParams.get("page");
        // The spinner is shown for both directions and hidden in onCompleted or onError.
        swipyRefreshLayout.setRefreshing(true);
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            try {
                // Example: "2" becomes "3". A missing or non-numeric value, as after
                // onRefreshImageEvent clears requestParams, falls back to page 1.
                int currentPage = Integer.parseInt(requestParams.get("page"));
                currentPage++;
                requestParams.put("page", String.valueOf(currentPage));
            } catch (Exception e) {
                requestParams.put("page", "1");
            }
            //页面事件统计
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
            AnalyzeAgent.getInstance().onPageStart();
            // page_index always mirrors the page being requested, so the next page-end event
            // reports it.
            analyEventMap.put("page_index", requestParams.get("page"));
        } else {
            requestParams.put("page", "1");
            analyEventMap.put("page_index", requestParams.get("page"));
        }
        DecorationBiz.getInstance(mContext.getApplicationContext()).getPhotoList(requestParams, new Observer<BaseResponse<CaseBaseAttrsList<Photo>>>() {
            @Override
            public void onNext(BaseResponse<CaseBaseAttrsList<Photo>> response) {
                handleResponse(response);
            }

            @Override
            public void onCompleted() {
                // Under the rx Observer contract onCompleted and onError are exclusive, so each
                // stops the spinner itself.
                ProgressDialogUtil.dismissLoadingDialog();
                swipyRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                ProgressDialogUtil.dismissLoadingDialog();
                requestParams.put("page", shownPage);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setFetchError();
                swipyRefreshLayout.setRefreshing(false);
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            public void handleResponse(BaseResponse<CaseBaseAttrsList<Photo>> response) {
                // "1000" is the only response code treated as success.
                if ("1000".equals(response.getCode())) {
                    if (direction != SwipyRefreshLayoutDirection.BOTTOM) {
                        // Non-BOTTOM loads replace the whole list and jump back to the first row
                        // when it has items.
                        photoAdapter.clearData();
                        photoAdapter.addData(response.getData().getList());
                        photoAdapter.notifyDataSetChanged();
                        if (photoAdapter.getDataCount() > 0) recyclerView.scrollToPosition(0);
                    } else {
                        // Example: with 24 items shown and 24 received, positions 24 to 47 are
                        // announced as inserted; lastSize comes from getItemCount while the new
                        // count uses getDataCount.
                        int lastSize = photoAdapter.getItemCount();
                        photoAdapter.addData(response.getData().getList());
                        photoAdapter.notifyItemRangeInserted(lastSize, photoAdapter.getDataCount() - lastSize);
                    }

                    // Example: total 30 with page size 24: after page 1 there are 24 items, so
                    // both swipe directions and load-more stay on; page 2 adds 6, the count
                    // reaches 30, and only pull-down remains. A count that never equals total
                    // leaves load-more on.
                    if (photoAdapter.getDataCount() == response.getData().getTotal()) {
                        swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        loadMoreHelper.setNoMoreData(true);
                    } else {
                        swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                        loadMoreHelper.setNoMoreData(false);
                    }
                    // The empty view is hidden whenever any item is shown, including after an
                    // appended page.
                    if (photoAdapter.getItemCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setNoDataError();
                        emptyView.setEmptyViewTitle("很抱歉，暂时还没有装修效果图");
                    }
                } else {
                    // Any code other than "1000" shows the fetch-error view and the server's
                    // description. The list content and the page stay unchanged.
                    requestParams.put("page", shownPage);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setFetchError();
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Rebinds the cells so favourite counts changed on other screens appear; skipped before
        // the views exist or while the list is empty.
        super.onResume();
        //收藏数量更新问题
        if (recyclerView != null && photoAdapter != null && photoAdapter.getItemCount() > 0)
            photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach; events posted while detached are not delivered
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {

    }

    @Subscribe
    public void onUserFavChanged(ScoreMap scoreMap) {
        // The adapter is null until initView has run, and favourite updates received before then
        // are dropped.
        if (photoAdapter != null) {
            photoAdapter.updateFavState(scoreMap.getValues());
        }
    }

    /**
     * 跳转到找美图列表并选中对应的筛选项
     *
     * @param labelPair 筛选类型及选中项
     */
    @Subscribe
    public void onRefreshImageEvent(LabelPair labelPair) {
        // Acts only once the tab view exists. It clears every request parameter and analytics
        // value but keeps page_size at "24", so "page" stays missing until the next loadPhotos
        // sets it; the tab for labelPair.link is then reset and its option for labelPair.label
        // selected through the indexes saved by initExpandTabs.
        if (expandTabView != null) {
            requestParams.clear();
            analyEventMap.getMap().clear();
            requestParams.put("page_size", "24");
            expandTabView.resetViewOther(typeIndexMap.get(labelPair.link).pos);// 原始状态
            expandTabView.setCurrentItem(typeIndexMap.get(labelPair.link).pos, typeIndexMap.get(labelPair.link).getSub_map(labelPair.label));
        }
    }


}
