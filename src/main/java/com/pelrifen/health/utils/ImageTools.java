package com.pelrifen.health.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/** 
* @ClassName: ImageTools 
* @Description: 图片工具类
*/
public class ImageTools {

    /**
    * @Title: ImageWH
    * @Description: 返回的图片尺寸
    * @param context :
    * @param columns :列数
    * @param imgWidth ： 图片宽
    * @param imgHeight：图片高
    * @param im ： 图片控件
    * @param count：总边框
    * @return: void
    */
    public static void ImageWH(Context context, int columns, int imgWidth, int imgHeight, ImageView im, int count){
        int windowsWidth = ScreenTools.getScreenWidth(context);
        int columnWidth = (windowsWidth - ScreenTools.dip2px(context, count)) / columns; // 计算每个图片的宽度
        ViewGroup.LayoutParams linearParams = im.getLayoutParams(); // 取控件当前的布局参数
        linearParams.width = columnWidth; // 控件的宽强制设成计算获取的宽度
        linearParams.height = columnWidth*imgHeight/imgWidth;// 控件的高强制设成作品的高
        im.setScaleType(ImageView.ScaleType.FIT_XY);
        im.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
    }
}
