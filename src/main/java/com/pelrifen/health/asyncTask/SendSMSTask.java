/*
 * Requests an SMS verification code for a phone number and updates the UI with the outcome. The
 * task arguments are the phone followed by the message type. When the reply arrives, the loading
 * popup is dismissed on either outcome. Success then starts a countdown on the send button, and
 * failure shows the reply text in an alert through a Handler built in the constructor.
 */
package com.pelrifen.health.asyncTask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;
import com.pelrifen.health.utils.CountDownTimerUtils;
import com.pelrifen.health.utils.MKAppUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class SendSMSTask extends AsyncTask<String, Intent, ServerRes> {
	String TAG = "SendSMSTask";
	/**
	 * Two public message-type strings are declared here. This class never reads them itself; it
	 * sends whatever second argument it is given as msgType.
	 */
	public static String SEND_SMS_REG = "1";
	public static String SEND_SMS_FP = "3";
	private PopupWindow popupWindow;
	private Handler handler;
	private Button smsBut;

	public SendSMSTask(final Context context, Button but, PopupWindow loadingDialog) {
		this.popupWindow = loadingDialog;
		smsBut = but;
		// The Handler is bound to the Looper of the thread that runs the constructor. Its
		// handleMessage shows the "mes" string from the message's Bundle as an alert on that
		// thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				MKAppUtil.alert(context, msg.getData().getString("mes"));
			}
		};
	}

	@Override
	protected ServerRes doInBackground(String... params) {
		try {
			HttpClientServer<ServerRes> httpserver = new HttpClientServer<ServerRes>(
					Global.SERVICE_URL + Global.GET_SMS_VCODE_URL) {
			};
			Log.d(TAG, "请求获取短信验证码[phone=" + params[0] + "]:" + Global.SERVICE_URL
					+ Global.GET_SMS_VCODE_URL);
			Map<String, String> params2 = new LinkedHashMap<String, String>();
			params2.put("phone", params[0]);
			params2.put("msgType", params[1]);
			ServerRes res = httpserver.request(params2, null);
			return res;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(TAG, "短信验证码异常" + ex.getMessage());
			// Returning a failure ServerRes instead of null lets onPostExecute call isSucc without
			// a null check. The alert it then shows includes the exception message.
			return new ServerRes<Object>("1111",
					"短信验证码失败(" + ex.getMessage() + ")");
		}
	}

	@Override
	protected void onPostExecute(ServerRes serverRes) {
		// 加载完消隐
		popupWindow.dismiss();
		if (serverRes.isSucc()) {
			  new CountDownTimerUtils(smsBut, 60000, 1000).start();
		} else {
			final String msg = serverRes.getRettext();
			new Thread() {
				public void run() {
					Message mes = new Message();
					Bundle bData = new Bundle();
					bData.putString("mes", msg);
					mes.setData(bData);
					handler.sendMessage(mes);
				}
			}.start();
		}
	}
}
