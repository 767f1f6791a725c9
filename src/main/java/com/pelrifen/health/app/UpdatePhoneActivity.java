/*
 * Changes the registered phone number in two steps on one layout. In step one, next() re-checks
 * the login password against Global.LOGIN_URL; when it passes, onPostExecute hides the R.id.one
 * section and shows R.id.next_view. In step two the user enters the new number and an SMS code
 * sent by SendSMSTask; res() checks them and posts them with the password to
 * Global.UPDATE_PHONE_URL. Both steps use the RequestServiceTask class, told apart by its next
 * flag, and share one progress popup. On success the new number goes to Global.LOGIN_INFO, SPModel
 * and, while a saved login is unexpired, the preferences; every message is shown through handler.
 */
package com.pelrifen.health.app;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrifen.health.asyncTask.SendSMSTask;
import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;
import com.pelrifen.health.exception.HttpReqeustException;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.utils.MKAppUtil;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 更换手机Activity
 */
public class UpdatePhoneActivity extends TitleActivity {
    
	/**
	 * 新手机号码
	 */
	private EditText phone;
	
	/**
	 * 密码
	 */
	private EditText pwd;
	
	/**
	 * 验证码
	 */
	private EditText v_code;
	
	/**
	 * 获取验证码
	 */
	private Button smsBut;
	
