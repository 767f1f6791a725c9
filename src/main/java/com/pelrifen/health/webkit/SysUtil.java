/*
 * Reads the screen size, density and layout resource values into Global statics at startup. When
 * asked, it also tries to fill Global.IMSI from a chain of device identifiers. GetScreen runs
 * first because ALERT_WIDTH is derived from the width it stores, and the context must be an
 * Activity.
 */
package com.pelrifen.health.webkit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pelrifen.health.R;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.utils.StringUtil;

public class SysUtil {

	/**
	 * Null until InitSysData runs.
	 */
	public static TelephonyManager telephonyManager;

	public static void InitSysData(Context context, boolean isNeedFixImsi) {

		GetScreen(context);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Global.DENSITY = context.getResources().getDisplayMetrics().density;
		Global.INDEX_FUNCTION_COLUMN = context.getResources().getInteger(R.integer.INDEX_FUNCTION_COLUMN);
		Global.INDEX_FUNCTION_ROW = context.getResources().getInteger(R.integer.INDEX_FUNCTION_ROW);
		Global.ACCOUNT_ITEM_PADDING = MKAppUtil.dpTopx(10);

		// 75 percent of the screen width, for example 1080 px gives 810.
		Global.ALERT_WIDTH = new Double(Global.CURRENT_SCREEN_WIDTH * 0.75).intValue();

		//获取IMSI
		if(isNeedFixImsi) {
			// Each source is wrapped in its own try, so a failure or missing permission only logs
			// a warning. The next source is tried whenever Global.IMSI is still empty.
			try {
				Global.IMSI = telephonyManager.getDeviceId();

			} catch (Throwable e) {
				Log.w("IMSI", "cannot get imsi from telephonyManager.getDeviceId()", e);
			}
			if (StringUtil.isEmpty(Global.IMSI)) {
				try {
					Global.IMSI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Throwable e) {
					Log.w("IMSI", "cannot get imsi from Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);", e);
				}
			}
			if (StringUtil.isEmpty(Global.IMSI)) {
				try {
					Global.IMSI = getIMEIDeviceId(context);
				} catch (Throwable e) {
					Log.w("IMSI", "cannot get imsi from getIMEIDeviceId(context)", e);
				}
			}
			if (StringUtil.isEmpty(Global.IMSI)) {
				Log.w("IMSI", "Finally no IMSI GET");
			}
		}
	}

	/**
	 *
	 * @功能描述 : 获取唯一标识，如果取不到唯一标识，则使用android id
	 * @param context
	 */
	public static String getIMEIDeviceId(Context context) {
		String deviceId = "";
		// From Android Q onward only ANDROID_ID is used here.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} else {
			TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without READ_PHONE_STATE this returns an empty string rather than throwing.
			if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return "";
			}
			if (mTelephony.getDeviceId() != null) {
				// On O and later the IMEI getter replaces getDeviceId.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					deviceId = mTelephony.getImei();
				} else {
					deviceId = mTelephony.getDeviceId();
				}
			} else {
				// Falls back to ANDROID_ID when the telephony id is null.
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		Log.d("deviceId", "" + deviceId);
		return deviceId;
	}


	/**
	 * Stores the default display's size in pixels and casts the context to Activity.
	 */
	public static void GetScreen(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Global.CURRENT_SCREEN_WIDTH = dm.widthPixels;
		Global.CURRENT_SCREEN_HEIGHT = dm.heightPixels;

	}
}
