// 替身: QQ 互联 SDK (com.tencent.tauth) 的回调接口
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
