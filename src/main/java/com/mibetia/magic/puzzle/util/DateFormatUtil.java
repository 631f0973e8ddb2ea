/*
 * Formats epoch-millisecond timestamps as dot-separated dates in the device's default locale and
 * time zone, with or without hours and minutes.
 */
package com.mibetia.magic.puzzle.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
    private static final String FORMAT_YYYYCMMCDDHHMM = "yyyy.MM.dd HH:mm";
    private static final String FORMAT_YYYYCMMCDD = "yyyy.MM.dd"; //时间格式

    public static String formatHHmm(long time) {
        // A new SimpleDateFormat is built per call because the class is not thread-safe; for
        // example, a timestamp at noon gives "yyyy.MM.dd 12:00".
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YYYYCMMCDDHHMM, Locale.getDefault());
        return sdf.format(new Date(time));
    }

    public static String formatdd(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YYYYCMMCDD, Locale.getDefault());
        return sdf.format(new Date(time));
    }
}
