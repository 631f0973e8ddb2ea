/*
 * Collects static string helpers for null/empty checks, URL prefix checks, regex validation of
 * integers, emails and mobile numbers, human-readable byte sizes and durations, mapping between
 * digit strings and Chinese numerals, and masking the middle of a string. Most helpers dereference
 * their argument directly, so passing null throws NullPointerException except in isNullOrEmpty and
 * the null checks in appendString and hiddenStr.
 */
package com.mibetia.magic.puzzle.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 判断文字 工具类
 */

public class StringUtils {


    /**
     * Only null and "" count as empty; a string of spaces does not.
     */
    public static boolean isNullOrEmpty(String strData) {
        return strData == null || strData.equals("");
    }

    public static boolean isWebUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * Accepts an optional sign followed by digits without a range check, so "+007" and digit
     * strings too long for an int both match.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }

    /**
     * The pattern is compiled on every call.
     */
    public static boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    //时分秒不足两位的补零
    public static String appendString(String time) {
        if (StringUtils.isNullOrEmpty(time)) {
            return "00";
        } else if (time.length() == 2) {
            return time;
        } else {
            return "0" + time;
        }
    }


    public static boolean isMobile(String mobiles) {
        // The whole input must be 11 characters starting with 1, with the second and third
        // characters limited to the listed combinations.
        String strPattern = "^[1](([3|5|8][\\d])|([4][5,6,7,8,9])|([6][5,6])|([7][3,4,5,6,7,8])|([9][8,9]))[\\d]{8}$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Each step divides by 1024 and truncates to two decimals: 1536 gives 1.5KB, 1048575 gives
     * 1023.99KB, and 500 gives "500.0B" because the value is a double.
     */
    public static String getPrintSize(long size) {
        double value = size;
        //如果字节数少于1024，则直接以B为单位
        if (value < 1024) {
            return String.valueOf(value) + "B";
        }
        //否则先除于1024，保留两位小数（直接舍去）
        double kb = new BigDecimal(value / 1024).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        if (kb < 1024) {
            return String.valueOf(kb) + "KB";
        }
        //接下去以此类推
        double mb = new BigDecimal(kb / 1024).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        if (mb < 1024) {
            return String.valueOf(mb) + "MB";
        }
        return String.valueOf(new BigDecimal(mb / 1024).setScale(2, BigDecimal.ROUND_DOWN).doubleValue()) + "GB";
    }

    /**
     * 获取指定文件大小
     */
    public static long getFileSize(File file) throws Exception {
        // A file that does not exist yields 0 instead of an exception.
        long size = 0;
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                size = fis.getChannel().size();
            }
        }
        return size;
    }

    /**
     * Maps "1" through "9" to Chinese numerals and returns any other id unchanged, for example
     * "10" stays "10".
     */
    public static String getGradeNameById(String id) {
        String gradeName;
        switch (id) {
            case "1":
                gradeName = "一";
                break;

            case "2":
                gradeName = "二";
                break;

            case "3":
                gradeName = "三";
                break;

            case "4":
                gradeName = "四";
                break;

            case "5":
                gradeName = "五";
                break;

            case "6":
                gradeName = "六";
                break;

            case "7":
                gradeName = "七";
                break;

            case "8":
                gradeName = "八";
                break;

            case "9":
                gradeName = "九";
                break;

            default:
                gradeName = id;
        }
        return gradeName;
    }

    /**
     * Reverses getGradeNameById for single numerals; any other string, including a multi-character
     * numeral, gives 0.
     */
    public static int strToNumber(String str) {
        int number = 0;
        switch (str) {


            case "一":
                number = 1;
                break;

            case "二":
                number = 2;
                break;

            case "三":
                number = 3;
                break;

            case "四":
                number = 4;
                break;

            case "五":
                number = 5;
                break;

            case "六":
                number = 6;
                break;

            case "七":
                number = 7;
                break;

            case "八":
                number = 8;
                break;

            case "九":
                number = 9;
                break;
            default:
                number = 0;
                break;
        }
        return number;
    }


    /**
     * Splits seconds into the largest units needed: 45 gives 45秒, 125 gives 2分5秒, and 3725 gives
     * 1小时2分5秒.
     */
    public static String getFormatTime(int allDuration) {

        if (allDuration < 60) {
            return allDuration + "秒";
        } else {
            if (allDuration < 3600) {
                return allDuration / 60 + "分" + allDuration % 60 + "秒";
            } else {
                int h = allDuration / 3600;
                int l = allDuration % 3600;
                return h + "小时" + l / 60 + "分" + l % 60 + "秒";
            }
        }
    }


    /**
     * 掩码显示部分字符串
     *
     * @param value          要处理的字符串.
     * @param prefixNoMaskLen 左侧需要保留几位明文字段
     * @param suffixNoMaskLen 右侧需要保留几位明文字段
     * @param maskStr        用于遮罩的字符串, 如'*'.
     * @return 处理后的字符串.
     */
    public static String hiddenStr(String value, Integer prefixNoMaskLen, Integer suffixNoMaskLen, String maskStr) {
        // This length check runs before trimming, so a short string with surrounding spaces is
        // still masked.
        if (value.length() <= 1) {
            return value;
        }
        if (null == maskStr) {
            maskStr = "*";
        }
        StringBuilder tmpStr = new StringBuilder();

        String newStr = value.trim();
        // prefixNoMaskLen plus suffixNoMaskLen must not exceed the trimmed length, or substring
        // throws StringIndexOutOfBoundsException.
        String oneStr = newStr.substring(prefixNoMaskLen, newStr.length() - suffixNoMaskLen);
        final int strLen = oneStr.length();

        for (int i = 0; i < strLen; i++) {
            tmpStr.append(maskStr);
        }
        // Example: "13812345678" with 3 and 4 keeps "138", masks 4 characters and keeps "5678",
        // giving "138****5678".
        newStr = newStr.substring(0, prefixNoMaskLen) + tmpStr + newStr.substring(prefixNoMaskLen + strLen);
        return newStr;
    }

}
