/*
 * Builds the main screen: six page fragments go, in a fixed order, into a ViewPager linked to a
 * TabLayout, and each tab then takes its title from TAB_TITLES by the same index, so the fragment
 * list and the title array must keep matching order. The shared location service starts on create
 * and stops on destroy, so position fixes are gathered only while this screen exists.
 */
package com.lorlaren.decoration;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lorlaren.decoration.pages.AppBaseActivity;
import com.lorlaren.decoration.pages.HomeFragment;
import com.lorlaren.decoration.pages.adapter.FragmentListPagerAdapter;
import com.lorlaren.decoration.pages.cases.LabelCaseListPageFragment;
import com.lorlaren.decoration.pages.cases.ListGalleryFragment;
import com.lorlaren.decoration.pages.decoration.CompanyListFragment;
import com.lorlaren.decoration.pages.decoration.DesignerListFragment;
import com.lorlaren.decoration.pages.guides.BaikeIndexFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页: the main tabs in a ViewPager under a TabLayout. Starts the location service, whose
 * position the company and designer lists read.
 */
public class MainActivity extends AppBaseActivity {

    /**
     * Indexed like the fragment list; an extra title would ask getTabAt for a tab that does not
     * exist and get null.
     */
    private static final String[] TAB_TITLES = {"首页", "找美图", "装修案例", "装修公司", "设计师", "百科"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new ListGalleryFragment());
        fragments.add(new LabelCaseListPageFragment());
        fragments.add(new CompanyListFragment());
        fragments.add(new DesignerListFragment());
        fragments.add(new BaikeIndexFragment());
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit equal to the page count keeps all six pages alive, so switching tabs never
        // destroys a page or reloads its data.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // setupWithViewPager clears the tabs and rebuilds them from the adapter, so the titles can
        // only be set after it.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            tabLayout.getTabAt(i).setText(TAB_TITLES[i]);
        }
        JApplication.getInstance().locationService.start();
    }

    @Override
    protected void onDestroy() {
        JApplication.getInstance().locationService.stop();
        super.onDestroy();
    }

    @Override
    public String getPageId() {
        return "main";
    }
}
