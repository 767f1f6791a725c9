/*
 * Converts between yyyyMMdd strings, epoch-millisecond text and display patterns with
 * SimpleDateFormat in the device's default time zone. formattime chains dateToStamp into
 * formatdate, and every failure along the way ends as an empty string rather than an exception.
 */
package com.pelrifen.health.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
* @ClassName: FormatDateUtil 
* @Description: 格式化时间
*/ 
public class FormatDateUtil {
    /**
     * @param dateformat : 时间格式字符串
     * @param millSec    ： utc格式
     *                   功能描述:格式化时间
    */
    public static String formatdate(String dateformat, String millSec) {
        // A non-numeric or empty millSec, or an invalid pattern, throws inside this block and is
        // caught below, giving "".
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    dateformat);
            Date date = new Date(Long.parseLong(millSec));
            return sdf.format(date);
        } catch (Exception e) {
            Log.e("exception", e.toString());
            Log.e("时间格式化", "时间格式化失败");
            return "";
        }
    }

    /**
     * @Title: formattime
     * @Description: 将String(yyyyMMdd)类型转成yyyy/MM/dd类型
     * @param yyyyMMdd
     * @return: String
    */
    public static String formattime(String yyyyMMdd) {
        try {
            // If parsing fails, dateToStamp returns "". Long.parseLong inside formatdate then
            // throws, so the result is still "".
            yyyyMMdd = dateToStamp(yyyyMMdd);
            yyyyMMdd = formatdate("yyyy/MM/dd", yyyyMMdd);
        } catch (Exception e) {
            yyyyMMdd = "";
        }
        return yyyyMMdd;
    }

    /**时间转时间戳
     * @param s
     * @return
     */
    public static String dateToStamp(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            // Parsing is lenient by default, so out-of-range fields roll over instead of failing,
            // and trailing characters are ignored.
            date = simpleDateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        long ts = date.getTime();
        res = String.valueOf(ts);
        return res;
    }

}
