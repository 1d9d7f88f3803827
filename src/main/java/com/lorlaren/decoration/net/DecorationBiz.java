/*
 * Front for all server requests: each method turns its arguments into a parameter map, asks
 * ApiClient for the current DecorationApi and hands the request and the caller's observer to
 * ApiClient.call. List methods take a ready map from the caller, while single-item methods build
 * theirs with params(). The two login methods add a step that stores the user and then starts a
 * second request that stores the user's favourite ids, so both stores are filled without any
 * caller asking.
 */
package com.lorlaren.decoration.net;

import android.content.Context;

import com.haopinjia.base.common.utils.JLog;
import com.lorlaren.decoration.bean.BaikeIndexStoryListBean;
import com.lorlaren.decoration.bean.BaikeIndexSubBean;
import com.lorlaren.decoration.bean.BannerListBean;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.BuildingCaseBean;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.CaseDetailNewBean;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.bean.DesignerDetail;
import com.lorlaren.decoration.bean.FavoriteResult;
import com.lorlaren.decoration.bean.Photo;
import com.lorlaren.decoration.bean.UserFavoriteIds;
import com.lorlaren.decoration.bean.UserInfo;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.SubjectLoveSPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.functions.Action1;

/**
 * The app's server calls. Every result reaches the given observer on the main thread: onNext with
 * the reply (also when its code is not "1000"), then onCompleted; or onError on a failed request.
 */
public class DecorationBiz {
    /**
     * Created once, on the first getInstance, and never cleared.
     */
    private static DecorationBiz instance;
    /**
     * Replaced by the application context on every getInstance call, so it never holds an
     * activity; the login, favourite and free design requests read it.
     */
    private Context context;

    private DecorationBiz() {
    }

