// 替身: 旧版微信 SDK (com.tencent.mm.sdk) 的工厂; 这里没有微信, 支付一律应答未支付
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    /**
     * 支付应答的 errCode, 默认 -2 (用户取消, 即未支付)。
     * 只有测试代码会改它 (例如改为 0 表示已支付), 主代码不设置它。
     */
    public static int payErrCode = -2;

    private static final String EXTRA_PAY = "_wxapi_payresp";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // 像微信一样, 把支付结果交给应用的 wxapi.WXPayEntryActivity
                try {
                    // Any request, of any type, starts the app's first activity whose name ends in
                    // .wxapi.WXPayEntryActivity and its fields are never read; the WeChat SDK
                    // instead hands it to the WeChat app.
                    ActivityInfo[] activities = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                    for (ActivityInfo a : activities) {
                        if (a.name.endsWith(".wxapi.WXPayEntryActivity")) {
                            Intent intent = new Intent().setClassName(context, a.name)
                                    .putExtra(EXTRA_PAY, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            return true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.getBooleanExtra(EXTRA_PAY, false)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = payErrCode;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
