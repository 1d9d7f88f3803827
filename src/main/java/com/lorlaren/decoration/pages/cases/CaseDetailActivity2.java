/*
 * Shows every image of one decoration case in a list. start packs the case id and two
 * recommendation values into the Intent. onCreate wires the list, adapter and empty view, then
 * loadDetail reads those extras back and requests the detail from DecorationBiz. The reply either
 * fills the title and image rows or switches the empty view to a fetch error.
 */
package com.lorlaren.decoration.pages.cases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.haopinjia.base.common.widget.EmptyView;
import com.haopinjia.base.common.widget.HeadView;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseDetailNewBean;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseActivity;
import com.lorlaren.decoration.pages.adapter.CaseDetailAdapter;

import java.util.ArrayList;

import rx.Observer;

/**
 * 案例详情: 案例的全部图片(CaseDetailAdapter)
 */
public class CaseDetailActivity2 extends AppBaseActivity {

    private HeadView headView;
    private CaseDetailAdapter adapter;
    private EmptyView emptyView;

    /**
     * All three strings are passed to the detail request unchanged; a missing extra reaches it as
     * null.
     */
    public static void start(Activity activity, String id, String is_recommended, String recommend_algorithm) {
        Intent intent = new Intent(activity, CaseDetailActivity2.class);
        intent.putExtra("id", id);
        intent.putExtra("is_recommended", is_recommended);
        intent.putExtra("recommend_algorithm", recommend_algorithm);
        activity.startActivity(intent);
    }

    @Override
    public String getPageId() {
        return "page_case_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_detail2);
        headView = initBackHeadView(getString(R.string.case_detail_title));
        ListView listView = (ListView) findViewById(R.id.lv_case_detail);
        adapter = new CaseDetailAdapter(this);
        emptyView = new EmptyView(this);
        // Attached before the request starts, so both the success and the error path update this
        // same empty view.
        adapter.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        loadDetail();
    }

    private void loadDetail() {
        Intent intent = getIntent();
        DecorationBiz.getInstance(this).getCaseDetail(intent.getStringExtra("id"), intent.getStringExtra("is_recommended"),
                intent.getStringExtra("recommend_algorithm"), new Observer<BaseResponse<CaseDetailNewBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network failure the empty view shows a fetch error and a toast
                        // describes the exception.
                        emptyView.setFetchError();
                        ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(BaseResponse<CaseDetailNewBean> response) {
                        // Success needs both code "1000" and a non-null body. Anything else,
                        // including a null data field, is shown as a fetch error with the server's
                        // description.
                        if ("1000".equals(response.getCode()) && response.getData() != null) {
                            CaseDetailNewBean detail = response.getData();
                            // An empty subject keeps the title set in onCreate.
                            if (!TextUtils.isEmpty(detail.getSubject())) {
                                headView.setTitle(detail.getSubject());
                            }
                            // Switches the empty view from its error state to the no-data message,
                            // so a case with no images shows that message rather than an error.
                            emptyView.setNoDataError();
                            // A null image list becomes an empty list, so the adapter never
                            // receives null.
                            adapter.setItems(detail.getImage_box() == null ? new ArrayList<CaseDetailNewBean.ImageBoxBean>() : detail.getImage_box());
                        } else {
                            emptyView.setFetchError();
                            ToastView.showAutoDismiss(CaseDetailActivity2.this, response.getDescription());
                        }
                    }
                });
    }
}
