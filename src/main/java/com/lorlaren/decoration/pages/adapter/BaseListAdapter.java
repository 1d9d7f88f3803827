/*
 * Gives ListView and GridView adapters a shared base that owns the data list, recycles row views
 * through a holder stored as the view tag, and shows a placeholder row when there is no data.
 * Subclasses supply a layout id, a holder factory and a binding step. getView inflates the layout
 * only when no reusable row exists, then calls bindViewHolder with the position. setItems replaces
 * the data and appendItems extends it, and each refreshes the list; setEmptyView and
 * setWrapEmptyHeight adjust the placeholder.
 */
package com.lorlaren.decoration.pages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.haopinjia.base.common.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类是ListView或GridView通用的BaseAdapter, 通过此类可实现ListView，GridView加载共用代码
 *
 * @param <T>
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final ArrayList<T> items;
    protected Context context;
    protected LayoutInflater inflater;
    private View emptyView; // 空白布局试图
    private boolean wrapEmptyHeight = false;

    /**
     * 构造方法
     *
     * @param context 上下文内容对象
     */
    public BaseListAdapter(Context context) {
        this.context = context;
        // The inflater comes from the application context, while the raw context is kept for
        // subclasses to start screens with.
        inflater = LayoutInflater.from(context.getApplicationContext());
        items = new ArrayList<T>();
    }

    public void setItems(List<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void appendItems(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no data the count is 1, not 0, so the list still asks for one row, which getView
        // turns into the empty view; callers that need the real size use getDataCount.
        if (items.size() == 0) {
            return 1;
        }
        return items.size();
    }

    public int getDataCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // When items is empty, position 0 is the placeholder row and this call throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    // 1: 数据条目, 2: 空白布局
    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0) {
            return 2;
        }
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getView的调用方法
     *
     * @param position    元素位置
     * @param convertView 历史缓存View
     * @param parent      父级View
     * @return 返回构造完之后的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        switch (getItemViewType(position)) {
            case 1:
                BaseViewHolder holder = null;
                if (convertView == null) {
                    view = inflater.inflate(getLayoutId(), parent, false);
                    holder = createViewHolder(view);
                    view.setTag(holder);
                } else {
                    // A recycled view may be the empty placeholder, whose tag is not a holder, so
                    // a fresh row is inflated instead of reusing it.
                    if (convertView.getTag() instanceof BaseViewHolder) {
                        holder = (BaseViewHolder) convertView.getTag();
                    } else {
                        view = inflater.inflate(getLayoutId(), parent, false);
                        holder = createViewHolder(view);
                        view.setTag(holder);
                    }
                }
                bindViewHolder(holder, position);
                break;
            case 2:
                if (emptyView != null) {
                    view = emptyView;
                } else {
                    view = new EmptyView(context);
                }
                // With wrapEmptyHeight the placeholder is only as tall as its content; otherwise
                // it takes the parent's measured height, e.g. 1200 px for a list 1200 px tall, so
                // it fills the list area.
                view.setLayoutParams(wrapEmptyHeight ? new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT) : new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getMeasuredHeight()));
                break;
        }
        return view;
    }


    /**
     * 创建ViewHolder的回调方法
     *
     * @param view
     * @return
     */
    protected abstract BaseViewHolder createViewHolder(View view);

    /**
     * 绑定viewholder的回调方法
     *
     * @param holder
     * @param position
     */
    protected abstract void bindViewHolder(BaseViewHolder holder, int position);

    /**
     * 获取View的LayoutID的回调方法
     *
     * @return 返回View对应的LayoutID
     */
    protected abstract int getLayoutId();

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * 是否包裹高度显示
     *
     * @param wrapEmptyHeight
     */
    public void setWrapEmptyHeight(boolean wrapEmptyHeight) {
        this.wrapEmptyHeight = wrapEmptyHeight;
    }

    public static class BaseViewHolder {
        public View rootView;

        public BaseViewHolder(View rootView) {
            this.rootView = rootView;
        }
    }


}
