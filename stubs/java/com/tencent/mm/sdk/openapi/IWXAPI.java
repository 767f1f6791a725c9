// 替身: 旧版微信 SDK (com.tencent.mm.sdk) 的接口
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** 发起请求; 支付请求的结果回到应用的 wxapi.WXPayEntryActivity */
    boolean sendReq(BaseReq req);

    /** 若 intent 是支付结果, 回调 handler.onResp */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
