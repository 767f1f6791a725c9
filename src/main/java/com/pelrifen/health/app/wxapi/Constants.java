/*
 * Holds WeChat app, merchant and API key values as mutable statics.
 */
package com.pelrifen.health.app.wxapi;

public class Constants {
	public static String APP_ID = "YOUR_WECHAT_APP_ID";
	public static String MCH_ID = "YOUR_MCH_ID";
	public static String API_KEY = "YOUR_API_KEY";
}
