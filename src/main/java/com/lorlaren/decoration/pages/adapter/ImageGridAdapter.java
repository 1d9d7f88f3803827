/*
 * Backs a two-column photo grid: callers fill dataList through clearData and addData and then
 * notify the adapter themselves. Each bound cell is half the screen width, with a height scaled
 * from the photo's stored width and height. The favourite icon comes from SubjectLoveSPUtil while
 * the count comes from the Photo, and updateFavState rewrites counts in place. Clicks on the cover
 * or the icon go to one OnImageActionListener with the current adapter position and the clicked
 * view.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.haopinjia.base.common.utils.ActivityUtil;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.Photo;
import com.lorlaren.decoration.utils.SubjectLoveSPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 美图瀑布流(两列)的Adapter: 图片按宽高比显示, 带收藏图标和收藏数
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    private Context context;
    private List<Photo> dataList = new ArrayList<Photo>();
    private OnImageActionListener onImageActionListener;

    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the live list, not a copy; changes made through it need a notify call to show.
     */
    public List<Photo> getDataList() {
        return dataList;
    }

    /**
     * Clears without notifying; callers must notify after clearing and adding.
     */
    public void clearData() {
        dataList.clear();
    }

    public void addData(List<Photo> list) {
        // A null list is ignored.
        if (list != null) {
            dataList.addAll(list);
        }
    }

    public int getDataCount() {
        return dataList.size();
    }

    /**
     * 收藏数变化: key为图片id, value为新的收藏数
     */
    public void updateFavState(Map<String, Integer> favNums) {
        // Photos with no entry in favNums keep their count; for example, {"12": 5} sets only the
        // photo with id "12" to "5".
        for (Photo photo : dataList) {
            Integer num = favNums.get(photo.getPhoto_id());
            if (num != null) {
                photo.setPhoto_fav_nums(String.valueOf(num));
            }
        }
        // One full refresh, even when nothing matched.
        notifyDataSetChanged();
    }

    public void setOnImageActionListener(OnImageActionListener onImageActionListener) {
        this.onImageActionListener = onImageActionListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_grid, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        Photo photo = dataList.get(position);
        // 两列, 每张图宽为屏幕一半, 高按图片宽高比
        ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
        // Half the screen width; for example, 1080 px gives 540 px per cell.
        params.width = ActivityUtil.getScreenWidth(context) / 2;
        params.height = scaledHeight(params.width, photo.getWidth(), photo.getHeight());
        holder.cover.setLayoutParams(params);
        // Medium image preferred, then small, then an empty URI when both are missing.
        if (!TextUtils.isEmpty(photo.getPhoto_img_m())) {
            holder.cover.setImageURI(Uri.parse(photo.getPhoto_img_m()));
        } else {
            holder.cover.setImageURI(Uri.parse(TextUtils.isEmpty(photo.getPhoto_img_s()) ? "" : photo.getPhoto_img_s()));
        }
        holder.favNum.setText(TextUtils.isEmpty(photo.getPhoto_fav_nums()) ? "0" : photo.getPhoto_fav_nums());
        // The icon state comes from local storage, not from the Photo, while the count next to it
        // comes from the Photo.
        if (SubjectLoveSPUtil.isPhotoLoved(context, photo.getPhoto_id())) {
            holder.favIcon.setImageResource(R.mipmap.shoucangyou);
        } else {
            holder.favIcon.setImageResource(R.mipmap.shoucang_wu);
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, so it stays right
                // after inserts or removals; NO_POSITION, while a change is pending, is ignored.
                int pos = holder.getAdapterPosition();
                if (onImageActionListener != null && pos != RecyclerView.NO_POSITION) {
                    onImageActionListener.onImageAction(pos, v);
                }
            }
        };
        // Both views share one listener; the receiver tells them apart by the view passed in.
        holder.cover.setOnClickListener(clickListener);
        holder.favIcon.setOnClickListener(clickListener);
    }

    private static int scaledHeight(int width, String photoWidth, String photoHeight) {
        try {
            int w = Integer.parseInt(photoWidth);
            int h = Integer.parseInt(photoHeight);
            if (w > 0 && h > 0) {
                // Multiplied as long so large sizes do not overflow int; for example, width 540
                // and an 800x1200 photo give 540*1200/800 = 810.
                return (int) ((long) width * h / w);
            }
        } catch (Exception e) {
            // 宽高缺失时显示为正方形
        }
        // Also reached when either size is zero or negative; null or non-numeric sizes make
        // parseInt throw and land here too.
        return width;
    }

    public interface OnImageActionListener {
        /**
         * @param position 图片位置
         * @param view     被点击的view: iv_cover或iv_user_fav
         */
        void onImageAction(int position, View view);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        ImageView favIcon;
        TextView favNum;

        public ImageViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            favIcon = (ImageView) itemView.findViewById(R.id.iv_user_fav);
            favNum = (TextView) itemView.findViewById(R.id.tv_fav_num);
        }
    }
}
