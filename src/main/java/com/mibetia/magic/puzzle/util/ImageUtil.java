/*
 * Decodes raw image resources in a lower-memory pixel format and shrinks bitmaps to fit inside a
 * box while keeping their aspect ratio.
 */
package com.mibetia.magic.puzzle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理
 */

public class ImageUtil {

    /**
     * 以最省内存的方式读取本地资源的图片
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha, so any transparent areas
        // are lost.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        //获取资源图片
        try (InputStream is = context.getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(is, null, opt);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按比例缩放图片, 使其不超过 width x height
     */
    public static Bitmap scalingBitmapByMatrix(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Taking the smaller ratio keeps both sides inside the box: a 400x200 bitmap fitted into
        // 100x100 gets min(0.25, 0.5) = 0.25 and becomes 100x50.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // A bitmap that already fits is returned unchanged; it is never enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
