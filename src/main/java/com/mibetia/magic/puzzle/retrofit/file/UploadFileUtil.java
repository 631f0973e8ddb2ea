/*
 * Sends files to a server as a multipart form POST over OkHttp, with the result delivered to the
 * caller's Callback on OkHttp's dispatcher threads. The single-file path builds a default client
 * and reports any setup exception through the same callback. The multi-file path builds a client
 * with fixed timeouts and an optional disk cache, skips files that do not exist, and puts every
 * remaining file under the same form field name. Both paths add an Authorization header built from
 * "Client-ID " plus a fresh random UUID.
 */
package com.mibetia.magic.puzzle.retrofit.file;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadFileUtil {

    /**
     * Creates a new OkHttpClient with default settings on every call, so nothing is shared between
     * uploads.
     */
    public static void uploadFile(File file, String url, String fieldName, Callback backCall) {
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            MediaType fileType = MediaType.parse("multipart/form-data");
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(fieldName, file.getName(), RequestBody.create(fileType, file))
                    .build();
            Request request = new Request.Builder()
                    .header("Authorization", "Client-ID " + UUID.randomUUID())
                    .url(url)
                    .post(multipartBody)
                    .build();
            okHttpClient.newCall(request).enqueue(backCall);
        } catch (Exception e) {
            e.printStackTrace();
            backCall.onFailure(null, new IOException(e));
        }
    }

    public static void uploadFiles(Context context, String fieldName, List<File> files, String url, Callback backCall) {

        //1 缓存文件夹
        File cacheDirectory = context.getExternalCacheDir();

        //2 构建 OkHttpClient
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                //连接超时时间设置
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);

        // getExternalCacheDir returns null when external storage is unavailable, in which case the
        // client is built without a cache; otherwise the cache is capped at 10 MiB (1024 * 1024 *
        // 10 = 10485760 bytes).
        if (cacheDirectory != null) {
            //3 设置缓存
            okHttpBuilder.cache(new Cache(cacheDirectory.getAbsoluteFile(), 1024 * 1024 * 10));
        }

        OkHttpClient okHttpClient = okHttpBuilder.build();
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);//表单类型
        for (File file : files) {
            //1 过滤文件不存在的情况
            if (!file.exists()) {
                continue;
            }
            //MediaType.parse() 里面是上传的文件类型。
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            String fileName = file.getName();
            //参数分别为， 请求key ，文件名称 ， RequestBody
            multipartBodyBuilder.addFormDataPart(fieldName, fileName, body);
        }
        // If no file in the list exists, the builder has no parts and OkHttp's build throws
        // IllegalStateException, which is not caught here and reaches the caller instead of the
        // callback.
        MultipartBody multipartBody = multipartBodyBuilder.build();
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID " + UUID.randomUUID())
                .url(url)
                .post(multipartBody)
                .build();
        okHttpClient.newCall(request).enqueue(backCall);
    }
}
