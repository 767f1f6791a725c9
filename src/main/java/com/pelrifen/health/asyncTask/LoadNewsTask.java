/*
 * Loads a list of news items and reports it through the NewsLoaderCallbacks given to the
 * constructor, so any object implementing that interface can receive the result. Parameters from
 * the caller's LinkedHashMap are merged over fixed defaults before the request is sent.
 */
package com.pelrifen.health.asyncTask;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrifen.health.bean.News;
import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadNewsTask extends
		AsyncTask<LinkedHashMap, Intent, List<News>> {
	private String TAG = "LoadNewsTask";
	private NewsLoaderCallbacks overObj;

	public LoadNewsTask(NewsLoaderCallbacks overObj) {
		this.overObj = overObj;
	}

	@Override
	protected List<News> doInBackground(LinkedHashMap... params) {
		try {
			HttpClientServer<ServerRes<News>> httpserver = new HttpClientServer<ServerRes<News>>(
					Global.SERVICE_URL + Global.NEWS_LIST_URL) {
			};
			Log.d(TAG, "获取新闻地址:" + Global.SERVICE_URL + Global.NEWS_LIST_URL); 
			Map<String, String> params2 = new LinkedHashMap<String, String>();
			params2.put("systype", Global.SYSTYPE);
			params2.put(
					"phone",
					Global.LOGIN_INFO.getPhone());
			params2.put("infotype", "0"); // 新闻
			// The caller's map is merged last, so it can override infotype as well as systype or
			// phone. Without an infotype key, the request asks for type "0".
			params2.putAll(params[0]);
			ServerRes<News> res = httpserver.request(params2, null);
			if (res.isSucc()) {
				return res.getDatalist();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<News> result) {
		// This runs on the UI thread, and result is null after any failure.
		overObj.addNews(result);
	}
	public interface NewsLoaderCallbacks{
	   public void addNews(List<News> result);
	}
}
