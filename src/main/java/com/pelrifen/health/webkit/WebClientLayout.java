/*
 * Builds the web screen: it inflates layout_webclient, adds an MKWebView to the chrome container
 * below the progress bar, and gives that view the progress bar and pull-down header. Getters
 * expose the error pane's image, text and containers to MKWebViewClient, which switches between
 * the content and error panes. The retry button reloads only when the network is up.
 */
package com.pelrifen.health.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrifen.health.R;
import com.pelrifen.health.utils.NetworkUtil;

/**
 * web 刷新
 */
public class WebClientLayout extends RelativeLayout {

    public static final String TAG = "WebClientLayout";

    private ProgressBar progressBar;

    private MKWebView myWebView;

    private RelativeLayout chromeLayout;

    private RelativeLayout pulldownLayout;

    private RelativeLayout imageLayout;

    private ImageView imageView;

    private TextView textView;
    private Button button;

    /**
     * Last URL passed to setUrl or webViewLoadUrl; navigation inside the page does not change it.
     */
    private String url;

    public WebClientLayout(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public WebClientLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public WebClientLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    protected void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_webclient, this);
        progressBar = (ProgressBar) findViewById(R.id.webclient_progress);
        chromeLayout = (RelativeLayout) findViewById(R.id.webclient_view_chrome);
        // The web view is created in code and added to the chrome container, so the inflated
        // layout holds no web view of its own.
        myWebView = new MKWebView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Places the web view under the progress bar so the bar stays visible above the page.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.webclient_progress);
        myWebView.setLayoutParams(layoutParams);
        chromeLayout.addView(myWebView);
        imageView = (ImageView) findViewById(R.id.webclient_notNet);
        imageLayout = (RelativeLayout) findViewById(R.id.webclient_view_notNet);
        pulldownLayout = (RelativeLayout) findViewById(R.id.webclient_pulldown);

        // This wiring must come before any touch or progress event, because MKWebView's handlers
        // use these views.
        myWebView.setProgressBar(progressBar);
        myWebView.setRelativeLayout(pulldownLayout);

        textView = (TextView) findViewById(R.id.webclient_notNetText);
        button = (Button) findViewById(R.id.webclient_notNetBtn);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == button) {
                    // With no network the click does nothing and the error pane stays visible.
                    if (NetworkUtil.isNetworkAvailable(getContext())) {
                        myWebView.reload();
                    }
                }
            }
        });
    }

    public MKWebView getMyWebView() {
        return myWebView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public RelativeLayout getChromeLayout() {
        return chromeLayout;
    }

    public RelativeLayout getImageLayout() {
        return imageLayout;
    }

    public TextView getTextView() {
        return textView;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Loads through MKWebView.loadUrl, which also sets the app cookie.
     */
    public void webViewLoadUrl(String url) {
        this.url = url;
        myWebView.loadUrl(url);
    }

    /**
     * Registers another JavaScript object next to MKUtilJS, under the name given in naming.
     */
    public void addJavaScript(Object bridge, String naming) {
        myWebView.addJavascriptInterface(bridge, naming);
    }

    public void goback() {
        myWebView.goBack();

    }

    public void shouldOverrideUrlLoading() {

    }
}
