package com.lorlaren.decoration.pages.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个简单的包装了Fragment列表的PagerAdapter类
 */
public class FragmentListPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    /**
     * The Fragments.
     */
    protected List<Fragment> fragments;

    /**
     * Instantiates a new Base fragment list pager adapter.
     *
     * @param fm FragmentManager
     */
    public FragmentListPagerAdapter(FragmentManager fm) {
        // Passes null, which the other constructor turns into an empty list.
        this(fm, null);
    }

    /**
     * Instantiates a new Base fragment list pager adapter.
     *
     * @param fm   FragmentManager
     * @param list Fragment内容列表
     */
    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // A null list is replaced with an empty one, so fragments is only null if a subclass sets
        // it that way.
        fragments = (list == null ? new ArrayList<Fragment>() : list);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Fragment getItem(int position) {
        // Position must be in 0..getCount()-1, otherwise the list throws.
        return (isFragmentListNull() ? null : fragments.get(position));
    }

    @Override
    public int getCount() {
        return (isFragmentListNull() ? 0 : fragments.size());
    }

    public boolean isFragmentListNull() {
        return fragments == null;
    }

}
