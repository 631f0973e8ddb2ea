/*
 * Starts a camera capture or a gallery pick from a fragment. Once the fragment passes its
 * onActivityResult on, the listener gets a file in the app's external pictures folder together
 * with a FileProvider URI for it. Both paths finish with outputFile and outputUri holding the
 * delivered image. The camera path reports the file chosen by the last takePhoto call, so that
 * call must come before its result. A gallery pick is copied into a new file of its own instead of
 * being handed back as the gallery's content URI.
 */
package com.mibetia.magic.puzzle.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.mibetia.magic.puzzle.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选图, 结果以文件交给 PhotoSelectListener
 */

public class LQRPhotoSelectUtils {
    /**
     * Request codes that attachToActivityForResult uses to tell the two flows apart; results with
     * any other code are ignored.
     */
    private static final int REQ_TAKE_PHOTO = 10101;
    private static final int REQ_SELECT_PHOTO = 10102;

    private Fragment fragment;
    private PhotoSelectListener listener;
    private File outputFile;
    private Uri outputUri;

    public LQRPhotoSelectUtils(Fragment fragment, PhotoSelectListener listener, boolean shouldCrop) {
        this.fragment = fragment;
        this.listener = listener;
    }

    //拍照, 相机把照片写入新文件
    public void takePhoto() {
        // The target path is chosen and remembered before the camera starts, because the camera
        // result is reported by reading these fields back.
        outputFile = newPhotoFile();
        outputUri = FileProvider.getUriForFile(fragment.requireContext(), App.FILE_PROVIDER, outputFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // The grant flags let the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQ_TAKE_PHOTO);
    }

    //从相册选一张
    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        fragment.startActivityForResult(intent, REQ_SELECT_PHOTO);
    }

    /**
     * 在 Fragment 的 onActivityResult 中调用
     */
    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_TAKE_PHOTO:
                // Reports the path and URI chosen in takePhoto; the result intent is not read on
                // this path.
                listener.onFinish(outputFile, outputUri);
                break;
            case REQ_SELECT_PHOTO:
                // If there is no intent or no URI, the method returns without calling the
                // listener.
                if (data == null || data.getData() == null) {
                    return;
                }
                // 把相册图片复制到自己的文件中
                Context context = fragment.requireContext();
                File file = newPhotoFile();
                try (InputStream is = context.getContentResolver().openInputStream(data.getData());
                     OutputStream os = new FileOutputStream(file)) {
                    // Copies the stream in 4 KB chunks until read returns -1.
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read or write error the listener is not called, and outputFile and
                    // outputUri keep their previous values.
                    return;
                }
                outputFile = file;
                outputUri = FileProvider.getUriForFile(context, App.FILE_PROVIDER, file);
                listener.onFinish(outputFile, outputUri);
                break;
            default:
        }
    }

    private File newPhotoFile() {
        File dir = fragment.requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Files go to the app-specific pictures directory and are named by the current time in
        // milliseconds.
        return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
    }

    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri);
    }
}
