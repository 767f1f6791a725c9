/*
 * Checks whether the GPS location provider is enabled and, when it is not, offers the system
 * location settings in a dialog. The shared Global.OPEN_GPS_TIP flag gates the prompt and is
 * cleared before the dialog shows, so later calls stay silent until other code sets it back to
 * true.
 */
package com.pelrifen.health.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.pelrifen.health.common.Global;

/**
 * gps 工具类
 */
public class GpsUtil {

	/**
	* @Title: isOpenGps
	* @Description: 当前gps是否开启
	* @param context
	* @return : boolean
	*/
	public static boolean isOpenGps(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 返回boolean型变量，判断GPS是否开启
		boolean ok = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		return ok;
	}

	/**
	* @param activity ：        指定启动gps设置的activity
	* @Title: gpsDisOpen
	* @Description: 跳转到开启gps的界面
	*/
	public static void gpsDisOpen(final Activity activity) {
		if(!isOpenGps(activity) && Global.OPEN_GPS_TIP){
			// Cleared first, so a second call while the dialog is open does not show another one.
			Global.OPEN_GPS_TIP = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("请检查GPS是否开启！");
			builder.setPositiveButton("设置",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Request code 0; any result must be handled by the activity's
							// onActivityResult.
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
	}
}
