/*
 * Lets the user set a payment password for the card number passed in the intent. onCreate wires
 * the two password fields to a soft input board and reads cardNo and isBind. onClick checks that
 * both fields are filled and match, encrypts the password with Global.KEY and sends it either to
 * the set-password endpoint or, when isBind is true, to the bind endpoint. Both requests fill
 * ApiUtil's static params, call ApiUtil.getApi afterwards to build the URL, and read retcode and
 * rettext from the JSON reply.
 */
package com.pelrifen.health.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrifen.health.base.BaseActivity;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.utils.EncryptionUtil;
import com.pelrifen.health.utils.api.ApiUtil;
import com.pelrifen.health.utils.api.Request;
import com.hr.nipurem.softinput.AutoPopLayout;
import com.hr.nipurem.softinput.SoftInputBoard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 */
public class PaymentPwdActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.paymentpwd);
		setToptitle("设置支付密码");

		submit =(TextView) findViewById(R.id.submit);
		paypwd=(EditText) findViewById(R.id.paypwd);
		okpaypwd=(EditText) findViewById(R.id.okpaypwd);

		//软键盘自动弹起
		poplayout =(AutoPopLayout) findViewById(R.id.poplayout);
		list = new ArrayList<EditText>();
		list.add(paypwd);
		list.add(okpaypwd);
		SoftInputBoard sib = new SoftInputBoard(this);
		poplayout.hideSoftInputMethod(list, new WeakReference<Activity>(this));
		poplayout.initSoftInputBoard(sib);

		submit.setOnClickListener(this);

		cardNo =getIntent().getStringExtra("cardNo");
		// isBind defaults to false when the extra is missing, which selects the plain set-password
		// request.
		isBind =getIntent().getBooleanExtra("isBind",false);
		msg=getIntent().getStringExtra("msg");
		((TextView)findViewById(R.id.cardno)).setText(cardNo);



	}

	private TextView submit;
	private EditText paypwd;
	private EditText okpaypwd;

	private AutoPopLayout poplayout;

	private List<EditText> list;

	private String cardNo;

	private boolean isBind;

	private String msg;

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view.getId() == R.id.submit) {
			String pwd = paypwd.getText().toString();
			String okpwd = okpaypwd.getText().toString();

			// The checks run in order and stop at the first failure, so an empty first field is
			// reported even if the second is also empty.
			if (pwd == null || pwd.equals("")) {
				setToast("请输入支付密码");
				return;
			}
			if (okpwd == null || okpwd.equals("")) {
				setToast("请确认支付密码");
				return;
			}
			if (!pwd.equals(okpwd)) {
				setToast("两次密码不一致");
				return;
			} else {
				// Both fields hold the same text at this point, and the confirmed value is the one
				// encrypted and sent.
				if (isBind){
					setPayPwdAndBind(EncryptionUtil.encrypt(okpwd, Global.KEY));
				}else{
					setPayPwd(EncryptionUtil.encrypt(okpwd, Global.KEY));
				}
			}
		}
	}
	//设置支付密码
	private void setPayPwd(String pwd){
		//先获取参数列表  然后获取签名
		ApiUtil.getParams();
		// The parameter map is static and shared, so getParams runs before these puts and getApi
		// is read only after them.
		ApiUtil.params.put("phone", SPModel.getPhone());
		ApiUtil.params.put("cardNo",cardNo );
		ApiUtil.params.put("newPwd",pwd);

		String KEY_URL = Global.SERVICE_URL + Global.SETT_PAY_PWD + ApiUtil.getApi();
		Request request = new Request(){
			@Override
			public void getdata(boolean b, String data){
				// A failed request (b false), or a reply that is not JSON or lacks retcode or
				// rettext, shows nothing. A retcode of "0" counts as success, and any other code
				// shows the server's rettext.
				if(b) {
					try {
						JSONObject json = new JSONObject(data);
						String retcode = json.getString("retcode").toString();
						String rettext = json.getString("rettext").toString();
						if(retcode.equals("0")){
							// On success this screen closes and the toast confirms the new
							// password.
							PaymentPwdActivity.this.finish();
							PaymentPwdActivity.this.setToast("设置成功");
						}else{
							PaymentPwdActivity.this.setToast(rettext);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		request.request(KEY_URL,PaymentPwdActivity.this);

	}
	//设置支付密码并关联
	private void setPayPwdAndBind(String pwd){
		//先获取参数列表  然后获取签名
		ApiUtil.getParams();
		ApiUtil.params.put("phone", SPModel.getPhone());
		ApiUtil.params.put("cardNo",cardNo );
		ApiUtil.params.put("newPwd",pwd);

		String KEY_URL = Global.SERVICE_URL + Global.BIND_VIR_CARD + ApiUtil.getApi();
		Request request = new Request(){
			@Override
			public void getdata(boolean b, String data){

				if(b) {
					try {
						JSONObject json = new JSONObject(data);
						String retcode = json.getString("retcode").toString();
						String rettext = json.getString("rettext").toString();
						if(retcode.equals("0")){
							// On success every tracked activity is closed, not just this one, and
							// then the toast is shown.
							ActivityManager.getAppManager().finishAllActivity();
							PaymentPwdActivity.this.setToast("关联成功");
						}else{
							PaymentPwdActivity.this.setToast(rettext);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		request.request(KEY_URL,PaymentPwdActivity.this);

	}
}
