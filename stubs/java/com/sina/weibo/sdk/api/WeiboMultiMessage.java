// 替身: 微博 SDK (com.sina.weibo.sdk) 的分享消息
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
}
