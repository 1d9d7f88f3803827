/*
 * Calls handle once when the last item of a RecyclerView scrolls into view, then stays quiet until
 * the page calls setNoMoreData. The loading flag is set when it fires and is cleared only by
 * setNoMoreData. A page that forgets that call after a load therefore never gets another callback.
 */
package com.lorlaren.decoration.pages.loadmore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView滑到最后一项时加载更多 (支持LinearLayoutManager/GridLayoutManager和
 * StaggeredGridLayoutManager). 加载中或setNoMoreData(true)之后不再触发.
 */
public class EndlessScrollHelper extends RecyclerView.OnScrollListener {

    private OnLoadMoreListener listener;
    private boolean loading;
    private boolean noMoreData;

    public void attach(RecyclerView recyclerView, OnLoadMoreListener listener) {
        this.listener = listener;
        recyclerView.addOnScrollListener(this);
    }

    /**
     * 每次数据返回后由页面调用: 结束本次加载, 并标明是否已全部加载
     */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        this.loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (loading || noMoreData || listener == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A list with no layout manager or no items never triggers.
        int itemCount = layoutManager == null ? 0 : layoutManager.getItemCount();
        if (itemCount == 0) {
            return;
        }
        int lastVisible = -1;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest one counts.
            // Passing null lets the manager allocate the array. For example, spans returning {17,
            // 19} give 19.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                lastVisible = Math.max(lastVisible, position);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager, so it takes this branch. Any other
            // manager leaves -1, which never reaches the threshold.
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // With 20 items the threshold is 19, so 19 triggers a load and 18 does not.
        if (lastVisible >= itemCount - 1) {
            loading = true;
            listener.handle();
        }
    }
}
