/*
 * Holds app-wide constants and mutable runtime state in static fields. Server addresses are
 * computed once, at class load, through server(): it uses the health.server system property when
 * that is set and non-empty, and otherwise the built-in default. Every address built from
 * SERVICE_URL therefore follows the same override. The runtime fields are plain statics with no
 * synchronization, and any code can reassign them.
 */
package com.pelrifen.health.common;

import android.graphics.drawable.Drawable;

import com.pelrifen.health.app.IndexFragment;
import com.pelrifen.health.bean.Button;
import com.pelrifen.health.bean.ResLogin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * 全局常量与运行时数据
 * 服务地址可由系统属性 health.server 指向其它主机（须以 / 结尾）
 */
public class Global {

	/** 服务地址设置：系统属性名 */
	public static final String SERVER_PROPERTY = "health.server";

	private static String server(String defaultUrl) {
		String base = System.getProperty(SERVER_PROPERTY);
		// An empty property counts as unset, so only a non-empty value replaces the default.
		return base == null || base.length() == 0 ? defaultUrl : base;
	}

	// 服务地址
	public static final String SERVICE_URL = server("https://update.sample.example:9443/ck/");
	public static final String SERVICE_PAGE_URL = SERVICE_URL;
	/**
	 * The base is concatenated directly, so an override must end with a slash; otherwise the base
	 * and upload/ run together.
	 */
	public static final String INDEX_AD_IMG_URL = SERVICE_URL + "upload/";
	public static final String INDEX_ZX_ZYWZ_URL = "zywz/index.shtml";
	public static final String INVITE_DOWNLOAD_URL = SERVICE_URL + "download/index.html";
	// 版本检查
	public static final String UPDATE_URL = SERVICE_URL + "upload/update.json";
	// 图片上传
	public static final String UPLOAD_URL = server("http://www.upload-host.example/") + "index.php/image-image_upload.html";

	// 接口签名与加密
	public static final String KEY = "PelrifenHealth2019";
	public static final String APPID = "1001";
	public static final String TERMID = "android";
	public static final String SYSTYPE = "2";

	// HttpClientServer 接口
	public static final String LOGIN_URL = "user/login.shtml";
	public static final String REG = "user/reg.shtml";
	public static final String RES_PASSWORD = "user/resPassword.shtml";
	public static final String UPDATE_LOGIN_PWD_URL = "user/updatePwd.shtml";
	public static final String UPDATE_PHONE_URL = "user/updatePhone.shtml";
	public static final String CANCEL_ACCOUNT = "user/cancel.shtml";
	public static final String GET_SMS_VCODE_URL = "sms/vcode.shtml";
	public static final String QUERY_COMPANY_URL = "company/query.shtml";
	public static final String SETTING_COMPANY_URL = "company/setting.shtml";
	public static final String INDEX_AD_URL = "index/ad.shtml";
	public static final String INDEX_FUN_URL = "index/button.shtml";
	public static final String INDEX_ATTACH_URL = "index/attach.shtml";
	public static final String FUN_AREA_URL = "index/funArea.shtml";
	public static final String UPDATE_INDEX_BUTTON_URL = "index/updateButton.shtml";
	public static final String QUERY_TIP_URL = "index/tip.shtml";
	public static final String MESSAGE_URL = "info/message.shtml";
	public static final String NEWS_GROUP_URL = "info/newsGroup.shtml";
	public static final String NEWS_LIST_URL = "info/news.shtml";
	public static final String LOC_AGENT_URL = "agent/loc.shtml";
	public static final String QUERY_AGENT_TYPE_URL = "agent/type.shtml";

	// ApiUtil 签名接口（参数直接拼接在后）
	public static final String CARD_TYPE_QUERY = "api/cardTypeQuery?";
	public static final String NO_BIND_CARD = "api/noBindCard?";
	public static final String BIND_CARD = "api/bindCard?";
	public static final String BIND_VIR_CARD = "api/bindVirCard?";
	public static final String SETT_PAY_PWD = "api/setPayPwd?";
	public static final String FIND_PAYMENT_PWD = "api/findPaymentPwd?";
	public static final String GET_SMS = "api/getSms?";
	public static final String UPDATE_TRADE_PWD = "api/updateTradePwd?";
	public static final String RELEVE = "api/releve?";
	public static final String CHANG_CARD = "api/changeCard?";
	public static final String DIRECTPAY_URL = "api/directPay?";
	public static final String EXPLAIN = "api/explain?";
	public static final String CREATE_PWD = "api/createPwd?";
	public static final String BUYMEDICINE_URL = "api/buyMedicine?";
	public static final String TRADE_URL = "api/trade?";
	public static final String TRADE_TYPE_URL = "api/tradeType?";
	public static final String TRADE_DETAIL = "api/tradeDetail?";

	// 运行时数据
	public static ResLogin LOGIN_INFO;
	/**
	 * When set, HttpClientServer sends its name and value as a Cookie header on requests made
	 * without a CookiesManager.
	 */
	public static Cookie appCookie;
	public static List<Cookie> appListCookie;
	/**
	 * A plain HashMap shared statically; it is not synchronized, so concurrent writers need their
	 * own locking.
	 */
	public static Map<String, Drawable> indexBigImageMap = new HashMap<String, Drawable>();
	public static List<Button> indexButtons;
	public static IndexFragment indexFragment;
	public static String PROVINCE;
	public static String IMSI;

	// 屏幕数据（SysUtil.InitSysData 填写）
	public static double CURRENT_SCREEN_WIDTH;
	/**
	 * Like the other screen fields, this reads 0 until filled, so any size computed from it
	 * earlier comes out as zero.
	 */
	public static double CURRENT_SCREEN_HEIGHT;
	public static float DENSITY;
	public static int INDEX_FUNCTION_COLUMN;
	public static int INDEX_FUNCTION_ROW;
	public static int ACCOUNT_ITEM_PADDING;
	public static int ALERT_WIDTH;

	// 提示只出现一次
	public static boolean OPEN_GPS_TIP = true;
	/**
	 * These flags are not persisted, so a new process starts with both tips enabled again.
	 */
	public static boolean OPEN_NETWORK_TIP = true;
}
