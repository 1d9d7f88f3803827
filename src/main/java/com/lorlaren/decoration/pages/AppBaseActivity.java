/*
 * Base for every page: each subclass names its analytics page id, and every finger press on the
 * page is sent to AnalyzeAgent as a touch_down event before normal dispatch. initBackHeadView sets
 * up a standard back bar in one call.
 */
package com.lorlaren.decoration.pages;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.haopinjia.base.common.widget.HeadView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;

/**
 * 所有页面的基类: 每个页面给出自己的统计id, 按下屏幕时记录一次触摸事件
 */
public abstract class AppBaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    /**
     * @return 页面统计id
     */
    public abstract String getPageId();

    /**
     * 触摸统计所用的页面id, 默认是本页面的id
     */
    protected String getPageIdForTouchDown() {
        return getPageId();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN counts, so a tap or a swipe gives one event rather than one per move;
        // it is sent before super, so it is logged even when a child view consumes the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AnalyzeAgent.getInstance().onCustomEvent("touch_down", getPageIdForTouchDown(), new AnalyEventMap());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 页面的标题栏(head_view): 主题色背景, 标题, 左侧返回键关闭本页, 隐藏右侧按钮
     */
    protected HeadView initBackHeadView(String title) {
        // The current layout must contain head_view, so call this after setContentView.
        HeadView headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle(title);
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        return headView;
    }
}
