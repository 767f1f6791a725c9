/*
 * Sends the user's chosen home-screen function ids to the server off the UI thread and reports the
 * outcome to the custom function area screen. doInBackground posts the id list with company id,
 * system type and phone from the global login info, and turns any exception into a ServerRes with
 * code "9999". onPostExecute hides the progress indicator, then either records the sent list on
 * the activity or passes the server text to the handler.
 */
package com.pelrifen.health.asyncTask;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelrifen.health.app.CustomFunAreaActivity;
import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;

import java.util.LinkedHashMap;
import java.util.Map;

//更新首页功能按钮
public class UpdateIndexButtonTask extends AsyncTask<String, Intent, ServerRes> {
    private String TAG = "UpdateIndexButtonTask";
    private CustomFunAreaActivity areaActivity;
    private Handler handler;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so a
     * success saves exactly the list that was sent.
     */
    private String all;

    public UpdateIndexButtonTask(CustomFunAreaActivity areaActivity, Handler handler) {
        super();
        this.areaActivity = areaActivity;
        this.handler = handler;
    }

    @Override
    protected ServerRes doInBackground(String... strings) {
        try {
            HttpClientServer<ServerRes> httpServer = new HttpClientServer<ServerRes>(Global.SERVICE_URL + Global.UPDATE_INDEX_BUTTON_URL) {
            };
            Log.d(TAG, "更新我的功能列表地址:" + Global.SERVICE_URL + Global.UPDATE_INDEX_BUTTON_URL);
            // Calling execute with no argument makes this throw, and the catch reports it as code
            // "9999".
            all = strings[0];
            Map param = new LinkedHashMap<>();
            param.put("companyid", Global.LOGIN_INFO.getCompanyid());
            param.put("systype", Global.SYSTYPE);
            param.put("phone", Global.LOGIN_INFO.getPhone());
            param.put("homeidarray", all);
            ServerRes res = httpServer.request(param, null);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return new ServerRes("9999", "自定义首页应用失败");
        }
    }

    @Override
    protected void onPostExecute(final ServerRes res) {
        areaActivity.showProgress(false);
        if (res.isSucc()) {
            areaActivity.setBeforeIdAll(all);
        } else {
            final String msg = res.getRettext();
            new Thread() {
                public void run() {
                    Message message = new Message();
                    Bundle b = new Bundle();// 存放数据
                    // The handler reads the error text from the "mes" key of the message data.
                    b.putString("mes", msg);
                    message.setData(b);
                    handler.sendMessage(message);
                }
            }.start();
        }
    }
}
