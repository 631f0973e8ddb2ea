/*
 * Stores app settings and login state in one private SharedPreferences file through a lazily
 * created singleton. Every getter reads with a fixed default, and every setter writes through a
 * single shared Editor followed by apply(), so writes reach disk asynchronously. saveUserInfo fans
 * one login response out into the individual keys, and setUserStateLogout clears the
 * identity-related ones. The constructor reads App.getCtx(), so the application context must exist
 * before the first getPrefs() call.
 */
package com.mibetia.magic.puzzle.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.bean.CheckLoginResp;
import com.google.gson.Gson;

public class Prefs {

    /**
     * These key strings name the stored entries; renaming one makes values saved under the old
     * name unreachable.
     */
    private static final String KEY_URL = "ServerUrl";
    private static final String PREF_USER_NAME = "UserName";
    private static final String REAL_NAME = "realName";
    private static final String USER_INFO = "UserInfo";
    private static final String USER_ID = "UserId";
    private static final String KEY_PHOTO = "Photo";
    private static final String KEY_PRIVACY = "privacy";
    private static final String NICK_NAME = "nickName";
    private static final String LAST_CHECK_THEME_POSITION = "LAST_CHECK_THEME_POSITION";
    private static Prefs prefs;
    /**
     * The one Editor is shared by all setters; each apply() commits whatever has been put on it so
     * far.
     */
    private SharedPreferences preferences;
    private static final String TABLE_NAME = "magic_puzzle";
    private SharedPreferences.Editor editor;
    private static final String KEY_COOKIE = "cookieId";
    private static final String KEY_BANNER = "banner";
    private static final String KEY_LAST_LOGIN = "lastLogin";
    private static final String KEY_DATE = "endTime";
    private static final String KEY_SHOW_HELP = "showHelp";
    private static final String KEY_WEB_URL = "webUrl";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN_TIME = "refresh_token_time";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";// 用于刷新token（即获取token）
    private static final String KEY_TOKEN_TYPE = "token_type";
    private static final String KEY_MUSIC_ENABLE = "music_enable";
    private static final String KEY_MOOC_URL = "moocUrl";
    private static final String KEY_HAS_READ_PERMISSION = "readPermission";

    public static final String DEFAULT_API_URL = "http://www.puzzle-server.example:8085";//外网api地址
    public static final String DEFAULT_MOOC_URL = "http://www.mooc-site.example";
    public static final String DEFAULT_WEB_URL = "http://www.puzzle-server.example";//外网资源地址
    public static final String DEFAULT_API_URL_TEST = "http://192.168.11.10:8085";
    public static final String DEFAULT_MOOC_URL_TEST = "http://192.168.11.11";
    public static final String DEFAULT_WEB_URL_TEST = "http://192.168.11.10:8080";

    /**
     * The instance is created on first access and then reused for the life of the process.
     */
    public static Prefs getPrefs() {
        if (prefs == null) {
            prefs = new Prefs();
        }
        return prefs;
    }

