// 替身: ImagePicker (com.lqr.imagepicker) 裁剪视图, 只留裁剪框形状
package com.lqr.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE
    }
}
