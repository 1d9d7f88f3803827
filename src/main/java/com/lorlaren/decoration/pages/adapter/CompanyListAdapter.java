/*
 * Gives BaseListAdapter the row layout, the holder and the binding for CompanyInfo rows.
 * bindViewHolder casts the holder to CompanyViewHolder and reads the inherited items list, so it
 * relies on createViewHolder returning that type.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.CompanyInfo;

/**
 * 装修公司列表: logo, 公司名称, 地址
 */
public class CompanyListAdapter extends BaseListAdapter<CompanyInfo> {

    public CompanyListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new CompanyViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        CompanyViewHolder viewHolder = (CompanyViewHolder) holder;
        CompanyInfo company = items.get(position);
        // A null or empty logo becomes an empty URI, since Uri.parse throws on null.
        viewHolder.logo.setImageURI(Uri.parse(TextUtils.isEmpty(company.getLogo()) ? "" : company.getLogo()));
        // The short name is preferred; when it is null or empty the full name is shown instead.
        viewHolder.name.setText(TextUtils.isEmpty(company.getShort_name()) ? company.getName() : company.getShort_name());
        viewHolder.address.setText(company.getAddress());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_company;
    }

    public static class CompanyViewHolder extends BaseViewHolder {
        SimpleDraweeView logo;
        TextView name;
        TextView address;

        public CompanyViewHolder(View rootView) {
            super(rootView);
            // Views are looked up once per row view, so binding needs no further findViewById.
            logo = (SimpleDraweeView) rootView.findViewById(R.id.iv_company_logo);
            name = (TextView) rootView.findViewById(R.id.tv_company_name);
            address = (TextView) rootView.findViewById(R.id.tv_company_address);
        }
    }
}