	/**
	 * 等待
	 */
	private PopupWindow popupWindow;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);
		init();
	}
	
	private void init(){
		bar.show();
		menu.setVisibility(View.INVISIBLE);
		
		title.setText("更换注册手机");
		
		String phoneS = Global.LOGIN_INFO.getPhone();
		// The tip shows the logged-in number with its middle four digits masked, e.g. 13812345678
		// becomes 138****5678. The number must have at least 11 characters, or substring throws.
		SpannableStringBuilder builder = new SpannableStringBuilder("更换注册手机号需要确认是您本人操作请输入用户名"+phoneS.substring(0, 3)+"****"+phoneS.substring(7,11)+"登录密码验证您的身份");
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// 设置字体前景色
		builder.setSpan(redSpan, 23, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView tip = (TextView)findViewById(R.id.tip);
		
		tip.setText(builder);
		
		phone = (EditText)findViewById(R.id.phone);
		pwd = (EditText)findViewById(R.id.pwd);
		v_code = (EditText)findViewById(R.id.v_code);
		
		
		Button next_button = (Button)findViewById(R.id.next_button);
		next_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		
		smsBut = (Button)findViewById(R.id.get_sms_code_button);
		smsBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSms();
			}
		});
		
		Button submit = (Button)findViewById(R.id.sub);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				res();
			}
		});
	}
	
	/**
	 * 确认
	 */
	private void next(){
		String pwdS = pwd.getText().toString();
		//非空校验
		if(TextUtils.isEmpty(pwdS)){
			pwd.setError(getString(R.string.error_pwd_new_password));
			pwd.requestFocus();
		}else{
			showProgress(true);
			// In this verify step the task's first argument goes unused and its second is the
			// login password.
			RequestServiceTask task = new RequestServiceTask(Global.LOGIN_INFO.getPhone(),pwdS,false);
			task.execute(Global.SERVICE_URL+Global.LOGIN_URL,"登录密码验证");
		}
	}
	
	
	/**
	 * 显示等待
	 * @param flag
	 */
	private void showProgress(boolean flag){
		// The popup is built by MKAppUtil.openProgressWindow on first use and reshown afterwards.
		// showProgress(false) relies on an earlier showProgress(true) having set popupWindow.
		if(flag){
			if(popupWindow == null){
				popupWindow = MKAppUtil.openProgressWindow(this, findViewById(R.id.update_phone_view));
			}else{
				popupWindow.showAtLocation((View) findViewById(R.id.update_phone_view), Gravity.CENTER, 0, 0);
			}
		}else{
			popupWindow.dismiss();
		}
		
	}
	
	//获取验证码
	private void sendSms(){
		// The old error is cleared first, so getError() below reflects only this check; the number
		// must be exactly 11 characters.
		phone.setError(null);
		
		String p = phone.getText().toString();
		
		if(TextUtils.isEmpty(p)){
			phone.setError(getString(R.string.error_field_required));
		}else if(p.length() != 11){
			phone.setError(getString(R.string.error_invalid_phone));
		}
		
		if(phone.getError() == null){
			showProgress(true);
			SendSMSTask task = new SendSMSTask(UpdatePhoneActivity.this, smsBut, popupWindow);
			task.execute(p,SendSMSTask.SEND_SMS_REG);
		}else{
			phone.requestFocus();
		}
	}
	
	private void res(){
		String phoneS = phone.getText().toString();
		
		//非空校验
		if(TextUtils.isEmpty(phoneS)){
			phone.setError(getString(R.string.error_field_required));
			phone.requestFocus();
			return;
		}
		
		if(phoneS.length() != 11){
			phone.setError(getString(R.string.error_invalid_phone));
			phone.requestFocus();
			return;
		}
		
		String code = v_code.getText().toString();
		
		//非空校验
		if(TextUtils.isEmpty(code)){
			v_code.setError(getString(R.string.error_sms_v_code));
			v_code.requestFocus();
			return;
		}
		
		// The SMS code must be exactly 6 characters, checked after the new number passes its
		// 11-character test.
		if(code.length() != 6){
			v_code.setError(getString(R.string.error_sms_v_code_length));
			v_code.requestFocus();
			return;
		}
		
		request(phoneS,code);
	}
	
	private void request(String phone,String code){
		//等待
		showProgress(true);
		RequestServiceTask task = new RequestServiceTask(phone,code,true);
		task.execute(Global.SERVICE_URL+Global.UPDATE_PHONE_URL,"更换注册手机");
	}
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage shows the alert there even though messages come from worker threads.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MKAppUtil.alert(UpdatePhoneActivity.this, msg.getData().getString("mes"));
		}
	};
	
	public class RequestServiceTask extends AsyncTask<String,Void,ServerRes>{
		
		private Map<String,String> resParam;
		
		private boolean next;
		
		private String tip;
		
		/**
		 * When next is true, the second argument is the SMS code and is sent as captcha, while the
		 * login password is re-read from the pwd field. When next is false, the second argument is
		 * the password itself. The account phone always comes from Global.LOGIN_INFO, which must
		 * be non-null here.
		 */
		public RequestServiceTask(String phone,String pwd,boolean next){
			this.next = next;
			resParam = new LinkedHashMap<String, String>();
			resParam.put("systype", Global.SYSTYPE);
			resParam.put("phone", Global.LOGIN_INFO.getPhone());
			if(next){
				resParam.put("pwd", UpdatePhoneActivity.this.pwd.getText().toString());
				resParam.put("newphone", phone);
				resParam.put("captcha", pwd);
			}else{
				resParam.put("pwd", pwd);
				resParam.put("onlyverify", "0");
			}
		}
		@Override
		protected ServerRes doInBackground(String... params) {
			// params[0] is the URL, and params[1] is a label used to build the success and failure
			// messages.
			tip = params[1];
			ServerRes res;
			HttpClientServer<ServerRes> request  = new HttpClientServer<ServerRes>(params[0]) {};
			try{
				res = request.request(resParam, null);
			}catch(HttpReqeustException e){
				// No exception gets past this point. An HttpReqeustException keeps its own
				// message, and any other exception gets the label-based text; both give retcode
				// "9999".
				res = new ServerRes("9999",e.getMessage());
			}catch(Exception e){
				res = new ServerRes("9999",tip+"失败");
			}
			return res;
		}
		
		@Override
		protected void onPostExecute(final ServerRes res) {
			
			UpdatePhoneActivity.this.showProgress(false);
			
			if(res.isSucc()){
				if(next){ //更换手机
					SharedPreferences settings = getSharedPreferences("LoginActivity", MODE_PRIVATE);
			    	// The saved login is changed only while the stored expiry mk_login_outtime
			    	// lies in the future; a missing value reads as 0 and is skipped.
			    	if((settings.getLong("mk_login_outtime", 0)-Calendar.getInstance().getTimeInMillis()) > 0){
			    		SharedPreferences.Editor editor = settings.edit();
						editor.putString("mk_login_form", resParam.get("newphone"));
						editor.commit(); 
			    	}
					if(Global.LOGIN_INFO != null){
						Global.LOGIN_INFO.setPhone(resParam.get("newphone"));
					}
					SPModel.setPhone(resParam.get("newphone"));
					
					// A new thread posts the message to handler, which shows the alert on the main
					// thread.
					new Thread() {
						public void run() {
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("mes", tip+"成功");
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}.start();
				}else{
					findViewById(R.id.next_view).setVisibility(View.VISIBLE);
					findViewById(R.id.one).setVisibility(View.GONE);
				}
				
			}else{
				new Thread() {
					public void run() {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("mes", res.getRettext());
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}.start();
			}
		}
	}
}
