// 替身: 百度地图 SDK (com.baidu.mapapi) 的初始化开关, 只记下设置的值
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean agreePrivacy;
    private static boolean initialized;
    private static CoordType coordType;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        // This stub only sets a flag, unlike the SDK, which really initializes itself.
        initialized = true;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
