/*
 * Stand-in for the company base library's EmptyView (com.haopinjia.base.common, not served by any
 * registry): the placeholder shown instead of a list that failed to load or has no rows; a title,
 * a hint and an optional button.
 */
package com.haopinjia.base.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haopinjia.base.common.utils.DensityUtil;

public class EmptyView extends LinearLayout {
    private TextView titleView;
    private TextView hintView;
    private Button button;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = DensityUtil.dp2px(context, 30);
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(Color.parseColor("#999999"));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = DensityUtil.dp2px(context, 8);
        addView(hintView, hintParams);

        button = new Button(context);
        button.setVisibility(GONE);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = DensityUtil.dp2px(context, 16);
        addView(button, buttonParams);

        setNoDataError();
    }

    /** Loading failed: a network message; any button is hidden. */
    public void setFetchError() {
        titleView.setText("加载失败");
        hintView.setText("网络不给力，请检查网络后重试");
        hintView.setVisibility(VISIBLE);
        hideButton();
    }

    /** Loaded but empty: a generic message; any button is hidden. */
    public void setNoDataError() {
        titleView.setText("暂无数据");
        hintView.setText("");
        hintView.setVisibility(GONE);
        hideButton();
    }

    public void setEmptyViewTitle(String title) {
        titleView.setText(title);
    }

    /** Shows the button with the text; a tap calls the listener. */
    public void setButton(String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(VISIBLE);
    }

    private void hideButton() {
        button.setOnClickListener(null);
        button.setVisibility(GONE);
    }
}
