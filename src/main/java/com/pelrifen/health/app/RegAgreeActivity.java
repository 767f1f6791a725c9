/*
 * Shows a web page in a WebClientLayout, loading the URL from the url intent extra, and sets the
 * title bar to each non-null title the web view reports.
 */
package com.pelrifen.health.app;

import android.os.Bundle;
import android.view.View;

import com.pelrifen.health.webkit.WebClientLayout;

public class RegAgreeActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_agree);
        bar.show();
        menu.setVisibility(View.INVISIBLE);
        ActivityManager.getAppManager().addActivity(this);
        WebClientLayout clientLayout = (WebClientLayout) this.findViewById(R.id.web_layout);
        clientLayout.getMyWebView().addUpdateTitleEvent(data -> {
            if(data != null)
                title.setText(data);
        });
        clientLayout.webViewLoadUrl(getIntent().getStringExtra("url"));
    }
}
