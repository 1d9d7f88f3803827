/*
 * Drives MainActivity's four list tabs, the city picker and the login screen under Robolectric
 * against StubServer, checking the query parameters each screen sends and what it then shows.
 * setUp clears the stub's request log and the EventBus default instance, stores a location, and
 * waits for cached photo types. It then builds MainActivity and runs its looper so each tab sends
 * its first request. Tests read requests through last(), which waits until a path has been hit a
 * given number of times and returns the newest parameter map. offline() points
 * RunTimeConstant.HOST somewhere unreachable so a request fails, and events posted on the bus
 * stand in for choices made on other screens.
 */
package com.lorlaren.decoration.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlaren.decoration.Idle;
import com.lorlaren.decoration.MainActivity;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.bean.UserInfo;
import com.lorlaren.decoration.callback.CountMap;
import com.lorlaren.decoration.callback.EmptyHolder;
import com.lorlaren.decoration.callback.LabelPair;
import com.lorlaren.decoration.callback.StringPair;
import com.lorlaren.decoration.pages.adapter.ImageGridAdapter;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.decoration.CompanyDetailActivity;
import com.lorlaren.decoration.pages.decoration.CompanyDetailUncertActivity;
import com.lorlaren.decoration.pages.decoration.DesignerDetailActivity;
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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Kept so tearDown can take the same activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Filled by on() only while this instance is registered on the bus; JUnit makes a new instance
     * per test, so it starts empty.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears recorded requests, so the counts given to last() start from one in every test.
        StubServer.reset();
        // earlier tests' activities stay alive: a new bus, so only this test's pages answer events
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // A stored location, so the company list's first request carries lat 39.9, as
        // companyListRollbackSearchCityAndRows checks.
        LocationSPUtil.saveLocation(RuntimeEnvironment.getApplication(), 39.9, 116.4);
        // Waits until the photo types are cached, so the activity is built with them already
        // present.
        Idle.until(() -> TypeSPUtils.getPhotoType(RuntimeEnvironment.getApplication()) != null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Runs 600 ms of main-looper time so posted work and the tabs' first requests go out
        // before any test body starts.
        frame(600);
    }

    @After
    public void tearDown() {
        // Ends the lifecycle begun in setUp, so this test's activity does not keep running into
        // the next test.
        controller.pause().stop().destroy();
    }

    /**
     * Catches every event posted while registered; tests use it to see which event type the app
     * posts after a favourite toggle or a city choice.
     */
    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    /** MainActivity's tabs: 1 找美图, 2 装修案例, 3 装修公司, 4 设计师. */
    private View tab(int index) {
        // Indexes the fragment manager's list directly, so it relies on the tab fragments sitting
        // at positions 1 to 4 as the javadoc maps them.
        return main.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /**
     * Waits for at least count requests to path, then returns the newest one's parameters; counts
     * are minimums, so asking for 3 after a fourth request has arrived returns the fourth.
     */
    private static Map<String, String> last(String path, int count) {
        Idle.until(() -> StubServer.requests(path).size() >= count);
        List<Map<String, String>> all = StubServer.requests(path);
        return all.get(all.size() - 1);
    }

    /**
     * Joins every TextView's text depth-first, each followed by "|"; a TextView is read even when
     * hidden, but a ViewGroup that is not shown adds nothing, so hidden empty or error views drop
     * out.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        String s = "";
        // The condition is tested on every pass, so a view that is neither a TextView nor a shown
        // ViewGroup gives "".
        for (int i = 0; v instanceof ViewGroup && v.isShown() && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /**
     * Clicks toggle number tab in expand_tab, then clicks position option in the newest popup's
     * grid; option 0 is the first entry, which the tests use to clear a filter.
     */
    private static void chooseFilter(View root, int tab, int option) {
        ((ViewGroup) root.findViewById(R.id.expand_tab)).getChildAt(tab).performClick();
        ((GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, option, option);
    }

    /** Runs a request with the server unreachable (each app start sets HOST again). */
    private static void offline(Runnable action) {
        // Saves HOST to put back afterwards; the replacement address refuses connections, so the
        // request fails without reaching StubServer.
        String host = RunTimeConstant.HOST;
        RunTimeConstant.HOST = "http://127.0.0.1:1/";
        // Clears earlier toasts so the wait below sees only the failure toast raised by this
        // action.
        ShadowToast.reset();
        action.run();
        // HOST is restored only after the toast, so the failed request is sure to have used the
        // unreachable host.
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        RunTimeConstant.HOST = host;
    }

    /**
     * Waits for an exact count; a count of 1 can be a real row or, as in the case list, the single
     * empty-state row.
     */
    private static void rows(ListView list, int count) {
        Idle.until(() -> list.getAdapter().getCount() == count);
    }

    private static void pull(View root, int id, SwipyRefreshLayoutDirection direction) {
        // Calls the layout's private mListener directly instead of simulating a drag; the tests
        // use BOTTOM to ask for the next page.
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(root.findViewById(id), "mListener").onRefresh(direction);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static boolean frame(long ms) {
        // Advances the main looper's clock and runs tasks due in that time; it returns true so it
        // can sit inside Idle.until conditions joined with &&.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return true;
    }

    private Intent started(Class<?> type) {
        // Each call takes one intent off the started-activity queue, so calls must follow the
        // order of the clicks.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void cityResult(View trigger, String id, String name) {
        trigger.performClick();
        // The picker has to be started for a result; the reply built below carries the same
        // city_id and cityName extras that SelectLocationActivity returns.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SelectLocationActivity.class.getName(), asked.getComponent().getClassName());
        // Delivers RESULT_OK with the chosen city straight to main, without running the picker.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("city_id", id).putExtra("cityName", name));
    }

    @Test
    public void galleryPagesToTotalFiltersAndOpensPhotos() {
        View root = tab(1);
        RecyclerView grid = root.findViewById(R.id.grid_view);
        ImageGridAdapter adapter = (ImageGridAdapter) grid.getAdapter();
        // The first request asks for 24 photos per page.
        assertEquals("24", last("api/photo/list", 1).get("page_size"));
        for (int page = 2; page <= 4; page++) { // 60 photos: 24, 48, 60, then paging stops
            // Page 2 waits for 24 items, page 3 for 48, page 4 for 60 (capped at the stub's 60);
            // scrolling to the last item then asks for the next page.
            int count = Math.min(60, 24 * (page - 1));
            Idle.until(() -> adapter.getItemCount() == count);
            grid.scrollToPosition(count - 1);
            frame(20);
        }
        Idle.settle();
        // Pages 1 to 3 only: once all 60 are loaded, scrolling to the end sends nothing more.
        assertEquals(3, StubServer.requests("api/photo/list").size());
        // A pull-up still asks for page 4 explicitly; offline, that request fails.
        offline(() -> pull(root, R.id.swipe_container, SwipyRefreshLayoutDirection.BOTTOM)); // page 4 fails
        pull(root, R.id.swipe_container, SwipyRefreshLayoutDirection.BOTTOM);
        // The offline request never reached the stub, so the retry is the fourth recorded request
        // and still asks for page 4: a failure does not move the page on.
        assertEquals("4", last("api/photo/list", 4).get("page"));

        // LabelPair: 风格 (tab 1) / 北欧 (2 after "全部"); then 空间 / 客厅: no photo
        EventBus.getDefault().post(new LabelPair("2", "style_id"));
        // The LabelPair alone sets the style filter and starts a new request.
        assertEquals("2", last("api/photo/list", 5).get("style_id"));
        assertTrue(texts(root.findViewById(R.id.expand_tab)).contains("北欧"));
        // The stub has 8 photos for this style.
        Idle.until(() -> adapter.getItemCount() == 8);
        chooseFilter(root, 0, 1);
        // Option 1 in the first filter tab sends space_id 1.
        assertEquals("1", last("api/photo/list", 6).get("space_id"));
        Idle.until(() -> adapter.getItemCount() == 0);
        assertTrue(texts(root).contains("很抱歉，暂时还没有装修效果图"));
        // Option 0 clears the space filter; offline, the failure text shows instead of a grid.
        offline(() -> chooseFilter(root, 0, 0));
        assertTrue(texts(root).contains("加载失败"));

        // a tile opens the photo pages at that photo, with each description
        chooseFilter(root, 0, 0);
        // frame(20) lays the grid out on each poll until at least two tiles exist.
        Idle.until(() -> adapter.getItemCount() == 8 && frame(20) && grid.getChildCount() > 1);
        grid.getChildAt(1).findViewById(R.id.iv_cover).performClick();
        // Builds the photo screen from the intent the tile click started, so it sees exactly the
        // extras the tile passed.
        PhotoPageActivity photos = Robolectric.buildActivity(PhotoPageActivity.class, started(PhotoPageActivity.class)).setup().get();
        ViewPager pager = photos.findViewById(R.id.view_pager);
        TextView des = photos.findViewById(R.id.tv_des);
        // Opens at the tapped position, 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(adapter.getDataList().get(1).getPhoto_des(), des.getText().toString());
        // Changing page updates the description to that photo's.
        pager.setCurrentItem(2);
        assertEquals(adapter.getDataList().get(2).getPhoto_des(), des.getText().toString());
    }

    @Test
    public void caseListFiltersFavouritesCityAndLoginGuard() {
        View root = tab(2);
        ListView list = root.findViewById(R.id.list_view);
        // The first request carries city_id "0" before any city is chosen.
        assertEquals("0", last("api/subject/list", 1).get("city_id"));
        rows(list, 24);
        // Selecting the last of 24 rows scrolls to the end, which asks for page 2.
        list.setSelection(23);
        assertEquals("2", last("api/subject/list", 2).get("page"));
        // Page 2 adds 6 rows, for 30 in all.
        rows(list, 30);
        // a failed next page and a pair for no tab leave the page: the next is 3
        offline(() -> pull(root, R.id.swipe_container, SwipyRefreshLayoutDirection.BOTTOM));
        EventBus.getDefault().post(new StringPair("1", "no_tab"));
        pull(root, R.id.swipe_container, SwipyRefreshLayoutDirection.BOTTOM);
        // The offline pull never reached the stub and the no_tab pair sent nothing, so the third
        // recorded request is page 3.
        assertEquals("3", last("api/subject/list", 3).get("page"));

        // a StringPair selects 风格 / 新中式; cover and avatar open case and designer
        EventBus.getDefault().post(new StringPair("3", "style_id"));
        assertEquals("3", last("api/subject/list", 4).get("style_id"));
        // The stub has 4 cases for style 3; polling keeps laying out until a row exists.
        Idle.until(() -> list.getAdapter().getCount() == 4 && frame(20) && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        click(row, R.id.iv_cover);
        // Cover and avatar each start one activity, checked in click order.
        started(CaseDetailActivity2.class);
        click(row, R.id.iv_designer);
        started(DesignerDetailActivity.class);

        // favourite: logged out it opens login; logged in it toggles on the server
        click(row, R.id.iv_user_fav);
        // Logged out, the heart opens login and sends nothing to the server.
        started(LoginActivity.class);
        assertTrue(StubServer.requests("api/favorite/subject").isEmpty());
        UserInfo user = new UserInfo();
        user.setUser_id("10002");
        LoginUtil.saveUser(main, user);
        String before = texts(row);
        // Registered only around the toggle, so events holds just what the toggle posts.
        EventBus.getDefault().register(this);
        click(row, R.id.iv_user_fav);
        Idle.until(() -> !events.isEmpty());
        EventBus.getDefault().unregister(this);
        assertEquals("10002", last("api/favorite/subject", 1).get("user_id"));
        assertTrue(events.get(0) instanceof CountMap);
        // Waits for the row's text to change once the new count arrives.
        Idle.until(() -> frame(20) && !texts(list.getChildAt(0)).equals(before));
        // A single CountMap carrying two ids updates both rows; row 1 is checked for 71.
        Map<String, Integer> counts = new HashMap<>(); // one CountMap updates every row it names
        counts.put(((DecorationCase) list.getItemAtPosition(0)).getId(), 70);
        counts.put(((DecorationCase) list.getItemAtPosition(1)).getId(), 71);
        EventBus.getDefault().post(new CountMap(counts));
        assertEquals(71, ((DecorationCase) list.getItemAtPosition(1)).getFavorite_num());

        // no filter, a city without cases (request 256): the empty view names it
        EventBus.getDefault().post(new StringPair("", "style_id"));
        // Waits for the unfiltered reload before counting rows.
        last("api/subject/list", 5);
        // Unfiltered, the list is back to its first page of 24.
        rows(list, 24);
        cityResult(root.findViewById(R.id.iv_select_city), "12", "苏州");
        assertEquals("12", last("api/subject/list", 6).get("city_id"));
        rows(list, 1);
        // The single row is the empty view, naming the city and offering a switch; the regex
        // allows any text between the two.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).matches("很抱歉，暂时还没有苏州的案例作品！\\|.*切换城市\\|"));
    }

    @Test
    public void companyListRollbackSearchCityAndRows() {
        View root = tab(3);
        ListView list = root.findViewById(R.id.lv_company);
        // lat comes from the location stored in setUp.
        assertEquals("39.9", last("api/company/list", 1).get("lat"));
        rows(list, 24);

        // a failed next page is rolled back: the next pull-up asks for page 2 again
        offline(() -> list.setSelection(23));
        pull(root, R.id.swipy_container, SwipyRefreshLayoutDirection.BOTTOM);
        // The offline page never reached the stub, so this second recorded request is page 2
        // again.
        assertEquals("2", last("api/company/list", 2).get("page"));
        rows(list, 30);

        // search by the button and by the keyboard action; the clear button
        TextView search = root.findViewById(R.id.auto_complete_search_content);
        search.setText("业之峰");
        click(root, R.id.iv_search);
        assertEquals("业之峰", last("api/company/list", 3).get("name"));
        rows(list, 1);
        // The keyboard's search action sends the same query as the button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("业之峰", last("api/company/list", 4).get("name"));
        Idle.settle(); // its reply first
        search.setText("不存在的公司"); // no match: the rows go and the no-data text shows
        click(root, R.id.iv_search);
        // The no-data text is read from the list's views, so rows must have gone.
        Idle.until(() -> frame(20) && texts(list).contains("很抱歉，暂时还没有装修公司信息"));
        click(root, R.id.iv_clear);
        assertEquals("", search.getText().toString());
        // Clearing empties the field and hides the clear button.
        assertEquals(View.GONE, root.findViewById(R.id.iv_clear).getVisibility());

        // city choice (275): 上海; a certified and an uncertified row
        cityResult(root.findViewById(R.id.tv_location), "2", "上海");
        // Read as the newest request after several searches, since last() counts are minimums.
        assertEquals("2", last("api/company/list", 6).get("city_id"));
        rows(list, 4);
        list.performItemClick(null, 0, 0);
        started(CompanyDetailActivity.class);
        // Row 2 is uncertified and opens the other detail screen with the company_id extra.
        list.performItemClick(null, 2, 2);
        assertEquals("218", started(CompanyDetailUncertActivity.class).getStringExtra("company_id"));
    }

    @Test
    public void designerListSearchAndRow() {
        View root = tab(4);
        ListView list = root.findViewById(R.id.lv_designer);
        rows(list, 24);
        ((TextView) root.findViewById(R.id.auto_complete_search_content)).setText("王雅琴");
        click(root, R.id.iv_search);
        // The search is the second request after the first page.
        assertEquals("王雅琴", last("api/designer/list", 2).get("name"));
        rows(list, 1);
        list.performItemClick(null, 0, 0);
        // The row click passes the designer's id as designer_id.
        assertEquals("301", started(DesignerDetailActivity.class).getStringExtra("designer_id"));
    }

    @Test
    public void selectLocationStoresPostsAndReturnsTheCity() {
        // Registered before the picker is built, so the EmptyHolder it posts is caught.
        EventBus.getDefault().register(this);
        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        ListView cities = select.findViewById(R.id.lv_city);
        // The stub lists 12 cities.
        rows(cities, 12);
        cities.performItemClick(null, 1, 1);
        EventBus.getDefault().unregister(this);
        // The choice is stored as the selected city as well as returned.
        assertEquals("2", LocationSPUtil.getSelectCity(select).getCity_id());
        assertTrue(events.get(0) instanceof EmptyHolder);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent data = shadowOf(select).getResultIntent();
        assertEquals("2|上海|310000", data.getStringExtra("city_id") + "|" + data.getStringExtra("cityName")
                + "|" + data.getStringExtra("province_id"));
        // the open lists reload for the stored city
        assertEquals("2", last("api/subject/list", 2).get("city_id"));
        assertEquals("2", last("api/company/list", 2).get("city_id"));
        assertEquals("2", last("api/designer/list", 2).get("city_id"));
    }

    @Test
    public void loginByPhoneRefusesEmptyFieldsAndByWechatCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = login.findViewById(android.R.id.content);
        // An empty phone number is refused with a toast.
        click(form, R.id.btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.et_phone)).setText("13800138000");
        click(form, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Neither refusal sends a login request.
        assertTrue(StubServer.requests("api/user/login").isEmpty());
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        click(form, R.id.btn_login);
        // A successful login finishes the screen.
        Idle.until(login::isFinishing);
        // The stub's login reply stores user id 10001.
        assertEquals("10001", LoginUtil.getUserId(login));

        // a code left by WXEntryActivity is exchanged in onResume
        LoginUtil.logout(login);
        ActivityController<LoginActivity> wechat = Robolectric.buildActivity(LoginActivity.class).setup();
        // Set after setup, so only the pause and resume below see them.
        LoginActivity.wechatAuthCode = "wx-code";
        LoginActivity.wechatAuthReturned = true;
        wechat.pause().resume();
        assertEquals("wx-code", last("api/user/wechat_login", 1).get("code"));
        Idle.until(wechat.get()::isFinishing);
        // Read through the first activity, since the stored user does not belong to one screen.
        assertEquals("10003", LoginUtil.getUserId(login));
    }
}
