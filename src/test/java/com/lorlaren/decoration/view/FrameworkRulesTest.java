/*
 * Checks the shared list and filter classes in isolation: ExpandTabView with its popup grid,
 * ListLoadMoreHelper's trigger rule, TabPagerAdapter's radio syncing, and the analytics events
 * MainActivity records. Each test builds a bare FragmentActivity, or MainActivity for analytics,
 * and drives the class directly, recording callbacks into plain lists or counters.
 */
package com.lorlaren.decoration.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.MainActivity;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.TypeList;
import com.lorlaren.decoration.pages.adapter.TabPagerAdapter;
import com.lorlaren.decoration.pages.loadmore.ListLoadMoreHelper;
import com.lorlaren.decoration.pages.loadmore.OnLoadMoreListener;
import com.lorlaren.decoration.view.expandtab.ExpandTabView;
import com.lorlaren.decoration.view.expandtab.PopOneGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Rules of the shared list/filter classes that the list screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    /**
     * Builds filter options; "全部" gets an empty id so it stands for no filter, and every other
     * option uses its name as its id.
     */
    private static List<TypeList> options(String... names) {
        List<TypeList> list = new ArrayList<>();
        for (String name : names) {
            TypeList t = new TypeList();
            t.setName(name);
            t.setId(name.equals("全部") ? "" : name);
            list.add(t);
        }
        return list;
    }

    /**
     * Records each choice as tab:name@position, so a test can check which tab fired, the option,
     * its position and the order of calls.
     */
    private static PopOneGridView.OnSelectListener recorder(final List<String> got, final String tab) {
        return new PopOneGridView.OnSelectListener() {
            @Override
            public void getValue(TypeList data, int position) {
                got.add(tab + ":" + data.getName() + "@" + position);
            }

            @Override
            public void onPopShow() {
            }
        };
    }

    @Test
    public void expandTabChoosesFromPopupAndSetCurrentItemAndResetsOthers() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ExpandTabView tabs = new ExpandTabView(activity);
        activity.setContentView(tabs);
        List<String> got = new ArrayList<>();
        tabs.addItemToExpandTab("风格", options("全部", "现代", "欧式"), R.layout.item_find_case, recorder(got, "style"));
        tabs.addItemToExpandTab("户型", options("全部", "一居", "两居"), R.layout.expand_tab_popview_item1_layout, recorder(got, "room"));
        ToggleButton style = (ToggleButton) tabs.getChildAt(0);
        ToggleButton room = (ToggleButton) tabs.getChildAt(1);

        // a tap opens the grid; choosing an option closes it and shows the option on the toggle
        room.performClick();
        // The popup opened by the toggle is the newest one the application has seen.
        PopupWindow pop = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        GridView grid = (GridView) pop.getContentView();
        // Position 2 of the room options is "两居".
        grid.performItemClick(null, 2, 2);
        assertFalse(pop.isShowing());
        assertEquals("两居", room.getText().toString());
        assertEquals(Arrays.asList("room:两居@2"), got);

        // chosen in code, as a LabelPair on the bus does: other tabs go back to "全部" silently
        tabs.resetViewOther(0);
        tabs.setCurrentItem(0, 1);
        // setCurrentItem does call the chosen tab's listener, with position 1.
        assertEquals(Arrays.asList("room:两居@2", "style:现代@1"), got);
        assertEquals("现代", style.getText().toString());
        assertEquals("户型", room.getText().toString());
    }

    @Test
    public void listLoadMoreFiresOnceAtTheEndAndNeverAfterNoMoreData() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ListView listView = new ListView(activity);
        // 30 null items only give the list a size.
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[30]));
        final int[] pageScrolls = {0};
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                pageScrolls[0]++;
            }
        });
        final int[] loads = {0};
        ListLoadMoreHelper helper = new ListLoadMoreHelper();
        helper.attach(listView, new OnLoadMoreListener() {
            @Override
            public void handle() {
                loads[0]++;
            }
        });
        // Counts from here, so scroll calls made during attach are left out.
        int scrollsBefore = pageScrolls[0];

        // One visible row out of one is the placeholder and starts no load.
        helper.onScroll(listView, 0, 1, 1);    // only the empty placeholder row
        helper.onScroll(listView, 10, 10, 30); // middle of the list
        assertEquals(0, loads[0]);
        // 20 + 10 reaches the total of 30 and fires once; the next call at 21 + 9 is ignored while
        // loading.
        helper.onScroll(listView, 20, 10, 30);
        helper.onScroll(listView, 21, 9, 30);  // still loading
        assertEquals(1, loads[0]);
        // Marks the page as arrived, which lets the next end-of-list scroll fire.
        helper.setNoMoreData(false);           // page arrived, more remain
        // 44 + 10 reaches 54, firing the second load.
        helper.onScroll(listView, 44, 10, 54);
        assertEquals(2, loads[0]);
        helper.setNoMoreData(true);            // server total reached
        // 50 + 10 reaches 60, but with no more data nothing fires.
        helper.onScroll(listView, 50, 10, 60);
        assertEquals(2, loads[0]);
        // the screen's own scroll listener still gets every call
        assertEquals(scrollsBefore + 6, pageScrolls[0]);
    }

    @Test
    public void tabPagerPageChangeChecksMatchingRadioButton() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        RadioGroup group = new RadioGroup(activity);
        RadioButton first = new RadioButton(activity);
        RadioButton second = new RadioButton(activity);
        group.addView(first);
        // A plain View between the buttons; page 1 checks the second RadioButton, so only radio
        // buttons are counted.
        group.addView(new View(activity));
        group.addView(second);
        group.check(first.getId());
        // Built without fragments; onPageSelected here only touches the group.
        TabPagerAdapter adapter = new TabPagerAdapter(activity.getSupportFragmentManager(), null, group);

        adapter.onPageSelected(1);
        assertTrue(second.isChecked());
        assertFalse(first.isChecked());
    }

    /**
     * Looks only at events from index from onward, so earlier events cannot match.
     */
    private static boolean recorded(int from, String name, String pageId) {
        List<AnalyzeAgent.Event> events = AnalyzeAgent.getInstance().getEvents();
        for (AnalyzeAgent.Event e : events.subList(from, events.size())) {
            if (e.name.equals(name) && pageId.equals(e.pageId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tabSwitchAndPauseEndTheVisiblePageAndTouchDownIsRecorded() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        int from = AnalyzeAgent.getInstance().getEvents().size();
        pager.setCurrentItem(1); // 找美图
        pager.setCurrentItem(2); // 装修案例: 找美图 is no longer seen
        assertTrue(recorded(from, "page_end", "page_main_tab_photo_list"));
        // The case tab is still visible, so it has no page_end yet.
        assertFalse(recorded(from, "page_end", "page_main_tab_case_list"));
        // A touch down on the activity is recorded under the page id "main".
        controller.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(recorded(from, "touch_down", "main"));
        controller.pause();
        // Pausing ends the page that is still visible.
        assertTrue(recorded(from, "page_end", "page_main_tab_case_list"));
    }
}
