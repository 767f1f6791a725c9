/*
 * Cleans up collected string values: a value equal to either of two sentinel strings, or an empty
 * one, becomes "" and is logged as key*value into an underscore-joined StringBuilder.
 */
package com.baidu.xclient.gdid.e;

import android.text.TextUtils;

public class c {

    /**
     * 值有效时直接返回；否则把 key*value 记录到 b 中并返回空串
     */
    public static String a(String key, String value, StringBuilder b) {
        String result;
        if (a(value) || TextUtils.isEmpty(value)) {
            result = "";
            a(b, key, value);
        } else {
            result = value;
        }
        return result;
    }

    /**
     * 以 "_" 分隔追加 key*value
     */
    public static void a(StringBuilder b, String key, String value) {
        // Only entries after the first get a "_" separator. For example, key a with value -1000 on
        // an empty builder gives a*-1000, and key b with value "" then gives a*-1000_b*.
        if (!(b.length() == 0)) {
            b.append("_");
        }
        b.append(key).append("*").append(value);
    }

    /**
     * 是否为表示失败的占位值
     */
    public static boolean a(String v) {
        return "-1000".equals(v) || "-1001".equals(v);
    }

}
