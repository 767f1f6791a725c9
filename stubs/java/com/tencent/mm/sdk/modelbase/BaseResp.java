// 替身: 旧版微信 SDK (com.tencent.mm.sdk) 的应答: errCode 0 成功, -2 用户取消, -3 失败
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
