/*
 * Asks the server whether there is a problem case for the current phone. If there is one, it opens
 * a tip on the IndexFragment with the returned link. The task returns the whole ResTip and leaves
 * every check to onPostExecute.
 */
package com.pelrifen.health.asyncTask;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrifen.health.app.IndexFragment;
import com.pelrifen.health.bean.ResTip;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;

import java.util.LinkedHashMap;
import java.util.Map;

public class QueryTipTask extends
		AsyncTask<IndexFragment, Intent, ResTip> {
	private String TAG = "IndexLoadAdTask";
	private IndexFragment fragment = null;

	@Override
	protected ResTip doInBackground(IndexFragment... params) {
		this.fragment = params[0];
		try {
			HttpClientServer<ResTip> httpserver = new HttpClientServer<ResTip>(
					Global.SERVICE_URL + Global.QUERY_TIP_URL) {
			};
			Log.d(TAG, "获取问题案件:" + Global.SERVICE_URL + Global.QUERY_TIP_URL);
			Map<String, String> params2 = new LinkedHashMap<String, String>();
			params2.put("systype", Global.SYSTYPE);
			params2.put("phone",
					Global.LOGIN_INFO.getPhone());
			ResTip res = httpserver.request(params2, null);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ResTip result) {
		// The tip is shown only for a successful reply whose ifproblem value is 1. A null result
		// after an exception, or any other value, shows nothing.
		if (result != null && result.isSucc() && result.getIfproblem() == 1) {
			fragment.tip(result.getLinkurl());
		}
	}
}
