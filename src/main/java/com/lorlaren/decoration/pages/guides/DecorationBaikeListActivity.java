/*
 * Shows the articles of one encyclopedia category. start packs the parent id, sub id and name into
 * the Intent, and onCreate reads them back under the same keys. onCreate then sets the title,
 * attaches an empty adapter and calls loadStories. loadStories asks DecorationBiz for the first
 * page and hands the returned list to that adapter.
 */
package com.lorlaren.decoration.pages.guides;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaikeIndexStoryListBean;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseActivity;
import com.lorlaren.decoration.pages.adapter.BaikeStoryListAdapter;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

/**
 * 百科分类的文章列表: 标题是分类名, 文章点击后在InsertAdWebViewActivity中打开
 */
public class DecorationBaikeListActivity extends AppBaseActivity {
    private String parentId;
    private String id;
    private String name;
    private BaikeStoryListAdapter adapter;

    public static void start(Context context, String parentId, String id, String name) {
        Intent intent = new Intent(context, DecorationBaikeListActivity.class);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoration_baike_list);
        // getStringExtra gives null for any extra that is missing, for example when the activity
        // is opened without start, and that null goes into the request map as is.
        parentId = getIntent().getStringExtra("parent_id");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");

        initBackHeadView(name);

        ListView listView = (ListView) findViewById(R.id.lv_baike);
        // The adapter has to exist before loadStories runs, because onNext writes into it.
        adapter = new BaikeStoryListAdapter(this);
        listView.setAdapter(adapter);
        loadStories();
    }

    private void loadStories() {
        Map<String, String> params = new HashMap<>();
        params.put("parent_id", parentId);
        params.put("sub_id", id);
        // Only the first page of 20 items is ever requested here, and this screen never asks for a
        // later page.
        params.put("page", "1");
        params.put("page_size", "20");
        DecorationBiz.getInstance(this).getBaikeStoryList(params, new Observer<BaseResponse<CaseBaseAttrsList<BaikeIndexStoryListBean>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A network error only shows a toast, so the list stays empty.
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<CaseBaseAttrsList<BaikeIndexStoryListBean>> response) {
                // Only the code "1000" fills the list. Any other code shows the server's
                // description and leaves the list as it was.
                if ("1000".equals(response.getCode())) {
                    adapter.setItems(response.getData().getList());
                } else {
                    ToastView.showAutoDismiss(DecorationBaikeListActivity.this, response.getDescription());
                }
            }
        });
    }

    @Override
    public String getPageId() {
        return "baike_list";
    }
}
