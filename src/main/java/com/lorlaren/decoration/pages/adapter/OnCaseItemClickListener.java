/*
 * Callback for a click inside one case list row, given the clicked view and the row position.
 */
package com.lorlaren.decoration.pages.adapter;

import android.view.View;

/**
 * 案例列表行内点击: 封面, 设计师头像, 收藏图标都回调此方法, 由view的id区分
 */
public interface OnCaseItemClickListener {
    void onItemClick(View view, int position);
}
