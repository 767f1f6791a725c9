/*
 * Requests the user's messages and delivers the list to MessageActivity.loadMessage on the UI
 * thread. Callers supply extra query parameters as a LinkedHashMap task argument. On a failed
 * reply, the login-timeout check runs with the activity and a Handler created when the task is
 * constructed.
 */
package com.pelrifen.health.asyncTask;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelrifen.health.app.MessageActivity;
import com.pelrifen.health.bean.Message;
import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadMessageTask extends
		AsyncTask<LinkedHashMap, Intent, List<Message>> {
	private String TAG = "LoadNewsTask";
	private MessageActivity activity;
	Handler handler = new Handler();
	private String province;

	public LoadMessageTask(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<Message> doInBackground(LinkedHashMap... params) {
		try {
			HttpClientServer<ServerRes<Message>> httpserver = new HttpClientServer<ServerRes<Message>>(
					Global.SERVICE_URL + Global.MESSAGE_URL) {
			};
			Log.d(TAG, "获我的消息地址:" + Global.SERVICE_URL + Global.MESSAGE_URL);

			Map<String, String> params2 = new LinkedHashMap<String, String>();
			params2.put("systype", Global.SYSTYPE);
			params2.put("phone", Global.LOGIN_INFO.getPhone());
			// Caller entries are added after systype and phone, so a caller key with the same name
			// replaces those values. LinkedHashMap keeps a replaced key in its original position.
			params2.putAll(params[0]);
			ServerRes<Message> res = httpserver.request(params2, null);
			if (res.isSucc()) {
				return res.getDatalist();
			} else {
				res.isLoginTimeout(activity, handler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<Message> result) {
		// loadMessage is also called with null when the request fails or throws.
		activity.loadMessage(result);
	}
}
