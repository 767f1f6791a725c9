/*
 * Exposes methods to JavaScript running in an MKWebView through the @JavascriptInterface bridge.
 * Bridge calls arrive on a background thread, so back and openLogin post their work to the Handler
 * before touching the view or activity, while payLogin and setBackUrl run directly on the calling
 * thread. The host activity is found by casting the web view's context, so back's fallback needs a
 * FunctionActivity and openLogin needs an Activity.
 */
package com.pelrifen.health.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.pelrifen.health.app.FunctionActivity;
import com.pelrifen.health.app.LoginActivity;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.listener.IMKAlertCloseListener;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.webkit.MKWebView;

import org.json.JSONObject;

public class UtilJs {
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * UtilJs, and posted work runs there.
     */
    Handler handler = new Handler();
    private MKWebView webView;

    public UtilJs(MKWebView view) {
        this.webView = view;
    }

    @JavascriptInterface
    public void back() {
        // WebView history calls must come from the UI thread, not the bridge thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // 无可后退页面时关闭当前界面
                    FunctionActivity activity = (FunctionActivity) webView.getContext();
                    activity.finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void openLogin(final String flg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = (Activity) webView.getContext();
                String msg = "";
                // Flag "1" selects the signed-in-elsewhere message; any other value, null
                // included, selects the timeout message.
                if("1".equals(flg)) {
                    msg = "您的账户已在其它地方登录，请注意账户安全";
                } else {
                    msg = "登录超时，请重新登录";
                }
                MKAppUtil.alert(activity, msg, new IMKAlertCloseListener() {
                    @Override
                    public void onClose() {
                        // Login opens only from onClose, and finishing this activity keeps the
                        // back key from returning to it.
                        Intent intent = new Intent(activity,LoginActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * 支付界面自动登录获取密码和用户名（只给服务地址下的页面）
     */
    @JavascriptInterface
    public String payLogin() {
        String pageUrl = webView.getPageUrl();
        // Credentials are returned only to pages whose URL begins with Global.SERVICE_URL; a null
        // URL or any other page gets an empty JSON object.
        if (pageUrl == null || !pageUrl.startsWith(Global.SERVICE_URL)) {
            return "{}";
        }
        // JSONObject.quote escapes each value, so quotes inside the phone or password cannot break
        // the JSON text.
        return "{\"phone\":" + JSONObject.quote(Global.LOGIN_INFO.getPhone()) + ",\"pwd\":" + JSONObject.quote(Global.LOGIN_INFO.getPwd())
                + "}";
    }

    @JavascriptInterface
    public void setBackUrl(String url) {
        // Runs on the bridge thread; the URL is stored only when the host is a FunctionActivity
        // and is otherwise ignored.
        Activity activity = (Activity) webView.getContext();
        if (activity instanceof FunctionActivity) {
            FunctionActivity functionActivity = (FunctionActivity) activity;
            functionActivity.setBackUrl(url);
        }
    }
}
