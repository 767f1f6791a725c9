/*
 * Lets the user replace the card shown on screen with a new card number, authorised by a payment
 * password and a verification code. onCreate fills the read-only old number from the "oldcardno"
 * intent extra and routes the three input fields through AutoPopLayout's SoftInputBoard in place
 * of the system keyboard. Tapping submit runs the field checks in onClick, encrypts the password
 * with Global.KEY and hands everything to changCard. changCard posts the values through Request
 * and, on retcode "0", returns RESULT_OK with an intent from DirectPaymentActivity.goWebView and
 * closes.
 */
package com.pelrifen.health.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrifen.health.base.BaseActivity;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.EncryptionUtil;
import com.pelrifen.health.utils.api.ApiUtil;
import com.pelrifen.health.utils.api.Request;
import com.hr.nipurem.softinput.AutoPopLayout;
import com.hr.nipurem.softinput.BaseInputBoard;
import com.hr.nipurem.softinput.SoftInputBoard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCardActivity  extends BaseActivity{

	private TextView oldcardno;
	private EditText paymentpwd;
	private EditText newcardno; 
	private EditText verifycode; 
	private TextView submit;
	private AutoPopLayout autuopop;
	private List<EditText> list = new ArrayList<EditText>();
	private BaseInputBoard baseInputBoard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.updatecard);
		setToptitle("换实卡");
		oldcardno=(TextView)findViewById(R.id.oldcardno);
		paymentpwd=(EditText)findViewById(R.id.paymentpwd);
		newcardno=(EditText)findViewById(R.id.newcardno);
		verifycode=(EditText)findViewById(R.id.verifycode);
		submit=(TextView)findViewById(R.id.submit);
		autuopop=(AutoPopLayout)findViewById(R.id.autuopop);
		String cardno= getIntent().getStringExtra("oldcardno");
		oldcardno.setText(cardno);
		submit.setOnClickListener(this);
		list.add(paymentpwd);
		list.add(newcardno);
		list.add(verifycode);
		baseInputBoard = new SoftInputBoard(this);
		autuopop.hideSoftInputMethod(list, new WeakReference<>(this));//隐藏系统输入法
		autuopop.initSoftInputBoard(baseInputBoard);
		paymentpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each time the payment password field gains focus the system keyboard is hidden
				// again, but only once the window's decor view exists.
				if (hasFocus && getWindow().peekDecorView() != null) {
		            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
		                    InputMethodManager.HIDE_NOT_ALWAYS);
		        }
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId=v.getId();
		switch (viewId) {
		case R.id.submit:
			String oldcardNo=oldcardno.getText().toString();
			String paymentPwd=paymentpwd.getText().toString();
			String newcardNo=newcardno.getText().toString();
			String verifycod=verifycode.getText().toString();
			// Fields are checked in screen order, and the first empty one stops the chain with its
			// own toast. An empty old card number shows no toast and sends nothing. A blank field
			// yields "" rather than null, so the equals("") tests do the work.
			if (oldcardNo!=null&&!oldcardNo.equals("")) {
				if (paymentPwd!=null&&!paymentPwd.equals("")) {
					if (newcardNo!=null&&!newcardNo.equals("")) {
						if (verifycod!=null&&!verifycod.equals("")) {
							// Only the payment password is encrypted, with the shared Global.KEY;
							// the card numbers and the code are sent as typed.
							String pwd=EncryptionUtil.encrypt(paymentPwd,
									Global.KEY);
							//换实卡
							changCard(oldcardNo, pwd, newcardNo, verifycod);
						}else {
							setToast("请输入验证码");
						}
					}else {
						setToast("请输入您的理赔账户");
					}
				}else {
					setToast("请输入支付密码");
				}
			}
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * 换实卡
	 * @param oldcardNo
	 * @param paymentPwd
	 * @param newcardNo
	 * @param verifycode
	 */
	private void changCard(String oldcardNo,String paymentPwd,String newcardNo,String verifycode){
		// Values go into the static ApiUtil.params in this order: getParams(), the four puts, then
		// getApi() appended to the URL.
		ApiUtil.getParams();
		ApiUtil.params.put("cardNo", oldcardNo);
		ApiUtil.params.put("cardPwd", paymentPwd);
		ApiUtil.params.put("newCardNo", newcardNo);
		ApiUtil.params.put("captcha", verifycode);
		String url=Global.SERVICE_URL+Global.CHANG_CARD+ApiUtil.getApi();
		Log.e("换实卡", Global.SERVICE_URL + Global.CHANG_CARD);
		 new Request() {
			
			@Override
			public void getdata(boolean wl, String data) {
				// Nothing happens when wl is false. Otherwise the reply is parsed as JSON with
				// string fields retcode and rettext; a parse error is only printed, with no toast.
				if (wl) {
					JSONObject jb;
					try {
						jb = new JSONObject(data);
						String retcode=jb.getString("retcode").toString();
						String rettext=jb.getString("rettext").toString();
						// On "0" the result is handed to the caller before finishing; rettext is
						// toasted on success and failure alike.
						if (retcode.equals("0")) {
							Intent intent = DirectPaymentActivity.goWebView(UpdateCardActivity.this);
							setResult(RESULT_OK, intent);
							finish();
							finish();
						}
						setToast(rettext);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.request(url,this);
	}
}
