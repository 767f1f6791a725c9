// 替身: 微博 SDK (com.sina.weibo.sdk) 的网页分享内容
package com.sina.weibo.sdk.api;

/**
 * Plain data here; in the Weibo SDK this class extends BaseMediaObject.
 */
public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
