/*
 * Robolectric tests for the case detail, label photo list, other user's collection and big image
 * screens, run against a stub server whose received request parameters are read back per path.
 * Each test resets the stub and starts a bare host activity, lets a screen's own starter launch
 * from it, then builds the started activity from that captured Intent so the real extras are used.
 * Idle.until waits out the asynchronous loading before asserting. Tests that change
 * RunTimeConstant's host or app name put the old value back before they end.
 */
package com.lorlaren.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.haopinjia.base.common.utils.ActivityUtil;
import com.haopinjia.base.common.utils.DensityUtil;
import com.haopinjia.base.common.widget.TagFlow.FlowTagLayout;
import com.lorlaren.decoration.bean.CaseDetailNewBean;
import com.lorlaren.decoration.callback.AppBarStateChangeListener;
import com.lorlaren.decoration.pages.PhotoPageActivity;
import com.lorlaren.decoration.pages.SingleBigImageActivity;
import com.lorlaren.decoration.pages.adapter.BaseListAdapter;
import com.lorlaren.decoration.pages.adapter.CaseDetailAdapter;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.cases.LabelPhotoListPageActivity;
import com.lorlaren.decoration.pages.cases.OtherCollectionActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.sputil.TypeSPUtils;
import com.lorlaren.stubserver.StubServer;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CaseAndCollectionTest {
    /**
     * Base URL for stub images, built on the stub server's host.
     */
    private static final String IMG = StubServer.HOST + "img/";
    private Activity host;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from a freshly reset stub and a new host
        // activity.
        StubServer.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the activity that the host was last asked to start. */
    private <T extends Activity> T next(Class<T> type) {
        // Takes the Intent last started from host and checks its target class before building, so
        // a wrong navigation fails with a clear message instead of a cast error.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> list = StubServer.requests(path);
        // Returns the newest request's parameters for the path. Fails with an index of -1 if the
        // path was never requested.
        return list.get(list.size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void caseDetailShowsPhotosWithTagsAndOpensLabelListAndViewer() {
        CaseDetailActivity2.start(host, "101", "1", "hot");
        CaseDetailActivity2 activity = next(CaseDetailActivity2.class);
        final ListView list = (ListView) activity.findViewById(R.id.lv_case_detail);
        final CaseDetailAdapter adapter = (CaseDetailAdapter) list.getAdapter();
        // The case detail has two photos in the stub data. The test waits for both before reading
        // rows.
        Idle.until(() -> adapter.getDataCount() == 2);
        assertEquals("1", last("api/subject/detail").get("is_recommended"));

        // Row 1 is the second photo, whose caption is its number followed by its description.
        View row = adapter.getView(1, null, list);
        assertEquals("2 " + adapter.getItem(1).getPhoto_des(), text(row, R.id.photo_description));
        // Expected cover height is the screen width minus 30dp, scaled by height over width,
        // 600/800. For example, a 1080 px screen at density 3 gives (1080 - 90) * 0.75 = 742 px.
        int width = ActivityUtil.getScreenWidth(activity);   // photo 1002 is 800 x 600
        assertEquals((int) ((width - DensityUtil.dp2px(activity, 30f)) * (600f / 800f)),
                row.findViewById(R.id.iv_cover).getLayoutParams().height);
        FlowTagLayout tags = (FlowTagLayout) row.findViewById(R.id.tag_lables);
        assertEquals(3, tags.getChildCount());
        assertEquals("卧室", ((TextView) tags.getChildAt(0)).getText().toString());

        // Tapping the first tag opens the label list with key space_id and id 2 as extras.
        tags.getChildAt(0).performClick();
        Intent label = shadowOf(activity).getNextStartedActivity();
        assertEquals(LabelPhotoListPageActivity.class.getName(), label.getComponent().getClassName());
        assertEquals("space_id", label.getStringExtra("key"));
        assertEquals("2", label.getStringExtra("id"));

        // Tapping the cover opens the photo pager at the same position, with the case's photos
        // serialized in the photos extra.
        row.findViewById(R.id.iv_cover).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertTrue(viewer.getStringExtra("photos").contains("1001"));
    }

    @Test
    public void labelPhotoListStartsOnTheTagAndLoadsFilteredPhotos() {
        // The label list builds its filters from the photo types stored at start-up, so the test
        // waits for them first.
        Idle.until(() -> TypeSPUtils.getPhotoType(host) != null);   // stored by the app's start-up
        LabelPhotoListPageActivity.open(host, "space_id", "2");
        LabelPhotoListPageActivity activity = next(LabelPhotoListPageActivity.class);
        assertEquals("图库", text(activity.findViewById(R.id.head_view), R.id.tv_title));
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.grid_view);
        Idle.until(() -> grid.getAdapter().getItemCount() == 8);
        // After the 8 items are in, settle lets any further loads finish, so the count is checked
        // again once nothing is pending.
        Idle.settle();
        assertEquals(8, grid.getAdapter().getItemCount());
        // Every photo list request sent, not only the first, must carry the tag's filter value.
        for (Map<String, String> request : StubServer.requests("api/photo/list")) {
            assertEquals("2", request.get("space_id"));
        }
        // The tag's name must appear among the filter bar's texts, showing that the matching
        // option was preselected. The bar's toString is the failure message.
        assertTrue(activity.findViewById(R.id.expand_tab).toString(),
                viewTexts(activity.findViewById(R.id.expand_tab)).contains("卧室"));

        // 收藏 needs a login: a guest's tap opens the login page
        Idle.until(() -> grid.getChildCount() > 0);
        // A guest's tap on the favourite icon goes to login instead of sending a request.
        grid.getChildAt(0).findViewById(R.id.iv_user_fav).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void labelPhotoListPagesByPullUpUntilTheTotal() {
        // Without a matching key no filter tab is preselected, and pages of 24 photos load.
        LabelPhotoListPageActivity.open(host, "no_such_key", "1");   // no tab: the whole gallery
        LabelPhotoListPageActivity activity = next(LabelPhotoListPageActivity.class);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.grid_view);
        SwipyRefreshLayout swipy = (SwipyRefreshLayout) activity.findViewById(R.id.swipe_container);
        Idle.until(() -> grid.getAdapter().getItemCount() == 24);
        // Refresh works in both directions while more pages remain.
        assertEquals(SwipyRefreshLayoutDirection.BOTH, swipy.getDirection());
        // The refresh listener is a private field of SwipyRefreshLayout. It is read by reflection
        // so a pull can be triggered without touch gestures.
        SwipyRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipy, "mListener");
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // The second page is appended (24 to 48), and its request carried page 2.
        Idle.until(() -> grid.getAdapter().getItemCount() == 48);
        assertEquals("2", last("api/photo/list").get("page"));
        // Requests go to a host that cannot be reached, so this page 3 attempt fails with a toast.
        RunTimeConstant.HOST = "http://127.0.0.1:1/"; // a failed page 3 is asked for again
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        RunTimeConstant.HOST = StubServer.HOST;
        // With the stub host back, the retry asks for page 3 again and brings 12 more (48 to 60).
        // The direction then drops to TOP, so pull-up loading ends at the total.
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        Idle.until(() -> grid.getAdapter().getItemCount() == 60);
        assertEquals(SwipyRefreshLayoutDirection.TOP, swipy.getDirection());
    }

    @Test
    public void labelPhotoListKeepsOneListWhenRecreated() {
        Intent open = new Intent().putExtra("key", "space_id").putExtra("id", "2");
        LabelPhotoListPageActivity activity = Robolectric.buildActivity(LabelPhotoListPageActivity.class, open)
                .setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    private OtherCollectionActivity otherCollection(String useid) {
        // Builds the collection screen straight from an Intent carrying the user id, the name and
        // both avatar URLs under the keys the screen reads.
        Intent intent = new Intent(host, OtherCollectionActivity.class)
                .putExtra("useid", useid).putExtra("username", "装修达人")
                .putExtra("user_url", IMG + "user_10002.png").putExtra("user_url_L", IMG + "user_10002_l.png");
        return Robolectric.buildActivity(OtherCollectionActivity.class, intent).setup().get();
    }

    @Test
    public void otherCollectionShowsTheUsersFavouritesOnTwoSyncedPages() {
        final OtherCollectionActivity activity = otherCollection("10002");
        assertEquals("装修达人的收藏", text(activity.findViewById(R.id.head_view), R.id.tv_title));
        assertEquals("装修达人", ((TextView) activity.findViewById(R.id.designer_name)).getText().toString());
        // The pages and their views appear asynchronously, so each lookup may be null at first.
        // The test waits for 5 cases in the list and 3 photos in the grid.
        Idle.until(() -> activity.findViewById(R.id.lv_other_case) != null
                && ((BaseListAdapter<?>) ((ListView) activity.findViewById(R.id.lv_other_case)).getAdapter()).getDataCount() == 5
                && activity.findViewById(R.id.grid_view) != null
                && ((RecyclerView) activity.findViewById(R.id.grid_view)).getAdapter().getItemCount() == 3);
        assertEquals("10002", last("api/user/favorite_photos").get("useid"));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.id_viewpager);
        // Tabs and pager are synced both ways: clicking the second radio button moves the pager,
        // and moving the pager checks the first button.
        activity.findViewById(R.id.rb_tab_2).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_tab_1)).isChecked());

        // the app bar's state reaches both pages: pull-down only while it is expanded
        AppBarLayout appBar = (AppBarLayout) activity.findViewById(R.id.appbarlayout);
        // With animate set to false the offset changes at once. settle then lets the offset
        // listener deliver the new state to both pages.
        appBar.setExpanded(false, false);
        Idle.settle();
        for (SwipyRefreshLayout swipy : swipies(activity)) {
            assertFalse(swipy.isEnabled());
        }
        appBar.setExpanded(true, false);
        Idle.settle();
        for (SwipyRefreshLayout swipy : swipies(activity)) {
            assertTrue(swipy.isEnabled());
        }

        // Tapping the avatar opens the big image screen with the large avatar URL.
        activity.findViewById(R.id.designer_photo).performClick();
        Intent big = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleBigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(IMG + "user_10002_l.png", big.getStringExtra("url"));
    }

    @Test
    public void otherCollectionPhotoPageShowsNoDataForAUserWithoutFavouritePhotos() {
        // This user has no favourite photos in the stub data, so the empty view shows and its
        // first child carries the message.
        final View empty = otherCollection("10003").findViewById(R.id.empty_view);
        Idle.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", ((TextView) ((ViewGroup) empty).getChildAt(0)).getText().toString());
    }

    private static List<SwipyRefreshLayout> swipies(OtherCollectionActivity activity) {
        List<SwipyRefreshLayout> list = new ArrayList<>();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.id_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            list.add((SwipyRefreshLayout) pager.getChildAt(i).findViewById(R.id.swipy_container));
        }
        // Requiring two layouts keeps the loops above from passing on an empty list.
        assertEquals(2, list.size());
        return list;
    }

    @Test
    public void zxalBuildHasOnlyTheCasePageAndNoRadioRow() {
        String appName = RunTimeConstant.APP_NAME;
        // APP_NAME is a static global. It is restored in finally, so other tests see the original
        // value even when an assertion fails.
        RunTimeConstant.APP_NAME = "zxal";
        try {
            OtherCollectionActivity activity = otherCollection("10002");
            assertEquals(1, ((ViewPager) activity.findViewById(R.id.id_viewpager)).getAdapter().getCount());
            assertEquals(View.GONE, activity.findViewById(R.id.rg_detail_tab_panel).getVisibility());
        } finally {
            RunTimeConstant.APP_NAME = appName;
        }
    }

    @Test
    public void singleBigImageShowsTheImage() {
        SingleBigImageActivity.start(host, IMG + "user_10002_l.png");
        final SingleBigImageActivity activity = next(SingleBigImageActivity.class);
        Idle.until(() -> ((ImageView) activity.findViewById(R.id.iv_big_image)).getDrawable() != null);
    }

    @Test
    public void appBarStateChangesAreReportedOncePerState() {
        AppBarLayout appBar = (AppBarLayout) otherCollection("10002").findViewById(R.id.appbarlayout);
        // A full collapse is an offset of -range. A range above 1 leaves -1 as an in-between
        // offset.
        int range = appBar.getTotalScrollRange();
        assertTrue(range > 1);
        final List<AppBarStateChangeListener.State> states = new ArrayList<>();
        AppBarStateChangeListener listener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout layout, State state) {
                states.add(state);
            }
        };
        // Expected trace: -1 reports nothing (IDLE from the start), 0 reports EXPANDED, the
        // repeated 0 reports nothing, -1 reports IDLE, -range reports COLLAPSED, -range - 5
        // reports nothing, and the final 0 reports EXPANDED.
        for (int offset : new int[]{-1, 0, 0, -1, -range, -range - 5, 0}) {
            listener.onOffsetChanged(appBar, offset);
        }
        assertEquals(Arrays.asList(AppBarStateChangeListener.State.EXPANDED, AppBarStateChangeListener.State.IDLE,
                AppBarStateChangeListener.State.COLLAPSED, AppBarStateChangeListener.State.EXPANDED), states);
    }

    @Test
    public void floorPlansGetAFixedCaptionAndTheRestAreNumberedAfterThem() {
        CaseDetailAdapter adapter = new CaseDetailAdapter(host);
        // floorPlanCount is private, so it is set by reflection. A value of 1 makes item 0 a floor
        // plan.
        ReflectionHelpers.setField(adapter, "floorPlanCount", 1);
        List<CaseDetailNewBean.ImageBoxBean> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            CaseDetailNewBean.ImageBoxBean box = new CaseDetailNewBean.ImageBoxBean();
            box.setPhoto_des("图" + i);   // width and height 0: a 4:3 box
            items.add(box);
        }
        adapter.setItems(items);
        ListView list = new ListView(host);
        // The floor plan row gets the fixed caption, no tags and a height at ratio 0.75 after the
        // same 30dp margin.
        View plan = adapter.getView(0, null, list);
        assertEquals("户型图", text(plan, R.id.photo_description));
        assertEquals(View.GONE, plan.findViewById(R.id.tag_lables).getVisibility());
        int width = ActivityUtil.getScreenWidth(host);
        assertEquals((int) ((width - DensityUtil.dp2px(host, 30f)) * 0.75),
                plan.findViewById(R.id.iv_cover).getLayoutParams().height);
        // Numbering counts only the photos after the floor plans, so item 1 is captioned 1, not 2.
        assertEquals("1 图1", text(adapter.getView(1, null, list), R.id.photo_description));
    }

    /**
     * Flattens a view tree into its texts, depth first, each child's result followed by a bar. A
     * TextView returns its own text, and other leaf views add nothing.
     */
    private static String viewTexts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                sb.append(viewTexts(((android.view.ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return sb.toString();
    }
}
