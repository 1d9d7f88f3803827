/*
 * Fills name, phone, address and description from a CompanyInfo parsed from the "companyinfo" JSON
 * argument. Taps on three link texts are turned into IntBox events on the default EventBus, each
 * carrying a tab number.
 */
package com.lorlaren.decoration.pages.decoration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.haopinjia.base.common.utils.JsonConverter;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.callback.IntBox;
import com.lorlaren.decoration.pages.AppBaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 公司首页: 公司详情(参数"companyinfo"的JSON), 链接通过IntBox切换CompanyDetailActivity的标签页
 */
public class CompanySummaryFragment extends AppBaseFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.layout_company_summary;
    }

    @Override
    public String getPageId() {
        return "page_company_detail_summary";
    }

    @Override
    protected void initView(View view) {
        Bundle bundle = getArguments();
        // Without arguments companyInfo is null.
        CompanyInfo companyInfo = bundle == null ? null
                : JsonConverter.parseObjectFromJsonString(bundle.getString("companyinfo"), CompanyInfo.class);
        // When there is no parsed object the fields keep the text from the layout.
        if (companyInfo != null) {
            ((TextView) view.findViewById(R.id.tv_summary_name)).setText(companyInfo.getName());
            ((TextView) view.findViewById(R.id.tv_summary_tel)).setText(companyInfo.getTelephone());
            ((TextView) view.findViewById(R.id.tv_summary_address)).setText(companyInfo.getAddress());
            ((TextView) view.findViewById(R.id.tv_summary_description)).setText(companyInfo.getDescription());
        }
        view.findViewById(R.id.tv_link_designer).setOnClickListener(this);
        view.findViewById(R.id.tv_link_case).setOnClickListener(this);
        view.findViewById(R.id.tv_link_shop).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // 标签页序号: 1 设计团队, 2 装修案例, 3 公司门店
        switch (view.getId()) {
            case R.id.tv_link_designer:
                // Any subscriber registered for IntBox receives the number; this fragment does
                // nothing more with the tap.
                EventBus.getDefault().post(new IntBox(1));
                break;
            case R.id.tv_link_case:
                EventBus.getDefault().post(new IntBox(2));
                break;
            case R.id.tv_link_shop:
                EventBus.getDefault().post(new IntBox(3));
                break;
        }
    }
}