    public static synchronized DecorationBiz getInstance(Context context) {
        if (instance == null) {
            instance = new DecorationBiz();
        }
        // Setting it on every call does no harm, because every application context of one process
        // is the same object.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Takes keys and values in pairs. A pair whose value is null is left out, and a trailing key
     * without a value is ignored: params("id", "5", "op", null, "x") gives {id=5}, because at i =
     * 2 the value is null and at i = 4 the test 5 < 5 fails.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    /** 城市列表 */
    public void getCityList(Observer<? super BaseResponse<List<City>>> observer) {
        // No parameters: an empty map, so the request has no query string.
        ApiClient.call(ApiClient.api().cityList(params()), observer);
    }

    /** 装修案例列表: page, page_size, city_id, company_id, designer_id and the case filters */
    public void getSubjectList(Map<String, String> requestParams, Observer<? super BaseResponse<CaseBaseAttrsList<DecorationCase>>> observer) {
        // The map is sent as given, so the caller owns the keys and paging; params() filtering
        // does not apply, and Retrofit rejects a null value in it.
        ApiClient.call(ApiClient.api().subjectList(requestParams), observer);
    }

    /** 案例详情 with its photos */
    public void getCaseDetail(String caseId, String isRecommended, String recommendAlgorithm, Observer<? super BaseResponse<CaseDetailNewBean>> observer) {
        // A null isRecommended or recommendAlgorithm is left out, so a case opened without
        // recommendation data sends only id.
        ApiClient.call(ApiClient.api().subjectDetail(params("id", caseId, "is_recommended", isRecommended,
                "recommend_algorithm", recommendAlgorithm)), observer);
    }

    /** 美图列表: page, page_size, subject_id and the photo filters */
    public void getPhotoList(Map<String, String> requestParams, Observer<? super BaseResponse<CaseBaseAttrsList<Photo>>> observer) {
        ApiClient.call(ApiClient.api().photoList(requestParams), observer);
    }

    /** 装修公司列表: page, page_size, city_id, lat, lng, name */
    public void getCompanyList(Map<String, String> requestParams, Observer<? super BaseResponse<BaseListResponseData<CompanyInfo>>> observer) {
        ApiClient.call(ApiClient.api().companyList(requestParams), observer);
    }

    /**
     * The detail request's key is company_id, the same key the case and designer lists use as a
     * filter.
     */
    public void getCompanyDetail(String companyId, Observer<? super BaseResponse<CompanyInfo>> observer) {
        ApiClient.call(ApiClient.api().companyDetail(params("company_id", companyId)), observer);
    }

    /** 设计师列表: page, page_size, city_id, company_id, name */
    public void getDesignerList(Map<String, String> requestParams, Observer<? super BaseResponse<BaseListResponseData<DesignerDetail>>> observer) {
        ApiClient.call(ApiClient.api().designerList(requestParams), observer);
    }

    public void getDesignerDetail(String designerId, Observer<? super BaseResponse<DesignerDetail>> observer) {
        ApiClient.call(ApiClient.api().designerDetail(params("designer_id", designerId)), observer);
    }

    /** Phone and password login; on success the user is stored (LoginUtil) before onNext. */
    public void login(String phone, String password, Observer<? super BaseResponse<UserInfo>> observer) {
        // doOnNext sits before ApiClient.call's subscribeOn and observeOn, so saveUser runs on the
        // io thread and has finished before the observer's onNext on the main thread; an exception
        // in the save ends the stream in onError instead.
        ApiClient.call(ApiClient.api().login(params("phone", phone, "password", password))
                .doOnNext(saveUser()), observer);
    }

    /** Exchanges a WeChat auth code for a login; on success the user is stored before onNext. */
    public void wechatLogin(String code, Observer<? super BaseResponse<UserInfo>> observer) {
        ApiClient.call(ApiClient.api().wechatLogin(params("code", code)).doOnNext(saveUser()), observer);
    }

    /**
     * A new action for each call; it reads the context field when a reply arrives, not when the
     * request is made.
     */
    private Action1<BaseResponse<UserInfo>> saveUser() {
        return new Action1<BaseResponse<UserInfo>>() {
            @Override
            public void call(BaseResponse<UserInfo> response) {
                // Only a success code with data stores the user; any other reply passes on to the
                // observer untouched, with nothing saved.
                if ("1000".equals(response.getCode()) && response.getData() != null) {
                    LoginUtil.saveUser(context, response.getData());
                    // Called only after the user is stored, since it reads the login state; it is
                    // a separate request, so the login observer neither waits for it nor sees its
                    // failure.
                    getUserFavoriteIds();
                }
            }
        };
    }

    /**
     * Stores the logged-in user's favourite case and photo ids (SubjectLoveSPUtil); nothing
     * happens while no user is logged in.
     */
    public void getUserFavoriteIds() {
        if (!LoginUtil.isUserLogin(context)) {
            return;
        }
        final Context appContext = context;
        ApiClient.call(ApiClient.api().favoriteIds(params("user_id", LoginUtil.getUserId(context))),
                new Observer<BaseResponse<UserFavoriteIds>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, and the stored ids stay as they were.
                        JLog.e("DecorationBiz", "favourite ids: " + e);
                    }

                    @Override
                    public void onNext(BaseResponse<UserFavoriteIds> response) {
                        // A reply without the success code leaves the stored ids unchanged.
                        if ("1000".equals(response.getCode()) && response.getData() != null) {
                            SubjectLoveSPUtil.saveFavoriteIds(appContext, response.getData());
                        }
                    }
                });
    }

    /** Adds (add true) or removes the logged-in user's favourite case. */
    public void favoriteSubject(String caseId, boolean add, Observer<? super BaseResponse<FavoriteResult>> observer) {
        // The user id comes from LoginUtil; when it is null, params() leaves the user_id field
        // out.
        ApiClient.call(ApiClient.api().favoriteSubject(params("user_id", LoginUtil.getUserId(context),
                "id", caseId, "op", add ? "add" : "remove")), observer);
    }

    /** Adds (add true) or removes the logged-in user's favourite photo. */
    public void favoritePhoto(String photoId, boolean add, Observer<? super BaseResponse<FavoriteResult>> observer) {
        ApiClient.call(ApiClient.api().favoritePhoto(params("user_id", LoginUtil.getUserId(context),
                "id", photoId, "op", add ? "add" : "remove")), observer);
    }

    /** Another user's favourite cases: useid, page, page_size */
    public void getUserFavoriteSubjects(Map<String, String> requestParams, Observer<? super BaseResponse<CaseBaseAttrsList<DecorationCase>>> observer) {
        // Sent as given, like the other list methods, so the caller sets useid and paging.
        ApiClient.call(ApiClient.api().userFavoriteSubjects(requestParams), observer);
    }

    /** Another user's favourite photos: useid, page, page_size */
    public void getUserFavoritePhotos(Map<String, String> requestParams, Observer<? super BaseResponse<CaseBaseAttrsList<Photo>>> observer) {
        ApiClient.call(ApiClient.api().userFavoritePhotos(requestParams), observer);
    }

    /** 免费设计申请 */
    public void applyFreeDesign(String name, String phone, Observer<? super BaseResponse<Object>> observer) {
        // user_id is sent only when LoginUtil gives a non-null id, since params() drops null
        // values.
        ApiClient.call(ApiClient.api().applyFreeDesign(params("name", name, "phone", phone,
                "user_id", LoginUtil.getUserId(context))), observer);
    }

    /** 百科 entries */
    public void getBaikeIndex(Observer<? super BaseResponse<List<BaikeIndexSubBean>>> observer) {
        ApiClient.call(ApiClient.api().baikeIndex(params()), observer);
    }

    /** 百科 stories: page, page_size, and parent_id / sub_id (an entry's parent id and id) */
    public void getBaikeStoryList(Map<String, String> requestParams, Observer<? super BaseResponse<CaseBaseAttrsList<BaikeIndexStoryListBean>>> observer) {
        ApiClient.call(ApiClient.api().baikeStories(requestParams), observer);
    }

    /** Home page banners */
    public void getBannerList(Observer<? super BaseResponse<List<BannerListBean>>> observer) {
        ApiClient.call(ApiClient.api().banners(params()), observer);
    }

    /** Home page buildings: page, page_size, city_id, lat, lng (distance is from lat/lng) */
    public void getBuildingList(Map<String, String> requestParams, Observer<? super BaseResponse<CaseBaseAttrsList<BuildingCaseBean>>> observer) {
        ApiClient.call(ApiClient.api().buildings(requestParams), observer);
    }
}
