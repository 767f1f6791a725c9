/*
 * WebView with a horizontal progress bar, 10 pixels high, laid over its top edge. The bar shows
 * while a page loads and hides at 100 percent. Only the XML constructor exists, and it installs
 * the client that drives the bar.
 */
package com.pelrifen.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {

	private ProgressBar progressbar;
	
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView layout params take absolute x and y, here 0 and 0, with full width and a
		// 10-pixel height.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 10, 0, 0));
		addView(progressbar);
		
		// Calling setWebChromeClient again replaces this client and stops the progress updates.
		setWebChromeClient(new WebChromeClient());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Moves the bar by the scroll offset so it stays at the top of the visible area; for
		// example, after scrolling 500 pixels down, y becomes 500.
		LayoutParams lp = (LayoutParams)progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class WebChromeClient extends android.webkit.WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only exactly 100 hides the bar; any lower value shows it again if hidden and sets
			// the level.
			if(newProgress == 100){
				// gone掉进度条
				progressbar.setVisibility(GONE);
			}else{
				if(progressbar.getVisibility() == GONE){
					// 显示进度条
					progressbar.setVisibility(VISIBLE);
				}
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
		
		
	}
}
