/*
 * Looks up Agent entries near a latitude and longitude and gives the list to
 * LocAgentActivity.loadAgent. The coordinates arrive as the two task arguments. An optional name
 * keyword and an optional type filter come through the constructor.
 */
package com.pelrifen.health.asyncTask;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrifen.health.app.LocAgentActivity;
import com.pelrifen.health.bean.Agent;
import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocAgentTask extends
		AsyncTask<Double, Intent, List<Agent>> {
	private String TAG = "LocAgentTask";
	private LocAgentActivity activity;
	private String key;
	private String type;

	public LocAgentTask(LocAgentActivity activity, String key, String type) {
		this.activity = activity;
		this.key = key;
		this.type = type;
	}

	@Override
	protected List<Agent> doInBackground(Double... params) {
		try {
			HttpClientServer<ServerRes<Agent>> httpserver = new HttpClientServer<ServerRes<Agent>>(
					Global.SERVICE_URL + Global.LOC_AGENT_URL) {
			};
			// params[0] is the latitude and params[1] the longitude. With fewer than two
			// arguments, this line throws, the exception is caught, and loadAgent then receives
			// null.
			Log.d(TAG, "获取附近网点地址[lat="+params[0]+";lng="+params[1]+"]:" + Global.SERVICE_URL + Global.LOC_AGENT_URL);
			Map<String, String> params2 = new LinkedHashMap<String, String>();
			params2.put("lat", params[0].toString());
			params2.put("lng", params[1].toString());
			// A null type or key leaves its parameter out of the request entirely, rather than
			// sending it without a value.
			if (this.type != null)
				params2.put("typeid", this.type);
			if (this.key != null)
				params2.put("unitname", this.key);
			ServerRes<Agent> res = httpserver.request(params2, null);
			if (res.isSucc()) {
				return res.getDatalist();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<Agent> result) {
		activity.loadAgent(result);
	}
}
