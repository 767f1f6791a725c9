// 替身: ImagePicker (com.lqr.imagepicker) 的图片条目
package com.lqr.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    /** MediaStore 中的 _ID */
    public long id;
    /** 本地文件路径 */
    public String path;
}
