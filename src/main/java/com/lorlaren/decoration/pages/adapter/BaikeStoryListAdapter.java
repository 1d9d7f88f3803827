/*
 * Renders story beans as list rows with a cover image, title, short summary and date, using the
 * shared items list and view recycling in BaseListAdapter. The holder looks up its views once,
 * when the row is inflated, and bindViewHolder fills them for each position. Tapping anywhere on
 * the row container opens the story link in the ad-inserting web view screen.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaikeIndexStoryListBean;
import com.lorlaren.decoration.pages.decoration.InsertAdWebViewActivity;
import com.lorlaren.decoration.utils.ImageLoaderManager;

public class BaikeStoryListAdapter extends BaseListAdapter<BaikeIndexStoryListBean> {
    public BaikeStoryListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(final View view) {
        final BaikeStoryViewHolder holder = new BaikeStoryViewHolder(view);
        return holder;
    }


    @Override
    protected void bindViewHolder(BaseViewHolder holder, final int position) {
        BaikeStoryViewHolder viewHolder = (BaikeStoryViewHolder) holder;
        final BaikeIndexStoryListBean bean = items.get(position);

        // The cover URL is handed to the shared loader singleton on every bind, because a recycled
        // row still holds the previous row's ImageView.
        ImageLoaderManager.getInstance().show(bean.getImg_url(), viewHolder.cover);
        viewHolder.title.setText(bean.getTitle());
        viewHolder.desc.setText(bean.getShort_summary());
        viewHolder.date.setText(bean.getDate());

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the bean for this position, so when a recycled row is
                // bound again, a tap goes to the new story's link.
                InsertAdWebViewActivity.start(context, bean.getLink(), "");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_baike_list;
    }

    public static class BaikeStoryViewHolder extends BaseViewHolder {
        public View rootView;
        private ImageView cover;
        private TextView title;
        private TextView desc;
        private TextView date;
        private RelativeLayout container;

        public BaikeStoryViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            cover = (ImageView) rootView.findViewById(R.id.iv_cover);
            title = (TextView) rootView.findViewById(R.id.title);
            desc = (TextView) rootView.findViewById(R.id.tv_des);
            date = (TextView) rootView.findViewById(R.id.tv_date);
            container = (RelativeLayout) rootView.findViewById(R.id.rl_container);

        }
    }
}
