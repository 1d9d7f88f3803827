/*
 * Dropdown popup that lays out one filter's options in a four-column grid, using the caller's item
 * layout, and tracks one selected position. A tap on a cell goes through select, which stores the
 * position, repaints the grid, dismisses the popup and then reports the item; setSelectedPosition
 * only changes the highlight. show anchors the popup below a view and reports onPopShow. The inner
 * adapter reads items and selectedPosition directly, so every change of selection must be followed
 * by notifyDataSetChanged.
 */
package com.lorlaren.decoration.view.expandtab;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.TypeList;
import com.lorlaren.decoration.utils.ImageLoaderManager;

import java.util.List;

/**
 * 筛选弹框: 以网格显示一个筛选的全部选项, 每项使用调用方给出的布局
 * (布局中的tv_name显示名称, 有iv_icon时显示图标). 选中一项后关闭并回调getValue.
 */
public class PopOneGridView extends PopupWindow {

    /**
     * Kept as passed in. The adapter and getItem read this same list.
     */
    private final List<TypeList> items;
    private final int itemLayout;
    private final GridView gridView;
    private final OptionAdapter adapter;
    /**
     * The default value of 0 selects the first option until something else is chosen.
     */
    private int selectedPosition;
    private OnSelectListener onSelectListener;

    public PopOneGridView(Context context, List<TypeList> items, int itemLayout) {
        super(context);
        this.items = items;
        this.itemLayout = itemLayout;
        gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white));
        // One dimension value drives the padding on all four sides and both grid spacings.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.expand_tab_pop_padding);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setVerticalSpacing(padding);
        gridView.setHorizontalSpacing(padding);
        adapter = new OptionAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        setContentView(gridView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets a touch outside the popup or the back key
        // close it, and that close fires the dismiss listener.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable, here fully transparent, is set alongside the outside-touch
        // setting so the popup itself adds no visible backdrop.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * 选中一项: 关闭弹框并回调getValue
     */
    public void select(int position) {
        // The order matters. The position and highlight are stored first, then dismiss runs
        // (firing any dismiss listener), then the callback, so listeners already see the new
        // getSelectedPosition. The position must be inside items, or items.get throws.
        setSelectedPosition(position);
        dismiss();
        if (onSelectListener != null) {
            onSelectListener.getValue(items.get(position), position);
        }
    }

    /**
     * 只改变显示的选中项, 不回调
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Repaints the visible cells so the highlight follows selectedPosition.
        adapter.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public TypeList getItem(int position) {
        return items.get(position);
    }

    /**
     * 在anchor下方显示, 并回调onPopShow
     */
    public void show(View anchor) {
        // The popup hangs from the anchor's bottom edge, and onPopShow is called only after it is
        // on screen.
        showAsDropDown(anchor);
        if (onSelectListener != null) {
            onSelectListener.onPopShow();
        }
    }

    public interface OnSelectListener {
        /**
         * @param data     选中的选项
         * @param position 选项在列表中的位置 (0为"全部")
         */
        void getValue(TypeList data, int position);

        void onPopShow();
    }

    /**
     * Reads the outer items and selectedPosition directly, with no copy of its own, so it stays in
     * step with both.
     */
    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public TypeList getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflates with the grid as parent and attach set to false, so the grid's layout
                // params apply without adding the view here. This happens only when no recycled
                // cell is offered.
                view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            }
            TypeList item = items.get(position);
            TextView nameView = (TextView) view.findViewById(R.id.tv_name);
            nameView.setText(item.getName());
            ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
            // iv_icon is optional in the item layout. tv_name is required, because a missing one
            // makes nameView null and setText throw.
            if (iconView != null) {
                ImageLoaderManager.getInstance().show(item.getIcon(), iconView);
            }
            // The selected state and colour are set on every call, not just for the chosen cell,
            // because recycled cells may still carry a previous selection.
            boolean selected = position == selectedPosition;
            view.setSelected(selected);
            nameView.setTextColor(ContextCompat.getColor(parent.getContext(),
                    selected ? R.color.color_theme : R.color.color_text_middle));
            return view;
        }
    }
}
