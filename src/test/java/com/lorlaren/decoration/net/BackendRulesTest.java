/*
 * Exercises the app's network layer against the stub server. DecorationBiz and
 * IntegratedServiceBiz calls get a recording Observer or callback, and the test idles the main
 * looper until the reply lands. Cases cover paging and filter parameters, reply codes that arrive
 * as ordinary values, a failing connection, JSON conversion and stored app info. They also cover
 * favourite toggling with its EventBus count and the location service storing a simulated
 * position. setUp clears the server's recorded requests, so indexes into them count from the
 * current test.
 */
package com.lorlaren.decoration.net;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;

import com.haopinjia.base.common.utils.JsonConverter;
import com.lorlaren.decoration.Idle;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.baiduMap.LocationService;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.bean.Photo;
import com.lorlaren.decoration.bean.TypeBean;
import com.lorlaren.decoration.bean.UserInfo;
import com.lorlaren.decoration.callback.CountMap;
import com.lorlaren.decoration.callback.ResultCallback;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.SubjectLoveSPUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.lorlaren.decoration.utils.sputil.TypeSPUtils;
import com.lorlaren.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The back end's rules as the app's requests use them: paging, filters, reply codes, favourites. */
@RunWith(RobolectricTestRunner.class)
public class BackendRulesTest {
    private Context context;

