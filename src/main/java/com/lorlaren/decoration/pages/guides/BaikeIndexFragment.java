/*
 * Builds the encyclopedia index from two independent requests started together in initData. One
 * fetches the category list for the grid and the other the first 20 articles for the list below.
 * Each reply fills its own adapter and reports its own failure with a toast, so one can succeed
 * while the other fails.
 */
package com.lorlaren.decoration.pages.guides;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaikeIndexStoryListBean;
import com.lorlaren.decoration.bean.BaikeIndexSubBean;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.BaikeIndexSubAdapter;
import com.lorlaren.decoration.pages.adapter.BaikeStoryListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;

/**
 * 百科: 上方是分类格子(点击进入该分类的文章列表), 下方是文章列表(点击打开文章)
 */
public class BaikeIndexFragment extends AppBaseFragment {
    private BaikeIndexSubAdapter subAdapter;
    private BaikeStoryListAdapter storyAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_baike_index;
    }

    @Override
    protected void initView(View view) {
        GridView gridView = (GridView) view.findViewById(R.id.gv_baike);
        subAdapter = new BaikeIndexSubAdapter(mContext);
        subAdapter.setWrapEmptyHeight(true);
        gridView.setAdapter(subAdapter);
        ListView listView = (ListView) view.findViewById(R.id.lv_story);
        storyAdapter = new BaikeStoryListAdapter(mContext);
        listView.setAdapter(storyAdapter);
        // Called only after both adapters exist, because the reply callbacks write into them.
        initData();
    }

    @Override
    protected void initData() {
        // Neither request waits for the other, so their replies may arrive in either order.
        DecorationBiz.getInstance(mContext).getBaikeIndex(new Observer<BaseResponse<List<BaikeIndexSubBean>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<List<BaikeIndexSubBean>> response) {
                // Only a "1000" code replaces the category items; otherwise the grid keeps what it
                // had.
                if ("1000".equals(response.getCode())) {
                    subAdapter.setItems(response.getData());
                } else {
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
        // Only page 1 with 20 articles is requested; this screen does no further paging.
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("page_size", "20");
        DecorationBiz.getInstance(mContext).getBaikeStoryList(params, new Observer<BaseResponse<CaseBaseAttrsList<BaikeIndexStoryListBean>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<CaseBaseAttrsList<BaikeIndexStoryListBean>> response) {
                if ("1000".equals(response.getCode())) {
                    // Replaces the article list with the returned page.
                    storyAdapter.setItems(response.getData().getList());
                } else {
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
    }

    @Override
    public String getPageId() {
        return "page_main_tab_baike";
    }
}
