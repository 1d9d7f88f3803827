/*
 * Robolectric tests for the in-app web page, the two WeChat reply entry activities, the baike
 * screens and the home tab, all run against the stub server. Helpers build the inputs: openWeb
 * starts the web activity through its own start method, and fromWeChat builds a reply intent
 * shaped like WeChat's. host attaches a fragment to a bare activity, and row lays out a list
 * before reading a child. Tests then drive clicks or client callbacks and read the started
 * intents, toasts, stored login state and the requests the server recorded.
 */
package com.lorlaren.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlaren.decoration.bean.BuildingCaseBean;
import com.lorlaren.decoration.callback.JsBridge;
import com.lorlaren.decoration.pages.HomeFragment;
import com.lorlaren.decoration.pages.adapter.BaseListAdapter;
import com.lorlaren.decoration.pages.adapter.BuildingCaseAdapter;
import com.lorlaren.decoration.pages.decoration.InsertAdWebViewActivity;
import com.lorlaren.decoration.pages.guides.BaikeIndexFragment;
import com.lorlaren.decoration.pages.guides.DecorationBaikeListActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.lorlaren.stubserver.StubServer;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Web page, WeChat callbacks, baike and home tabs. */
@RunWith(RobolectricTestRunner.class)
public class WebWechatHomeBaikeTest {
    /**
     * Application under test, set again in every setUp; the helpers read started intents and
     * strings from it.
     */
    private Application app;

    @Before
    public void setUp() {
        // Clearing recorded requests keeps indexes such as get(0) and get(1) relative to this
        // test, and logging out gives login-dependent paths the same start state every time.
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        LoginUtil.logout(app);
    }

    // ---- web page ----

    private InsertAdWebViewActivity openWeb(String url, String title) {
        // A throwaway FragmentActivity gives start a context whose next started intent can be
        // captured. The web activity is then built from exactly the intent the app produced.
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InsertAdWebViewActivity.start(from, url, title);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(InsertAdWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void webPageLoadsWithTitleBridgeProgressBackAndClose() {
        String url = StubServer.HOST + "web/story/501.html";
        InsertAdWebViewActivity web = openWeb(url, "装修百科");
        WebView webView = web.findViewById(R.id.myWebView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getJavascriptInterface("wjkjNative") instanceof JsBridge);
        assertEquals("装修百科", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        View progress = web.findViewById(R.id.myProgressBar);
        // Progress 100 hides the bar, and any lower value shows it with that value. The calls run
        // in that order so the second one proves the bar comes back after being hidden.
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, ((android.widget.ProgressBar) progress).getProgress());

        // Back walks the page history while the page can go back, and finishes the activity only
        // once it cannot.
        shadow.setCanGoBack(true);
        web.findViewById(R.id.head_left_img).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadow.setCanGoBack(false);
        web.findViewById(R.id.head_left_img).performClick();
        assertTrue(web.isFinishing());

        // A second page, opened with an empty title, checks that the right-hand header text closes
        // the activity directly.
        InsertAdWebViewActivity other = openWeb(url, "");
        other.findViewById(R.id.head_right_text).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void telLinkDialsAndDownloadOpensBrowser() {
        InsertAdWebViewActivity web = openWeb(StubServer.HOST + "web/story/501.html", "");
        WebView webView = web.findViewById(R.id.myWebView);
        ShadowWebView shadow = shadowOf(webView);
        // A tel: link is consumed and turned into an ACTION_DIAL intent carrying the same URI.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4008001234"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        // any other link stays in the page
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, StubServer.HOST + "web/story/502.html"));
        // a jm8 link is loaded with its flag
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, StubServer.HOST + "jm8?a=1"));
        assertEquals(StubServer.HOST + "jm8?a=1&flash=yes", shadow.getLastLoadedUrl());

