/*
 * Resets the login password from a phone number, a new numeric password, its confirmation and a
 * six-digit SMS code, then returns to the login screen. The SMS button validates the phone and
 * starts SendSMSTask. The submit button validates all four fields in order and runs ResPwdTask,
 * which posts the fields in the background. Its onPostExecute either stores the result as the
 * global login info or shows the server's message. One PopupWindow serves as the progress
 * indicator for both actions and is created lazily by showProgress.
 */
package com.pelrifen.health.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelrifen.health.asyncTask.SendSMSTask;
import com.pelrifen.health.bean.ResLogin;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;
import com.pelrifen.health.exception.HttpReqeustException;
import com.pelrifen.health.utils.MKAppUtil;

import io.itit.itf.okhttp.cookie.CookiesManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class ForgetPasswordActivity extends TitleActivity {

	// UI references.
	private EditText phone;
	private EditText new_pwd;
	private EditText onfirm_pwd;
	private EditText v_code;

	/**
	 * Progress popup: null until the first showProgress(true), then reused.
	 */
	private PopupWindow popupWindow;
	private Button smsBut;

	/**
	 * Value of the "backLogin" intent extra, false when absent.
	 */
	private boolean backLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		// Registering with ActivityManager lets its finishAllActivity close this screen along with
		// the others.
		ActivityManager.getAppManager().addActivity(this);
		init();
	}

	private void init() {
		// The title bar from TitleActivity is shown with its menu hidden.
		bar.show();
		menu.setVisibility(View.INVISIBLE);
		title.setText(R.string.forget_pwd_title);
		phone = (EditText) findViewById(R.id.phone);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		onfirm_pwd = (EditText) findViewById(R.id.onfirm_pwd);
		v_code = (EditText) findViewById(R.id.v_code);
		smsBut = (Button) findViewById(R.id.get_sms_code_button);
		smsBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSms();
			}
		});
		Button submit = (Button) findViewById(R.id.forget_pwd_res_button);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				res();
			}
		});
		backLogin = getIntent().getBooleanExtra("backLogin",false);
	}


	private void sendSms() {
		// Reset errors.
		phone.setError(null);
		String phoneStr = phone.getText().toString();
		if (TextUtils.isEmpty(phoneStr)) {
			phone.setError(getString(R.string.error_field_required));
		} else if (phoneStr.length() != 11) {
			phone.setError(getString(R.string.error_invalid_phone));
		}
		// The field's error state is the only validity signal here, which is why it is cleared
		// first. An empty number or one that is not 11 characters long blocks the send.
		if(phone.getError() == null){
			// showProgress runs before the task is built so that, on the first send, popupWindow
			// already exists when it is passed to SendSMSTask.
			showProgress(true);
			new SendSMSTask(this,smsBut,popupWindow).execute(phoneStr, SendSMSTask.SEND_SMS_FP);
		}else{
			phone.requestFocus();
		}
	}

	private void res() {
		// Fields are checked top to bottom, and the first failure sets its error, takes focus and
		// returns, so one error is added per tap. For example, a 10-digit phone stops at the
		// length check even when every other field is empty.
		String phoneStr = phone.getText().toString();
		if (TextUtils.isEmpty(phoneStr)) {
			phone.setError(getString(R.string.error_field_required));
			phone.requestFocus();
			return;
		}else if (phoneStr.length() != 11){
			phone.setError(getString(R.string.error_invalid_phone));
			phone.requestFocus();
			return;
		}
		String pwdStr = new_pwd.getText().toString();
		if (TextUtils.isEmpty(pwdStr)) {
			new_pwd.setError(getString(R.string.error_pwd_new_password));
			new_pwd.requestFocus();
			return;
		}else if (!MKAppUtil.isNumberPwd(pwdStr)) {
			new_pwd.setError(getString(R.string.error_invalid_password));
			new_pwd.requestFocus();
			return;
		}
		String conPwdStr = onfirm_pwd.getText().toString();
		if (TextUtils.isEmpty(conPwdStr)) {
			onfirm_pwd.setError(getString(R.string.error_confirm_pwd_new_password));
			onfirm_pwd.requestFocus();
			return;
		}else if (!conPwdStr.equals(pwdStr)){
			onfirm_pwd.setError(getString(R.string.error_confirm_new_not));
			onfirm_pwd.requestFocus();
			return;
		}
		String vStr = v_code.getText().toString();
		if (TextUtils.isEmpty(vStr)) {
			v_code.setError(getString(R.string.error_sms_v_code));
			v_code.requestFocus();
			return;
		}else if (vStr.length() != 6){
			v_code.setError(getString(R.string.error_sms_v_code_length));
			v_code.requestFocus();
			return;
		}
		// The password is passed on as typed; no encryption is applied in this screen.
		request(phoneStr, pwdStr,vStr);
	}

	private void request(String phoneStr, String pwdStr,String vStr) {
		showProgress(true);
		ResPwdTask task = new ResPwdTask(phoneStr, pwdStr,vStr);
		task.execute((Void) null);
	}
	/**
	 * Shows the progress UI .
	 */
	private void showProgress(final boolean show) {
		if(show){
			// The first call builds and shows the window through openProgressWindow, anchored to
			// the root view; later calls reshow the same instance centred.
			if(null == popupWindow){
				popupWindow = MKAppUtil.openProgressWindow(this, this.findViewById(R.id.activity_forget_password));
			}else{
				popupWindow.showAtLocation((View) this.findViewById(R.id.activity_forget_password), Gravity.CENTER, 0, 0);
			}
		}else{
			// Relies on an earlier show having created the window; ResPwdTask meets this because
			// request() always shows before starting it.
			popupWindow.dismiss();
		}
	}


	/**
	 * Created with the activity's field initialisers, so it handles messages on the thread that
	 * built the activity; it alerts the "mes" string from the message bundle.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			MKAppUtil.alert(ForgetPasswordActivity.this,data.getString("mes"));
		}
	};

	public class ResPwdTask extends AsyncTask<Void, Void, ResLogin> {

		/**
		 * LinkedHashMap keeps the parameter order phone, pwd, captcha.
		 */
		private Map<String,String> resParam = new LinkedHashMap<String,String>();

		public ResPwdTask(String phone,
						  String pwd, String yan) {
			resParam.put("phone", phone);
			resParam.put("pwd", pwd);
			resParam.put("captcha", yan);
		}

		@Override
		protected ResLogin doInBackground(Void... params) {
			HttpClientServer<ResLogin> client = new HttpClientServer<ResLogin>(Global.SERVICE_URL+Global.RES_PASSWORD){};
			CookiesManager cookiesManager = new CookiesManager();
			ResLogin resLogin = null;
			// A null reply from request would throw at setCookieStore inside this try and be
			// reported through the generic branch.
			try {
				resLogin = client.request(resParam,cookiesManager);
				resLogin.setCookieStore(cookiesManager);
			}catch (HttpReqeustException r){
				resLogin = new ResLogin(true, r.getMessage());
			}catch (Exception e) {
				resLogin = new ResLogin(true, "重置密码失败！");
			}
			return resLogin;
		}

		@Override
		protected void onPostExecute(final ResLogin resLogin) {
			showProgress(false);
			if (resLogin.isSucc()) {
				resLogin.setPhone(resParam.get("phone"));
				// On success the reset result, with the phone added, becomes the global login
				// info.
				Global.LOGIN_INFO = resLogin;
				List<Cookie> cookiesList = resLogin.getCookieStore().getCookies();
				if(null != cookiesList && !cookiesList.isEmpty()){
					// Walks the cookies from last to first and overwrites on each match, so the
					// first jsessionid cookie in list order wins, compared case-insensitively. For
					// [A=JSESSIONID, B, C=jsessionid] it ends with A. Global.appCookie is
					// untouched when none match.
					for(int i=cookiesList.size();i>0;i--){
						Cookie cook = cookiesList.get(i-1);
						if(cook.name().equalsIgnoreCase("jsessionid")){
							Global.appCookie = cook;
						}
					}
				}
				Toast toast = Toast.makeText(ForgetPasswordActivity.this, "重置密码成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// The zero-delay post switches to LoginActivity after the current callback
				// returns, and this screen then finishes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}, 0);
			} else {
				// On failure, the server text goes to a new thread that sends it to handler, and
				// handleMessage shows it as an alert.
				final String msg = resLogin.getRettext();
				new Thread() {
					public void run() {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("mes", msg);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}.start();
			}
		}
	}

}
