/*
 * Shows a company's store name and address. Once the company has loaded, tapping the store row
 * opens the company location page. initView wires the click, then fetches the company by the id in
 * the fragment arguments. The reply is kept in companyInfo, which the click handler depends on.
 */
package com.lorlaren.decoration.pages.decoration;

import android.view.View;
import android.widget.TextView;

import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;

import rx.Observer;

/**
 * 公司门店: 门店地址, 点击打开公司地图
 */
public class CompanyShopFragment extends AppBaseFragment {
    private TextView shopName;
    private TextView shopAddress;
    /**
     * Null until a successful reply, so a tap on the store row does nothing before then.
     */
    private CompanyInfo companyInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_company_shop;
    }

    @Override
    public String getPageId() {
        return "page_company_detail_shop";
    }

    @Override
    protected void initView(View view) {
        shopName = (TextView) view.findViewById(R.id.tv_shop_name);
        shopAddress = (TextView) view.findViewById(R.id.tv_shop_address);
        view.findViewById(R.id.ll_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (companyInfo != null) {
                    CompanyLocationActivity.start(getActivity(), companyInfo);
                }
            }
        });
        // Without arguments the id is null and is passed to the request as such.
        String companyId = getArguments() == null ? null : getArguments().getString(CompanyDetailActivity.COMPANY_ID);
        DecorationBiz.getInstance(mContext).getCompanyDetail(companyId, new Observer<BaseResponse<CompanyInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Failures only show a toast; the text views keep their layout defaults.
                ToastView.showNetWorkExceptionAutoDissmiss(mContext, e);
            }

            @Override
            public void onNext(BaseResponse<CompanyInfo> response) {
                // Needs both code "1000" and non-null data; otherwise companyInfo stays null.
                if ("1000".equals(response.getCode()) && response.getData() != null) {
                    companyInfo = response.getData();
                    shopName.setText(companyInfo.getName());
                    shopAddress.setText(companyInfo.getAddress());
                } else {
                    ToastView.showAutoDismiss(mContext, response.getDescription());
                }
            }
        });
    }
}
