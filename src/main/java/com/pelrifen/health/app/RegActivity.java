/*
 * Registers a new account. The screen collects a phone number, a password, a six-digit SMS code
 * and agreement consent, checks them in a fixed order, then posts them from a background task. The
 * agreement checkbox controls whether the register button is enabled, and part of its label is a
 * link that opens RegAgreeActivity. showProgress creates the progress popup the first time it is
 * needed, and both SMS sending and registration use it. On success the task stores the response in
 * Global.LOGIN_INFO, copies the jsessionid cookie into Global.appCookie and moves to
 * LoginActivity; on failure the server message travels through the handler field and is shown with
 * MKAppUtil.alert.
 */
package com.pelrifen.health.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

/**
 * 注册
 *  
 */
public class RegActivity extends TitleActivity {
    private EditText phone;
    private EditText pwd;
    private EditText v_code;
    private CheckBox argee;

    /**
     * Passed to SendSMSTask together with the progress popup.
     */
    private Button smsBut;
    /**
     * Created by the first showProgress(true) and reused after that; showProgress(false) expects
     * it to exist already.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        ActivityManager.getAppManager().addActivity(this);
        init();
    }

    private void init() {
        bar.show();
        menu.setVisibility(View.INVISIBLE);
        title.setText(R.string.reg_title);
        phone = findViewById(R.id.phone);
        pwd = findViewById(R.id.pwd);
        v_code = findViewById(R.id.v_code);
        argee = findViewById(R.id.check_box_xy);
        Button regButton = findViewById(R.id.res_button);

        // The register button follows the checkbox, so it is enabled only while the agreement is
        // ticked. reg() still checks the box on its own.
        argee.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                regButton.setEnabled(true);
            } else {
                regButton.setEnabled(false);
            }
        });
        SpannableString string = new SpannableString(argee.getText().toString());
        // Characters 6 through 13 of the checkbox label become a link (the end index 14 is
        // exclusive). setSpan throws if the label is shorter than 14 characters.
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(RegActivity.this, RegAgreeActivity.class);
                intent.putExtra("url", "https://www.app-vendor.example/appagreement/index.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the paint's link color but without the underline ClickableSpan
                // adds by default.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, 6, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        argee.setText(string);

        // Without LinkMovementMethod the span would be drawn, but taps on it would never reach
        // onClick.
        argee.setMovementMethod(LinkMovementMethod.getInstance());
        smsBut = findViewById(R.id.get_sms_code_button);
        smsBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });

        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reg();
            }
        });
    }

    /**
     * Checks only the phone number before asking SendSMSTask for a registration code. An empty
     * field, or any length other than 11, leaves an error on the field and moves focus to it
     * instead.
     */
    private void sendSms() {
        // Reset errors.
        phone.setError(null);
        String phoneNum = phone.getText().toString();

        if (TextUtils.isEmpty(phoneNum)) {
            phone.setError(getString(R.string.error_field_required));
        } else if(phoneNum.length() != 11){
            phone.setError(getString(R.string.error_invalid_phone));
        }
        // A null error means both checks passed. showProgress(true) runs before the task is built,
        // so the popup handed to SendSMSTask already exists.
        if (phone.getError() == null) {
            // Show a progress spinner.
            showProgress(true);
            // 发送验证码
            new SendSMSTask(RegActivity.this, smsBut, popupWindow).execute(phoneNum, SendSMSTask.SEND_SMS_REG);
        } else {
            // Focus the first form field with an error.
            phone.requestFocus();
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, setting an error on that
     * field and focusing it: phone (non-empty, exactly 11 characters), password (non-empty,
     * accepted by MKAppUtil.isNumberPwd), SMS code (non-empty, exactly 6 characters), then the
     * agreement box. For example, a 10-character phone number stops at error_invalid_phone and
     * nothing after it is checked.
     */
    private void reg() {
        String phoneNum = phone.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            phone.setError(getString(R.string.error_field_required));
            phone.requestFocus();
        } else if(phoneNum.length() != 11) {
            phone.setError(getString(R.string.error_invalid_phone));
            phone.requestFocus();
        } else {
            String password = pwd.getText().toString();
            if (TextUtils.isEmpty(password)) {
                pwd.setError(getString(R.string.error_pwd_new_password));
                pwd.requestFocus();
            } else if (!MKAppUtil.isNumberPwd(password)) {
                pwd.setError(getString(R.string.error_invalid_password));
                pwd.requestFocus();
            } else {
                String code = v_code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    v_code.setError(getString(R.string.error_sms_v_code));
                    v_code.requestFocus();
                } else {
                    if (code.length() != 6) {
                        v_code.setError(getString(R.string.error_sms_v_code_length));
                        v_code.requestFocus();
                    } else {
                        if(!argee.isChecked()) {
                            argee.setError(getString(R.string.error_reg_argee));
                            argee.requestFocus();
                        } else {
                            request(phoneNum, password, code);
                        }
                    }
                }
            }
        }
    }

