/*
 * Drives the sign-in screen. It checks for an 11-character phone and a password of at least six
 * characters, then sends them from a background AsyncTask with a fresh cookie store. On success it
 * publishes the result and the session cookie through Global before opening MainActivity.
 * mAuthTask blocks overlapping attempts: attemptLogin returns while it is set, and onPostExecute
 * or onCancelled clears it. A private preferences file holds the last phone, an optional saved
 * password with an expiry, and a first-run flag that makes init show the privacy dialog until the
 * user agrees.
 */
package com.pelrifen.health.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocationClient;
import com.pelrifen.health.bean.ResLogin;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;
import com.pelrifen.health.exception.HttpReqeustException;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.utils.NetworkUtil;

import io.itit.itf.okhttp.cookie.CookiesManager;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class LoginActivity extends AppCompatActivity {
	
	private AutoCompleteTextView mPhoneView;
	private EditText mPasswordView;
	private PopupWindow popupWindow;
	private CheckBox autoLogin;
	
	/**
	 * Preference key for the first-run flag; init reads it with default true, so a fresh install
	 * shows the dialog, and only the agree button writes false.
	 */
	static String IS_FIRST_ENTER_APP ="is_first_enter_app";
	SharedPreferences perferences;
	/**
	 * Non-null while a login request runs; attemptLogin does nothing until onPostExecute or
	 * onCancelled sets it back to null.
	 */
	private UserLoginTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);	
		ActivityManager.getAppManager().addActivity(this);
		getSupportActionBar().hide();
       
    	init();
    
	}

	public void init() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mPhoneView = (AutoCompleteTextView) findViewById(R.id.phone);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// Accepts the IME action declared as R.id.login or IME_NULL, which a
						// hardware Enter key produces; returning true consumes the event.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});
		autoLogin = (CheckBox)findViewById(R.id.auto_login);

		Button mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
		mSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
		
		Button forgetPassword = (Button) findViewById(R.id.forgetPwdBut);
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				forgetPassword();
			}
		});

		Button reg = (Button) findViewById(R.id.regBut);
		reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reg();
			}
		});

		perferences = getSharedPreferences("LoginActivity",
				Context.MODE_PRIVATE);
		// Prefills the phone field with the number saved by the last successful login; a missing
		// or empty value leaves the field as laid out.
		String username = perferences.getString("mk_login_form", null);
		boolean isfirstInto = perferences.getBoolean(IS_FIRST_ENTER_APP, true);
		if (username != null && username.length() > 0) {
			mPhoneView.setText(username);
		}
		NetworkUtil.isNetworkDisOpen(this);
		if (isfirstInto) {
			startDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves the whole task to the background instead of finishing, so the screen
			// keeps its state when the user returns.
			this.moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void forgetPassword() {
		Intent intent = new Intent();
		intent.putExtra("backLogin", true);
		intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
		startActivity(intent);
	}

	private void reg() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, RegActivity.class);
		startActivity(intent);
	}

	private void attemptLogin() {
		if (mAuthTask != null) {
			return;
		}
		mPhoneView.setError(null);
		mPasswordView.setError(null);

		String phone = mPhoneView.getText().toString();
		String password = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;
		// Password is checked before phone, and the phone branch assigns focusView last, so it
		// wins focus when both fail; e.g. an empty phone and a 4-character password flags both
		// fields but focuses the phone.
		if (TextUtils.isEmpty(password) || isPasswordTooShort(password)) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}

		if (TextUtils.isEmpty(phone)) {
			mPhoneView.setError(getString(R.string.error_field_required));
			focusView = mPhoneView;
			cancel = true;
		} else if (!isPhoneValid(phone)) {
			mPhoneView.setError(getString(R.string.error_invalid_phone));
			focusView = mPhoneView;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			// Hides the keyboard before the progress popup covers the screen.
			View view = getWindow().peekDecorView();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			showProgress(true);
			mAuthTask = new UserLoginTask(phone, password);
			mAuthTask.execute((Void) null);
		}
	}

	private boolean isPhoneValid(String phone) {

		// Only the length is tested, so any string of exactly 11 characters passes.
		return phone.length() == 11;
	}

	private boolean isPasswordTooShort(String password) {

		return password.length() < 6;
	}

	private void showProgress(final boolean show) {
		if (show) {
			// MKAppUtil creates the popup on first use; later attempts reshow the same window at
			// the centre of the root layout, and hiding only dismisses it.
			if (popupWindow == null) {
				popupWindow = MKAppUtil.openProgressWindow(this,
						findViewById(R.id.activity_login));
			} else {
				popupWindow.showAtLocation((View) findViewById(R.id.activity_login),
						Gravity.CENTER, 0, 0);
			}
		} else {
			popupWindow.dismiss();
		}
	}

	public class UserLoginTask extends AsyncTask<Void, Void, ResLogin> {
		Map<String, String> loginParam;

		UserLoginTask(String phone, String password) {
			loginParam = new LinkedHashMap<>();
			loginParam.put("systype", Global.SYSTYPE);
			loginParam.put("phone", phone);
			loginParam.put("pwd", password);
			// Stores the phone through SPModel as soon as the task is built, before the server
			// answers.
			SPModel.setPhone(phone);
		}

		@Override
		protected ResLogin doInBackground(Void... params) {
			// The trailing {} makes an anonymous subclass, so ResLogin stays recorded in its
			// generic superclass at run time.
			HttpClientServer<ResLogin> httpClientServer = new HttpClientServer<ResLogin>(
					Global.SERVICE_URL + Global.LOGIN_URL) {
			};
			// A new store per attempt gathers the cookies the login response sets; it is attached
			// to the result so onPostExecute can find the session cookie.
			CookiesManager cookieStore = new CookiesManager();
			ResLogin res = null;
			try {
				res = httpClientServer.request(loginParam, cookieStore);
				res.setCookieStore(cookieStore);
			} catch (HttpReqeustException e) {
				// Each failure replaces res with a new ResLogin holding a message, so
				// onPostExecute never gets null. HttpReqeustException keeps its own message, while
				// any other exception, including a null response reaching setCookieStore, gets a
				// fixed text.
				res = new ResLogin(true, e.getMessage());
			} catch (Exception e) {
				res = new ResLogin(true, "登录失败！");
			}
			return res;
		}

		@Override
		protected void onPostExecute(final ResLogin res) {

			// The popup is dismissed and the guard cleared before branching, so a failed attempt
			// can be retried at once.
			showProgress(false);
			mAuthTask = null;

			if (res.isSucc()) {
				List<Cookie> l = res.getCookieStore().getCookies();

				// Copies the submitted phone and password into the result before it becomes
				// Global.LOGIN_INFO, where other code can read them.
				res.setPhone(loginParam.get("phone"));
				res.setPwd(loginParam.get("pwd"));

				Global.LOGIN_INFO = res;

				if (l != null && !l.isEmpty()) {
					// Walks the cookies from last to first. Each jsessionid match, ignoring case,
					// overwrites Global.appCookie, so when there are duplicates the one earliest
					// in the list is kept.
					for (int i = l.size(); i > 0; i--) {
						Cookie c = l.get(i - 1);

						if (c.name().equalsIgnoreCase("jsessionid")) {
							System.out.println("------cookie " + c.name());
							Global.appCookie = c;
						}
					}
				}

				// onPostExecute runs on the main thread, so this zero-delay post starts
				// MainActivity only after this method returns and the preferences below are
				// committed.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);

						// Extras are added only when both card number and user name are non-empty;
						// otherwise MainActivity starts without them.
						if(!TextUtils.isEmpty(res.getCardNo()) && !TextUtils.isEmpty(res.getUserName())){
							mainIntent.putExtra("cardNo", res.getCardNo());
							mainIntent.putExtra("name", res.getUserName());
						}

						LoginActivity.this.startActivity(mainIntent);
						LoginActivity.this.finish();
					}
				}, 0);

				Editor editor = perferences.edit();
				editor.putString("mk_login_form", res.getPhone());

				// When checked, saves the password and an expiry 15 days ahead in epoch
				// milliseconds; e.g. a login on day 1 stores day 16 at the same clock time, and
				// Calendar rolls past month ends. When unchecked, both keys are removed. The phone
				// is saved in either case.
				if(autoLogin.isChecked()){
					editor.putString("mk_login_pwd", loginParam.get("pwd"));
					Calendar time = Calendar.getInstance();
					time.add(Calendar.DAY_OF_MONTH, 15);
					editor.putLong("mk_login_outtime", time.getTimeInMillis());
				}
				else{
					editor.remove("mk_login_outtime");
					editor.remove("mk_login_pwd");
				}

				editor.commit();
			} else {
				final String msg = res.getRettext();

				// A short-lived thread hands the message to the handler; sendMessage queues it on
				// the handler's looper, so the alert still shows on the main thread.
				new Thread() {
					@Override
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

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage can show the alert from the text under key mes.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String mes = msg.getData().getString("mes");
			MKAppUtil.alert(LoginActivity.this, mes);
		}
	};
	
	private void startDialog(){
		
        // Tells the AMap location SDK that the privacy notice is shown and includes its policy,
        // before the user answers.
        AMapLocationClient.updatePrivacyShow(LoginActivity.this,true,true);
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		// show runs before the custom layout is set on the window, and setCancelable(false) means
		// only the two buttons close the dialog.
		dialog.show();
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setContentView(R.layout.widget_sprint_user_dialog);
			//设置窗口居中
			window.setGravity(Gravity.CENTER);
			//获取控件
			TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
			TextView tvAgree = (TextView) window.findViewById(R.id.tv_agree);

			WebView tvContent = (WebView)window.findViewById(R.id.tv_content);
			tvContent.loadUrl("https://www.health-app.example/appagreement/index.html");
			// A tapped link in the agreement page opens RegAgreeActivity with its URL, request
			// code 10, instead of loading inside the dialog.
			tvContent.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					Intent intent = new Intent(LoginActivity.this, RegAgreeActivity.class);
					intent.putExtra("url", request.getUrl().toString());
					startActivityForResult(intent, 10);
					return true;
				}
			});

			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Declining records refusal with the SDK and finishes the activity; the
					// first-run flag stays true, so the dialog returns on the next launch.
					AMapLocationClient.updatePrivacyAgree(LoginActivity.this,false);
					dialog.cancel();
					finish();
					
				}
			});
			tvAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        // Agreeing records consent with the SDK, sets up the app environment and
			        // clears the first-run flag, so init skips this dialog afterwards.
			        AMapLocationClient.updatePrivacyAgree(LoginActivity.this,true);
					App.initEnvironment();
					SharedPreferences.Editor edit = perferences.edit();
					edit.putBoolean(IS_FIRST_ENTER_APP,false);
					edit.commit();
					dialog.cancel();
				}
			});

		}
	}
}
