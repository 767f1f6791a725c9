// 替身: 百度地图 SDK (com.baidu.mapapi) 的坐标类型
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
