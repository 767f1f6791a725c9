/*
 * Handles page events for MKWebView in three ways. It answers requests for listed library files
 * under SERVICE_URL from the app's bundled assets. It sends alipays links to an installed handler
 * app instead of loading them. It switches the enclosing WebClientLayout between its content pane
 * and its error pane. The code field ties the page callbacks together: onPageStarted resets it to
 * 0, onReceivedError stores the error, and onPageFinished shows content only while it is still 0.
 */
package com.pelrifen.health.webkit;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.pelrifen.health.R;
import com.pelrifen.health.app.FunctionActivity;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.NetworkUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class MKWebViewClient extends WebViewClient {

    /**
     * File names matched as URL suffixes. Each must exist under the same name in the app's assets
     * folder, or open throws and the default response is used.
     */
    private String[] assets = new String[]{
            "mobiscroll.min.css",
            "photoswipe.css",
            "default-skin.css",
            "swiper.min.css",
            "photoswipe.min.js",
            "photoswipe-ui-default.min.js",
            "fastclick.js",
            "jquery.min.js",
            "mobiscroll.min.js",
            "swiper.min.js"
    };


    /**
     * Zero means no error was reported since the last onPageStarted.
     */
    private int code;

    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // The default response is computed first and returned when no asset matches.
        WebResourceResponse response = super.shouldInterceptRequest(webView, url);
        for (String asset : assets) {
            // For example, SERVICE_URL plus static/js/jquery.min.js matches jquery.min.js. A URL
            // with a query string does not match, because it no longer ends with the name.
            if (url.startsWith(Global.SERVICE_URL) && url.endsWith(asset)) {
                try {
                    // Names ending in css are served as text/css; all others are served as
                    // text/javascript.
                    if(url.endsWith("css")) {
                        return new WebResourceResponse("text/css", "UTF-8", webView.getContext().getAssets().open(asset));
                    } else {
                        return new WebResourceResponse("text/javascript", "UTF-8", webView.getContext().getAssets().open(asset));
                    }
                } catch (IOException e) {
                    // After a failed open the loop continues, and may end by returning the default
                    // response.
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // alipays links are never loaded in the view. They are launched only if a handler activity
        // resolves, and true is returned either way.
        if (url.contains("alipays://platformapi")) {
            FunctionActivity fa = (FunctionActivity) webView.getContext();
            boolean installation = checkAliPayInstalled(fa);
            if (installation) {
                fa.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return true;
        }
        // When there is no hit test result, the URL is loaded in this view through
        // MKWebView.loadUrl, which adds the cookie.
        if (webView.getHitTestResult() == null) {
            webView.loadUrl(url);
            return true;
        }

        return super.shouldOverrideUrlLoading(webView, url);
    }

    //这段代码添加在 WebViewClient
    public static boolean checkAliPayInstalled(Context context) {

        // A non-null component means some installed activity accepts a VIEW intent for this
        // scheme.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = it.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        //  页面加载成功
        if (code == 0) {
            // Copies the page title to the activity's title view only when the activity has title
            // updates on and the title is not blank.
            if(webView.getContext() instanceof FunctionActivity && ((FunctionActivity)webView.getContext()).isUpdateTitle()) {
                String title = webView.getTitle();
                if (title != null && !"".equals(title.trim())) {
                    ((FunctionActivity) webView.getContext()).getTitleTextView().setText(title);
                }
            }
            // Assumes the web view sits three parents below its WebClientLayout.
            WebClientLayout parent = (WebClientLayout)webView.getParent().getParent().getParent();
            parent.getChromeLayout().setVisibility(View.VISIBLE);
            parent.getImageLayout().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets the error state for the new load and records the URL that MKWebView.getPageUrl
     * returns.
     */
    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        //  开始加载页面
        code = 0;
        ((MKWebView) webView).setPageUrl(s);
        super.onPageStarted(webView, s, bitmap);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        //  页面加载出错
        try {
            // Storing the code keeps onPageFinished, which follows, from hiding the error pane.
            this.code = errorCode;
            WebClientLayout parent = (WebClientLayout) webView.getParent().getParent().getParent();
            // The network check chooses between the server-error message and the no-network
            // message.
            if (NetworkUtil.isNetworkAvailable(parent.getContext())) {
                parent.getImageView().setImageResource(R.drawable.error404);
                parent.getTextView().setText("抱歉亲~无法读取数据，请重试 或 联系客服");
            } else {
                parent.getImageView().setImageResource(R.drawable.notwork);
                parent.getTextView().setText("抱歉亲~您的网络异常，请检查网络连接");
                }
            // Any exception in this handler is caught and ignored, so a failed cast or lookup
            // leaves the panes as they were.
            parent.getChromeLayout().setVisibility(View.INVISIBLE);
            parent.getImageLayout().setVisibility(View.VISIBLE);
        } catch(Exception e) {
            //忽略异常
        }
    }
}
