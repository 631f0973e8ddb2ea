/*
 * Turns a request failure into a message the user can read by testing the throwable's type in a
 * fixed order, so the first matching branch decides the text.
 */
package com.mibetia.magic.puzzle.retrofit;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import retrofit2.HttpException;

/**
 * 按异常种类给出提示文字
 */
public class RxExceptionUtil {

    public static String exceptionHandler(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请检查您的网络状态，稍后重试！";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接异常，请检查您的网络状态，稍后重试！";
        } else if (e instanceof HttpException) {
            // The HTTP status code is built into the text, so a 500 reply gives a message
            // containing (500).
            return "服务器异常（" + ((HttpException) e).code() + "），请稍后重试！";
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            return "数据解析错误";
        }
        // Null, or any type not listed above, falls through to the generic unknown-error text; a
        // plain IOException is one such type.
        return "未知错误";
    }
}
