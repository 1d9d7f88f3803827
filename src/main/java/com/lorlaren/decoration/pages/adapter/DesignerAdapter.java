/*
 * Gives BaseListAdapter the row layout, the holder and the binding for DesignerDetail rows.
 * bindViewHolder casts the holder it gets to DesignerViewHolder and reads the inherited items
 * list, so createViewHolder must keep returning that type.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.DesignerDetail;

/**
 * 设计师列表: 头像, 姓名, 所属公司
 */
public class DesignerAdapter extends BaseListAdapter<DesignerDetail> {

    public DesignerAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return new DesignerViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        DesignerViewHolder viewHolder = (DesignerViewHolder) holder;
        DesignerDetail designer = items.get(position);
        // The photo view is fed from getLogo; null or empty becomes an empty URI because Uri.parse
        // throws on null.
        viewHolder.photo.setImageURI(Uri.parse(TextUtils.isEmpty(designer.getLogo()) ? "" : designer.getLogo()));
        // Name and company name are set as given, with no fallback.
        viewHolder.name.setText(designer.getName());
        viewHolder.company.setText(designer.getCompany_name());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_designer;
    }

    public static class DesignerViewHolder extends BaseViewHolder {
        SimpleDraweeView photo;
        TextView name;
        TextView company;

        public DesignerViewHolder(View rootView) {
            super(rootView);
            // Looked up once per row view, so binding needs no further findViewById.
            photo = (SimpleDraweeView) rootView.findViewById(R.id.iv_designer_photo);
            name = (TextView) rootView.findViewById(R.id.tv_designer_name);
            company = (TextView) rootView.findViewById(R.id.tv_designer_company);
        }
    }
}
