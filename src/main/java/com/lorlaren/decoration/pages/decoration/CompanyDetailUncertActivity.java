/*
 * Shows the logo, name, address and description of a decoration company. onCreate binds the views
 * and reads the company id from the Intent extra keyed by CompanyDetailActivity.COMPANY_ID.
 * loadCompanyDetail then fetches the company behind a loading dialog. The dialog closes on either
 * completion or error, and only a "1000" reply that carries data fills the views.
 */
package com.lorlaren.decoration.pages.decoration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.haopinjia.base.common.utils.ProgressDialogUtil;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseActivity;

import rx.Observer;

/**
 * 未认证装修公司: 只显示公司的基本信息
 */
public class CompanyDetailUncertActivity extends AppBaseActivity {
    private SimpleDraweeView companyPhoto;
    private TextView companyName;
    private TextView companyAddress;
    private TextView companyDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail_uncert);
        initBackHeadView("装修公司");
        companyPhoto = (SimpleDraweeView) findViewById(R.id.iv_company_photo);
        companyName = (TextView) findViewById(R.id.tv_compnay_name);
        companyAddress = (TextView) findViewById(R.id.tv_compnay_location);
        companyDescription = (TextView) findViewById(R.id.tv_company_description);
        Intent intent = getIntent();
        // A missing Intent gives a null id, which is passed to the request unchanged.
        loadCompanyDetail(intent == null ? null : intent.getStringExtra(CompanyDetailActivity.COMPANY_ID));
    }

    private void loadCompanyDetail(String companyId) {
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        DecorationBiz.getInstance(getApplicationContext()).getCompanyDetail(companyId, new Observer<BaseResponse<CompanyInfo>>() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                // Dismissed here too, because in an Rx observer onCompleted does not follow
                // onError.
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<CompanyInfo> response) {
                if ("1000".equals(response.getCode()) && response.getData() != null) {
                    CompanyInfo companyInfo = response.getData();
                    // An empty logo URL leaves the image view as it is rather than parsing an
                    // empty Uri.
                    if (!TextUtils.isEmpty(companyInfo.getLogo())) {
                        companyPhoto.setImageURI(Uri.parse(companyInfo.getLogo()));
                    }
                    companyName.setText(companyInfo.getName());
                    companyAddress.setText(companyInfo.getAddress());
                    companyDescription.setText(companyInfo.getDescription());
                } else {
                    // After a failed reply the views keep their layout defaults and the toast
                    // shows the server's description.
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    @Override
    public String getPageId() {
        return "page_company_detail_uncert";
    }
}
