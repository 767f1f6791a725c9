/*
 * Sets up a com.tencent.smtt WebView for the app's pages and adds pull-to-refresh, file upload,
 * title listeners and a login cookie on top of it. Touches go to a GestureDetector whose onScroll
 * grows a header layout supplied by the caller. Letting go past 120 px reloads the page, and
 * onProgressChanged collapses the header again when progress reaches 100. File chooser callbacks
 * pass the upload callback to the hosting FunctionActivity, then start the camera or an image grid
 * with request codes that come back to that activity. Call setProgressBar and setRelativeLayout
 * before the first touch or progress event, because those handlers use the views they store.
 */
package com.pelrifen.health.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrifen.health.R;
import com.pelrifen.health.app.FunctionActivity;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.javascript.UtilJs;
import com.lqr.imagepicker.ui.ImageGridActivity;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("SetJavaScriptEnabled")

public class MKWebView extends com.tencent.smtt.sdk.WebView {

	/**
	 * Listeners told of each new page title. A HashSet stores a repeated registration of the same
	 * object once, and notification order is not fixed.
	 */
	private Set<UpdateTitle> updateTitleEvents;
	public MKWebView(Context context) {
		super(context);
		updateTitleEvents = new HashSet<>();
		initSetting();
	}

	public MKWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateTitleEvents = new HashSet<>();
		initSetting();
	}

	public static final String TAG = "MKWebView";

	private ProgressBar progressBar;
	private RelativeLayout relativeLayout;

	private TextView textView;
	private ImageView imageView;

	/**
	 * 手指滑動距離
	 */
	private RelativeLayout.LayoutParams layoutParams;

	/**
	 * 刷新等待時間
	 */
	private long waitRefreshTime = 1000;

	/**
	 * 上次刷新的時間
	 */
	private long afterRefreshTime = 0;

	/**
	 * 滑動等待時間
	 */
	private long waitTime = 100;

	/**
	 * 滑動时间
	 */
	private long touchTime = 0;

	/**
	 * When false, onTouchEvent skips the gesture detector and header resizing and only delegates
	 * to the superclass.
	 */
	private boolean isPushRefresh = true;

	/**
	 * 当前页面地址（页面开始加载时记下，供 JS 接口线程读取）
	 */
	private volatile String pageUrl;

	/**
	 * Holds the URL that MKWebViewClient.onPageStarted recorded for the page now loading.
	 */
	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	private GestureDetector detector;

	public void setPushRefresh(boolean pushRefresh) {
		isPushRefresh = pushRefresh;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * The given layout must contain the loader text and loader image ids. If it does not,
	 * findViewById returns null and the later setText and setImageResource calls throw.
	 */
	public void setRelativeLayout(RelativeLayout relativeLayout) {
		this.relativeLayout = relativeLayout;
		textView = (TextView) this.relativeLayout.findViewById(R.id.webclient_loaderText);
		imageView = (ImageView) this.relativeLayout.findViewById(R.id.webclient_loader);
	}

	/**
	 * Request codes for startActivityForResult, so results reach FunctionActivity tagged as
	 * image-grid picks or camera captures.
	 */
	public static final int FILE_CHOOSER_RESULT_CODE = 10000;
	public static final int CAMERA = 999;

	@SuppressWarnings("deprecation")
	private void initSetting() {
		WebSettings webSettings = this.getSettings();

		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDefaultTextEncodingName("gb2312");
		webSettings.setAppCacheEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// The later LOAD_NO_CACHE call replaces this mode; the last call wins.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		String userAgent = webSettings.getUserAgentString();
		webSettings.setUserAgentString(userAgent);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportMultipleWindows(true);
		//支持获取手机本地存储（localStorage）
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		// Returns true to consume long presses, so the view's default long-press handling never
		// runs.
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// MKWebViewClient serves bundled assets, records the page URL and switches between the
		// content and error panes.
		setWebViewClient(new MKWebViewClient());
		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Passes the title to every registered UpdateTitle listener.
				updateTitleEvents.forEach(updateTitle -> updateTitle.run(title));
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// If no bar was supplied, this creates a detached ProgressBar and skips this
				// update; later updates take the branches below.
				if (progressBar == null) {
					progressBar = new ProgressBar(getContext());
					super.onProgressChanged(view, newProgress);
					return;
				}
				// At 100 the header is collapsed to height 0 and reset to its idle prompt and
				// down-arrow image. This undoes the loading state that a pull release sets in
				// onTouchEvent.
				if (newProgress == 100) {
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setMinimumHeight(0);
					layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
					layoutParams.height = 0;
					relativeLayout.setLayoutParams(layoutParams);
					relativeLayout.setVisibility(View.INVISIBLE);
					textView.setText("下拉可刷新");
					imageView.setImageResource(R.drawable.loader_down);
				} else {
					// For any other value the bar is shown and set to it, for example 40 fills 40
					// of the default max of 100.
					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
			}

			/**
			 * 旧版文件选择入口，capture 为 "camera" 时打开相机，否则打开图片选择
			 *
			 * @param uploadFile
			 * @param acceptType
			 * @param capture
			 */
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				((FunctionActivity) getContext()).setUploadMessage(uploadFile);
				// The literal is compared first, so a null capture falls through to the image
				// picker.
				if ("camera".equals(capture)) {
					camera();
				} else {
					openImageChooserActivity();
				}
			}

			/**
			 * 允许拍照时打开相机，否则打开图片选择
			 */
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				((FunctionActivity) getContext()).setUploadMessageAboveL(filePathCallback);
				if (fileChooserParams.isCaptureEnabled()) {
					camera();
				} else {
					openImageChooserActivity();
				}
				// Returning true tells the WebView the stored callback will be answered later,
				// once FunctionActivity gets the activity result.
				return true;
			}

			/**
			 * 新窗口中打开的链接改由当前WebView加载
			 */
			@Override
			public boolean onCreateWindow(com.tencent.smtt.sdk.WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
				// A temporary WebView is returned through the transport. Its first navigation is
				// caught and loaded into this view, so pages that open a new window show up here.
				WebView newWebView = new WebView(view.getContext());
				newWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
						// The unqualified loadUrl resolves to the enclosing MKWebView, so the
						// cookie logic of its override also runs.
						loadUrl(url);
						return true;
					}
				});
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				// Sending the message completes the new-window handshake with the WebView.
				resultMsg.sendToTarget();
				return true;
			}

		});
		// Acts only on ACTION_DOWN, so one press goes back one history step. With no history it
		// returns false and the key passes to the activity.
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
						goBack();
						return true;
					}
				}
				return false;
			}

		});
		// Page JavaScript reaches the UtilJs object, which holds this view, under the name
		// MKUtilJS.
		addJavascriptInterface(new UtilJs(this), "MKUtilJS");
		// onGestureListener is already set here, because instance field initializers run before
		// the constructor body calls initSetting.
		detector = new GestureDetector(getContext(), onGestureListener);
		// Sets the cookie for the bind-card path before any page loads.
		sendRedirect();
	}

	/**
	 * The capture goes to a fixed file in the external storage root, so each new photo overwrites
	 * the last one. The file's Uri is stored in the activity so its result handler can read the
	 * image.
	 */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imageFile = new File(Environment.getExternalStorageDirectory(), "mk_sigen.jpg");
		Uri imageUri = Uri.fromFile(imageFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		((FunctionActivity) getContext()).setCameraImageUri(imageUri);
		((FunctionActivity) getContext()).startActivityForResult(Intent.createChooser(intent, "Image Chooser"), CAMERA);
	}

	/**
	 * The image grid's result returns to FunctionActivity under FILE_CHOOSER_RESULT_CODE.
	 */
	private void openImageChooserActivity() {
		Intent i = new Intent(getContext(), ImageGridActivity.class);
		((FunctionActivity) getContext()).startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
	}

	public void addUpdateTitleEvent(UpdateTitle update) {
		this.updateTitleEvents.add(update);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//下拉刷新被禁止时不再进行下拉刷新
		if (!isPushRefresh) {
			return super.onTouchEvent(event);
		}
		// Every event goes to the detector first, which may call onScroll and resize the header.
		detector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				detector.onTouchEvent(event);
				break;
			}
			// On release, the header's height decides whether the pull counts as a refresh.
			case MotionEvent.ACTION_UP: {
				layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
				int height = layoutParams.height;
				// For example, a header pulled to 180 reloads the page and is held at 120 while
				// loading. A header at 90 does not reload and drops to 0.
				if (height > 120) {
					// The stamp makes onScroll ignore drags for the next waitRefreshTime, 1000 ms.
					afterRefreshTime = System.currentTimeMillis();
					reload();
					textView.setText("正在加载...");
					imageView.setImageResource(R.drawable.loader);
				} else {
					progressBar.setVisibility(INVISIBLE);
				}
				layoutParams.height = layoutParams.height <= 120 ? 0 : 120;
				relativeLayout.setLayoutParams(layoutParams);
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 滑动监控
	 */
	protected GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		// Turns a downward drag into the header's height.
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			long currentTimeMillis = System.currentTimeMillis();
			if ((currentTimeMillis - afterRefreshTime) < waitRefreshTime) {
				return false;
			}
			// Subtracts a third of the screen height, which SysUtil.GetScreen sets. For example,
			// on a 1920 px screen a 800 px drag gives y = 800 - 640 = 160.
			double y = e2.getY() - e1.getY() - Global.CURRENT_SCREEN_HEIGHT / 3.0;
			// The header only grows while the page is scrolled to its very top.
			if (y > 0 && getScrollY() == 0) {
				// Header updates are limited to one every waitTime, 100 ms.
				if (currentTimeMillis - touchTime > waitTime) {
					progressBar.setVisibility(VISIBLE);
					// Above 150 the prompt changes to release-to-refresh.
					if (y > 150) {
						textView.setText("松开刷新");
					}
					touchTime = currentTimeMillis;
					layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
					// Caps the height at 200: y = 160 stays 160, and y = 260 becomes 200.
					y = y > 200 ? 200 : y;
					layoutParams.height = (int) Math.floor(y);
					relativeLayout.setLayoutParams(layoutParams);
					relativeLayout.setVisibility(VISIBLE);
				}
			}
			// onTouchEvent ignores this return value and always passes the event on to the
			// superclass.
			return false;
		}
	};

	/**
	 * 手动加载url
	 *
	 * @param url
	 */
	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		//自己携带的cookie
		CookieSyncManager.createInstance(this.getContext());
		// The cookie string has the form name=value; domain=d, taken from Global.appCookie.
		CookieManager cookieManager = CookieManager.getInstance();
		if (Global.appCookie != null) {
			String cookieStr = Global.appCookie.name() + "=" + Global.appCookie.value() + "; domain=" + Global.appCookie.domain();
			// The cookie is set for the requested URL only when that URL is under SERVICE_URL. It
			// is also always set for the fixed mall index path.
			if (url != null && url.startsWith(Global.SERVICE_URL)) {
				cookieManager.setCookie(url, cookieStr);
			}
			cookieManager.setCookie(Global.SERVICE_URL + "mall/productAction!index.shtml", cookieStr);
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Only sets the cookie for the fixed bind-card path and syncs it; nothing is loaded.
	 */
	public void sendRedirect() {
		CookieSyncManager.createInstance(this.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		//自己携带的cookie
		if (Global.appCookie != null) {
			String cookieStr = Global.appCookie.name() + "=" + Global.appCookie.value() + "; domain=" + Global.appCookie.domain();
			cookieManager.setCookie(Global.SERVICE_URL + "account/initBindCard.shtml", cookieStr);
			CookieSyncManager.getInstance().sync();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// Clears the listeners after the WebView is torn down, so the set no longer holds them.
		updateTitleEvents.clear();
	}

	/**
	 * Callback that receives each title reported by the chrome client.
	 */
	public interface UpdateTitle {
		public void run(String title);
	}
}
