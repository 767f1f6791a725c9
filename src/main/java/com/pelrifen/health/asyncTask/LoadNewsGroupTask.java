/*
 * Fetches the news groups for the logged-in phone and hands them to AllNewsActivity.addGroup on
 * the UI thread. The request carries only the system type and phone. A failed reply runs the
 * login-timeout check with the activity and a Handler made at construction.
 */
package com.pelrifen.health.asyncTask;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelrifen.health.app.AllNewsActivity;
import com.pelrifen.health.bean.News;
import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadNewsGroupTask extends AsyncTask<Void, Intent, List<News>> {
	private String TAG = "LoadNewsGroupTask";
	private AllNewsActivity activity;
	Handler handler = new Handler();

	public LoadNewsGroupTask(AllNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<News> doInBackground(Void... params) {
		try {
			HttpClientServer<ServerRes<News>> httpserver = new HttpClientServer<ServerRes<News>>(
					Global.SERVICE_URL + Global.NEWS_GROUP_URL) {
			};
			Log.d(TAG, "获取新闻分组地址:" + Global.SERVICE_URL + Global.NEWS_GROUP_URL);
			Map<String, String> params2 = new LinkedHashMap<String, String>();
			params2.put("systype", Global.SYSTYPE);
			params2.put("phone", Global.LOGIN_INFO.getPhone());
			ServerRes<News> res = httpserver.request(params2, null);
			if (res.isSucc()) {
				return res.getDatalist();
			} else {
				// Only an unsuccessful reply reaches this check. Exceptions skip it and go
				// straight to the null return.
				res.isLoginTimeout(activity, handler);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<News> result) {
		// addGroup also receives null when the request fails or throws.
		activity.addGroup(result);
	}
}
