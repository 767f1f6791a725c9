/*
 * Changes the payment password of the card whose number arrives in the "cardNo" intent extra. The
 * three password fields use AutoPopLayout's soft keyboard in place of the system one. The ok
 * listener checks them, encrypts the old and new passwords with Global.KEY and calls updatepwd.
 * updatepwd sends them with the phone from SPModel and closes the screen when the server answers
 * retcode "0".
 */
package com.pelrifen.health.app;

import android.os.Bundle;
import android.util.Log;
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
import com.hr.nipurem.softinput.BaseInputBoard;
import com.hr.nipurem.softinput.SoftInputBoard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改支付密码
 */
public class UpdatePaymentPwd extends BaseActivity {

	private EditText oldpwd;
	private EditText newpwd;
	private EditText oknewpwd;
	private AutoPopLayout autuopop;
	private TextView ok;
	private List<EditText> list = new ArrayList<EditText>();
	private BaseInputBoard baseInputBoard;
	private String cardNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.updatepaymentpwd);
		setToptitle("修改支付密码");
		oldpwd = (EditText)findViewById(R.id.oldpwd);
		newpwd = (EditText)findViewById(R.id.newpwd);
		oknewpwd = (EditText)findViewById(R.id.oknewpwd);
		autuopop=(AutoPopLayout)findViewById(R.id.autuopop);
		ok=(TextView)findViewById(R.id.ok);
		list.add(oldpwd);
		list.add(newpwd);
		list.add(oknewpwd);
		baseInputBoard = new SoftInputBoard(this);
		autuopop.hideSoftInputMethod(list, new WeakReference<>(this));//隐藏系统输入法
		autuopop.initSoftInputBoard(baseInputBoard);
		cardNo = getIntent().getStringExtra("cardNo");
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Input is trimmed, so a field of only spaces counts as empty, and surrounding
				// spaces never reach the server.
				String oldpwd1 = oldpwd.getText().toString().trim();
				String newpwd1 = newpwd.getText().toString().trim();
				String oknewpwd1 = oknewpwd.getText().toString().trim();
				if (oldpwd1!=null&&!oldpwd1.equals("")) {
					if (newpwd1!=null&&!newpwd1.equals("")) {
						if (oknewpwd1!=null&&!oknewpwd1.equals("")) {
							// Only the new password is compared with its confirmation, and the
							// confirmation itself is never sent. For example, "123456" against
							// "123465" gives the mismatch toast and no request.
							if (newpwd1.equals(oknewpwd1)) {
								// Encryption failures are printed and swallowed, so the user sees
								// no message and no request goes out.
								try {
									String old = EncryptionUtil.encrypt(oldpwd1, Global.KEY);
									String okpwd = EncryptionUtil.encrypt(newpwd1, Global.KEY);
									updatepwd(old,okpwd);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else {
								setToast("两次密码不一致");
							}
						}else {
							setToast("请输入确认新密码");
						}
						
					}else {
						setToast("请输入新密码");
					}
				}else {
					setToast("请输入原密码");
				}
			}
		});
	}
	
	
	/**
	 * 修改密码
	 * @param oldpwd
	 * @param newpwd
	 */
	private void updatepwd(String oldpwd,String newpwd){
		ApiUtil.getParams();
		ApiUtil.params.put("phone", SPModel.getPhone());
		ApiUtil.params.put("cardNo", cardNo);
		ApiUtil.params.put("cardPwd", oldpwd);
		ApiUtil.params.put("newPwd", newpwd);
		String url = Global.SERVICE_URL + Global.UPDATE_TRADE_PWD + ApiUtil.getApi();
		Log.e("修改支付密码", Global.SERVICE_URL + Global.UPDATE_TRADE_PWD);
		new Request() {
			
			@Override
			public void getdata(boolean wl, String data) {
				// A reply matters only when wl is true. Then rettext is toasted on every parsed
				// reply, and retcode "0" also finishes the activity.
				if (wl) {
					try {
						JSONObject jb = new JSONObject(data);
						String rettext = jb.getString("rettext");
						String retcode = jb.getString("retcode");
						if (retcode.equals("0")) {
							finish();
						}
						setToast(rettext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.request(url,UpdatePaymentPwd.this);
	}
}
