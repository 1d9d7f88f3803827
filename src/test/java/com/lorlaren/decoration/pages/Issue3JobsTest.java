package com.lorlaren.decoration.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.haopinjia.base.common.widget.EmptyView;
import com.lorlaren.decoration.Idle;
import com.lorlaren.decoration.MainActivity;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.UserInfo;
import com.lorlaren.decoration.callback.CountMap;
import com.lorlaren.decoration.callback.EmptyHolder;
import com.lorlaren.decoration.callback.LabelPair;
import com.lorlaren.decoration.callback.StringPair;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.cases.LabelCaseListPageFragment;
import com.lorlaren.decoration.pages.cases.ListGalleryFragment;
import com.lorlaren.decoration.pages.decoration.CompanyDetailActivity;
import com.lorlaren.decoration.pages.decoration.CompanyDetailUncertActivity;
import com.lorlaren.decoration.pages.decoration.CompanyListFragment;
import com.lorlaren.decoration.pages.decoration.DesignerDetailActivity;
import com.lorlaren.decoration.pages.decoration.DesignerListFragment;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.lorlaren.decoration.utils.sputil.TypeSPUtils;
import com.lorlaren.stubserver.StubServer;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the main tabs from the start (MainActivity, stub server), city choice, login, favourites. */
@RunWith(RobolectricTestRunner.class)
public class Issue3JobsTest {
    private MainActivity main;
    private ActivityController<MainActivity> mainController;

