/*
 * Read-only ad record with image, news and content addresses and a link flag.
 */
package com.pelrifen.health.bean;

public class IndexAd {
    private String imgurl;
    private String newsurl;
    private String contenturl;
    private String islink;

    public String getImgurl() {
        return imgurl;
    }

    public String getNewsurl() {
        return newsurl;
    }

    public String getContenturl() {
        return contenturl;
    }

    //1：跳转链接
    public boolean isLink() {
        // Only the string "1" counts as a link; null is false.
        return "1".equals(islink);
    }
}
