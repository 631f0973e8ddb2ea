package com.mibetia.magic.puzzle.retrofit;

import android.text.TextUtils;
import android.util.Log;

import com.mibetia.magic.puzzle.util.Prefs;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Adds a bearer token when one is stored, saves Set-Cookie values and, only when debug logging is
 * enabled for the "okhttp" tag, logs the request, timing, headers and body.
 */
public class LogInterceptor implements Interceptor {

    private String TAG = "okhttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // URLs and bodies carry passwords and tokens, so they stay out of the log by default.
        boolean log = Log.isLoggable(TAG, Log.DEBUG);
        if (log) Log.d(TAG, "request:" + request.toString());
        long t1 = System.nanoTime();
        Prefs prefs = Prefs.getPrefs();
        String accessToken = prefs.getAccessToken();

        Request.Builder builder = chain.request().newBuilder();
        Response response;
        // With no stored token the request is sent without an Authorization header.
        if (accessToken.isEmpty()) {
            response = chain.proceed(builder.build());
        } else {
            response = chain.proceed(builder.header("Authorization", "bearer " + accessToken).build());
        }
        List<String> cookies = response.headers("Set-Cookie");
        if (cookies.size() > 0) {
            // All Set-Cookie values are joined with ";" and saved as one string, only when the
            // response sets at least one.
            prefs.saveUserCookieId(TextUtils.join(";", cookies));
        }
        long t2 = System.nanoTime();
        // Session cookies are left out of the logged headers
        if (log) Log.d(TAG, String.format(Locale.getDefault(), "Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d,
                response.headers().newBuilder().removeAll("Set-Cookie").build()));
        MediaType mediaType = response.body().contentType();
        // string() consumes the body, so the response is rebuilt from the buffered text with the
        // same media type. The whole body is held in memory.
        String content = response.body().string();
        if (log) Log.d(TAG, "response body:" + content);
        return response.newBuilder()
                .body(ResponseBody.create(mediaType, content))
                .build();
    }
}
