// 替身: ImagePicker (com.lqr.imagepicker) 的图片加载接口, 由应用实现
package com.lqr.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    /** 把本地图片 path 显示到 imageView */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
