/*
 * Declares the Retrofit service for the app's backend: each method maps one endpoint to an RxJava
 * Observable, and Retrofit builds the implementation at runtime from the annotations. Paths
 * starting with a slash, such as /magic/banner/list, replace the base URL's path and resolve from
 * the host root. Relative ones, such as user/checkLogin, are appended to the path of the base URL
 * the instance was built with. JSON POST endpoints take a prebuilt RequestBody, GET endpoints take
 * path and query values that Retrofit URL-encodes, and every method but resetPassword wraps its
 * payload type in BaseResponse.
 */
package com.mibetia.magic.puzzle.retrofit.api;

import com.mibetia.magic.puzzle.bean.ActivityRankingResp;
import com.mibetia.magic.puzzle.bean.ArticleHomeResp;
import com.mibetia.magic.puzzle.bean.ArticleListResp;
import com.mibetia.magic.puzzle.bean.BannerListResp;
import com.mibetia.magic.puzzle.bean.BaseResp;
import com.mibetia.magic.puzzle.bean.CheckLoginResp;
import com.mibetia.magic.puzzle.bean.CheckVersionResp;
import com.mibetia.magic.puzzle.bean.CourseHomeResp;
import com.mibetia.magic.puzzle.bean.CourseVideoResp;
import com.mibetia.magic.puzzle.bean.FeedBackResp;
import com.mibetia.magic.puzzle.bean.LoginPhoneResp;
import com.mibetia.magic.puzzle.bean.MagicUserRecordResp;
import com.mibetia.magic.puzzle.bean.RecordListResp;
import com.mibetia.magic.puzzle.bean.SectionBookResp;
import com.mibetia.magic.puzzle.bean.SectionCourseResp;
import com.mibetia.magic.puzzle.bean.UserInfoResp;
import com.mibetia.magic.puzzle.bean.ValidAccountAndCodeResp;
import com.mibetia.magic.puzzle.bean.ValidAccountResp;
import com.mibetia.magic.puzzle.retrofit.BaseResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * A returned Observable sends nothing until it is subscribed, and each subscription issues its own
 * HTTP request.
 */
public interface RequestUrl {

    /**
     * Interface fields are implicitly public static final compile-time constants, which is what
     * lets saveIcon and getLastVersion concatenate this into their annotation paths. The leading
     * slash makes those paths host-rooted.
     */
    String BASE_API_URL = "/moocapi/";
    String MAGIC = "/magic/";
    int DEFAULT_TIME = 10;

    /**
     * Host-rooted, so any path in the base URL is ignored. The reply is a list of article items
     * rather than a single object.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/magic/article/app/list")
    Observable<BaseResponse<List<ArticleHomeResp.ResultBean.ArticleListBean>>> articleAppList(@Body RequestBody requestBody);


    /**
     * Relative path, appended to the base URL's path. RequestUtils.checkLogin adds device and
     * version fields to the JSON body before this call.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("user/checkLogin")
    Observable<BaseResponse<CheckLoginResp.ResultBean>> checkLogin(@Body RequestBody requestBody);

    /**
     * productType is an Integer, so a null value would make Retrofit drop the query parameter. The
     * shown caller passes 3, giving user/login/phone/{phone}/code/{code}?productType=3.
     */
    @GET("user/login/phone/{phone}/code/{code}")
    Observable<BaseResponse<LoginPhoneResp.ResultBean>> loginByPhoneCode(@Path("phone") String phone, @Path("code") String code,@Query("productType") Integer productType);

    /**
     * Unlike loginByPhoneCode, productType here is a primitive int, so the query parameter is
     * always present.
     */
    @GET("user/send/phone/{phone}/type/{type}")
    Observable<BaseResponse<Boolean>> sendPhoneVerCode(@Path("phone") String phone, @Path("type") int type,@Query("productType") int productType);

    /**
     * The email goes in the query string while type stays in the path. Parameter order is type
     * first, and RequestUtils.sendEmailVerCode reorders its own arguments to match.
     */
    @GET("user/send/email/type/{type}")
    Observable<BaseResponse<Boolean>> sendEmailVerCode(@Path("type") int type, @Query("email") String email, @Query("productType") int productType);

    /**
     * All five values travel in the URL: code and type as path segments, and phoneOrEmail,
     * password and registerFrom as query parameters.
     */
    @GET("user/register/account/code/{code}/type/{type}")
    Observable<BaseResponse<LoginPhoneResp.ResultBean>> registerUser(@Path("code") String code, @Path("type") int type,
                                                                     @Query("phoneOrEmail") String phoneOrEmail, @Query("password") String password, @Query("registerFrom") int registerFrom);

