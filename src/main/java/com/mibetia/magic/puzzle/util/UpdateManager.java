/*
 * Shows a progress dialog, downloads an APK with OkHttp from the given URL into the app's external
 * downloads folder, and then starts the package installer through a FileProvider URI. The download
 * runs on OkHttp's callback thread, while all dialog and toast work is posted to a handler on the
 * main looper. The cancelUpdate flag, set by the optional cancel button, stops the copy loop and
 * suppresses both the failure toast and the install step. showDownloadDialog must be called first,
 * because it creates the views that the callbacks update.
 */
package com.mibetia.magic.puzzle.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mibetia.magic.puzzle.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载新版本安装包并打开安装
 */

public class UpdateManager {
    /**
     * The file name is fixed, so every download overwrites the previous file.
     */
    private static final String APK_NAME = "magic_puzzle.apk";

    private Context context;
    private String url;
    private AlertDialog downloadDialog;
    private ProgressBar progressBar;
    private TextView tvProgress;
    /**
     * Kept so the cancel button can abort the request while it is in flight.
     */
    private Call call;
    // 用户取消了下载
    private volatile boolean cancelUpdate = false;
    // 界面只在主线程更新
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * 显示下载进度对话框并开始下载, 强制更新时不能取消
     */
    public void showDownloadDialog(boolean force) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(DensityUtil.dip2px(20), DensityUtil.dip2px(20), DensityUtil.dip2px(20), 0);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        tvProgress = new TextView(context);
        tvProgress.setText("0%");
        layout.addView(progressBar);
        layout.addView(tvProgress);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新");
        builder.setView(layout);
        // Back presses and outside taps never close the dialog; only the cancel button (present
        // when the update is not forced) or the posted callbacks dismiss it.
        builder.setCancelable(false);
        if (!force) {
            builder.setNegativeButton("取消", (dialog, which) -> {
                cancelUpdate = true;
                if (call != null) {
                    call.cancel();
                }
            });
        }
        downloadDialog = builder.create();
        downloadDialog.show();

        downloadApk();
    }

    private void downloadApk() {
        final File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
        // A new client is built for each download; enqueue runs the request off the main thread.
        call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Replies outside the 2xx range close the response and are treated as failures.
                if (!response.isSuccessful()) {
                    response.close();
                    downloadFailed();
                    return;
                }
                try (ResponseBody body = response.body();
                     InputStream is = body.byteStream();
                     FileOutputStream fos = new FileOutputStream(apkFile)) {
                    // contentLength is -1 when the size is unknown, and in that case progress
                    // stays at 0.
                    long total = body.contentLength();
                    long count = 0;
                    int lastProgress = 0;
                    byte[] buf = new byte[4096];
                    int len;
                    while (!cancelUpdate && (len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        count += len;
                        // 进度变化时才刷新界面
                        int progress = total > 0 ? (int) (count * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            // progress is effectively final here, so each posted update keeps the
                            // value it had when it was posted.
                            handler.post(() -> {
                                progressBar.setProgress(progress);
                                tvProgress.setText(progress + "%");
                            });
                        }
                    }
                } catch (IOException e) {
                    // 用户取消时读取中断, 不算失败
                    if (!cancelUpdate) {
                        e.printStackTrace();
                    }
                    // A cancel that breaks off the read also ends up here; downloadFailed then
                    // returns early because the flag is set.
                    downloadFailed();
                    return;
                }
                // When the loop was stopped by a cancel, the partial file is left on disk and is
                // not installed.
                if (!cancelUpdate) {
                    // 下载完成, 打开安装
                    handler.post(() -> {
                        downloadDialog.dismiss();
                        installApk(apkFile);
                    });
                }
            }
        });
    }

    private void downloadFailed() {
        // No toast after a user cancel, because the dialog's button has already closed it.
        if (cancelUpdate) {
            return;
        }
        handler.post(() -> {
            downloadDialog.dismiss();
            Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
        });
    }

    //安装apk
    private void installApk(File apkFile) {
        Uri uri = FileProvider.getUriForFile(context, App.FILE_PROVIDER, apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer, and the read grant
        // lets the installer open the FileProvider URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
