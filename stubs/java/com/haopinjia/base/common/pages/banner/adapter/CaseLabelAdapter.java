/*
 * Stand-in for the company base library's CaseLabelAdapter (com.haopinjia.base.common, not served
 * by any registry): strings shown as outlined tag labels, for FlowTagLayout.
 */
package com.haopinjia.base.common.pages.banner.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.haopinjia.base.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CaseLabelAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> labels = new ArrayList<String>();

    public CaseLabelAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the labels and redraws the tags. */
    public void clearAndAddAll(List<String> list) {
        labels.clear();
        if (list != null) {
            labels.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public String getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int h = DensityUtil.dp2px(context, 10);
        int v = DensityUtil.dp2px(context, 4);
        label.setPadding(h, v, h, v);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(Color.parseColor("#666666"));
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(DensityUtil.dp2px(context, 12));
        border.setStroke(DensityUtil.dp2px(context, 1), Color.parseColor("#CCCCCC"));
        border.setColor(Color.WHITE);
        label.setBackground(border);
        label.setText(labels.get(position));
        return label;
    }
}
