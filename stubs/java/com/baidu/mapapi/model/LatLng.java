// 替身: 百度地图 SDK (com.baidu.mapapi) 的经纬度 (BD-09)
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
