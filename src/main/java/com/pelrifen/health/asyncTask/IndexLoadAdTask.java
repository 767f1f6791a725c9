/*
 * Loads the home-screen ads for a province and rebuilds the ad area of an IndexFragment with them.
 * The constructor records the province in the task and in the shared Global.PROVINCE.
 * doInBackground sends the province URL-encoded as UTF-8, together with the system type and phone.
 * onPostExecute clears the old ads and adds one group button per ad.
 */
package com.pelrifen.health.asyncTask;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.pelrifen.health.app.IndexFragment;
import com.pelrifen.health.bean.IndexAd;
import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IndexLoadAdTask extends AsyncTask<IndexFragment, Intent, List<IndexAd>> {
	private IndexFragment fragment;
	private String province;
	private String TAG = "IndexLoadAdTask";
    /**
     * Global.PROVINCE is written at construction, so it changes even if the task is never run or
     * the request fails.
     */
    public IndexLoadAdTask(String loc){
    	province = loc;
    	Global.PROVINCE = province;
    }
	@Override
	protected List<IndexAd> doInBackground(IndexFragment... params) {
		fragment = params[0];
		try {
			HttpClientServer<ServerRes<IndexAd>> httpserver = new HttpClientServer<ServerRes<IndexAd>>(
					Global.SERVICE_URL + Global.INDEX_AD_URL) {
			};
			Log.d(TAG, "获取广告地址[province="+province+"]:" + Global.SERVICE_URL + Global.INDEX_AD_URL);
			Map<String, String> params2 = new LinkedHashMap<String, String>();
			params2.put("systype", Global.SYSTYPE);
			// A null province makes encode throw. The exception is caught below and the task
			// returns null.
			params2.put("province", URLEncoder.encode(province,"utf-8"));
			params2.put("phone",
					Global.LOGIN_INFO.getPhone());
			ServerRes<IndexAd> res = httpserver.request(params2, null);
			if (res.isSucc()) {
				return res.getDatalist();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<IndexAd> result) {
		// Old ads are cleared on every outcome, including failure, so a failed load leaves the ad
		// area empty. With exactly one ad, the group buttons are hidden and startPay is not
		// called. With two or more ads, startPay is called and the group buttons are shown.
		fragment.clearIndexAD();
		if (result != null && result.size() > 0) {
			for (IndexAd bitem : result) {
				fragment.addADGroupBut(bitem);
			}
			if (result.size() > 1) {
				fragment.getAdOnTouchListener().startPay();
				fragment.setADGroupButV(View.VISIBLE);
			}else{
				fragment.setADGroupButV(View.GONE);
			}

		} else {
			fragment.progressBarVisibility(View.GONE);
			fragment.setADGroupButV(View.GONE);
		}
	}
}
