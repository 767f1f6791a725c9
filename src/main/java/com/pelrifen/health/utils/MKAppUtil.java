/*
 * Holds independent static helpers shared by screens: dialogs and window-level UI, unit and URL
 * conversions, an installed-package check, a password pattern, and two opposite map coordinate
 * conversions that share X_PI.
 */
package com.pelrifen.health.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.amap.api.maps2d.model.LatLng;
import com.pelrifen.health.app.App;
import com.pelrifen.health.app.ServiceHotlineActivity;
import com.pelrifen.health.listener.IMKAlertCloseListener;

/**
 * 应用公用方法
 */
public class MKAppUtil {

	/**
	 * Used by both coordinate conversions, so the corrections one adds match the ones the other
	 * removes.
	 */
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 提示框
	 * @param context 当前界面
	 * @param msg 提示内容
	 */
	public static void alert(Context context, String msg) {
		// A null listener on the button only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * 提示框，关闭后回调
	 * @param activity 当前界面
	 * @param msg 提示内容
	 * @param onClose 关闭回调
	 */
	public static void alert(Activity activity, String msg, final IMKAlertCloseListener onClose) {
		// The dialog cannot be cancelled, so back or an outside tap cannot close it; onClose runs
		// only from the button and must not be null.
		new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onClose.onClose();
					}
				}).show();
	}

	public static int dpTopx(int dp) {
		// Uses the system display density, not a context's. Adding 0.5 before truncation rounds to
		// nearest; e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int pxTodp(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 拼接页面地址，完整地址直接返回
	 */
	public static String getHttpUrl(String base, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// Drops the doubled slash: base "a/" with "/b" gives "a/b". A base without a trailing
		// slash and a path without a leading one are joined with no slash added.
		if (base.endsWith("/") && url.startsWith("/")) {
			return base + url.substring(1);
		}
		return base + url;
	}

	/**
	 * 打开加载中的浮层（居中显示在parent上）
	 */
	public static PopupWindow openProgressWindow(Activity activity, View parent) {
		// The caller owns the returned popup and must dismiss it; parent must already be attached
		// to a window.
		PopupWindow popupWindow = new PopupWindow(new ProgressBar(activity),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		return popupWindow;
	}

	/**
	 * 与客服联系：打开客服热线
	 */
	public static void openCustomService(Activity activity) {
		activity.startActivity(new Intent(activity, ServiceHotlineActivity.class));
	}

	/**
	 * 设置当前界面亮度
	 * @param brightness 0-255
	 */
	public static void setLight(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps 0–255 onto the 0–1 range of screenBrightness for this window only; e.g. 128 gives
		// about 0.502.
		lp.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(lp);
	}

	public static void setViewBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/**
	 * 是否安装了应用
	 */
	public static boolean isInstallByRead(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, so reaching the
			// return means it is installed.
			App.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 登录密码：6-16位字母与数字组合
	 */
	public static boolean isNumberPwd(String pwd) {
		// The two lookaheads reject strings of only digits or only letters, so 6–16 ASCII
		// characters must mix both; "abc123" passes, "123456" and "abcdef" fail.
		return pwd.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
	}

	/**
	 * 百度坐标(BD-09)转高德坐标(GCJ-02)
	 */
	public static LatLng baiduToGD(LatLng bd) {
		// Removes the offsets that gaodeToBD adds, then undoes its radius and angle corrections.
		// LatLng takes latitude first, which is why sin goes to latitude and cos to longitude.
		double x = bd.longitude - 0.0065, y = bd.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}

	/**
	 * 高德坐标(GCJ-02)转百度坐标(BD-09)
	 */
	public static com.baidu.mapapi.model.LatLng gaodeToBD(LatLng gd) {
		double x = gd.longitude, y = gd.latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new com.baidu.mapapi.model.LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}
}
