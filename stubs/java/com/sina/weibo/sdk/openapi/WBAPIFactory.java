// 替身: 微博 SDK (com.sina.weibo.sdk) 的工厂; 这里没有安装微博, 分享直接回调分享页面 onError
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
            }

            // Here the error arrives inside this call; the Weibo SDK reports share results later
            // through doResultIntent.
            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                // 没有微博客户端, 不会有返回结果, 直接告诉发起分享的页面
                if (activity instanceof WbShareCallback) {
                    ((WbShareCallback) activity).onError(new UiError(-1, "未安装微博", null));
                }
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                // 分享结果已在 shareMessage 中回调
            }
        };
    }
}
