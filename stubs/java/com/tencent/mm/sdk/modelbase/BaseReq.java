// 替身: 旧版微信 SDK (com.tencent.mm.sdk) 的请求基类
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
