/*
 * Lets the logged-in user delete their account: the request button is enabled only while the
 * agreement box is ticked, and the box's label carries a tappable link to the agreement page.
 * Pressing the button shows a progress popup and runs CancelTask, which sends the phone number off
 * the main thread. The outcome is shown as an alert through handler; on success the global login
 * state and a stored login-time key are cleared and the user is sent to LoginActivity.
 */
package com.pelrifen.health.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;
import com.pelrifen.health.exception.HttpReqeustException;
import com.pelrifen.health.utils.MKAppUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 注销账户
 */
public class CancelActivity extends TitleActivity {

    /**
     * Created on the main thread while the activity is constructed, so messages sent from the
     * worker threads in CancelTask are handled there, where the alert can be shown.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String mes = data.getString("mes");
            MKAppUtil.alert(CancelActivity.this, mes);

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel);
        bar.show();
        menu.setVisibility(View.INVISIBLE);
        title.setText("注销账户");
        //将当前界面添加进栈
        ActivityManager.getAppManager().addActivity(this);
        TextView textView = (TextView) findViewById(R.id.account_message);
        textView.setText("注销账户：" + Global.LOGIN_INFO.getPhone());

        CheckBox checkBoxXY = (CheckBox) findViewById(R.id.check_box_xy);
        Button cancelButton = (Button) findViewById(R.id.res_button);
        // Button state follows the checkbox both ways; unticking disables it again.
        checkBoxXY.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cancelButton.setEnabled(true);
            } else {
                cancelButton.setEnabled(false);
            }
        });
        // Characters 8 to 11 of the checkbox label (end 12 is exclusive) become a link opening
        // RegAgreeActivity with the agreement page; updateDrawState keeps the link colour but
        // drops the underline.
        SpannableString spanText = new SpannableString(checkBoxXY.getText().toString());
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(CancelActivity.this, RegAgreeActivity.class);
                intent.putExtra("url", "https://www.health-app.example/appagreement/index.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, 8, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        checkBoxXY.setText(spanText);
        // LinkMovementMethod is what lets the span's onClick receive taps.
        checkBoxXY.setMovementMethod(LinkMovementMethod.getInstance());
        cancelButton.setOnClickListener(v -> {
            request();
        });
    }

    private PopupWindow popupWindow;

    /**
     * The progress popup is shown before the task starts, and onPostExecute hides it again.
     */
    private void request() {
        showProgress(true);
        CancelTask cancelTask = new CancelTask();
        cancelTask.execute((Void) null);
    }

    /**
     * 显示进度条
     *
     * @param show 显示标志
     */
    private void showProgress(final boolean show) {
        // The popup is created once and re-shown on later requests; hiding relies on a show having
        // come first, which request always does.
        if (show) {
            if (popupWindow == null) {
                popupWindow = MKAppUtil.openProgressWindow(this, findViewById(R.id.activity_cancel));
            } else {
                popupWindow.showAtLocation((View) findViewById(R.id.activity_cancel), Gravity.CENTER, 0, 0);
            }
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * 异步请求注销
     */
    public class CancelTask extends AsyncTask<Void, Void, ServerRes> {
        /**
         * Insertion-ordered parameters, systype then phone, read from Global when the task is
         * built.
         */
        private Map<String, String> resParam = new LinkedHashMap<String, String>();
        public CancelTask() {
            resParam.put("systype", Global.SYSTYPE);
            resParam.put("phone", Global.LOGIN_INFO.getPhone());
        }

        @Override
        protected ServerRes doInBackground(Void... params) {
            // Any exception becomes a ServerRes with code 9999, carrying the HttpReqeustException
            // message or a fixed failure text, so onPostExecute handles errors through the same
            // isSucc check.
            HttpClientServer<ServerRes> server = new HttpClientServer<ServerRes>(Global.SERVICE_URL + Global.CANCEL_ACCOUNT) {
            };
            ServerRes res = null;
            try {
                res = server.request(resParam, null);
            } catch (HttpReqeustException e) {
                res = new ServerRes("9999", e.getMessage());
            } catch (Exception e) {
                res = new ServerRes("9999", "用户注销失败");
            }
            return res;
        }

        @Override
        protected void onPostExecute(final ServerRes res) {
            showProgress(false);
            if (res.isSucc()) {
                // Success: a worker thread posts the "注销成功" alert through handler, clears
                // LOGIN_INFO and both cookies, removes mk_login_outtime from the LoginActivity
                // preferences, opens LoginActivity and finishes this screen.
                new Thread() {
                    public void run() {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("mes", "注销成功");
                        msg.setData(data);
                        handler.sendMessage(msg);

                        Global.LOGIN_INFO = null;
                        Global.appListCookie = null;
                        Global.appCookie = null;
                        SharedPreferences.Editor editor = getSharedPreferences("LoginActivity", MODE_PRIVATE).edit();
                        editor.remove("mk_login_outtime");
                        editor.commit();
                        // 添加登录跳转
                        Intent intent_gologin = new Intent(CancelActivity.this, LoginActivity.class);
                        startActivity(intent_gologin);
                        finish();
                    }
                }.start();
            } else {
                // Failure: the server's rettext, or the 9999 text, is shown through the same
                // handler alert.
                final String mes = res.getRettext();
                new Thread() {
                    public void run() {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("mes", mes);
                        msg.setData(data);
                        handler.sendMessage(msg);

                    }
                }.start();

            }

        }
    }

}
