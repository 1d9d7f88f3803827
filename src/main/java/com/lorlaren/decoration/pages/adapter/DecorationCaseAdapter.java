/*
 * Shows decoration cases as cards with a 4:3 cover, a title, a joined label line, favorite and
 * photo counts, and the designer's avatar and name. Taps on the favorite icon, the avatar or the
 * cover all go to one OnCaseItemClickListener with the clicked view and the position, so the
 * listener tells them apart by view. A manage mode swaps the info block for a selection icon, and
 * selected case ids are kept in a list that toggleSelection, clearSelection and setManageMode
 * change before refreshing. updateFavoriteCount patches counts in place.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.haopinjia.base.common.utils.ActivityUtil;
import com.haopinjia.base.common.utils.DensityUtil;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.utils.SubjectLoveSPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DecorationCaseAdapter extends BaseListAdapter<DecorationCase> {
    /**
     * Holds case ids, not positions, so a selection stays with its case if items move;
     * toggleSelection never adds an id that is already present.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private OnCaseItemClickListener itemClickListener;
    private boolean manageMode;


    public DecorationCaseAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        final DecorationCaseViewHolder holder = new DecorationCaseViewHolder(view);
        return holder;
    }


    /**
     * Keys are case ids and values are the new favorite totals; cases missing from the map keep
     * their count, so a map holding one id updates only that case before a single refresh redraws
     * the list.
     */
    public void updateFavoriteCount(Map<String, Integer> changeNumTable) {
        for (DecorationCase subject : items) {
            if (null != changeNumTable.get(subject.getId())) {
                subject.setFavorite_num(changeNumTable.get(subject.getId()));
            }
        }
        notifyDataSetChanged();
    }


    @Override
    protected void bindViewHolder(BaseViewHolder holder, final int position) {
        DecorationCaseViewHolder viewHolder = (DecorationCaseViewHolder) holder;
        final DecorationCase cases = items.get(position);
        ViewGroup.LayoutParams params = viewHolder.cover.getLayoutParams();
        params.width = ActivityUtil.getScreenWidth(context);
        // The cover width is the screen width, and the height is 0.75 of that width minus 30 dp,
        // the same 4:3 rule the case detail rows use as their fallback.
        params.height = (int) ((params.width - DensityUtil.dp2px(context, 30.0F)) * 0.75);
        viewHolder.cover.setLayoutParams(params);
        if (!TextUtils.isEmpty(cases.getTitle_img())) {
            viewHolder.cover.setImageURI(Uri.parse(cases.getTitle_img()));
        } else {
            viewHolder.cover.setImageURI("");
        }
        viewHolder.title.setText(cases.getSubject());
        // Only non-empty fields are kept and joined with " | ", so a case with a house type and a
        // price but no style or area shows just those two, with one separator.
        List<String> strings = new ArrayList<String>();
        if (!TextUtils.isEmpty(cases.getHousetype())) {
            strings.add(cases.getHousetype());
        }
        if (!TextUtils.isEmpty(cases.getStyle())) {
            strings.add(cases.getStyle());
        }
        if (!TextUtils.isEmpty(cases.getArea())) {
            strings.add(cases.getArea());
        }
        if (!TextUtils.isEmpty(cases.getPrice())) {
            strings.add(cases.getPrice());
        }
        viewHolder.label.setText(TextUtils.join(" | ", strings));
        // 收藏数
        viewHolder.likeNum.setText("" + cases.getFavorite_num());
        viewHolder.picNum.setText(cases.getNums());
        if (!TextUtils.isEmpty(cases.designer.getLogo())) {
            viewHolder.designerAvatar.setImageURI(Uri.parse(cases.designer.getLogo()));
            viewHolder.designerAvatar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.designerAvatar.setImageURI(Uri.parse(""));
            // INVISIBLE, not GONE, keeps the avatar's space in the layout while the designer name
            // is still set below.
            viewHolder.designerAvatar.setVisibility(View.INVISIBLE);

        }
        // 如果收藏了的话
        if (SubjectLoveSPUtil.isSubjectLoved(context, cases.getId())) {
            viewHolder.favIcon.setImageResource(R.mipmap.shoucangyou);
        } else {
            viewHolder.favIcon.setImageResource(R.mipmap.shoucang_wu);
        }
        viewHolder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setItemClickListener must have been called before any tap reaches here; all
                // three views report the same position.
                itemClickListener.onItemClick(v, position);
            }
        });
        viewHolder.designerAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, position);

            }
        });
        viewHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, position);
            }
        });
        viewHolder.designerName.setText(cases.designer.getName());
        // In manage mode the status icon shows whether the case id is selected and the info block
        // is hidden; outside it the icon is deselected as well as hidden, so a recycled row keeps
        // no stale selection.
        if (manageMode) {
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            if (selectedIds.contains(cases.getId())) {
                viewHolder.statusIcon.setSelected(true);
            } else {
                viewHolder.statusIcon.setSelected(false);
            }
            viewHolder.infoLayout.setVisibility(View.GONE);
        } else {
            viewHolder.statusIcon.setSelected(false);
            viewHolder.statusIcon.setVisibility(View.GONE);
            viewHolder.infoLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setItemClickListener(OnCaseItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setManageMode(boolean manageMode) {
        // Returns early when the mode is unchanged, so no refresh happens; switching back to
        // normal mode also empties the selection.
        if (this.manageMode == manageMode) {
            return;
        }
        this.manageMode = manageMode;
        if (!manageMode) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isManageMode() {
        return manageMode;
    }

    /**
     * Removes the id if present or adds it if absent, then redraws so the status icons follow.
     */
    public void toggleSelection(String id) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller change which rows
     * show as selected.
     */
    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Returns the live items list, so changes made by the caller affect the rows shown.
     */
    public List<DecorationCase> getCases() {
        return items;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_case;
    }

    public static class DecorationCaseViewHolder extends BaseViewHolder {
        public View rootView;
        private ImageView statusIcon;
        private ImageView favIcon;
        private SimpleDraweeView cover;
        private LinearLayout infoLayout;
        private TextView picNum;
        private TextView likeNum;
        private TextView title;
        private TextView label;
        private SimpleDraweeView designerAvatar;
        private TextView designerName;

        public DecorationCaseViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            favIcon = (ImageView) rootView.findViewById(R.id.iv_user_fav);
            cover = (SimpleDraweeView) rootView.findViewById(R.id.iv_cover);
            infoLayout = (LinearLayout) rootView.findViewById(R.id.layout1);
            picNum = (TextView) rootView.findViewById(R.id.tv_pic_num);
            likeNum = (TextView) rootView.findViewById(R.id.tv_like_num);
            title = (TextView) rootView.findViewById(R.id.tv_title);
            label = (TextView) rootView.findViewById(R.id.tv_lable);
            designerAvatar = (SimpleDraweeView) rootView.findViewById(R.id.iv_designer);
            designerName = (TextView) rootView.findViewById(R.id.tv_designer_name);
            statusIcon = (ImageView) rootView.findViewById(R.id.iv_subject_status);
        }
    }
}
