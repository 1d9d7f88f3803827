/*
 * Fills building rows with a cover image, the name, a distance-and-address line and a styled count
 * of decoration cases, using the data list and recycling in BaseListAdapter. A row hides its cover
 * when the bean has no cover URL and hides its case count when there is no nonzero count. Each
 * bind sets these visibilities both ways because rows are reused.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BuildingCaseBean;
import com.lorlaren.decoration.utils.ImageLoaderManager;

public class BuildingCaseAdapter extends BaseListAdapter<BuildingCaseBean> {
    @Override
    protected BaseViewHolder createViewHolder(View view) {
        // Delegates to createCaseViewHolder, which returns the concrete holder type that
        // bindViewHolder later casts to.
        return createCaseViewHolder(view);
    }

    public BuildingCaseAdapter(Context context) {
        super(context);
    }

    protected BuildingCaseViewHolder createCaseViewHolder(final View view) {
        final BuildingCaseViewHolder holder = new BuildingCaseViewHolder(view);
        return holder;
    }


    @Override
    protected void bindViewHolder(BaseViewHolder holder, final int position) {
        BuildingCaseViewHolder viewHolder = (BuildingCaseViewHolder) holder;
        final BuildingCaseBean bean = items.get(position);
        if (TextUtils.isEmpty(bean.getCover())) {
            viewHolder.cover.setVisibility(View.GONE);
        } else {
            viewHolder.cover.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().show(bean.getCover(), viewHolder.cover);
        }
        viewHolder.title.setText(bean.getName());
        String distance = "";
        // The distance string is read as whole metres: 2400 becomes "(2.4 km)", 350 becomes "(350
        // m)", and a negative or unparsable value leaves the text empty; the km text uses the
        // default locale's decimal separator.
        try {
            int num = Integer.parseInt(bean.getDistance());
            if (num >= 1000) {
                distance = String.format("(%.1f km)", num / 1000f);
            } else if (num >= 0)
                distance = String.format("(%d m)", num);
        } catch (Exception e) {
        }
        // The distance is drawn grey in front of the address through Html.fromHtml; when the
        // distance is empty, the address is left with only a leading space.
        String temp = "<font color='#666666'>" + distance + "</font> " + bean.getAddress();
        viewHolder.address.setText(Html.fromHtml(temp));
        // A null, empty or "0" count hides the line; otherwise the number is shown in bold red
        // between grey and plain text.
        if (TextUtils.isEmpty(bean.getSubject_num()) || "0".equals(bean.getSubject_num())) {
            viewHolder.caseCount.setVisibility(View.GONE);
        } else {
            temp = "<font color='#666666'>装修案例: </font><font color='#ff4048'><b>" + bean.getSubject_num() + "</b></font>套";
            viewHolder.caseCount.setText(Html.fromHtml(temp));
            viewHolder.caseCount.setVisibility(View.VISIBLE);
        }
        viewHolder.title.setText(bean.getName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_building;
    }

    public static class BuildingCaseViewHolder extends BaseViewHolder {
        public View rootView;
        private TextView title;
        private TextView caseCount;
        private TextView address;
        private ImageView cover;

        public BuildingCaseViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            title = (TextView) rootView.findViewById(R.id.tv_title);
            caseCount = (TextView) rootView.findViewById(R.id.tv_case);
            address = (TextView) rootView.findViewById(R.id.tv_address);
            cover = (ImageView) rootView.findViewById(R.id.iv_cover);
        }
    }
}