    @GET("user/valid/account")
    Observable<BaseResponse<ValidAccountResp.ResultBean>> validAccount(@Query("accountPhoneEmail") String accountPhoneEmail);

    /**
     * The {type} placeholder follows the literal segments pe/petype, and phoneOrEmail is sent as a
     * query parameter rather than filling a path segment.
     */
    @GET("user/valid/code/{code}/ctype/{codeType}/pe/petype/{type}")
    Observable<BaseResponse<ValidAccountAndCodeResp.ResultBean>> validAccountAndCode(@Path("code") String code, @Path("codeType") int codeType,
                                                                                     @Path("type") int type, @Query("phoneOrEmail") String phoneOrEmail);

    /**
     * Returns the bare BaseResp instead of a BaseResponse wrapper, so its caller subscribes a
     * plain Observer<BaseResp>.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("user/reset/password")
    Observable<BaseResp> resetPassword(@Body RequestBody requestBody);
    /**
     * 更新个人信息修改密码
     */
    @GET("user/updatePassword")
    Observable<BaseResponse<String>> updatePwd(@Query("oldPassword") String oldPassword, @Query("newPassword") String newPassword);


    //绑定电话号码
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/magic//user/bindPhoneByCode")
    Observable<BaseResponse<String>> bindPhoneByCode(@Body RequestBody requestBody);

    /*-------------------------------------个人中心---------------------------------------------*/

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/moocapi/feedBack/create")
    Observable<BaseResponse<FeedBackResp.ResultBean>> feedBack(@Body RequestBody requestBody);


    /**
     * 获取用户信息
     */
    @GET("/user/{userId}")
    Observable<BaseResponse<UserInfoResp.ResultBean>> userInfo(@Path("userId") String userId);

    /**
     * 获取用户记录信息
     */
    @GET("/user/record/{userId}")
    Observable<BaseResponse<MagicUserRecordResp.ResultBean>> userRecordInfo(@Path("userId") String userId);



    /*--------------------------------------首页--------------------------------------------------*/
    /**
     * 首页头部
     */
    @GET("/magic/article/home/list")
    Observable<BaseResponse<ArticleHomeResp.ResultBean>> articleHomeList();


    /**
     * 轮播图
     */
    @GET("/magic/banner/list")
    Observable<BaseResponse<List<BannerListResp.ResultBean>>> bannerList();



    /*--------------------------------------文章列表---------------------------------------------------*/
    /**
     * 文章列表
     *
     * @param type  类型
     * @param limit 每页数量
     */
    @GET("/magic/article/list")
    Observable<BaseResponse<ArticleListResp.ResultBean>> articleList(@Query("type") Integer type,
                                                                     @Query("limit") Integer limit);
    /*-----------------------------------课程首页----------------------------------*/

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/magic/course/home")
    Observable<BaseResponse<List<CourseHomeResp.ResultBean>>> courseHome(@Body RequestBody requestBody);


    /*-----------------------------------课程列表----------------------------------*/

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/magic/section/course")
    Observable<BaseResponse<SectionCourseResp.ResultBean>> sectionCourse(@Body RequestBody requestBody);

    /**
     * Host-rooted JSON POST whose body, like the other course endpoints, comes from
     * RequestUtils.mapToRequestBody.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/magic/course/video")
    Observable<BaseResponse<CourseVideoResp.ResultBean>> courseVideo(@Body RequestBody requestBody);

    /**
     * 教程图文
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/magic/section/book")
    Observable<BaseResponse<List<SectionBookResp.ResultBean>>> sectionBook(@Body RequestBody requestBody);

    /**
     * 我的活动记录列表
     */

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/mid/activity/record/my/list")
    Observable<BaseResponse<RecordListResp.ResultBean>> getRecordList(@Body RequestBody requestBody);

    /**
     * chapterId is a query parameter. The payload is a JSON object decoded into a Map keyed by its
     * string keys.
     */
    @GET("/mid/activity/record/activityRanking")
    Observable<BaseResponse<Map<String, ActivityRankingResp.RankBean>>> getActivityRanking(@Query("chapterId") String chapterId);

    @FormUrlEncoded
    @POST("uploadBase64Img")
    Observable<BaseResponse<String>> uploadPhoto(@Field("base") String base);

    /*
     * 保存新上传的头像
     * */
    @GET(BASE_API_URL + "user/saveicon")
    Observable<BaseResponse<String>> saveIcon(@Query("headIcon") String headIcon);

    //版本更新
    @GET(BASE_API_URL + "version/getLast")
    Observable<BaseResponse<CheckVersionResp.ResultBean>> getLastVersion(@Query("type") int type);


}