    @org.junit.After
    public void tearDown() {
        mainController.pause().stop().destroy();
    }
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.reset();
        LocationSPUtil.saveLocation(RuntimeEnvironment.getApplication(), 39.9, 116.4);
        Idle.until(() -> TypeSPUtils.getPhotoType(RuntimeEnvironment.getApplication()) != null);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // delayed first loads
    }

    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    private <T extends Fragment> T frag(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    private static Map<String, String> last(String path, int count) {
        Idle.until(() -> StubServer.requests(path).size() >= count);
        List<Map<String, String>> all = StubServer.requests(path);
        return all.get(all.size() - 1);
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Opens filter tab `tab` of a fragment and taps option `option` in its popup grid. */
    private static void chooseFilter(Fragment f, int tab, int option) {
        ((ViewGroup) f.getView().findViewById(R.id.expand_tab)).getChildAt(tab).performClick();
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        grid.performItemClick(null, option, option);
    }

    private static void pullUp(Fragment f, int id) throws Exception {
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(f.getView().findViewById(id)))
                .onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
    }

    /** Lets the next frame (layout) run. */
    private static boolean frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void galleryPagesToTotalFiltersAndOpensPhotos() {
        ListGalleryFragment gallery = frag(ListGalleryFragment.class);
        RecyclerView grid = gallery.getView().findViewById(R.id.grid_view);
        assertEquals("24", last("api/photo/list", 1).get("page_size"));
        Idle.until(() -> grid.getAdapter().getItemCount() == 24);
        for (int page = 2; page <= 3; page++) { // 60 photos: 24, 48, 60, then paging stops
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            assertEquals(String.valueOf(page), last("api/photo/list", page).get("page"));
            int expected = Math.min(60, 24 * page);
            Idle.until(() -> grid.getAdapter().getItemCount() == expected);
        }
        grid.scrollToPosition(59);
        Idle.settle(); frame(); System.out.println("DBG 0 " + grid.getAdapter().getItemCount() + " ch=" + grid.getChildCount());
        assertEquals(3, StubServer.requests("api/photo/list").size());

        // a LabelPair selects 风格 / 北欧 (tab 1, option 2 after "全部"); then 空间 / 客厅: no photo
        EventBus.getDefault().post(new LabelPair("2", "style_id"));
        assertEquals("2", last("api/photo/list", 4).get("style_id"));
        Idle.settle(); frame(); System.out.println("DBG A " + grid.getAdapter().getItemCount() + " ch=" + grid.getChildCount());
        assertTrue(texts(gallery.getView().findViewById(R.id.expand_tab)).contains("北欧"));
        chooseFilter(gallery, 0, 1);
        Map<String, String> req = last("api/photo/list", 5);
        assertEquals("1", req.get("space_id"));
        assertEquals("1", req.get("page"));
        Idle.until(() -> grid.getAdapter().getItemCount() == 0);
        Idle.settle(); frame(); System.out.println("DBG B " + grid.getAdapter().getItemCount() + " ch=" + grid.getChildCount());
        assertTrue(texts(gallery.getView()).contains("很抱歉，暂时还没有装修效果图"));

        // a failed request: fetch error and a toast
        String host = RunTimeConstant.HOST;
        RunTimeConstant.HOST = "http://127.0.0.1:1/";
        try {
            chooseFilter(gallery, 0, 0);
            Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            RunTimeConstant.HOST = host;
        }
        assertTrue(texts(gallery.getView()).contains("加载失败"));

        // a tile opens the photo pages at that photo, with its description; a swipe shows the next
        chooseFilter(gallery, 0, 0);
        Idle.settle(); frame();
        try { java.lang.reflect.Field fd = RecyclerView.class.getDeclaredField("mInterceptRequestLayoutDepth"); fd.setAccessible(true); System.out.println("DBG depth " + fd.get(grid) + " frozen=" + grid.isLayoutFrozen() + " w=" + grid.getWidth() + " lm=" + grid.getLayoutManager().getItemCount() + "/" + grid.getLayoutManager().getChildCount() + " pager=" + ((android.view.View) grid.getParent()).getWidth() + " x=" + gallery.getView().getLeft() + " root=" + gallery.getView().getWidth()); } catch (Exception e) { System.out.println("DBG " + e); }
        grid.requestLayout(); frame(); Idle.settle();
        System.out.println("DBG grid " + grid.getAdapter().getItemCount() + " ch=" + grid.getChildCount() + " lr=" + grid.isLayoutRequested() + " h=" + grid.getHeight() + " vis=" + grid.isShown() + " att=" + grid.isAttachedToWindow() + " reqs=" + StubServer.requests("api/photo/list"));
        Idle.until(() -> grid.getAdapter().getItemCount() == 8 && frame() && grid.getChildCount() > 1);
        grid.getChildAt(1).findViewById(R.id.iv_cover).performClick();
        Intent intent = nextStarted();
        assertEquals(PhotoPageActivity.class.getName(), intent.getComponent().getClassName());
        PhotoPageActivity photos = Robolectric.buildActivity(PhotoPageActivity.class, intent).setup().get();
        ViewPager pager = photos.findViewById(R.id.view_pager);
        TextView des = photos.findViewById(R.id.tv_des);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/8", ((TextView) photos.findViewById(R.id.tv_index)).getText().toString());
        String second = des.getText().toString();
        pager.setCurrentItem(2);
        assertFalse(des.getText().toString().isEmpty() || des.getText().toString().equals(second));
    }

    @Test
    public void dbgGrid() {
        ListGalleryFragment gallery = frag(ListGalleryFragment.class);
        RecyclerView grid = gallery.getView().findViewById(R.id.grid_view);
        Idle.until(() -> grid.getAdapter().getItemCount() == 24);
        EventBus.getDefault().post(new LabelPair("2", "style_id"));
        Idle.until(() -> grid.getAdapter().getItemCount() == 8);
        Idle.settle(); frame(); System.out.println("DBG2 A " + grid.getAdapter().getItemCount() + " ch=" + grid.getChildCount());
        chooseFilter(gallery, 0, 1);
        Idle.until(() -> grid.getAdapter().getItemCount() == 0);
        Idle.settle(); frame(); System.out.println("DBG2 B " + grid.getAdapter().getItemCount() + " ch=" + grid.getChildCount());
        chooseFilter(gallery, 0, 0);
        Idle.until(() -> grid.getAdapter().getItemCount() == 8);
        Idle.settle(); frame(); System.out.println("DBG2 C " + grid.getAdapter().getItemCount() + " ch=" + grid.getChildCount());
        grid.scrollToPosition(0); Idle.settle(); frame(); System.out.println("DBG2 D " + grid.getAdapter().getItemCount() + " ch=" + grid.getChildCount());
        grid.getAdapter().notifyDataSetChanged(); Idle.settle(); frame(); System.out.println("DBG2 E " + grid.getAdapter().getItemCount() + " ch=" + grid.getChildCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(361, View.MeasureSpec.EXACTLY)); grid.layout(0, 0, 320, 361);
        System.out.println("DBG2 F " + grid.getAdapter().getItemCount() + " ch=" + grid.getChildCount() + " pending=" + grid.hasPendingAdapterUpdates());
        grid.setLayoutManager(new android.support.v7.widget.StaggeredGridLayoutManager(2, 1)); Idle.settle(); frame();
        System.out.println("DBG2 G " + grid.getAdapter().getItemCount() + " ch=" + grid.getChildCount());
        grid.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(grid.getContext())); Idle.settle(); frame();
        System.out.println("DBG2 H " + grid.getAdapter().getItemCount() + " ch=" + grid.getChildCount());
    }

    @Test
    public void caseListCityFiltersFavouritesAndLoginGuard() throws Exception {
        LabelCaseListPageFragment cases = frag(LabelCaseListPageFragment.class);
        ListView list = cases.getView().findViewById(R.id.list_view);
        assertEquals("0", last("api/subject/list", 1).get("city_id")); // 全国 while no city is stored
        Idle.until(() -> list.getAdapter().getCount() == 24);
        list.setSelection(23);
        assertEquals("2", last("api/subject/list", 2).get("page"));
        Idle.until(() -> list.getAdapter().getCount() == 30);

        // the city icon opens SelectLocationActivity (256); a city without cases: its empty view
        cases.getView().findViewById(R.id.iv_select_city).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectLocationActivity.class.getName(), forResult.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK,
                new Intent().putExtra("city_id", "12").putExtra("cityName", "苏州"));
        assertEquals("12", last("api/subject/list", 3).get("city_id"));
        Idle.until(() -> list.getAdapter().getCount() == 1);
        String empty = texts(list.getAdapter().getView(0, null, list));
        assertTrue(empty, empty.contains("很抱歉，暂时还没有苏州的案例作品！") && empty.contains("切换城市"));

        // a StringPair on the bus selects 风格 / 新中式
        EventBus.getDefault().post(new StringPair("3", "style_id"));
        assertEquals("3", last("api/subject/list", 4).get("style_id"));
        Idle.settle(); frame();
        System.out.println("DBG list " + list.getAdapter().getCount() + " ch=" + list.getChildCount() + " lr=" + list.isLayoutRequested() + " h=" + list.getHeight() + " vis=" + list.isShown() + " att=" + list.isAttachedToWindow()+ " root=" + list.getRootView().isLayoutRequested());
        Idle.until(() -> list.getAdapter().getCount() == 4 && frame() && list.getChildCount() > 0);

        // cover and avatar open the case and the designer
        View row = list.getChildAt(0);
        row.findViewById(R.id.iv_cover).performClick();
        assertEquals(CaseDetailActivity2.class.getName(), nextStarted().getComponent().getClassName());
        row.findViewById(R.id.iv_designer).performClick();
        assertEquals(DesignerDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

        // favourite: logged out it opens LoginActivity; logged in it toggles on the server
        row.findViewById(R.id.iv_user_fav).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(StubServer.requests("api/favorite/subject").isEmpty());
        UserInfo user = new UserInfo();
        user.setUser_id("10002");
        LoginUtil.saveUser(main, user);
        EventBus.getDefault().register(this);
        try {
            TextView likes = row.findViewById(R.id.tv_like_num);
            String before = likes.getText().toString();
            row.findViewById(R.id.iv_user_fav).performClick();
            Idle.until(() -> !events.isEmpty());
            assertEquals("10002", last("api/favorite/subject", 1).get("user_id"));
            assertTrue(events.get(0) instanceof CountMap);
            Idle.until(() -> !list.getChildAt(0).<TextView>findViewById(R.id.tv_like_num).getText().toString().equals(before));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void companyListSearchCityRowsAndPageRollback() throws Exception {
        CompanyListFragment companies = frag(CompanyListFragment.class);
        View root = companies.getView();
        ListView list = root.findViewById(R.id.lv_company);
        Map<String, String> first = last("api/company/list", 1);
        assertEquals("39.9", first.get("lat"));
        assertEquals("0", first.get("city_id"));
        Idle.until(() -> list.getAdapter().getCount() == 24);

        // a failed next page rolls the page back: the following pull-up asks for page 2 again
        String host = RunTimeConstant.HOST;
        RunTimeConstant.HOST = "http://127.0.0.1:1/";
        try {
            list.setSelection(23);
            Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            RunTimeConstant.HOST = host;
        }
        pullUp(companies, R.id.swipy_container);
        assertEquals("2", last("api/company/list", 2).get("page"));
        Idle.until(() -> list.getAdapter().getCount() == 30);

        // search by the button, by the keyboard action; the clear button
        EditText search = root.findViewById(R.id.auto_complete_search_content);
        search.setText("业之峰");
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_clear).getVisibility());
        root.findViewById(R.id.iv_search).performClick();
        assertEquals("业之峰", last("api/company/list", 3).get("name"));
        Idle.until(() -> list.getAdapter().getCount() == 1);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("业之峰", last("api/company/list", 4).get("name"));
        root.findViewById(R.id.iv_clear).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.iv_clear).getVisibility());

        // city choice (275): 上海's companies; a certified and an uncertified row
        root.findViewById(R.id.tv_location).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK,
                new Intent().putExtra("city_id", "2").putExtra("cityName", "上海"));
        assertEquals("2", last("api/company/list", 5).get("city_id"));
        assertEquals("上海", ((TextView) root.findViewById(R.id.tv_location)).getText().toString());
        Idle.until(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, 0, 0); // 东易日盛, authentication 1
        assertEquals(CompanyDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        list.performItemClick(null, 2, 2); // 九鼎, authentication 0
        Intent uncert = nextStarted();
        assertEquals(CompanyDetailUncertActivity.class.getName(), uncert.getComponent().getClassName());
        assertEquals("218", uncert.getStringExtra("company_id"));
    }

    @Test
    public void designerListSearchAndRow() {
        DesignerListFragment designers = frag(DesignerListFragment.class);
        ListView list = designers.getView().findViewById(R.id.lv_designer);
        assertEquals("0", last("api/designer/list", 1).get("city_id"));
        Idle.until(() -> list.getAdapter().getCount() == 24);
        ((EditText) designers.getView().findViewById(R.id.auto_complete_search_content)).setText("王雅琴");
        designers.getView().findViewById(R.id.iv_search).performClick();
        assertEquals("王雅琴", last("api/designer/list", 2).get("name"));
        Idle.until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals(DesignerDetailActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void selectLocationStoresPostsAndReturnsTheCity() {
        EventBus.getDefault().register(this);
        try {
            SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
            ListView cities = select.findViewById(R.id.lv_city);
            Idle.until(() -> cities.getAdapter().getCount() == 12);
            cities.performItemClick(null, 1, 1);
            assertEquals("2", LocationSPUtil.getSelectCity(select).getCity_id());
            assertTrue(events.get(0) instanceof EmptyHolder);
            assertTrue(select.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
            Intent data = shadowOf(select).getResultIntent();
            assertEquals("上海", data.getStringExtra("cityName"));
            assertEquals("310000", data.getStringExtra("province_id"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // the open lists reload for the stored city
        assertEquals("2", last("api/subject/list", 2).get("city_id"));
        assertEquals("2", last("api/company/list", 2).get("city_id"));
        assertEquals("2", last("api/designer/list", 2).get("city_id"));
    }

    @Test
    public void loginByPhoneRefusesEmptyFieldsAndByWechatCode() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800138000");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.requests("api/user/login").isEmpty());
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Idle.until(login::isFinishing);
        assertEquals("10001", LoginUtil.getUserId(login));

        LoginUtil.logout(login);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity.wechatAuthCode = "wx-code";
        LoginActivity.wechatAuthReturned = true;
        controller.pause().resume();
        assertEquals("wx-code", last("api/user/wechat_login", 1).get("code"));
        Idle.until(controller.get()::isFinishing);
        assertEquals("10003", LoginUtil.getUserId(login));
        assertFalse(LoginActivity.wechatAuthReturned);
    }
}
