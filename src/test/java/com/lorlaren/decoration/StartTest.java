/*
 * Checks start-up end to end against the stub server. It waits for the first request to arrive,
 * then confirms that the launcher is MainActivity with six tabs and six pager pages. Finally it
 * waits until app info and a device token are stored and that same token has reached both push
 * endpoints.
 */
package com.lorlaren.decoration;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.lorlaren.decoration.utils.sputil.TypeSPUtils;
import com.lorlaren.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the manifest's launcher comes up with its tabs, and the start-up data reached both ways. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherComesUpWithTabsAndStartUpDataReachesTheServer() {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        // The start-up network check connected to the server's address.
        Idle.until(() -> !StubServer.requests("").isEmpty());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is read from the manifest's launch intent, so a changed launcher fails here
        // before any view is checked.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(6, tabs.getTabCount());
        assertEquals("找美图", tabs.getTabAt(1).getText().toString());
        assertEquals(6, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());

        // App info (with the filter types) and the push token made their round trips.
        Idle.until(() -> AppInfoSPUtil.getAppInfo(app) != null && AppInfoSPUtil.getDeviceToken(app) != null);
        assertTrue(TypeSPUtils.getPhotoType(app).size() > 0);
        String token = AppInfoSPUtil.getDeviceToken(app);
        // The token is read only after the wait above has seen it stored, so both push requests
        // are matched against the same non-null value.
        Idle.until(() -> sent("api/push/token", token) && sent("api/push/user", token));
    }

    /**
     * True when any recorded request to the path carried the token as device_token. Requests to
     * the path that lack that key compare as not equal and are skipped.
     */
    private static boolean sent(String path, String token) {
        for (Map<String, String> request : StubServer.requests(path)) {
            if (token.equals(request.get("device_token"))) {
                return true;
            }
        }
        return false;
    }
}
