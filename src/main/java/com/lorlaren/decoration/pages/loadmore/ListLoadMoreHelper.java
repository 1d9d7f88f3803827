/*
 * Calls handle once when the last row of a ListView is on screen, while still forwarding every
 * scroll callback to the listener the list had before. attach captures that earlier listener first
 * and only then installs itself. loading stays true from the trigger until the page calls
 * setNoMoreData.
 */
package com.lorlaren.decoration.pages.loadmore;

import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Field;

/**
 * ListView滑到最后一行时加载更多. 加载中(handle之后到下一次setNoMoreData之前)不再触发,
 * setNoMoreData(true)之后也不再触发.
 */
public class ListLoadMoreHelper implements AbsListView.OnScrollListener {

    private OnLoadMoreListener listener;
    /**
     * 列表原有的滚动监听(页面自己设置的), 继续收到所有回调
     */
    private AbsListView.OnScrollListener previous;
    private boolean loading;
    private boolean noMoreData;

    public void attach(ListView listView, OnLoadMoreListener listener) {
        this.listener = listener;
        // ListView has no getter for its current scroll listener, so it is read by reflection.
        // This must happen before setOnScrollListener replaces it. If the read fails, previous
        // stays null and the old listener gets no more callbacks.
        this.previous = currentScrollListener(listView);
        listView.setOnScrollListener(this);
    }

    /**
     * 每次数据返回后由页面调用: 结束本次加载, 并标明是否已全部加载
     */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        this.loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (previous != null) {
            // The earlier listener is called first, so it sees every event whether or not a load
            // fires.
            previous.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (previous != null) {
            previous.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // 列表比屏幕长且最后一行已显示 (只有一行空白布局时不触发)
        if (!loading && !noMoreData && listener != null && visibleItemCount < totalItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Worked example: first 15, visible 5, total 20 gives 20 >= 20 with 5 < 20, so it
            // fires. Total 5 with visible 5 fails the first test, so it does not fire.
            loading = true;
            listener.handle();
        }
    }

    private static AbsListView.OnScrollListener currentScrollListener(AbsListView listView) {
        try {
            Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
            field.setAccessible(true);
            return (AbsListView.OnScrollListener) field.get(listView);
        } catch (Exception e) {
            return null;
        }
    }
}
