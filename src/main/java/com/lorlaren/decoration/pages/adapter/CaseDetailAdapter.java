/*
 * Lays out the photos of one case as a vertical list of full-width images. Each image is followed
 * by a caption and, after the floor-plan entries, a row of tappable tags. Image height follows the
 * photo's own aspect ratio, falling back to 4:3 when either dimension is zero. Tapping a tag opens
 * a photo list filtered by that tag's condition key and id. Tapping an image opens a photo pager
 * over every item in the adapter, starting at the tapped position.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.haopinjia.base.common.pages.banner.adapter.CaseLabelAdapter;
import com.haopinjia.base.common.utils.ActivityUtil;
import com.haopinjia.base.common.utils.DensityUtil;
import com.haopinjia.base.common.widget.TagFlow.FlowTagLayout;
import com.haopinjia.base.common.widget.TagFlow.OnTagSelectListener;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.CaseDetailNewBean;
import com.lorlaren.decoration.bean.Photo;
import com.lorlaren.decoration.pages.PhotoPageActivity;
import com.lorlaren.decoration.pages.cases.LabelPhotoListPageActivity;
import com.lorlaren.decoration.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class CaseDetailAdapter extends BaseListAdapter<CaseDetailNewBean.ImageBoxBean> {
    /**
     * Number of leading items treated as floor plans: rows before this index get a fixed caption
     * and no tags, and later rows are numbered from 1 after it. With the initial 0, every row
     * takes the tagged branch.
     */
    private int floorPlanCount = 0;

    public CaseDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(final View view) {
        final CaseDetailViewHolder holder = new CaseDetailViewHolder(view);
        return holder;
    }

    /**
     * Refers only to the holder of the most recent bind; it is overwritten on each call.
     */
    private CaseDetailViewHolder currentHolder;

    @Override
    protected void bindViewHolder(BaseViewHolder holder, final int position) {
        currentHolder = (CaseDetailViewHolder) holder;
        final CaseDetailNewBean.ImageBoxBean imageBox = items.get(position);
        ViewGroup.LayoutParams params = currentHolder.cover.getLayoutParams();
        if (TextUtils.isEmpty(String.valueOf(imageBox.getWidth())) || TextUtils.isEmpty(String.valueOf(imageBox.getHeight())) || imageBox.getWidth() == 0 || imageBox.getHeight() == 0) {
            // 如果获取不到图片宽高，则大图显示按4：3显示
            params.width = ActivityUtil.getScreenWidth(context);
            params.height = (int) ((params.width - DensityUtil.dp2px(context, 30.0F)) * 0.75);

        } else {

            float radio;
            // The ratio is height over width in float, e.g. a 600 by 800 photo gives 0.75. The row
            // width is the screen width, but the height comes from that width minus 30 dp, so on a
            // 1080 px screen where 30 dp is 90 px the height is (1080 - 90) * 0.75 = 742 after
            // truncation.
            radio = Float.valueOf(imageBox.getHeight()) / Float.valueOf(imageBox.getWidth());
            params.width = ActivityUtil.getScreenWidth(context);
            params.height = (int) ((params.width - DensityUtil.dp2px(context, 30.0F)) * radio);

        }
        currentHolder.cover.setLayoutParams(params);
        ImageLoaderManager.getInstance().show(imageBox.getPhoto_url(), currentHolder.cover);
        if (position > floorPlanCount - 1) {
            // 需要显示标签
            String html = "<font color='#ff4049'><big><big>";
            // The caption number counts from 1 after the floor plans: with floorPlanCount 2,
            // position 3 shows "2", followed by the photo description.
            currentHolder.description.setText(Html.fromHtml(html + (position + 1 - floorPlanCount) + "</big></big></font>" + " " + imageBox.getPhoto_des()));
            List<String> tags = new ArrayList<>();
            List<CaseDetailNewBean.ImageBoxBean.PicParamArrayBean> picParamArrayBeanList = imageBox.getPic_param_array();
            if (picParamArrayBeanList != null) {
                for (int i = 0; i < picParamArrayBeanList.size(); i++) {
                    tags.add(picParamArrayBeanList.get(i).getName());
                }
            }
            // A new tag adapter and listener are created on each bind, so the tags and the
            // imageBox the listener reads match the current row.
            CaseLabelAdapter userTagAdapter = new CaseLabelAdapter(context);
            currentHolder.tagLayout.setAdapter(userTagAdapter);
            currentHolder.tagLayout.setTagCheckedMode(3);
            currentHolder.tagLayout.setOnTagSelectListener(new OnTagSelectListener() {
                @Override
                public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                    // Only the first selected index is used, and it indexes pic_param_array, the
                    // same list the tag names were copied from, in the same order.
                    CaseDetailNewBean.ImageBoxBean.PicParamArrayBean bean = imageBox.getPic_param_array().get(selectedList.get(0));
                    if (!TextUtils.isEmpty(bean.getCondition_key()) && !TextUtils.isEmpty(bean.getId() + "")) {
                        LabelPhotoListPageActivity.open(context, bean.getCondition_key(), bean.getId() + "");
                    }
                }

            });
            userTagAdapter.clearAndAddAll(tags);
        } else {
            currentHolder.description.setText("户型图");
            currentHolder.tagLayout.setVisibility(View.GONE);
        }
        currentHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The photo list is rebuilt from all items at click time, using the same URL for
                // the large and the small image, so the pager index equals this row's position.
                List<Photo> photos = new ArrayList<Photo>();
                Photo iModel;
                for (CaseDetailNewBean.ImageBoxBean imageBoxBean : items) {
                    iModel = new Photo();
                    iModel.setPhoto_id(String.valueOf(imageBoxBean.getPhoto_id()));
                    iModel.setPhoto_img_l(imageBoxBean.getPhoto_url());
                    iModel.setPhoto_img_s(imageBoxBean.getPhoto_url());
                    iModel.setPhoto_des(imageBoxBean.getPhoto_des());
                    photos.add(iModel);
                }
                PhotoPageActivity.start(context, photos, position);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_case_detail;
    }

    public static class CaseDetailViewHolder extends BaseViewHolder {
        public View rootView;
        private ImageView cover;
        private TextView description;
        private FlowTagLayout tagLayout;

        public CaseDetailViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            cover = (ImageView) rootView.findViewById(R.id.iv_cover);
            description = (TextView) rootView.findViewById(R.id.photo_description);
            tagLayout = (FlowTagLayout) rootView.findViewById(R.id.tag_lables);
        }
    }
}
