/*
 * Reports network state from ConnectivityManager and can prompt the user once to open wireless
 * settings. isNetworkAvailable looks only at the active network. isWifiConnected and
 * isMobileConnected query one transport each and return its availability flag, not its connection
 * state. isNetworkDisOpen combines the active-network check with a one-shot dialog gated by the
 * shared Global.OPEN_NETWORK_TIP flag, which it clears before showing.
 */
package com.pelrifen.health.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.pelrifen.health.common.Global;

/**
 * 网络检查工具类
 */
public class NetworkUtil {

	private static String TAG = NetworkUtil.class.getSimpleName();

	/**
	* @Title: isNetworkAvailable
	* @Description: 检查网络是否可用
	* @param context
	* @return
	* @return : boolean 
	*/ 
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr != null) {
			NetworkInfo info = mgr.getActiveNetworkInfo();
			// True needs all of these: a manager, an active network, and that network both
			// connected and in state CONNECTED. Every other case falls through to false.
			if (null != info && info.isConnected()) {
				Log.d(TAG, "可用网络(name:" + info.getTypeName() + ";state:" + info.getState() + ")");
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			} else {
				Log.d(TAG, "未检测到可用网络");
			}
		}
		return false;
	}

	/**
	* @Title: isWifiConnected
	* @Description: 检查wifi是否开启
	* @param context
	* @return
	* @return : boolean
	*/
	public static boolean isWifiConnected(Context context) {
		// A null context returns false without touching the system service.
		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null) {
				Log.d(TAG, "wifi (state:" + networkInfo.getState() + ")");
				// isAvailable reports that the wifi transport could be used, which can be true
				// while it is not connected.
				return networkInfo.isAvailable();
			} else {
				Log.d(TAG, "没有获取wifi网络");
			}
		}
		return false;
	}

	/**
	* @Title: isMobileConnected
	* @Description: 检查 移动网络 是否开启
	* @param context
	* @return
	* @return : boolean
	*/
	public static boolean isMobileConnected(Context context) {
		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo != null) {
				Log.d(TAG, "移动网络 (state:" + networkInfo.getState() + ")");
				return networkInfo.isAvailable();
			} else {
				Log.d(TAG, "没有获取 移动网络");
			}
		}
		return false;
	}

	/**
	* @Title: isNetworkDisOpen
	* @Description: 跳转到开启网络的界面
	* @param activity ：指定启动网络设置的activity
	* @return
	* @return : boolean
	*/
	public static boolean isNetworkDisOpen(final Activity activity){
		// Computed once before any dialog, so the returned value does not change if the user fixes
		// the connection from settings.
		boolean b = isNetworkAvailable(activity);
		if(!b && Global.OPEN_NETWORK_TIP){
			// Cleared first, so later calls return the check result without another dialog until
			// other code resets the flag.
			Global.OPEN_NETWORK_TIP = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("未连接网络，请检查wifi或数据是否开启！");
			builder.setPositiveButton("设置",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							activity.startActivityForResult(intent, 0);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
		return b;
	}

}