    /**
     * Private, so the only way to get an instance is getPrefs().
     */
    private Prefs() {
        preferences = App.getCtx().getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Booleans default to false when never set, except isShowHelp.
     */
    public boolean getMusicEnable() {
        return preferences.getBoolean(KEY_MUSIC_ENABLE, false);
    }

    public void setMusicEnable(boolean enable) {
        editor.putBoolean(KEY_MUSIC_ENABLE, enable).apply();
    }

    /**
     * Until a URL has been saved, the three URL getters return the corresponding DEFAULT_
     * constant.
     */
    public String getServerUrl() {
        return preferences.getString(KEY_URL, DEFAULT_API_URL);
    }

    public void setServerUrl(String url) {
        editor.putString(KEY_URL, url).apply();
    }

    public String getMoocUrl() {
        return preferences.getString(KEY_MOOC_URL, DEFAULT_MOOC_URL);
    }

    public void setMoocUrl(String url) {
        editor.putString(KEY_MOOC_URL, url).apply();
    }

    public String getWebServerUrl() {
        return preferences.getString(KEY_WEB_URL, DEFAULT_WEB_URL);
    }

    public void setWebServerUrl(String url) {
        editor.putString(KEY_WEB_URL, url).apply();
    }

    /**
     * String getters default to the empty string, so callers see "" both for never-set keys and
     * for keys cleared on logout.
     */
    public String getUserName() {
        return preferences.getString(PREF_USER_NAME, "");
    }

    public void setUserName(String value) {
        editor.putString(PREF_USER_NAME, value).apply();
    }

    public String getRealName() {
        return preferences.getString(REAL_NAME, "");
    }

    public void setRealName(String value) {
        editor.putString(REAL_NAME, value).apply();
    }

    public boolean hasCheckReadPermission() {
        return preferences.getBoolean(KEY_HAS_READ_PERMISSION, false);
    }

    public void setHasCheckReadPermission(boolean check) {
        editor.putBoolean(KEY_HAS_READ_PERMISSION, check).apply();
    }

    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    public void setUserId(String value) {
        editor.putString(USER_ID, value).apply();
    }

    public String getUserInfo() {
        return preferences.getString(USER_INFO, "");
    }

    public void setUserInfo(String value) {
        editor.putString(USER_INFO, value).apply();
    }

    public String getPhoto() {
        return preferences.getString(KEY_PHOTO, "");
    }

    public void setPhoto(String value) {
        editor.putString(KEY_PHOTO, value).apply();
    }

    public boolean isPrivacy() {
        return preferences.getBoolean(KEY_PRIVACY, false);
    }

    public void setIsPrivacy(boolean b) {
        editor.putBoolean(KEY_PRIVACY, b).apply();
    }

    public void setAccessToken(String value) {
        editor.putString(KEY_ACCESS_TOKEN, value).apply();
    }

    public String getAccessToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, "");
    }

    public String getRefreshToken() {

        return preferences.getString(KEY_REFRESH_TOKEN, "");
    }

    public void setRefreshToken(String token) {
        editor.putString(KEY_REFRESH_TOKEN, token).apply();
    }

    /**
     * Returns 0 when no refresh time has been stored.
     */
    public long getRefreshTokenTime() {
        return preferences.getLong(KEY_REFRESH_TOKEN_TIME, 0);
    }

    public void setRefreshTokenTime(long token) {
        editor.putLong(KEY_REFRESH_TOKEN_TIME, token).apply();
    }

    public void setLastCheckThemePosition(int position) {
        editor.putInt(LAST_CHECK_THEME_POSITION, position).apply();
    }

    public int getLastCheckThemePosition() {
        return preferences.getInt(LAST_CHECK_THEME_POSITION, 0);
    }

    public String getNickName() {
        return preferences.getString(NICK_NAME, "");
    }

    public void setNickName(String value) {
        editor.putString(NICK_NAME, value).apply();
    }

    public String getUserCookieId() {
        return preferences.getString(KEY_COOKIE, "");
    }

    public void saveUserCookieId(String cookieId) {
        editor.putString(KEY_COOKIE, cookieId).apply();
    }

    public String getBannerInfo() {
        return preferences.getString(KEY_BANNER, "");
    }

    public void saveBannerInfo(String banner) {
        editor.putString(KEY_BANNER, banner).apply();
    }

    public String getLastLoginDate() {
        return preferences.getString(KEY_LAST_LOGIN, "");
    }

    public void setLastLogin(String time) {
        editor.putString(KEY_LAST_LOGIN, time).apply();
    }

    /**
     * The Long is unboxed by putLong, so a null argument throws NullPointerException; saveUserInfo
     * checks for null before calling.
     */
    public void setDate(Long time) {
        editor.putLong(KEY_DATE, time).apply();
    }

    public Long getDate() {
        return preferences.getLong(KEY_DATE, 0);
    }

    /**
     * Defaults to true, so help is shown until setShowHelp(false) is stored.
     */
    public boolean isShowHelp() {
        return preferences.getBoolean(KEY_SHOW_HELP, true);
    }

    public void setShowHelp(boolean showHelp) {
        editor.putBoolean(KEY_SHOW_HELP, showHelp).apply();
    }

    /**
     * The whole response is stored as Gson JSON under the user-info key, and selected fields are
     * also stored separately for direct reads.
     */
    public void saveUserInfo(CheckLoginResp.ResultBean userInfo) {
        setUserInfo(new Gson().toJson(userInfo));
        setNickName(userInfo.getNickName());
        setUserName(userInfo.getAccount());
        setUserId(userInfo.getId());
        // An empty or missing token in the response keeps the previously stored access token
        // instead of clearing it.
        if (!StringUtils.isNullOrEmpty(userInfo.getAccess_token())) {
            setAccessToken(userInfo.getAccess_token());
        }
        setLastLogin(userInfo.getLastLoginDate());
        setPhoto(userInfo.getHeadIcon());
        // A null service end time leaves the previously stored date unchanged.
        if (userInfo.getServiceEndTime() != null) {
            setDate(userInfo.getServiceEndTime());
        }
    }

    /**
     * On Android, putString with null removes the key, so these four getters then return their ""
     * default; the nickname, user name, refresh token and other keys are left as they are.
     */
    public void setUserStateLogout() {
        setUserInfo(null);
        setAccessToken(null);
        setUserId(null);
        setPhoto(null);//头像也处理一下
    }
}
