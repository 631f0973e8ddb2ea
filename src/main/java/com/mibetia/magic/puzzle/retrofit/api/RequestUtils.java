/*
 * Wraps each RequestUrl endpoint in a static call that builds the request, applies
 * RxHelper.observableIO2Main with the given activity or fragment, and subscribes the caller's
 * observer. Nothing is returned, so results arrive only through that observer. Endpoints that take
 * a JSON body get it from mapToRequestBody, which serializes the caller's map. Most methods use
 * the service from getRequestUrl, while feedBack, uploadPhoto, saveIcon and both getLastVersion
 * overloads use getMoocRequestUrl, so their relative paths resolve against that instance's base
 * URL. Two pairs differ only in taking an RxFragment or an RxAppCompatActivity.
 */
package com.mibetia.magic.puzzle.retrofit.api;

import com.mibetia.magic.puzzle.base.App;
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
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.RetrofitUtils;
import com.mibetia.magic.puzzle.retrofit.RxHelper;
import com.mibetia.magic.puzzle.util.AppInfoUtils;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.Observer;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Stateless: every method is static and no fields are kept.
 */
public class RequestUtils {

    /**
     * 检测登录状态，附带设备与版本信息
     */
    public static void checkLogin(RxAppCompatActivity activity, Map<String, Object> args, RequestObserver<CheckLoginResp.ResultBean> observer) {
        // Writes into the caller's map, so args must be mutable and the caller sees these keys
        // afterwards. Existing entries under the same keys are overwritten, and all five values
        // are strings.
        args.put("loginAs", "2");
        // Appending "" turns the version code into a string, e.g. a code of 12 is sent as "12".
        args.put("appVersion", AppInfoUtils.getVersionCode(App.getCtx()) + "");
        args.put("appOsvertion", AppInfoUtils.getSystemVersion());
        args.put("appImei", AppInfoUtils.getSystemVersion());
        args.put("appModel", AppInfoUtils.getMobleType());
        // The body is built after the puts, so the added fields are part of the JSON.
        RetrofitUtils.getRequestUrl()
                .checkLogin(mapToRequestBody(args))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * Fixes productType at 3 for this request. Unlike sendPhoneVerCode, the caller cannot choose
     * it.
     */
    public static void loginByPhoneCode(RxAppCompatActivity activity, String phone, String code, RequestObserver<LoginPhoneResp.ResultBean> observer) {
        RetrofitUtils.getRequestUrl()
                .loginByPhoneCode(phone, code, 3)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    public static void sendPhoneVerCode(RxAppCompatActivity activity, String phone, int type, int productType, RequestObserver<Boolean> observer) {
        RetrofitUtils.getRequestUrl()
                .sendPhoneVerCode(phone, type, productType)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    public static void sendEmailVerCode(RxAppCompatActivity activity, String email, int type, int productType, RequestObserver<Boolean> observer) {
        // Reorders arguments: this method takes email before type, but the service method expects
        // type first.
        RetrofitUtils.getRequestUrl()
                .sendEmailVerCode(type, email, productType)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * Arguments pass straight through in the same order; RequestUrl.registerUser decides which
     * become path segments and which become query parameters.
     */
    public static void registerUser(RxAppCompatActivity activity, String code, int type,
                                    String phoneOrEmail, String password, int registerFrom, RequestObserver<LoginPhoneResp.ResultBean> observer) {
        RetrofitUtils.getRequestUrl()
                .registerUser(code, type, phoneOrEmail, password, registerFrom)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    public static void validAccount(RxAppCompatActivity activity, String accountPhoneEmail, RequestObserver<ValidAccountResp.ResultBean> observer) {
        RetrofitUtils.getRequestUrl()
                .validAccount(accountPhoneEmail)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    public static void validAccountAndCode(RxAppCompatActivity activity, String code, int codeType,
                                           int type, String phoneOrEmail, RequestObserver<ValidAccountAndCodeResp.ResultBean> observer) {
        RetrofitUtils.getRequestUrl()
                .validAccountAndCode(code, codeType, type, phoneOrEmail)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * Takes a plain Observer<BaseResp> because this endpoint returns BaseResp itself rather than a
     * BaseResponse wrapper.
     */
    public static void resetPassword(RxAppCompatActivity activity, Map<String, Object> args, Observer<BaseResp> observer) {
        RetrofitUtils.getRequestUrl()
                .resetPassword(mapToRequestBody(args))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    public static void updatePwd(RxAppCompatActivity activity, String oldPassword, String newPassword, RequestObserver<String> observer) {
        RetrofitUtils.getRequestUrl().updatePwd(oldPassword, newPassword)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * 通过短信验证码绑定手机
     */
    public static void bindPhoneByCode(RxAppCompatActivity activity, Map<String, Object> args, RequestObserver<String> observer) {
        // The caller's map becomes the JSON body as given; unlike checkLogin, nothing is added to
        // it.
        RetrofitUtils.getRequestUrl()
                .bindPhoneByCode(mapToRequestBody(args))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }
    /*--------------------------------------个人中心---------------------------------------------*/

    /**
     * 意见反馈
     */
    public static void feedBack(RxAppCompatActivity activity, Map<String, Object> args, RequestObserver<FeedBackResp.ResultBean> observer) {
        // Uses the getMoocRequestUrl instance. The endpoint path is host-rooted, so it resolves to
        // /moocapi/feedBack/create on that instance's host.
        RetrofitUtils.getMoocRequestUrl()
                .feedBack(mapToRequestBody(args))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * 用户信息
     */
    public static void getUserInfo(RxFragment activity, String userId, RequestObserver<UserInfoResp.ResultBean> observer) {
        // Sends the same request as getUserInfoForActivity; only the lifecycle owner passed to
        // RxHelper differs.
        RetrofitUtils.getRequestUrl()
                .userInfo(userId)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * 用户记录信息
     */
    public static void userRecordInfo(RxFragment activity, String userId, RequestObserver<MagicUserRecordResp.ResultBean> observer) {
        // The path /user/record/{userId} is host-rooted, so userId is URL-encoded into it and any
        // base URL path is ignored.
        RetrofitUtils.getRequestUrl()
                .userRecordInfo(userId)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    //在Activity中获取userinfo
    public static void getUserInfoForActivity(RxAppCompatActivity activity, String userId, RequestObserver<UserInfoResp.ResultBean> observer) {
        RetrofitUtils.getRequestUrl()
                .userInfo(userId)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /*--------------------------------------首页---------------------------------------------*/
    public static void articleAppList(RxAppCompatActivity activity, Map<String, Object> args, RequestObserver<List<ArticleHomeResp.ResultBean.ArticleListBean>> observer) {
        // The reply payload is a list of article items, so the observer is typed on List rather
        // than on a single result bean.
        RetrofitUtils.getRequestUrl()
                .articleAppList(mapToRequestBody(args))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }


    /**
     * 文章头部
     */
    public static void articleHomeList(RxFragment activity, RequestObserver<ArticleHomeResp.ResultBean> observer) {
        // Takes no request arguments; the fragment is passed only to RxHelper.observableIO2Main.
        RetrofitUtils.getRequestUrl()
                .articleHomeList()
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * 轮播图
     */
    public static void bannerList(RxFragment activity, RequestObserver<List<BannerListResp.ResultBean>> observer) {
        RetrofitUtils.getRequestUrl()
                .bannerList()
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }


    /*--------------------------------------文章列表---------------------------------------------------*/
    public static void articleList(RxAppCompatActivity activity, int type, int limit, RequestObserver<ArticleListResp.ResultBean> observer) {
        // type and limit are primitive ints boxed into the service's Integer parameters, so
        // neither can be null and Retrofit always adds both. For example, type 1 and limit 20 give
        // /magic/article/list?type=1&limit=20.
        RetrofitUtils.getRequestUrl()
                .articleList(type, limit)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /*---------------------------------------课程首页------------------------------------------*/

    public static void courseHome(RxFragment activity, Map<String, Object> args, RequestObserver<List<CourseHomeResp.ResultBean>> observer) {
        // Builds a fresh JSON body from args on each call; the map is read, not modified.
        RetrofitUtils.getRequestUrl()
                .courseHome(mapToRequestBody(args))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    public static void sectionCourse(RxFragment activity, Map<String, Object> args, RequestObserver<SectionCourseResp.ResultBean> observer) {
        RetrofitUtils.getRequestUrl()
                .sectionCourse(mapToRequestBody(args))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    public static void courseVideo(RxFragment activity, Map<String, Object> args, RequestObserver<CourseVideoResp.ResultBean> observer) {
        RetrofitUtils.getRequestUrl()
                .courseVideo(mapToRequestBody(args))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * A JSON POST built from the map, like sectionCourse and courseVideo, except that the payload
     * here is a list.
     */
    public static void sectionBook(RxFragment activity, Map<String, Object> args, RequestObserver<List<SectionBookResp.ResultBean>> observer) {
        RetrofitUtils.getRequestUrl()
                .sectionBook(mapToRequestBody(args))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }


    /**
     * 获取我的活动记录列表
     */
    public static void getRecordList(RxAppCompatActivity activity, Map<String, Object> args, RequestObserver<RecordListResp.ResultBean> observer) {
        // The path /mid/activity/record/my/list is host-rooted and lies outside both /magic/ and
        // /moocapi/.
        RetrofitUtils.getRequestUrl().getRecordList(mapToRequestBody(args))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * 活动排名
     */

    public static void getActivityRanking(RxAppCompatActivity activity, String chapterId, RequestObserver<Map<String, ActivityRankingResp.RankBean>> observer) {
        // chapterId goes in the query string, and the observer receives the ranking map keyed by
        // the response object's string keys.
        RetrofitUtils.getRequestUrl()
                .getActivityRanking(chapterId)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /*---------------------------------------个人中心--------------------------------------------------------*/

    /**
     * 上传头像
     */
    public static void uploadPhoto(RxFragment activity, String base, RequestObserver<String> observer) {
        // The base64 string is sent as a form field, not JSON. getMoocRequestUrl supplies the base
        // URL that the relative path uploadBase64Img is appended to.
        RetrofitUtils.getMoocRequestUrl()
                .uploadPhoto(base)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * 保存头像地址
     */

    public static void saveIcon(RxFragment activity, String headIcon, RequestObserver<String> observer) {
        // Sends headIcon as a query parameter to the host-rooted /moocapi/user/saveicon.
        RetrofitUtils.getMoocRequestUrl()
                .saveIcon(headIcon)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }



    /*---------------------------------------版本更新--------------------------------------------------------*/


    public static void getLastVersion(RxFragment activity, int type, RequestObserver<CheckVersionResp.ResultBean> observer) {
        // Fragment overload; the request is identical to the activity overload below.
        RetrofitUtils.getMoocRequestUrl()
                .getLastVersion(type)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }


    public static void getLastVersion(RxAppCompatActivity activity, int type, RequestObserver<CheckVersionResp.ResultBean> observer) {
        RetrofitUtils.getMoocRequestUrl()
                .getLastVersion(type)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * Serializes the map with org.json and wraps it as a request body. Every JSON POST wrapper
     * here uses it, after any fields have been added to the map.
     */
    private static RequestBody mapToRequestBody(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject(map);
        // The media type names no charset, so OkHttp encodes the string as UTF-8 and sends the
        // content type as application/json; charset=utf-8.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), jsonObject.toString());
        return body;
    }
}