    @Before
    public void setUp() {
        StubServer.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** Records what an observer receives. */
    static class Reply<T> implements Observer<T> {
        /**
         * Every onNext value is kept in arrival order, but await returns only the first.
         */
        final List<T> values = new ArrayList<>();
        Throwable error;
        boolean completed;

        @Override
        public void onCompleted() {
            completed = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        @Override
        public void onNext(T t) {
            values.add(t);
        }

        /**
         * Waits for either end signal. It returns null when no value arrived, as on an error, and
         * can be called again to read the same first value.
         */
        T await() {
            Idle.until(() -> completed || error != null);
            return values.isEmpty() ? null : values.get(0);
        }
    }

    public static class CountCatcher {
        CountMap last;

        /**
         * EventBus delivers only to public subscriber methods; each post overwrites last, so only
         * the latest count is kept.
         */
        @Subscribe
        public void on(CountMap map) {
            last = map;
        }
    }

    /**
     * Takes alternate arguments as key then value; an odd count throws
     * ArrayIndexOutOfBoundsException when the last key is read.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Waits until the photo list reply completes or fails and returns its first value, or null on
     * failure.
     */
    private BaseResponse<CaseBaseAttrsList<Photo>> photos(Map<String, String> params) {
        Reply<BaseResponse<CaseBaseAttrsList<Photo>>> reply = new Reply<>();
        DecorationBiz.getInstance(context).getPhotoList(params, reply);
        return reply.await();
    }

    @Test
    public void photoPagesEndAtTheTotalAndEveryFieldParameterFilters() {
        // as the gallery asks: 24 a page, a filter chosen as "全部" is sent empty
        Map<String, String> params = params("page", "1", "page_size", "24", "space_id", "");
        BaseResponse<CaseBaseAttrsList<Photo>> first = photos(params);
        assertEquals("1000", first.getCode());
        int total = first.getData().getTotal();
        assertEquals(24, first.getData().getList().size());
        // A total between 49 and 72 makes page 3 the last, partial page. For example, with a total
        // of 60, two pages of 24 leave 60 − 48 = 12 items.
        assertTrue(total > 48 && total <= 72);
        params.put("page", "3");
        assertEquals(total - 48, photos(params).getData().getList().size());

        params.put("page", "1");
        params.put("subject_id", "101");
        BaseResponse<CaseBaseAttrsList<Photo>> filtered = photos(params);
        // A subject filter must narrow the total without emptying it, and every returned photo
        // carries that subject.
        assertTrue(filtered.getData().getTotal() > 0 && filtered.getData().getTotal() < total);
        for (Photo photo : filtered.getData().getList()) {
            assertEquals("101", photo.getSubject_id());
        }
        // Index 2, because the two unfiltered page requests were recorded as 0 and 1.
        assertEquals("101", StubServer.requests("api/photo/list").get(2).get("subject_id"));
    }

    @Test
    public void casesForTheWholeCountryAndCompaniesByNameAndCity() {
        Reply<BaseResponse<CaseBaseAttrsList<DecorationCase>>> all = new Reply<>();
        // Both list requests are sent before either is awaited, so their replies may arrive in any
        // order; each Reply holds its own result.
        DecorationBiz.getInstance(context).getSubjectList(params("city_id", "0", "page", "1", "page_size", "24"), all);
        Reply<BaseResponse<CaseBaseAttrsList<DecorationCase>>> beijing = new Reply<>();
        DecorationBiz.getInstance(context).getSubjectList(params("city_id", "1", "page", "1", "page_size", "24"), beijing);
        int inBeijing = beijing.await().getData().getTotal();
        // city_id 0 covers the whole country, so one city's total must be smaller and not zero.
        assertTrue(inBeijing > 0 && inBeijing < all.await().getData().getTotal());
        assertTrue(all.await().getData().getList().get(0).designer.getName().length() > 0);

        Reply<BaseResponse<BaseListResponseData<CompanyInfo>>> byName = new Reply<>();
        // The name filter returns the one matching company; lat and lng are sent too, and its
        // distance comes back as a positive whole number.
        DecorationBiz.getInstance(context).getCompanyList(params("city_id", "0", "name", "业之峰",
                "lat", "39.9", "lng", "116.4", "page", "1", "page_size", "24"), byName);
        List<CompanyInfo> found = byName.await().getData().getList();
        assertEquals(1, found.size());
        assertTrue(found.get(0).getShort_name().contains("业之峰"));
        assertTrue(Integer.parseInt(found.get(0).getDistance()) > 0);
    }

    @Test
    public void aReplyWithAnotherCodeArrivesInOnNextAndAFailedRequestInOnError() {
        // A reply whose code is not success still arrives through onNext and completes normally,
        // so callers must check the code themselves.
        Reply<BaseResponse<CompanyInfo>> unknown = new Reply<>();
        DecorationBiz.getInstance(context).getCompanyDetail("9999", unknown);
        BaseResponse<CompanyInfo> response = unknown.await();
        assertEquals("2001", response.getCode());
        assertTrue(response.getDescription().length() > 0);
        assertNull(response.getData());
        assertTrue(unknown.completed);

        Reply<BaseResponse<UserInfo>> wrong = new Reply<>();
        // A wrong password comes back as a reply code and leaves the user logged out.
        DecorationBiz.getInstance(context).login("13800138000", "wrong", wrong);
        assertEquals("2002", wrong.await().getCode());
        assertFalse(LoginUtil.isUserLogin(context));

        // HOST is a static field that every request reads. It is swapped to an address the test
        // expects to refuse connections, and the finally restores it so later tests reach the stub
        // server again.
        String host = RunTimeConstant.HOST;
        RunTimeConstant.HOST = "http://127.0.0.1:1/";
        try {
            Reply<BaseResponse<CompanyInfo>> down = new Reply<>();
            DecorationBiz.getInstance(context).getCompanyDetail("201", down);
            // A transport failure reaches onError only, with no value and no completion.
            assertNull(down.await());
            assertTrue(down.error != null && !down.completed);
        } finally {
            RunTimeConstant.HOST = host;
        }
    }

    @Test
    public void jsonConverterRoundTripOfAResponseWithAList() {
        DecorationCase item = new DecorationCase();
        item.setId("101");
        item.setTitle_img("http://127.0.0.1:18089/img/case_101.png");
        item.setFavorite_num(12);
        CaseBaseAttrsList<DecorationCase> page = new CaseBaseAttrsList<>();
        page.setList(Arrays.asList(item, new DecorationCase()));
        page.setTotal(30);
        BaseResponse<CaseBaseAttrsList<DecorationCase>> response = new BaseResponse<>();
        response.setCode("1000");
        response.setData(page);

        String json = JsonConverter.toJsonString(response);
        assertTrue(json.contains("\"title_img\":\"http://127.0.0.1:18089/img/case_101.png\""));
        assertTrue(json.contains("\"favorite_num\":12"));
        // Parsing into the raw BaseResponse leaves data as a Map of plain JSON values, so the list
        // and the id are read by key.
        BaseResponse back = JsonConverter.parseObjectFromJsonString(json, BaseResponse.class);
        assertEquals("1000", back.getCode());
        Map data = (Map) back.getData();
        assertEquals(2, ((List) data.get("list")).size());
        assertEquals("101", ((Map) ((List) data.get("list")).get(0)).get("id"));
        // Truncated JSON yields null rather than throwing.
        assertNull(JsonConverter.parseObjectFromJsonString("{\"code\":", BaseResponse.class));
    }

    @Test
    public void appInfoStoresTheTelAndFreshFilterListsOnEachRead() {
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read.
        final boolean[] done = new boolean[1];
        IntegratedServiceBiz.getInstance(context).fetchAppInfo(new ResultCallback() {
            @Override
            public void onDone() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        Idle.until(() -> done[0]);
        assertEquals("400-800-1234", AppInfoSPUtil.getAppInfo(context).getApp_tel());
        List<TypeBean> photoTypes = TypeSPUtils.getPhotoType(context);
        assertEquals("space_id", photoTypes.get(0).getKey());
        // Each read returns a new list object, so a caller that changes what it got does not
        // change what a later read returns.
        assertNotSame(photoTypes.get(0).getList(), TypeSPUtils.getPhotoType(context).get(0).getList());
        assertEquals("style_id", TypeSPUtils.getSubjectType(context).get(0).getKey());
    }

    @Test
    public void favouriteTapAddsThenRemovesAndPostsTheCount() {
        Reply<BaseResponse<UserInfo>> login = new Reply<>();
        DecorationBiz.getInstance(context).login("13800138000", "123456", login);
        assertEquals("10001", login.await().getData().getUser_id());
        // Logging in also brings the user's favourites into local storage, where case 101 is loved
        // and 102 is not.
        Idle.until(() -> SubjectLoveSPUtil.isSubjectLoved(context, "101"));
        assertFalse(SubjectLoveSPUtil.isSubjectLoved(context, "102"));

        Reply<BaseResponse<CaseBaseAttrsList<DecorationCase>>> list = new Reply<>();
        DecorationBiz.getInstance(context).getSubjectList(params("id", "102"), list);
        DecorationCaseAdapter adapter = new DecorationCaseAdapter(context);
        adapter.setItems(list.await().getData().getList());
        // Counts are compared with the value before the tap, so the checks hold whatever count the
        // server starts with.
        int before = adapter.getItem(0).getFavorite_num();
        ImageView icon = new ImageView(context);
        CountCatcher catcher = new CountCatcher();
        // The catcher is registered before the tap so the posted count is caught; the finally
        // unregisters it and logs out so neither outlives the test.
        EventBus.getDefault().register(catcher);
        try {
            UserLoveModuleUtil.operateCaseFav(context, icon, adapter, 0, "test_page");
            Idle.until(() -> catcher.last != null);
            assertEquals(Integer.valueOf(before + 1), catcher.last.getValues().get("102"));
            assertEquals(before + 1, adapter.getItem(0).getFavorite_num());
            assertTrue(SubjectLoveSPUtil.isSubjectLoved(context, "102"));
            assertEquals(R.mipmap.shoucangyou, shadowOf(icon.getDrawable()).getCreatedFromResId());

            // Resetting the catcher makes the next wait see the second post and not the first.
            catcher.last = null;
            UserLoveModuleUtil.operateCaseFav(context, icon, adapter, 0, "test_page");
            Idle.until(() -> catcher.last != null);
            assertEquals(Integer.valueOf(before), catcher.last.getValues().get("102"));
            assertFalse(SubjectLoveSPUtil.isSubjectLoved(context, "102"));
            List<Map<String, String>> sent = StubServer.requests("api/favorite/subject");
            // The server saw add and then remove for the same case, sent with the logged-in user's
            // id.
            assertEquals(Arrays.asList("add", "remove"), Arrays.asList(sent.get(0).get("op"), sent.get(1).get("op")));
            assertEquals("10001", sent.get(0).get("user_id"));
        } finally {
            EventBus.getDefault().unregister(catcher);
            LoginUtil.logout(context);
        }
    }

    @Test
    public void locationServiceStoresTheDevicePosition() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the simulated position are set before start. The checks then run with
        // no looper wait, which shows the position is stored during start itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.915);
        location.setLongitude(116.404);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        new LocationService(app).start();
        assertEquals("39.915", LocationSPUtil.getLatitude(app));
        assertEquals("116.404", LocationSPUtil.getLongitude(app));
    }
}
