/*
 * Robolectric tests for the company detail, uncertified company, company map, designer detail and
 * free design application screens, run against a stub server whose received request parameters are
 * read back. Activities are built directly from Intents carrying the extra each screen reads, and
 * Idle.until waits out the asynchronous loads. Helpers switch a ViewPager tab and wait for its
 * list, call a SwipyRefreshLayout's private listener by reflection, and synthesize a vertical drag
 * from touch events. Tests that redirect RunTimeConstant.HOST restore it in finally.
 */
package com.lorlaren.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.haopinjia.base.common.utils.JsonConverter;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.callback.BooleanWrapper;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.decoration.CompanyDetailActivity;
import com.lorlaren.decoration.pages.decoration.CompanyDetailUncertActivity;
import com.lorlaren.decoration.pages.decoration.CompanyLocationActivity;
import com.lorlaren.decoration.pages.decoration.DesignerDetailActivity;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.lorlaren.stubserver.StubServer;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import github.chenupt.dragtoplayout.DragTopLayout;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    private static <T extends Activity> T open(Class<T> cls, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // A null key builds an Intent with no extra, for screens opened without arguments.
        if (key != null) {
            intent.putExtra(key, value);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static CompanyDetailActivity company(String id) {
        final CompanyDetailActivity a = open(CompanyDetailActivity.class, "company_id", id);
        // A company screen counts as loaded once all four of its tabs exist.
        Idle.until(() -> tabs(a).getTabCount() == 4);
        return a;
    }

    private static TabLayout tabs(Activity a) {
        return (TabLayout) a.findViewById(R.id.tablayout);
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The list of a tab (0..3) once its first page is in. */
    private static ListView list(final Activity a, int tab, final int listId) {
        ((ViewPager) a.findViewById(R.id.vp_container)).setCurrentItem(tab);
        // The page creates its list view on its own, so the lookup may be null at first. A view
        // type of 1 at row 0 is this helper's sign that the first page has loaded.
        Idle.until(() -> a.findViewById(listId) != null
                && ((ListView) a.findViewById(listId)).getAdapter().getItemViewType(0) == 1);
        return (ListView) a.findViewById(listId);
    }

    private static void pull(View swipy, SwipyRefreshLayoutDirection direction) throws Exception {
        // mListener is private. Reflection reaches it and calls onRefresh directly, as a finished
        // pull gesture would.
        Field f = SwipyRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) f.get(swipy)).onRefresh(direction);
    }

    private static void drag(View v, int fromY, int toY) {
        // Sends a down event, five evenly spaced moves and an up event, all at x 100 and 1 ms
        // apart. For example, going from 300 to 20 passes through 244, 188, 132, 76 and 20.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void companyDetailShowsHeaderTabsAndOpensDesignersCasesAndMap() {
        CompanyDetailActivity a = open(CompanyDetailActivity.class, "company_id", "201");
        // The progress dialog shows as soon as loading starts, and must be hidden once the four
        // tabs arrive.
        assertEquals("加载中…", shadowOf((android.app.ProgressDialog) ShadowProgressDialog.getLatestDialog()).getMessage());
        Idle.until(() -> tabs(a).getTabCount() == 4);
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals("业之峰装饰", text(a.findViewById(R.id.tv_compnay_name)));
        assertEquals("北京市建国路10号业之峰大厦3层", text(a.findViewById(R.id.tv_compnay_location)));
        assertEquals("公司门店", tabs(a).getTabAt(3).getText().toString());
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_container);
        assertEquals("北京业之峰装饰工程有限公司", text(pager.findViewById(R.id.tv_summary_name)));
        // The summary page's link jumps the pager to tab 2, the cases tab.
        pager.findViewById(R.id.tv_link_case).performClick();
        assertEquals(2, pager.getCurrentItem());

        ListView designers = list(a, 1, R.id.lv_designer);
        // The first designer request must carry the company id and a page size of 24.
        Map<String, String> sent = StubServer.requests("api/designer/list").get(0);
        assertEquals("201", sent.get("company_id"));
        assertEquals("24", sent.get("page_size"));
        // performItemClick goes through the list's item click listener, which opens the designer
        // with id 301.
        designers.performItemClick(designers.getChildAt(0), 0, 0);
        assertEquals("301", next(a).getStringExtra("designer_id"));

        ListView cases = list(a, 2, R.id.lv_cases);
        cases.getAdapter().getView(0, null, cases).findViewById(R.id.iv_cover).performClick();
        assertEquals(CaseDetailActivity2.class.getName(), next(a).getComponent().getClassName());

        // Tapping the address sends the company as JSON in company_obj.
        a.findViewById(R.id.tv_compnay_location).performClick();
        assertTrue(next(a).getStringExtra("company_obj").contains("业之峰装饰"));
        pager.setCurrentItem(3);
        // The shop tab loads its address separately, hence the wait.
        Idle.until(() -> text(pager.findViewById(R.id.tv_shop_address)).contains("建国路10号"));
        pager.findViewById(R.id.ll_shop).performClick();
        assertEquals(CompanyLocationActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void companyDetailWithUnknownIdToastsAndBuildsNoTabs() {
        // An id the stub does not know gives an error toast, and no tabs are built.
        CompanyDetailActivity a = open(CompanyDetailActivity.class, "company_id", "999");
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该装修公司不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tabs(a).getTabCount());
    }

    @Test
    public void headerTitleFollowsPanelStateWhileListAllowsDrag() {
        CompanyDetailActivity a = company("201");
        // settle lets pager and lists finish loading and layout before any drag is sent.
        Idle.settle();
        DragTopLayout drag = (DragTopLayout) a.findViewById(R.id.drag_layout);
        TextView title = (TextView) a.findViewById(R.id.tv_title);
        // With false posted, an upward drag keeps the default title. After true, the same drag
        // switches the title to the company name, and a downward drag switches it back.
        EventBus.getDefault().post(new BooleanWrapper(false));
        drag(drag, 300, 20);
        assertEquals("装修公司", title.getText().toString());
        EventBus.getDefault().post(new BooleanWrapper(true));
        drag(drag, 300, 20);
        assertEquals("业之峰装饰", title.getText().toString());
        drag(drag, 50, 400);
        assertEquals("装修公司", title.getText().toString());
    }

    @Test
    public void failedLoadsPutBackThePageShown() throws Exception {
        CompanyDetailActivity a = company("201");
        // The refresh layout is the cases list's direct parent.
        View swipy = ((View) list(a, 2, R.id.lv_cases).getParent());
        String host = RunTimeConstant.HOST;
        try {
            pull(swipy, SwipyRefreshLayoutDirection.BOTTOM);
            // The first pull-up loads page 2, making the second request to subject/list.
            Idle.until(() -> StubServer.requests("api/subject/list").size() == 2);
            // From here, requests go to a host that cannot be reached, so both pulls fail.
            RunTimeConstant.HOST = "http://127.0.0.1:1/";
            pull(swipy, SwipyRefreshLayoutDirection.TOP); // a pull-down fails with 2 pages shown: stays 2
            Idle.until(() -> "网络异常，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
            // Clears the earlier toast, so the next wait only passes on the page 3 failure.
            ShadowToast.reset();
            pull(swipy, SwipyRefreshLayoutDirection.BOTTOM); // page 3 fails: back to 2
            Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            RunTimeConstant.HOST = host;
        }
        // With the stub host back, the pull-up must ask for page 3 again, showing that the failed
        // attempt left the page counter at 2. Only three requests reached the stub.
        pull(swipy, SwipyRefreshLayoutDirection.BOTTOM);
        Idle.until(() -> StubServer.requests("api/subject/list").size() == 3);
        List<Map<String, String>> sent = StubServer.requests("api/subject/list");
        assertEquals("2", sent.get(1).get("page"));
        assertEquals("3", sent.get(2).get("page"));
    }

    @Test
    public void uncertifiedCompanyShowsItsPlainPage() {
        final CompanyDetailUncertActivity a = open(CompanyDetailUncertActivity.class, "company_id", "203");
        // Name and description arrive asynchronously, so the test waits for the name first.
        Idle.until(() -> text(a.findViewById(R.id.tv_compnay_name)).equals("广州龙发装饰工程有限公司"));
        assertTrue(text(a.findViewById(R.id.tv_company_description)).startsWith("成立于"));
    }

    @Test
    public void companyMapShowsMarkerInfoWindowAndDevicePosition() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting location permission and seeding a last known GPS fix gives the map screen a
        // device position to show.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        CompanyInfo info = new CompanyInfo();
        info.setShort_name("业之峰装饰");
        info.setAddress("建国路10号");
        // Coordinates are strings on CompanyInfo, and the whole object reaches the screen as JSON.
        info.setLatitude("39.893860");
        info.setLongitude("116.362102");
        CompanyLocationActivity a = open(CompanyLocationActivity.class, "company_obj", JsonConverter.toJsonString(info));
        Idle.settle();
        assertEquals("业之峰装饰", text(a.findViewById(R.id.tv_title)));
        MapView map = (MapView) a.findViewById(R.id.map_shops);
        BaiduMap baiduMap = map.getMap();
        // The map centres on the company, while the location layer carries the device position
        // seeded above.
        assertEquals(39.893860, baiduMap.getMapStatus().target.latitude, 1e-6);
        assertEquals(39.9, baiduMap.getLocationData().latitude, 1e-6);
        ImageView marker = null;
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                // Exactly one ImageView child must be the marker; a second one fails assertNull.
                assertNull(marker);
                marker = (ImageView) map.getChildAt(i);
            }
        }
        marker.performClick();
        // A marker tap adds the info window as a TextView child with name and address on two
        // lines.
        assertEquals("业之峰装饰\n建国路10号", infoWindowText(map));
        long t = SystemClock.uptimeMillis();
        // A tap elsewhere on the map removes the info window, so no TextView child is left.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, 2, 2, 0));
        assertNull(infoWindowText(map));

        // Without company_obj the screen falls back to a generic title.
        CompanyLocationActivity plain = open(CompanyLocationActivity.class, null, null);
        assertEquals("公司地图", text(plain.findViewById(R.id.tv_title)));
    }

    private static String infoWindowText(MapView map) {
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof TextView) {
                return ((TextView) map.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void designerDetailShowsProfileTabsAndActions() {
        final Application app = RuntimeEnvironment.getApplication();
        // The consult action dials the phone number stored in app info at start-up, so the test
        // waits until it is stored.
        Idle.until(() -> "400-800-1234".equals(AppInfoSPUtil.getAppInfo(app).getApp_tel()));
        final DesignerDetailActivity a = open(DesignerDetailActivity.class, "designer_id", "301");
        Idle.until(() -> tabs(a).getTabCount() == 2);
        assertEquals("王雅琴", text(a.findViewById(R.id.tv_designer_name)));
        assertEquals("北京 北京", text(a.findViewById(R.id.tv_designer_location)));
        assertEquals("TA的简介", tabs(a).getTabAt(1).getText().toString());
        ListView cases = list(a, 0, R.id.lv_designer_case);
        // The cases tab requests its list with the designer's id.
        assertEquals("301", StubServer.requests("api/subject/list").get(0).get("designer_id"));
        // A guest tapping favourite on a case row is sent to login.
        cases.getAdapter().getView(0, null, cases).findViewById(R.id.iv_user_fav).performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        ((ViewPager) a.findViewById(R.id.vp_container)).setCurrentItem(1);
        Idle.settle();
        // The intro tab's description is read only after switching to tab 1 and settling.
        assertTrue(text(a.findViewById(R.id.tv_designer_description)).startsWith("从业3年"));

        a.findViewById(R.id.rl_company_container).performClick();
        // The company row opens the company detail with the designer's company id.
        assertEquals("201", next(a).getStringExtra("company_id"));
        a.findViewById(R.id.ll_apply_design).performClick();
        assertEquals(NewFreeDesignApplyActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.ll_seek_advice).performClick();
        // The dial intent is read from the application's shadow, and its data is the stored number
        // as a tel URI.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getData().toString());
    }

    private static String designerHeader(String id, int viewId) {
        final DesignerDetailActivity a = open(DesignerDetailActivity.class, "designer_id", id);
        Idle.until(() -> tabs(a).getTabCount() == 2);
        View v = a.findViewById(viewId);
        // Returns the view's text, or "GONE" when the view is hidden, so both the visibility rule
        // and the text rule fit one assertion.
        return v.getVisibility() == View.GONE ? "GONE" : text(v);
    }

    @Test
    public void priceTextAndCompanyRowRules() {
        // Designers 301 and 306 get the negotiable label, while 302 shows its price per square
        // metre. 327's company row is hidden.
        assertEquals("面议", designerHeader("301", R.id.tv_designer_price));
        assertEquals("150元/㎡", designerHeader("302", R.id.tv_designer_price));
        assertEquals("面议", designerHeader("306", R.id.tv_designer_price));
        assertEquals("GONE", designerHeader("327", R.id.rl_company_container));
    }

    @Test
    public void freeDesignApplyRefusesEmptyFieldsAndPostsTheForm() {
        NewFreeDesignApplyActivity a = open(NewFreeDesignApplyActivity.class, null, null);
        View submit = a.findViewById(R.id.btn_apply_submit);
        submit.performClick();
        // Validation checks the name first, then the phone, each with its own toast.
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_apply_name)).setText("张三");
        submit.performClick();
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
        // settle runs before the check, so any request already sent would have reached the stub.
        Idle.settle();
        assertTrue(StubServer.requests("api/apply/free_design").isEmpty());
        ((EditText) a.findViewById(R.id.et_apply_phone)).setText("13800000000");
        submit.performClick();
        // A valid form is posted and the activity finishes. The success toast and both posted
        // fields are checked afterwards.
        Idle.until(a::isFinishing);
        assertEquals("申请成功，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = StubServer.requests("api/apply/free_design").get(0);
        assertEquals("张三", sent.get("name"));
        assertEquals("13800000000", sent.get("phone"));
    }
}
