/*
 * Shows each sub-category bean as a single title row, built on BaseListAdapter, which inflates the
 * row layout, asks this class for a holder and then calls bindViewHolder for each position.
 * Tapping a title opens the Baike list screen for that entry, passing its parent id, its own id
 * and its name.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaikeIndexSubBean;
import com.lorlaren.decoration.pages.guides.DecorationBaikeListActivity;

public class BaikeIndexSubAdapter extends BaseListAdapter<BaikeIndexSubBean> {
    public BaikeIndexSubAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(final View view) {
        final BaikeSubViewHolder holder = new BaikeSubViewHolder(view);
        return holder;
    }


    @Override
    protected void bindViewHolder(BaseViewHolder holder, final int position) {
        BaikeSubViewHolder viewHolder = (BaikeSubViewHolder) holder;
        final BaikeIndexSubBean bean = items.get(position);
        viewHolder.title.setText(bean.getName());
        // A new listener is attached on every bind, so a recycled row always opens the bean now at
        // this position, not the one it showed before.
        viewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DecorationBaikeListActivity.start(context, bean.getParent_id(), bean.getId(), bean.getName());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_baike_index_sub;
    }

    public static class BaikeSubViewHolder extends BaseViewHolder {
        public View rootView;
        private TextView title;

        public BaikeSubViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            title = (TextView) rootView.findViewById(R.id.tv_title);
        }
    }
}
