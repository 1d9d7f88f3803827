/*
 * Supplies a fixed list of fragments to a ViewPager and, as that pager's page change listener,
 * keeps a RadioGroup in step with it. When a page is selected, the button whose order among the
 * group's RadioButton children equals the page position is checked. The scroll callbacks are left
 * empty.
 */
package com.lorlaren.decoration.pages.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * ViewPager与一组RadioButton联动: 翻页时选中第position个RadioButton
 */
public class TabPagerAdapter extends FragmentListPagerAdapter implements ViewPager.OnPageChangeListener {

    private RadioGroup radioGroup;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> list, RadioGroup radioGroup) {
        super(fm, list);
        this.radioGroup = radioGroup;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // index counts only RadioButton children, so other views in the group do not shift the
        // mapping; e.g. children [button, divider, button] map page 1 to the third child.
        int index = 0;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View child = radioGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                if (index == position) {
                    ((RadioButton) child).setChecked(true);
                    // Stops at the first match. A position past the last button checks nothing.
                    return;
                }
                index++;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
