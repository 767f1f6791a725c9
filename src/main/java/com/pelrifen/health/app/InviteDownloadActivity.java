/*
 * Shows an invite screen whose six icons each share the download link through a different channel:
 * WeChat chat or timeline, Weibo, QQ, Qzone, or a prefilled SMS. init registers the three SDK
 * clients before wiring the icons, so each share method finds its client field already set. init
 * also starts a DownloadImg task that gets the image size from this activity and shows the result
 * in an image view. Share outcomes come back through the listener methods below, each showing a
 * centered toast. Weibo outcomes arrive only after onActivityResult passes the result intent to
 * the Weibo client.
 */
package com.pelrifen.health.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrifen.health.asyncTask.DownloadImg;
import com.pelrifen.health.asyncTask.IDownloadImage;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class InviteDownloadActivity extends TitleActivity implements IUiListener, WbShareCallback ,IDownloadImage{

	/**
	 * WeChat app id, used both to create the API client and to register the app with it.
	 */
	private final String  W_APPID="YOUR_WX_APP_ID";
	private IWXAPI api;
	private Tencent mTencent;
	private final String Q_APPID = "YOUR_QQ_APP_ID";
	private IWBAPI mWBAPI;
	/**
	 * Assigned in onCreate before init starts the download, so setBitmapDrawable always finds it
	 * set.
	 */
	private ImageView invite_download_ewm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_invite_download);
		// The title comes from the launching intent's "title" extra; with no extra, the title view
		// is given null and shows no text.
		String title = getIntent().getStringExtra("title");
		bar.show();
		menu.setVisibility(View.INVISIBLE);
		this.title.setText(title);
		invite_download_ewm = (ImageView) findViewById(R.id.invite_download_ewm);
		init();
	}
	private void regToWx() {
		// The third argument turns on signature checking; the id must be registered before sendReq
		// in shareWX can reach WeChat.
		api = WXAPIFactory.createWXAPI(this, W_APPID,
				true);
		api.registerApp(W_APPID);
	}
	private void regToQQ() {
		//第一个参数是申请的AppId,第二个参数是Context上下文
		mTencent = Tencent.createInstance(Q_APPID,
				getApplicationContext());
	}
	/**
	 * 微博SDK的接入
	 */
	private void regToWB(){
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WB_APP_KEY", "https://mb.example/mkapp/login.jsp",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mWBAPI = WBAPIFactory.createWBAPI(this);
		mWBAPI.registerApp(this, authInfo);
	}
	public void init(){
		regToWx();
		regToQQ();
		regToWB();
		// An icon's position in this array is the share type passed to share: 0 and 1 are WeChat
		// chat and timeline, 2 Weibo, 3 QQ, 4 Qzone, 5 SMS.
		int ids[] = { R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4,
				R.id.icon_5, R.id.icon_6 };
		for (int i = 0; i < ids.length; i++) {
			TextView icon = (TextView) findViewById(ids[i]);
			// Index 1 of getCompoundDrawables is the top drawable; setCompoundDrawables uses the
			// bounds set below, a 35 dp square.
			Drawable drawable = icon.getCompoundDrawables()[1];
			// 这里一定要设置drawable的Bounds,否则图标不显示或显示不完整
			drawable.setBounds(0, 0, MKAppUtil.dpTopx(35), MKAppUtil.dpTopx(35));
			icon.setCompoundDrawables(null, drawable, null, null);
			// Copied into a final local so each anonymous listener keeps its own position; for
			// example, icon_3 at index 2 calls share(2).
			final int index = i;
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share(index);
				}
			});
		}
		// Passes this activity as the IDownloadImage callback; getIWidth and getIHeight both give
		// 150 dp in pixels.
		DownloadImg d = new DownloadImg(this);
		d.execute(Global.SERVICE_URL+"images/invite_download_ewm.png");
	}
	
	/**
	 * Any type outside 0 to 5 falls through the switch and does nothing.
	 */
	public void share(int type){
		switch (type) {
			case 0:
				shareWX(0);
				break;
			case 1:
				shareWX(1);
				break;
			case 2:
				shareWB();
				break;
			case 3:
				shareToQQ();
				break;
			case 4:
				shareToQzone();
				break;
			case 5:
				String text = Global.INVITE_DOWNLOAD_URL;
				sendSMS(text);
				break;
		}
	}
	/**
	 * flag为0，发送到朋友会话
	 *   为1，发送到朋友圈
	 * @param flag
	 */
	private void shareWX(int flag) {
		// Returns with an alert when WeChat is missing, before any bitmap is decoded.
		if(!api.isWXAppInstalled() ){
			MKAppUtil.alert(InviteDownloadActivity.this, "您还未安装微信");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = Global.INVITE_DOWNLOAD_URL;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "示例应用";
		msg.description = "示例应用：健康生活更美好，关爱健康每一天!";
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// Scales the launcher icon to a 120 by 120 thumbnail with filtering; only the thumbnail
		// goes into the message, so the full-size decode is recycled.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		bmp.recycle();
		msg.setThumbImage(thumbBmp);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as this request's transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Only flag 0 picks the chat scene; any other value posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
	/**
	 * 发送到新浪微博
	 */
	private void shareWB(){
		WeiboMultiMessage message = new WeiboMultiMessage();
		WebpageObject webpageObject = new WebpageObject();
		// A fresh random UUID identifies each shared page object.
		webpageObject.identify = UUID.randomUUID().toString();
		webpageObject.title = "示例应用";
		webpageObject.description = "示例应用：健康生活更美好，关爱健康每一天!";
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		
		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			// JPEG at quality 85; if compression throws, thumbData stays unset and the share goes
			// ahead without a thumbnail.
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, os);
			webpageObject.thumbData = os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally whether or not compression succeeded; a failing
			// close is only logged.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		webpageObject.actionUrl = Global.INVITE_DOWNLOAD_URL;
		webpageObject.defaultText = "示例应用：健康生活更美好，关爱健康每一天!";
		message.mediaObject = webpageObject;
		// Passes this activity as the WbShareCallback; the outcome reaches it only after
		// onActivityResult forwards the result intent.
		mWBAPI.shareMessage(this, message, false);
	}
	/**
	 * 发送到QQ
	 */
	private void shareToQQ(){
		Bundle params = new Bundle();
		// The default type shares a link card built from the title, summary, target URL and image
		// URL; this activity receives the result as the IUiListener.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, "示例应用");
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "示例应用：健康生活更美好，关爱健康每一天!");
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, Global.INVITE_DOWNLOAD_URL);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://appimg.hicloud.com/hwmarket/files/application/icon144/b5dc9c95d2f842fd9ad3f13b9e6ac50a.png");
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
		mTencent.shareToQQ(InviteDownloadActivity.this, params, this);
	}
	/**
	 * 分享到QQ空间
	 */
	private void shareToQzone(){
		Bundle params = new Bundle();
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, "示例应用");
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, "示例应用：健康生活更美好，关爱健康每一天!");
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, Global.INVITE_DOWNLOAD_URL);
		// Qzone takes its image URLs as a list, which here holds one entry.
		ArrayList<String> images = new ArrayList<String>();
		images.add("http://appimg.hicloud.com/hwmarket/files/application/screenshut1/b5dc9c95d2f842fd9ad3f13b9e6ac50a.jpg");
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
		mTencent.shareToQzone(InviteDownloadActivity.this, params, this);
	}
	private void sendSMS(String text) {
		// Prefixes a fixed label to the link, with no space between them.
		String body = "示例应用" + text;
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", body);
		// Sets the SMS compose type on the view intent; request code 1002 brings the result back
		// through onActivityResult.
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 1002);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result, whatever its request code, to the Weibo client once both SDK
		// clients exist, so Weibo outcomes reach the WbShareCallback methods here.
		if (null != mTencent && null != mWBAPI) {
			mWBAPI.doResultIntent(data, this);
		}
	}
	/**
	 * 分享回调
	 */
	@Override
	public void onComplete(Object arg0) {
		// Success callback for QQ and Qzone shares, which pass this activity as their IUiListener.
		Toast toast = Toast.makeText(this, "分享成功", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * QQ and Qzone failure, taking the tauth UiError; this is kept apart from the Weibo UiError
	 * overload below by its parameter type.
	 */
	@Override
	public void onError(com.tencent.tauth.UiError arg0) {
		Toast toast = Toast.makeText(this, "分享失败", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
	/**
	 * One body serves every implemented interface that declares onCancel(), so each cancellation
	 * shows the same toast.
	 */
	@Override
	public void onCancel() {
		Toast toast = Toast.makeText(this, "分享取消", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * Warnings passed to this IUiListener method are ignored.
	 */
	@Override
	public void onWarning(int arg0) {
		
	}
	/**
	 * Weibo success callback, the no-argument onComplete from WbShareCallback.
	 */
	@Override
	public void onComplete() {
		Toast toast = Toast.makeText(this, "分享成功", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
	}
	/**
	 * Weibo failure, taking the Weibo SDK's UiError.
	 */
	@Override
	public void onError(UiError arg0) {
		Toast toast = Toast.makeText(this, "分享失败", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	@Override
	public void setBitmapDrawable(BitmapDrawable bd) {
		// Puts the downloaded image into the view found in onCreate.
		invite_download_ewm.setImageDrawable(bd);
	}
	@Override
	public int getIWidth() {
		// 150 dp converted to pixels; getIHeight returns the same value, so the requested image is
		// square.
		return MKAppUtil.dpTopx(150);
	}
	@Override
	public int getIHeight() {
		return MKAppUtil.dpTopx(150);
	}
}
