/*
 * Builds a WeChat pay request from the order values the server returned, plus the app and merchant
 * ids from Constants, and sends it without waiting.
 */
package com.pelrifen.health.app.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：发起支付请求，结果由WXPayEntryActivity接收
 */
public class WxPaymentUtils {

	public static void wxpay(Context context, String prepayid, String noncestr, String timestamp, String sign) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
		// The app id is registered with the SDK before sendReq so the request is accepted.
		api.registerApp(Constants.APP_ID);
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = prepayid;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.sign = sign;
		api.sendReq(req);
	}
}
