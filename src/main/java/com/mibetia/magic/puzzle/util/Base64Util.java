/*
 * Converts between Bitmap and Base64 text: encoding goes through JPEG bytes in memory, and
 * decoding reverses the Base64 step and hands the bytes to BitmapFactory.
 */
package com.mibetia.magic.puzzle.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * bitmap和base64 互转类
 */

public class Base64Util {

    /**
     * Bitmap -> Base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        // A null bitmap, or an IOException while writing, leaves the result null.
        String result = null;
        if (null == bitmap) {
            return result;
        }

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // JPEG has no alpha channel, so transparency is lost even at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.flush();
            baos.close();

            byte[] bitmapBytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks in the output; the decoder below uses the same
            // flag and accepts them.
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Base64 -> Bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // BitmapFactory returns null when the decoded bytes are not a recognizable image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