        String file = StubServer.HOST + "web/app.apk";
        // A download is not fetched inside the page; the file URL goes out as a browsable VIEW
        // intent instead.
        shadow.getDownloadListener().onDownloadStart(file, "ua", "", "application/octet-stream", 10);
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(file, view.getDataString());
    }

    // ---- WeChat ----

    /** The intent as the WeChat app sends a reply: the SDK's bundle plus its token and checksum. */
    private Activity fromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        // The response writes its fields into the bundle the way the SDK packs a reply. The extras
        // after it carry the sender package, the SDK version, content naming this app's id, and a
        // checksum value computed from that same content, version and package.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + RunTimeConstant.WECHAT_APP_ID;
        Intent intent = new Intent(app, entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, Build.SDK_INT, "com.tencent.mm"));
        // Only create is run; the assertions show that this is enough for the entry activity to
        // handle the reply and finish.
        return Robolectric.buildActivity(entry, intent).create().get();
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void wechatAuthSetsCodeClosesAndLoginExchangesIt() {
        // Both entry activity packages must behave alike. A denied auth still marks the return and
        // leaves an empty code, while a successful one stores its code.
        for (Class<? extends Activity> entry : Arrays.asList(com.lorlaren.decoration.wxapi.WXEntryActivity.class,
                com.lorlaren.wjkj.decoration.wxapi.WXEntryActivity.class)) {
            LoginActivity.wechatAuthReturned = false;
            Activity wx = fromWeChat(entry, auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
            assertTrue(wx.isFinishing());
            assertTrue(LoginActivity.wechatAuthReturned);
            assertEquals("", LoginActivity.wechatAuthCode);

            LoginActivity.wechatAuthReturned = false;
            // The code embeds the entry class name's length, and the two names differ by five
            // characters. The code left at the end of the loop therefore shows that the second
            // entry ran last.
            wx = fromWeChat(entry, auth(BaseResp.ErrCode.ERR_OK, "wx-code-" + entry.getName().length()));
            assertTrue(wx.isFinishing());
            assertTrue(LoginActivity.wechatAuthReturned);
            assertEquals("wx-code-" + entry.getName().length(), LoginActivity.wechatAuthCode);
        }
        // The last stored code is the one LoginActivity should exchange. Setting it up with a
        // return pending sends wechat_login, the user ends up logged in and the pending flag is
        // cleared.
        String code = LoginActivity.wechatAuthCode;
        Robolectric.buildActivity(LoginActivity.class).setup();
        Idle.until(() -> LoginUtil.isUserLogin(app));
        assertEquals(code, StubServer.requests("api/user/wechat_login").get(0).get("code"));
        assertFalse(LoginActivity.wechatAuthReturned);
    }

    @Test
    public void wechatShareReplyShowsToastForItsCode() {
        // Codes and expected toast strings are paired by index: ERR_SENT_FAILED has no text of its
        // own and gets errcode_unknown.
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED,
                BaseResp.ErrCode.ERR_SENT_FAILED};
        int[] texts = {R.string.errcode_success, R.string.errcode_cancel, R.string.errcode_deny, R.string.errcode_unknown};
        for (int i = 0; i < codes.length; i++) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = codes[i];
            resp.transaction = "webpage:" + i;
            Activity wx = fromWeChat(com.lorlaren.wjkj.decoration.wxapi.WXEntryActivity.class, resp);
            assertEquals(app.getString(texts[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(wx.isFinishing());
        }
    }

    // ---- baike ----

    private static void layout() {
        // Advances the paused main looper clock by 100 ms so that pending posted work, including
        // layout, runs and list children exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * commitNow attaches the fragment synchronously, so its view exists when the helper returns.
     */
    private static <F extends Fragment> F host(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Counts the adapter's data items rather than list children, since children exist only after
     * layout; the cast requires the app's BaseListAdapter.
     */
    private static int dataCount(AdapterView<?> list) {
        return ((BaseListAdapter<?>) list.getAdapter()).getDataCount();
    }

    /** The row shown at position (laid out by the list). */
    private static View row(AdapterView<?> list, int position) {
        layout();
        // Children are indexed from the first visible position, so subtracting it turns an adapter
        // position into a child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void baikeEntriesOpenTheirStoryListAndStoriesOpenTheWebPage() {
        BaikeIndexFragment baike = host(new BaikeIndexFragment());
        AdapterView<?> grid = baike.getView().findViewById(R.id.gv_baike);
        ListView stories = baike.getView().findViewById(R.id.lv_story);
        // The grid and the story list are filled by separate requests, so the wait needs both to
        // be non-empty before anything is asserted.
        Idle.until(() -> dataCount(grid) > 0 && dataCount(stories) > 0);
        assertEquals(9, dataCount(grid));
        assertEquals(18, dataCount(stories));
        TextView entry = row(grid, 1).findViewById(R.id.tv_title);
        assertEquals("预算", entry.getText().toString());
        entry.performClick();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(DecorationBaikeListActivity.class.getName(), list.getComponent().getClassName());

        DecorationBaikeListActivity page = Robolectric.buildActivity(DecorationBaikeListActivity.class, list).setup().get();
        ListView entryStories = page.findViewById(R.id.lv_baike);
        Idle.until(() -> dataCount(entryStories) > 0);
        assertEquals("预算", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, dataCount(entryStories));
        // Index 1 is the entry page's story request, index 0 being the index fragment's own story
        // load. Its parent_id and sub_id belong to the entry that was clicked.
        assertEquals("1", StubServer.requests("api/baike/stories").get(1).get("parent_id"));
        assertEquals("12", StubServer.requests("api/baike/stories").get(1).get("sub_id"));
        View story = row(entryStories, 0);
        assertEquals("十万预算怎么分配最合理", ((TextView) story.findViewById(R.id.title)).getText().toString());
        story.performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(InsertAdWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(StubServer.HOST + "web/story/503.html", web.getStringExtra("url"));

        // Stories in the index fragment open the same web activity; the first story opens its own
        // page.
        row(stories, 0).performClick();
        assertEquals(StubServer.HOST + "web/story/501.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    // ---- home ----

    @Test
    public void homeShowsBannersAndBuildingsWithDistance() {
        // 0.0135 degrees north of the first building (万科城): about 1.5 km
        LocationSPUtil.saveLocation(app, 39.910137 + 0.0135, 116.396155);
        HomeFragment home = host(new HomeFragment());
        ViewPager banners = home.getView().findViewById(R.id.vp_banner);
        ListView buildings = home.getView().findViewById(R.id.lv_building);
        // Banners and buildings arrive from separate requests; the extra layout pass gives the
        // pager its child views.
        Idle.until(() -> banners.getAdapter().getCount() > 0 && dataCount(buildings) > 0);
        layout();
        assertEquals(4, banners.getAdapter().getCount());
        assertTrue(banners.getChildAt(0) instanceof ImageView);
        assertEquals(12, dataCount(buildings));
        View first = row(buildings, 0);
        assertEquals("万科城", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // 0.0135 degrees of latitude at about 111 km per degree is roughly 1.5 km. The distance is
        // shown in kilometres with one decimal, in brackets before the address.
        assertEquals("(1.5 km) 北京市解放路100号", ((TextView) first.findViewById(R.id.tv_address)).getText().toString());
        // With no case count the label is gone, while the second row shows its count in the label.
        assertEquals(View.GONE, first.findViewById(R.id.tv_case).getVisibility());
        assertEquals("装修案例: 3套", ((TextView) row(buildings, 1).findViewById(R.id.tv_case)).getText().toString());
        // The saved latitude is sent unchanged, in its String.valueOf form.
        assertEquals(String.valueOf(39.910137 + 0.0135), StubServer.requests("api/home/buildings").get(0).get("lat"));
    }

    @Test
    public void buildingDistanceTextAndCaseCountRules() {
        // Pairs of distance string and expected address text. 1530 shows as 1.5 km and 850 stays
        // in metres, while an empty or negative distance shows the address alone. The case label
        // shows whenever subject_num is set, here to 2, and is gone when it is empty.
        String[][] cases = {{"1530", "(1.5 km) 地址"}, {"850", "(850 m) 地址"}, {"", "地址"}, {"-5", "地址"}};
        BuildingCaseAdapter adapter = new BuildingCaseAdapter(app);
        ListView parent = new ListView(app);
        for (String[] c : cases) {
            BuildingCaseBean bean = new BuildingCaseBean();
            bean.setDistance(c[0]);
            bean.setAddress("地址");
            bean.setSubject_num(c[0].isEmpty() ? "" : "2");
            // Each bean replaces the list and is rendered with no recycled view, so no row carries
            // state from the previous case.
            adapter.setItems(Arrays.asList(bean));
            View row = adapter.getView(0, null, parent);
            assertEquals(c[1], ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
            assertEquals(c[0].isEmpty() ? View.GONE : View.VISIBLE, row.findViewById(R.id.tv_case).getVisibility());
        }
    }
}
