/*
 * Fetches the user's own function buttons for the home screen and passes them to
 * IndexFragment.loadButton. On success, one fixed extra button is appended to the server's list,
 * so the fragment gets one entry more than the server sent.
 */
package com.pelrifen.health.asyncTask;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrifen.health.app.IndexFragment;
import com.pelrifen.health.bean.Button;
import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IndexLoadButtonTask extends AsyncTask<IndexFragment, Intent, List<Button>> {
	private IndexFragment fragment;
	private String TAG = "IndexLoadAdTask";
	@Override
	protected List<Button> doInBackground(IndexFragment... params) {
		fragment = params[0];
		try {
			HttpClientServer<ServerRes<Button>> httpserver = new HttpClientServer<ServerRes<Button>>(Global.SERVICE_URL+Global.INDEX_FUN_URL){};
			Log.d(TAG, "获我的功能地址:" + Global.SERVICE_URL+Global.INDEX_FUN_URL);
			Map<String,String> params2 = new LinkedHashMap<String, String>();
			params2.put("companyid", Global.LOGIN_INFO.getEnterpriseid());
			params2.put("systype", Global.SYSTYPE);
			params2.put("phone", Global.LOGIN_INFO.getPhone());
			ServerRes<Button> res = httpserver.request(params2, null);
			if(res.isSucc()){
				//自定义尾部button
				Button btn = new Button();
				btn.setTag("全 部");
				btn.setLinktype("1");
				btn.setLinkurl("CustomFunAreaActivity");
				List<Button> btns = res.getDatalist();
				btns.add(btn);
				return btns;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<Button> result) {
		  // The result is passed on unchecked, which means loadButton receives null after a
		  // failure.
		  fragment.loadButton(result, true);
	}
}
