package com.pelrifen.health.app.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * 微信官方授权调用
 *
 */
public class WXEntryActivity extends WXCallbackActivity {

}
