/*
 * Shows a two-column staggered grid of photos that loads one page at a time and is narrowed by
 * filter tabs. initView builds the views, then initExpandTabs builds the tabs from stored photo
 * types, then the first page is requested. requestParams holds the page number, page size and the
 * chosen filter ids sent with every request, and analyEventMap mirrors these choices for
 * analytics. Tab picks, pull gestures and EventBus events all lead back to requestPhotoList or to
 * the tab view, and each uses this shared state.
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

public class LabelPhotoListPageFragment extends AppBaseFragment {

	private SwipyRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private EmptyView emptyView;

	private ImageGridAdapter photoAdapter;
	/**
	 * Sent as-is to getPhotoList: "page" and "page_size" plus one entry per filter key, whose
	 * empty value means no filter on that key.
	 */
	private HashMap<String, String> requestParams;

	private ExpandTabView expandTabView;

	/**
	 * Maps each type key to its tab position and to the position of each option id inside that
	 * tab, so a key and id pair can be turned into a tab selection.
	 */
	private Map<String, TypeIndex> typeIndexMap = new HashMap<>();
	private ImageView cityIcon;
	/**
	 * Analytics values for this page: "page_index" plus one entry per type key, where "0" stands
	 * for the "all" option.
	 */
	private AnalyEventMap analyEventMap = new AnalyEventMap();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_list_gallery;
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
		super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
		// Each visible period is opened and closed as one analytics page, reported with the
		// current filter values.
		if (isVisibleToUser) {
			AnalyzeAgent.getInstance().onPageStart();
		} else {
			AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
		}
	}

	@Override
	protected void initView(View parent) {
		// Must run before the listeners and the first request below, since they read requestParams
		// and analyEventMap.
		initRequestParams();
		emptyView = new EmptyView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		emptyView.setLayoutParams(params);
		((ViewGroup) parent).addView(emptyView);

		expandTabView = (ExpandTabView) parent.findViewById(R.id.expand_tab);
		refreshLayout = (SwipyRefreshLayout) parent.findViewById(R.id.swipe_container);
		cityIcon = (ImageView) parent.findViewById(R.id.iv_select_city);
		refreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// A pull-down starts over from page one, so the current analytics page is closed
				// first; a pull-up closes its page inside requestPhotoList.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
				}
				requestPhotoList(direction);
			}
		});
		cityIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//选择区域
				Intent intent = new Intent(mContext, SelectLocationActivity.class);
				startActivityForResult(intent, 257);
			}
		});
		photoAdapter = new ImageGridAdapter(mContext);
		recyclerView = (RecyclerView) parent.findViewById(R.id.grid_view);
		recyclerView.setHasFixedSize(true);
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(photoAdapter);
		photoAdapter.setOnImageActionListener(new ImageGridAdapter.OnImageActionListener() {
			@Override
			public void onImageAction(int pos, View view) {
				if (view.getId() == R.id.iv_cover) {
					//打开照片详情
					PhotoPageActivity.start(mContext, photoAdapter.getDataList(), pos);
				} else if (view.getId() == R.id.iv_user_fav) {
					//操作照片点赞：关注、取消关注
					if (!LoginUtil.isUserLogin(getActivity())) {
						LoginActivity.start(getActivity());
						return;
					}
					UserLoveModuleUtil.operatePhotoFav(mContext, view, photoAdapter, pos, getPageId());
				}
			}
		});
		initData();
		initExpandTabs();
		// Runs after initExpandTabs, so any tab chosen from the fragment arguments is already
		// selected when the first page loads.
		requestPhotoList(SwipyRefreshLayoutDirection.TOP);
	}

	private void initRequestParams() {
		requestParams = new HashMap<>();
		requestParams.put("page", "1");
		requestParams.put("page_size", "24");
		analyEventMap.put("page_index", "1");
	}

	private void initExpandTabs() {
		// With no stored types, no tabs are built and the list loads unfiltered.
		List<TypeBean> list = TypeSPUtils.getPhotoType(mContext);
		if(list==null){
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			final TypeBean typeBean = list.get(i);

			int layoutId = typeBean.getKey().equals("style_id") ? R.layout.item_find_case : R.layout.expand_tab_popview_item1_layout;

			TypeList typeList = new TypeList();
			typeList.setName("全部");
			typeList.setId("");
			typeList.setIcon("assets://bg_all_type.png");

			// Puts an "all" option with an empty id at the front of each type's option list, so
			// every option index moves up by one and index 0 means no filter.
			typeBean.getList().add(0, typeList);

			TypeIndex index = new TypeIndex();
			index.setPos(i);

			// For example, options with ids "", "a" and "b" map to 0, 1 and 2, which selectTab
			// later uses to find the item to select.
			for (int j = 0; j < typeBean.getList().size(); j++) {
				index.setSub_index(typeBean.getList().get(j).getId(), j);
			}

			typeIndexMap.put(typeBean.getKey(), index);
			analyEventMap.put(typeBean.getKey(), "0");
			expandTabView.addItemToExpandTab(typeBean.getName(), typeBean.getList(), layoutId, new PopOneGridView.OnSelectListener() {
				@Override
				public void getValue(TypeList select, int itemType) {
					AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
					// Analytics records "0" for the "all" option, but the request gets the empty
					// id itself.
					if (TextUtils.isEmpty(select.getId())) {
						analyEventMap.put(typeBean.getKey(), "0");
					} else {
						analyEventMap.put(typeBean.getKey(), select.getId());
					}
					requestParams.put(typeBean.getKey(), select.getId());
					applyFilter();
				}

				@Override
				public void onPopShow() {

				}
			});
		}
		if (getArguments() != null) {
			String type = getArguments().getString("key");
			String id = getArguments().getString("id");
			selectTab(type, id);
		}
	}


	public void selectTab(String key, String id) {
		// Does nothing when the key has no tab or the tab view is not yet built.
		if (typeIndexMap.containsKey(key)) {
			if (expandTabView != null) {
				//展开需要的特定标签
				expandTabView.setCurrentItem(typeIndexMap.get(key).pos, typeIndexMap.get(key).getSub_map(id));
			}
		}
	}

	/**
	 * 筛选条件改变后的回调
	 */
	public void applyFilter() {
		try {
			// A new filter starts from the first page, so the analytics page index goes back to 1
			// before the event is sent.
			analyEventMap.put("page_index", "1");
			AnalyzeAgent.getInstance().onCustomEvent("filter_photo_list", this.getPageId(), analyEventMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestPhotoList(SwipyRefreshLayoutDirection.TOP);
	}

	private void requestPhotoList(final SwipyRefreshLayoutDirection direction) {
		// A failed load puts this page back, so the next pull-up asks for the page after it.
		final String shownPage = requestParams.get("page");
		refreshLayout.setRefreshing(true);
		// A pull-up asks for the next page, for example "2" becomes "3"; a value that will not
		// parse, such as a missing page, restarts at "1".
		if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
			try {
				int page = Integer.parseInt(requestParams.get("page")) + 1;
				requestParams.put("page", String.valueOf(page));
			} catch (Exception ex) {
				requestParams.put("page", "1");
			}
			// Each loaded page is reported as its own analytics page, tagged with its page index.
			AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEventMap);
			AnalyzeAgent.getInstance().onPageStart();
			analyEventMap.put("page_index", requestParams.get("page"));
		} else {
			requestParams.put("page", "1");
			analyEventMap.put("page_index", requestParams.get("page"));
		}
		DecorationBiz.getInstance(mContext.getApplicationContext()).getPhotoList(requestParams, new Observer<BaseResponse<CaseBaseAttrsList<Photo>>>() {
			@Override
			public void onCompleted() {
				ProgressDialogUtil.dismissLoadingDialog();
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(Throwable e) {
				ProgressDialogUtil.dismissLoadingDialog();
				requestParams.put("page", shownPage);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setFetchError();
				refreshLayout.setRefreshing(false);
				ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
			}

			@Override
			public void onNext(BaseResponse<CaseBaseAttrsList<Photo>> response) {
				// Only code "1000" counts as success. Any other code shows the fetch error and the
				// server's description, and the list and page are left as they were.
				if ("1000".equals((response.getCode()))) {
					// Any load other than a pull-up replaces the whole list. A pull-up appends and
					// notifies only the new rows: with 24 rows shown and 24 more received, rows 24
					// to 47 are inserted.
					if (direction != SwipyRefreshLayoutDirection.BOTTOM) {
						photoAdapter.clearData();
						photoAdapter.addData(response.getData().getList());
						photoAdapter.notifyDataSetChanged();
					} else {
						int pos = photoAdapter.getItemCount();
						photoAdapter.addData(response.getData().getList());
						photoAdapter.notifyItemRangeInserted(pos, photoAdapter.getDataCount() - pos);
					}
					// Pull-up stays enabled until every item is shown. With a total of 30, the
					// first 24 items leave both directions on; once all 30 are shown, only
					// pull-down remains.
					if (photoAdapter.getDataCount() == response.getData().getTotal()) {
						refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
					} else {
						refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
					}
					// The empty view is shown only when the list holds no rows at all after a
					// successful load.
					if (photoAdapter.getItemCount() > 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setNoDataError();
						emptyView.setEmptyViewTitle("很抱歉，暂时还没有装修效果图");
					}
				} else {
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
		super.onResume();
		// Redraws rows that are already shown when the fragment comes back, for example after a
		// photo's like was changed on another screen; before initView the views are null and this
		// is skipped.
		if (recyclerView != null && photoAdapter != null && photoAdapter.getItemCount() > 0) {
			photoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered for the whole time the fragment is attached, so events can arrive before
		// initView; both handlers below check for null views first.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onUserFavChanged(ScoreMap map) {
		// Passes the changed like states to the adapter, which updates the rows it holds.
		if (photoAdapter != null)
			photoAdapter.updateFavState(map.getValues());
	}

	@Subscribe
	public void onRefreshImageEvent(LabelPair pair) {
		if (expandTabView != null) {
			// Drops every filter and the page number, keeping only the page size. The next top
			// load sets page to "1", and a pull-up also ends up on "1" because the missing page
			// does not parse.
			requestParams.clear();
			analyEventMap.getMap().clear();
			requestParams.put("page_size", "24");
			// Resets the other tabs, then selects the option given by the event's label in the tab
			// matching its link key.
			expandTabView.resetViewOther(typeIndexMap.get(pair.link).pos);
			expandTabView.setCurrentItem(typeIndexMap.get(pair.link).pos, typeIndexMap.get(pair.link).getSub_map(pair.label));
		}
	}

	@Override
	public String getPageId() {
		// Fixed id used for every analytics call and for like operations on this page.
		return "page_main_tab_photo_list";
	}

}
