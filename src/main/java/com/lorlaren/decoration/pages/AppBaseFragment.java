/*
 * Base fragment: onCreateView inflates getLayoutId and passes the view to initView. Two sources of
 * visibility, the ViewPager hint and resume or pause, both feed onVisibleToUserChanged, so
 * subclasses have one hook. The second argument tells them which source it was.
 */
package com.lorlaren.decoration.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类: 由getLayoutId生成布局, 在onCreateView中调用initView;
 * 可见性变化(ViewPager切换或onResume/onPause)通过onVisibleToUserChanged通知
 */
public abstract class AppBaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from attach onward for subclasses; it is the host Activity.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Compared before super stores the new hint, so repeating the same hint fires nothing.
        boolean changed = getUserVisibleHint() != isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        // 只有页面已显示时, ViewPager的切换才算可见性变化; 未resume时由onResume/onPause负责
        if (changed && isResumed()) {
            onVisibleToUserChanged(isVisibleToUser, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a page whose hint is true reports. For example, with pages A (shown) and B in a
        // pager, resuming the Activity calls A with (true, true) and does not call B.
        if (getUserVisibleHint()) {
            onVisibleToUserChanged(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibleToUserChanged(false, true);
        }
    }

    /**
     * 页面对用户可见性变化
     *
     * @param isVisibleToUser   是否可见
     * @param fromResumeOrPause true: 由onResume/onPause引起; false: 由setUserVisibleHint引起
     */
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean fromResumeOrPause) {
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected void initData() {
    }

    /**
     * @return 页面统计id
     */
    public abstract String getPageId();
}
