/*
 * Declares every server request for Retrofit; each method returns an RxJava Observable that does
 * nothing until subscribed, which ApiClient.call does. Paths have no leading slash, so they
 * resolve under the base URL's own path, and each reply is read into a BaseResponse whose data
 * type the method names. An empty params map adds no query string.
 */
package com.lorlaren.decoration.net;

import com.lorlaren.decoration.bean.AppInfo;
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

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The server's interface: reads are GET with query parameters, writes are POST with form fields.
 */
public interface DecorationApi {
    /**
     * Source of the filters whose keys and option ids become query parameters of subjectList and
     * photoList.
     */
    @GET("api/app/info")
    Observable<BaseResponse<AppInfo>> appInfo(@QueryMap Map<String, String> params);

    /**
     * This reply and the service number reply both carry plain text as data.
     */
    @GET("api/app/reg_note")
    Observable<BaseResponse<String>> regNote(@QueryMap Map<String, String> params);

    @GET("api/app/service_num")
    Observable<BaseResponse<String>> serviceNum(@QueryMap Map<String, String> params);

    /**
     * Object as the data type lets Gson accept any data, reading objects into maps.
     */
    @FormUrlEncoded
    @POST("api/push/token")
    Observable<BaseResponse<Object>> pushToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/push/user")
    Observable<BaseResponse<Object>> userPush(@FieldMap Map<String, String> params);

    /**
     * The whole list in one reply, with no paging.
     */
    @GET("api/city/list")
    Observable<BaseResponse<List<City>>> cityList(@QueryMap Map<String, String> params);

    /**
     * Paged: the wrapper's total counts all matching cases, not just this page.
     */
    @GET("api/subject/list")
    Observable<BaseResponse<CaseBaseAttrsList<DecorationCase>>> subjectList(@QueryMap Map<String, String> params);

    @GET("api/subject/detail")
    Observable<BaseResponse<CaseDetailNewBean>> subjectDetail(@QueryMap Map<String, String> params);

    @GET("api/photo/list")
    Observable<BaseResponse<CaseBaseAttrsList<Photo>>> photoList(@QueryMap Map<String, String> params);

    /**
     * The company and designer lists use BaseListResponseData and the other paged lists use
     * CaseBaseAttrsList; both read list and total.
     */
    @GET("api/company/list")
    Observable<BaseResponse<BaseListResponseData<CompanyInfo>>> companyList(@QueryMap Map<String, String> params);

    @GET("api/company/detail")
    Observable<BaseResponse<CompanyInfo>> companyDetail(@QueryMap Map<String, String> params);

    @GET("api/designer/list")
    Observable<BaseResponse<BaseListResponseData<DesignerDetail>>> designerList(@QueryMap Map<String, String> params);

    @GET("api/designer/detail")
    Observable<BaseResponse<DesignerDetail>> designerDetail(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/user/login")
    Observable<BaseResponse<UserInfo>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/user/wechat_login")
    Observable<BaseResponse<UserInfo>> wechatLogin(@FieldMap Map<String, String> params);

    /**
     * Ids only; the full favourite rows come from userFavoriteSubjects and userFavoritePhotos.
     */
    @GET("api/user/favorite_ids")
    Observable<BaseResponse<UserFavoriteIds>> favoriteIds(@QueryMap Map<String, String> params);

    /**
     * The op field chooses add or remove on the same path, and the reply carries the new count.
     */
    @FormUrlEncoded
    @POST("api/favorite/subject")
    Observable<BaseResponse<FavoriteResult>> favoriteSubject(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/favorite/photo")
    Observable<BaseResponse<FavoriteResult>> favoritePhoto(@FieldMap Map<String, String> params);

    @GET("api/user/favorite_subjects")
    Observable<BaseResponse<CaseBaseAttrsList<DecorationCase>>> userFavoriteSubjects(@QueryMap Map<String, String> params);

    @GET("api/user/favorite_photos")
    Observable<BaseResponse<CaseBaseAttrsList<Photo>>> userFavoritePhotos(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/apply/free_design")
    Observable<BaseResponse<Object>> applyFreeDesign(@FieldMap Map<String, String> params);

    /**
     * All index entries in one list; parent_id ties each entry to its parent.
     */
    @GET("api/baike/index")
    Observable<BaseResponse<List<BaikeIndexSubBean>>> baikeIndex(@QueryMap Map<String, String> params);

    @GET("api/baike/stories")
    Observable<BaseResponse<CaseBaseAttrsList<BaikeIndexStoryListBean>>> baikeStories(@QueryMap Map<String, String> params);

    @GET("api/home/banners")
    Observable<BaseResponse<List<BannerListBean>>> banners(@QueryMap Map<String, String> params);

    /**
     * Buildings, with distances worked out from the lat and lng sent.
     */
    @GET("api/home/buildings")
    Observable<BaseResponse<CaseBaseAttrsList<BuildingCaseBean>>> buildings(@QueryMap Map<String, String> params);
}
