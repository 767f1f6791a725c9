/*
 * Sends a POST request on a background AsyncTask behind a loading dialog and routes the JSON reply
 * by its retcode field. Subclasses implement getdata, which receives the raw body only when
 * retcode is "0". "loginTimeout" shows an alert and then sends the user to LoginActivity; any
 * other code is shown as a toast. Network failures cancel the task, so onCancelled closes the
 * dialog and shows a failure toast instead.
 */
package com.pelrifen.health.utils.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelrifen.health.app.LoginActivity;
import com.pelrifen.health.listener.IMKAlertCloseListener;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.utils.loading.DialogUtil;

import io.itit.itf.okhttp.FastHttpClient;
import io.itit.itf.okhttp.PostBuilder;
import io.itit.itf.okhttp.cookie.CookiesManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 请求
 */
public abstract class Request {
    /**
     * The task from the latest request call; it is cleared only in onCancelled.
     */
    private DataTask mAuthTask = null;

    /**
     * 请求数据
     * @param url 请求地址
     * @param tag 当前环境Activity
     */
	public void request(String url, Activity tag) {
        Dialog dialog = DialogUtil.createLoadingDialog(tag, "");
        dialog.show();

		mAuthTask = new DataTask(url, dialog,tag);
        mAuthTask.execute((Void) null);
	}

	/**
	 * 请求成功 获取结果
	 * @param success 返回是否请求成功
	 * @param body 结果
	 */
	public abstract void getdata(boolean success, String body);

	// 请求数据
	public class DataTask extends AsyncTask<Void, Void, String> {
		private static final String TAG = "DataTask";
		String url = "";
		Dialog dialog;
		Activity tag;
		DataTask(String url, Dialog dialog, Activity tag) {
			this.url = url;
			this.tag = tag;
			this.dialog = dialog;
		}

		@Override
		protected String doInBackground(final Void... params) {
			try {
				//请求数据
				CookiesManager cookieJar = new CookiesManager();
				// A new client and cookie jar are built for each request, so no cookies carry over
				// between calls; redirects are not followed.
				FastHttpClient fastHttpClient = FastHttpClient.newBuilder()
						.connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
						.readTimeout(30, TimeUnit.SECONDS) //设置读取超时时间
						.writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
						.followRedirects(false) //setFollowRedirects :设置是否自动处理重定向
						.followSslRedirects(false)
						.cookieJar(cookieJar)
						.build();
				PostBuilder request = fastHttpClient.post().url(url);
				// JSON请求
				request.addHeader("Content-Type", "application/json");
				// The reply body is returned as text whatever the HTTP status; retcode decides
				// success afterwards.
				return request.build().execute().body().string();
			} catch (Exception e) {
				// After cancelling, AsyncTask calls onCancelled instead of onPostExecute, so the
				// empty return value is never parsed.
				this.cancel(true);
				return "";
			}
		}

		@Override
		protected void onPostExecute(final String result) {
			dialog.dismiss();
			Log.d(TAG, "响应:" +result);
			try {
				JSONObject json = new JSONObject(result);
                // json.get throws when retcode or rettext is missing; the catch below only prints
                // it, and getdata is not called.
                String retcode =  json.get("retcode").toString();
                final String rettext =  json.get("rettext").toString();
                if(retcode.equals("loginTimeout")){
                    MKAppUtil.alert(tag, rettext, new IMKAlertCloseListener() {
                        @Override
                        public void onClose() {
                            Intent intent = new Intent(tag, LoginActivity.class);
                            tag.startActivity(intent);
                            tag.finish();
                        }
                    });
                }else if(retcode.equals("0")){
                    getdata(true,result);
                }else{
                    Toast.makeText(tag,rettext,Toast.LENGTH_SHORT).show();
                }
			} catch (Exception e) {
                e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			Toast.makeText(tag,"网络请求失败",Toast.LENGTH_SHORT).show();
			mAuthTask = null;
		}
	}

}
