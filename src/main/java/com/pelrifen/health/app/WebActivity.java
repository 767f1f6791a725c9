/*
 * Shows a web page whose address comes from the launching intent's "url" extra. The header text
 * follows the page's reported title, and the back image closes the screen.
 */
package com.pelrifen.health.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web_activity);
		WebView web = (WebView)findViewById(R.id.web);
		
		((ImageView)findViewById(R.id.back)).setOnClickListener(v->finish());
		
		final TextView title = (TextView)findViewById(R.id.title);
		web.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String s) {
				super.onReceivedTitle(view, s);
				// A page may report a null title, so it is skipped and the header keeps its
				// earlier text.
				if(s != null)
					title.setText(s);
			}
		});
		web.loadUrl(getIntent().getStringExtra("url"));
	}

}
