/*
 * Changes the login password of the signed-in account. res() checks the current and new passwords
 * and passes them to ResPwdTask. The task posts them with the account phone to
 * Global.UPDATE_LOGIN_PWD_URL on a background thread and reports back in onPostExecute. On success
 * the new password replaces the one in Global.LOGIN_INFO and, if a saved login has not expired,
 * the one saved in preferences. Every outcome ends in an alert raised through handler.
 */
package com.pelrifen.health.app;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SwitchCompat;

import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;
import com.pelrifen.health.exception.HttpReqeustException;
import com.pelrifen.health.utils.MKAppUtil;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 更新密码Activity
 */
public class UpdatePwdActivity extends TitleActivity {
	
	/**
	 * 当前密码
	 */
	private EditText pwd;
	
	/**
	 * 新密码
	 */
	private EditText new_pwd;
    
	/**
	 * 等待
	 */
	private PopupWindow popupWindow;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		init();
	}
	
	private void init(){
		bar.show();
		title.setText("修改登录密码");
		menu.setVisibility(View.INVISIBLE);
		
		pwd = (EditText)findViewById(R.id.pwd);
		new_pwd = (EditText)findViewById(R.id.new_pwd);
		SwitchCompat is_display_pwd = (SwitchCompat)findViewById(R.id.display_pwd);
		is_display_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setInputType can move the caret, so its position is read before the change and
				// restored after. The switch shows or hides only the new password field.
				int len = new_pwd.getSelectionStart();
				if(isChecked){
					new_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					new_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				new_pwd.setSelection(len);
			}
		});
		
		
		Button submit = (Button)findViewById(R.id.forget_pwd_res_button);
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				res();
			}
		});
	}
	
	private void res(){
		String pwdS = pwd.getText().toString();
		
		//非空校验
		if(TextUtils.isEmpty(pwdS)){
			pwd.setError("请输入当前登录密码");
			pwd.requestFocus();
			return;
		}
		
		String new_pwdS = new_pwd.getText().toString();
		
		//非空校验
		if(TextUtils.isEmpty(new_pwdS)){
			new_pwd.setError("请输入新的登录密码");
			new_pwd.requestFocus();
			return;
		}
		
		//密码格式校验
		if(!MKAppUtil.isNumberPwd(new_pwdS)){
			new_pwd.setError(getString(R.string.error_invalid_password));
			new_pwd.requestFocus();
			return;
		}
		
		request(pwdS,new_pwdS);
	}
	
	private void request(String pwdS,String new_pwdS){
		//等待
		showProgress(true);
		ResPwdTask task = new ResPwdTask(pwdS,new_pwdS);
		// The cast passes a single null element for the Void varargs; doInBackground ignores its
		// parameters.
		task.execute((Void)null);
	}
	
	
	/**
	 * 显示等待
	 * @param flag
	 */
	private void showProgress(boolean flag){
		// The popup is built once by MKAppUtil.openProgressWindow and reshown later. Dismissing
		// needs it to exist, which holds because request() shows it before the task starts.
		if(flag){
			if(popupWindow == null){
				popupWindow = MKAppUtil.openProgressWindow(this, findViewById(R.id.activity_update_pwd));
			}else{
				popupWindow.showAtLocation((View) findViewById(R.id.activity_update_pwd), Gravity.CENTER, 0, 0);
			}
		}else{
			popupWindow.dismiss();
		}
		
	}
	
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MKAppUtil.alert(UpdatePwdActivity.this, msg.getData().getString("mes"));
		}
	};
	
	public class ResPwdTask extends AsyncTask<Void,Void,ServerRes>{
		
		private Map<String,String> resParam;
		
		public ResPwdTask(String pwd,String new_pwd){
			resParam = new LinkedHashMap<String, String>();
			resParam.put("systype", Global.SYSTYPE);
			// Global.LOGIN_INFO is dereferenced here, so it must be set before the task is
			// created. Both passwords are sent as typed.
			resParam.put("phone", Global.LOGIN_INFO.getPhone());
			resParam.put("pwd", pwd);
			resParam.put("newpwd", new_pwd);
		}
		@Override
		protected ServerRes doInBackground(Void... params) {
			ServerRes res;
			HttpClientServer<ServerRes> request  = new HttpClientServer<ServerRes>(Global.SERVICE_URL+Global.UPDATE_LOGIN_PWD_URL) {};
			try{
				res = request.request(resParam, null);
			}catch(HttpReqeustException e){
				// No exception leaves doInBackground. A request error keeps its message and
				// anything else gets a fixed failure text; both give retcode "9999".
				res = new ServerRes("9999",e.getMessage());
			}catch(Exception e){
				res = new ServerRes("9999","重置密码失败！");
			}
			return res;
		}
		
		@Override
		protected void onPostExecute(final ServerRes res) {
			
			UpdatePwdActivity.this.showProgress(false);
			
			if(res.isSucc()){ //修改密码
				SharedPreferences settings = getSharedPreferences("LoginActivity", MODE_PRIVATE);
		    	// The stored password is replaced only while mk_login_outtime, read as 0 when
		    	// absent, is later than now.
		    	if((settings.getLong("mk_login_outtime", 0)-Calendar.getInstance().getTimeInMillis()) > 0){
		    		SharedPreferences.Editor editor = settings.edit();
					editor.putString("mk_login_pwd", resParam.get("newpwd"));
					editor.commit(); 
		    	}
				if(Global.LOGIN_INFO != null){
					Global.LOGIN_INFO.setPwd(resParam.get("newpwd"));
				}
				
				// The alert is posted from a short-lived thread to handler, which was created on
				// the main thread and shows it there.
				new Thread() {
					public void run() {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("mes", "修改登录密码成功");
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}.start();
				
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
