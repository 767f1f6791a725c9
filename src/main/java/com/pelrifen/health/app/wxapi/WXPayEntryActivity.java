/*
 * Receives WeChat Pay results: the SDK parses the launching or newer intent and calls onResp.
 * onResp turns the error code into a message, broadcasts it under action
 * android.intent.action.wxpay, records success through SPModel, then closes the screen.
 */
package com.pelrifen.health.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelrifen.health.sharepreference.SPModel;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 * 
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    
    	api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() pointing at the newest result rather than
		// the first launch.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("android.intent.action.wxpay");
		// Any other code adds no "msg" extra, but the broadcast is still sent, so receivers must
		// allow the extra to be missing.
		switch(resp.errCode) {
		case 0: // success
			intent.putExtra("msg", "支付成功");
			SPModel.setPaystatus(true);
			break;
		case -2: // cancelled by user
			intent.putExtra("msg", "取消支付");
			break;
		case -3: // failed
			intent.putExtra("msg", "支付失败");
			break;
		}
		sendBroadcast(intent);
		finish();
	}

}
