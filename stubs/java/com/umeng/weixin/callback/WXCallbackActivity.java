// 替身: 友盟分享 (com.umeng.weixin) 的微信回调页
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
