/*
 * Called once per trigger by the load-more helpers so the page can fetch its next page.
 */
package com.lorlaren.decoration.pages.loadmore;

/**
 * 滑到列表底部时加载下一页
 */
public interface OnLoadMoreListener {
    void handle();
}
