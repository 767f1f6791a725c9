/*
 * Reads the screen width in pixels and converts dp to pixels from the context's display metrics.
 */
package com.pelrifen.health.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具类
 */
public class ScreenTools {

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidthPx(Context context) {
		return getScreenWidth(context);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