    /**
     * 注册请求
     */
    private void request(String phone, String password, String code) {
        // Shows the popup before the task starts; onPostExecute hides it again, so the two calls
        // stay paired.
        showProgress(true);
        RegPwdTask regPwdTask = new RegPwdTask(phone, password, code);
        regPwdTask.execute((Void) null);
    }

    private void showProgress(final boolean show) {
        if (show) {
            if (popupWindow == null) {
                popupWindow = MKAppUtil.openProgressWindow(this, findViewById(R.id.activity_reg));
            } else {
                popupWindow.showAtLocation((View) findViewById(R.id.activity_reg), Gravity.CENTER, 0, 0);
            }
        } else {
            // Reached only from onPostExecute, after request() has already created the popup
            // through showProgress(true).
            popupWindow.dismiss();
        }
    }

    /**
     * 注册异步任务
     */
    public class RegPwdTask extends AsyncTask<Void, Void, ResLogin> {
        /**
         * LinkedHashMap keeps the insertion order phone, pwd, captcha when the map is iterated.
         */
        private Map<String,String> resParam = new LinkedHashMap<String,String>();
        public RegPwdTask(String phoneNum, String password, String code) {
            resParam.put("phone", phoneNum);
            resParam.put("pwd", password);
            resParam.put("captcha", code);
        }

        @Override
        protected ResLogin doInBackground(Void... params) {
            // The trailing {} creates an anonymous subclass, which records ResLogin in its generic
            // superclass signature.
            HttpClientServer<ResLogin> loginService = new HttpClientServer<ResLogin>(
                    Global.SERVICE_URL + Global.REG) {};
            ResLogin res = null;
            // 服务Cookie管理
            CookiesManager cookieStore = new CookiesManager();
            try {
                // No exception leaves the task. An HttpReqeustException keeps its own message; any
                // other exception, including a null result making setCookieStore fail, becomes the
                // generic failure text.
                res = loginService.request(resParam, cookieStore);
                res.setCookieStore(cookieStore);
            } catch (HttpReqeustException e) {
                res = new ResLogin(true, e.getMessage());
            } catch (Exception e) {
                res = new ResLogin(true, "注册失败！");
            }
            return res;
        }

        @Override
        protected void onPostExecute(final ResLogin res) {
            RegActivity.this.showProgress(false);
            if(res.isSucc()) {
                res.setPhone(resParam.get("phone"));

                // Stores the registration response as the app-wide login info.
                Global.LOGIN_INFO = res;

                // 设置应用Session
                List<Cookie> cookies = res.getCookieStore().getCookies();
                if(cookies != null && !cookies.isEmpty()) {
                    // Walks the list from the end and overwrites Global.appCookie on each
                    // case-insensitive jsessionid match, so the lowest-index match wins. With
                    // matches at indexes 0 and 2, index 2 is set first and index 0 then replaces
                    // it.
                    for(int i = cookies.size(); i > 0; i--) {
                        Cookie cookie = cookies.get(i-1);
                        if(cookie.name().equalsIgnoreCase("jsessionid")) {
                            Global.appCookie = cookie;
                        }
                    }
                }

                Toast toast = Toast.makeText(RegActivity.this, "注册成功", Toast.LENGTH_SHORT);
                //显示位置
                toast.setGravity(Gravity.CENTER, 0, 0);
                //显示
                toast.show();

                // A local Handler that hides the field of the same name. The zero delay still
                // defers the switch to LoginActivity until this callback has returned and the
                // toast is queued.
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(RegActivity.this, LoginActivity.class);
                        RegActivity.this.startActivity(intent);
                        RegActivity.this.finish();
                    }
                }, 0);

            } else {
                final String msg = res.getRettext();
                // Posts from a new thread to the handler field. That handler was created with the
                // activity on the main thread, so the alert still runs on the UI thread.
                new Thread(){
                    public void run() {
                        Message message =new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("mes", msg);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }.start();
            }
        }
    }

    /**
     * Reads the failure text under the key mes and passes it to MKAppUtil.alert.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String message =bundle.getString("mes");
            MKAppUtil.alert(RegActivity.this,message);
        }
    };
}
