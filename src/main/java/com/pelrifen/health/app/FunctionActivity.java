/*
 * Shows a URL in an embedded web view under a title bar, both taken from the launching intent, and
 * bridges the page to native payment, file picking and back navigation. Pages call the object
 * registered as WXPay to start a payment. Results arrive through the wxpay broadcast receiver and,
 * on resume, through the SPModel pay-status flag, which loads the payment-success page.
 * File-chooser callbacks are stored through the public setters and completed once in
 * onActivityResult with picked images, a camera photo or null. The back button prefers a one-shot
 * backUrl, then web history, then closing the activity.
 */
package com.pelrifen.health.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.pelrifen.health.app.wxapi.WxPaymentUtils;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.webkit.MKWebView;
import com.pelrifen.health.webkit.WebClientLayout;
import com.google.gson.Gson;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示功能页面
 *
 */
public class FunctionActivity extends TitleActivity {

	private WebClientLayout webClientLayout;
	private String url;
	private String titleStr;
	/**
	 * Value of the updateTitle intent extra, true when absent, exposed through isUpdateTitle.
	 */
	private boolean updateTitle;

	/**
	 * Pending file-chooser callbacks, in single-Uri and Uri-array form; each is nulled once it
	 * gets a value, so it is answered only once.
	 */
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageAboveL;

	//相机拍照时使用
	private Uri cameraImageUri;

	/**
	 * One-shot page for the next back press, set through setBackUrl.
	 */
	private String backUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_function);

		url = getIntent().getStringExtra("url");
		titleStr = getIntent().getStringExtra("title");
		updateTitle = getIntent().getBooleanExtra("updateTitle",true);
		init();

		//注册一个广播,用于接收wxapi返回信息
		receiver = new wxReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.wxpay");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(receiver, intentFilter);
	}

	public void init() {
		bar.show();
		title.setText(titleStr);
		menu.setText("首页");
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The home button closes every activity registered with ActivityManager, not only
				// this one.
				ActivityManager.getAppManager().finishAllActivity();
			}
		});
		webClientLayout = (WebClientLayout) findViewById(R.id.web_layout);

		webClientLayout.webViewLoadUrl(url);
		// Pages reach GetInfo.exec through the JavaScript name WXPay.
		webClientLayout.addJavaScript(new GetInfo(),"WXPay");

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// backUrl is loaded once and cleared, and 1000 ms later the web history is
				// cleared. After that, a back press with no new navigation finds canGoBack false
				// and finishes the activity.
				if (backUrl!=null){
					webClientLayout.webViewLoadUrl(backUrl);
					backUrl = null;
					//加载完backUrl后清除历史记录
					webClientLayout.getMyWebView().postDelayed(new Runnable() {
						@Override
						public void run() {
							webClientLayout.getMyWebView().clearHistory();
						}
					},1000);

				} else {
					MKWebView webView = webClientLayout.getMyWebView();
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				}

			}
		});

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Camera results take their own path whatever the resultCode.
		if (requestCode == MKWebView.CAMERA){
			onActivityResultC(requestCode,resultCode,intent);
			return;
		}
		if (requestCode == MKWebView.FILE_CHOOSER_RESULT_CODE && resultCode == ImagePicker.RESULT_CODE_ITEMS && intent != null){
			boolean isOrig = intent.getBooleanExtra("isOrigin", false);
			ArrayList<ImageItem> images = (ArrayList<ImageItem>) intent.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
			Log.e("CSDN_LQR", isOrig ? "发原图" : "不发原图");
			Uri[] uris = new Uri[images.size()];
			for (int i = 0; i < images.size(); i++) {
				Log.e("CSDN_LQR", "uri" + new Gson().toJson(uris[i]));

				Uri result = Uri.parse("content://media/external/images/media/"+images.get(i).id);
				uris[i] = result;
			}
			if (uploadMessageAboveL != null) {
				uploadMessageAboveL.onReceiveValue(uris);
				uploadMessageAboveL = null;
			} else {
				uploadMessage.onReceiveValue(uris[0]);
				uploadMessage = null;
			}
			return;
		}

		// Any other result, such as a cancelled picker, answers the pending callback with null,
		// which reports a cancelled choice to the WebView.
		if (uploadMessageAboveL != null) {
			uploadMessageAboveL.onReceiveValue(null);
			uploadMessageAboveL = null;
		} else if (uploadMessage != null) {
			uploadMessage.onReceiveValue(null);
			uploadMessage = null;
		}
	}

	protected void onActivityResultC(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Nothing to do when no chooser callback is pending.
		if (uploadMessage == null && uploadMessageAboveL == null)
			return;
		//获取拍照图片的uri
		Uri uri = resultCode != RESULT_OK ? null : cameraImageUri;
		if (uploadMessageAboveL != null) {
			onActivityResultAboveL(requestCode, resultCode, intent);
		} else if (uploadMessage != null) {
			uploadMessage.onReceiveValue(uri);
			uploadMessage = null;
			cameraImageUri = null;
		}
	}

	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (uploadMessageAboveL == null)
			return;
		Uri[] results = null;
		// results stays null unless the result is RESULT_OK and a camera URI was stored, in which
		// case it is a one-element array.
		if (resultCode == RESULT_OK) {
			if (cameraImageUri != null) {
				results = new Uri[]{cameraImageUri};
			}
		}
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
		cameraImageUri = null;
	}

	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		this.uploadMessage = uploadMessage;
	}

	public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL) {
		this.uploadMessageAboveL = uploadMessageAboveL;
	}

	/**
	 * The camera path reports whatever Uri is stored here, so it has to be set before the camera
	 * result returns.
	 */
	public void setCameraImageUri(Uri cameraImageUri) {
		this.cameraImageUri = cameraImageUri;
	}

	public boolean isUpdateTitle() {
		return updateTitle;
	}


	class  GetInfo {

		@JavascriptInterface
		public void exec(String data){
			Log.e("url", "js返回结果"+data);

			try {
				JSONObject jsonObject = new JSONObject(data);
				String appid = jsonObject.getString("appid");
				String noncestr = jsonObject.getString("noncestr");
				String packages = jsonObject.getString("package_");
				String partnerid = jsonObject.getString("partnerid");
				String prepayid = jsonObject.getString("prepayid");
				String sign = jsonObject.getString("sign");
				String timestamp = jsonObject.getString("timestamp");


				// Payment starts only when the package com.tencent.mm is installed; otherwise a
				// centred toast asks the user to install it.
				if (MKAppUtil.isInstallByRead("com.tencent.mm")) {
					WxPaymentUtils.wxpay(FunctionActivity.this,prepayid,noncestr,timestamp,sign);
				}else {

					Toast toast = Toast.makeText(FunctionActivity.this, "请先安装微信", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared before the success page loads, so the page loads once per time the
		// flag is set.
		if (SPModel.isPaystatus()){
			SPModel.setPaystatus(false);
			webClientLayout.webViewLoadUrl(Global.SERVICE_URL+"mall/paySucc.jsp");
		}
	}

	private wxReceiver receiver;
	//接收微信支付返回信息的广播
	class  wxReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("msg");
			// A null msg is ignored, and "支付成功" is not toasted; any other message is shown.
			if (msg!=null){
				if (!msg.equals("支付成功")){
					Toast.makeText(FunctionActivity.this,msg,Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	/**
	 * Stores the page that the next back press loads instead of going back in history.
	 */
	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}


}
