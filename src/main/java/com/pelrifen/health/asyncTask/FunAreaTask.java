/*
 * Downloads the full set of function buttons for the user's company and passes them to
 * CustomFunAreaActivity.init on the UI thread. The activity arrives as the task argument and is
 * kept for onPostExecute. When the server answers with a failure, the response's login-timeout
 * check runs with the activity and a Handler.
 */
package com.pelrifen.health.asyncTask;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelrifen.health.app.CustomFunAreaActivity;
import com.pelrifen.health.bean.Button;
import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FunAreaTask extends
		AsyncTask<CustomFunAreaActivity, Intent, List<Button>> {
	private String TAG = "FunAreaTask";
	private CustomFunAreaActivity activity = null;
	/**
	 * The Handler is created when the task is constructed, so it is bound to the Looper of the
	 * constructing thread. Building the task on a thread without a Looper throws.
	 */
	Handler handler = new Handler();
	@Override
	protected List<Button> doInBackground(CustomFunAreaActivity... params) {
		this.activity = params[0];
		try {
			HttpClientServer<ServerRes<Button>> httpserver = new HttpClientServer<ServerRes<Button>>(
					Global.SERVICE_URL + Global.FUN_AREA_URL) {
			};
			Log.d(TAG, "获全部功能地址:" + Global.SERVICE_URL + Global.FUN_AREA_URL);
			Map<String, String> params2 = new LinkedHashMap<String, String>();
			params2.put("companyid", Global.LOGIN_INFO.getEnterpriseid());
			params2.put("systype", Global.SYSTYPE);
			params2.put("phone",
					Global.LOGIN_INFO.getPhone());
			ServerRes<Button> res = httpserver.request(params2, null);
			if (res.isSucc()) {
				return res.getDatalist();
			}else{
				res.isLoginTimeout(activity, handler);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed reply or any exception ends here. onPostExecute then skips init, so the
		// activity keeps what it already shows.
		return null;
	}

	@Override
	protected void onPostExecute(List<Button> result) {
		if (result != null)
			activity.init(result);
	}
}
