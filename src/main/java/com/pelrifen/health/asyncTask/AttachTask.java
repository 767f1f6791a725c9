/*
 * Fetches the list of attached features for the logged-in user's company on a background thread
 * and passes it to an IndexFragment on the UI thread. The fragment arrives as the task argument
 * and is kept in a field. onPostExecute then uses that field to show the list.
 */
package com.pelrifen.health.asyncTask;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrifen.health.app.IndexFragment;
import com.pelrifen.health.bean.Attach;
import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttachTask extends AsyncTask<IndexFragment, Intent, List<Attach>> {
	private String TAG = "IndexLoadAdTask";
	private IndexFragment fragment = null;

	@Override
	protected List<Attach> doInBackground(IndexFragment... params) {
		// The fragment is stored here and read in onPostExecute, which AsyncTask runs only after
		// this method has returned.
		this.fragment = params[0];
		try {
			HttpClientServer<ServerRes<Attach>> httpserver = new HttpClientServer<ServerRes<Attach>>(
					Global.SERVICE_URL + Global.INDEX_ATTACH_URL) {
			};
			Log.d(TAG, "获附属功能地址:" + Global.SERVICE_URL + Global.INDEX_ATTACH_URL);
			Map<String, String> params2 = new LinkedHashMap<String, String>();
			params2.put("companyid", Global.LOGIN_INFO.getEnterpriseid());
			params2.put("systype", Global.SYSTYPE);
			params2.put("phone",
					Global.LOGIN_INFO.getPhone());
			ServerRes<Attach> res = httpserver.request(params2, null);
			if (res.isSucc()) {
				return res.getDatalist();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed reply or any exception, for example a null Global.LOGIN_INFO, ends here.
		// onPostExecute then skips setAttachVisibility, so the fragment keeps its earlier attach
		// state.
		return null;
	}

	@Override
	protected void onPostExecute(List<Attach> result) {
		if (result != null) {
			fragment.setAttachVisibility(result);
		}
	}
}
