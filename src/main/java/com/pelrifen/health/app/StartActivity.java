/*
 * Splash screen that first fetches an update descriptor in the background, then either shows an
 * update and agreement dialog or goes straight on to the login check. The login check reads saved
 * credentials and an expiry time from the "LoginActivity" preferences. If the expiry is still
 * ahead, it logs in silently with UserLoginTask and opens MainActivity; otherwise it opens
 * LoginActivity after a short delay. The field perferences is set by goNormalWay and later reused
 * by UserLoginTask to store the new expiry, so a silent login must always start from goNormalWay.
 * The file also offers a phone-call helper guarded by the CALL_PHONE permission.
 */
package com.pelrifen.health.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelrifen.health.bean.ResLogin;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;
import com.pelrifen.health.exception.HttpReqeustException;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.utils.StringUtil;
import com.pelrifen.health.webkit.SysUtil;

import io.itit.itf.okhttp.cookie.CookiesManager;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class StartActivity extends AppCompatActivity {
    /**
     * Request code matched in onRequestPermissionsResult and passed to checkReadPermission.
     */
    public static final int REQUEST_CALL_PERMISSION = 10111;
    /**
     * 权限判断
     */
    public boolean checkReadPermission(String permission,int requestCode) {
        // This only queries the current grant state and never asks the user; requestCode has no
        // effect on the result.
        boolean flag = ContextCompat.checkSelfPermission(this,
                permission
        ) == PackageManager.PERMISSION_GRANTED;
        return flag;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the first grant result is inspected, so the toast reflects the first permission of
        // the request; results for other request codes are ignored.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            if (permissions.length != 0 &&
                    grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }
    //拨打电话
    public void call(String phone){
        // When the permission is missing, nothing happens and no request is made. The string is
        // parsed as-is, so callers must pass a full tel: URI rather than bare digits.
        if (checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)) {
            //调用系统方法拨打电话
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        getSupportActionBar().hide();//隐藏标题栏
        // The permission state is read once here and handed to SysUtil, so a later grant is not
        // reflected in this call.
        SysUtil.InitSysData(this,checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION));
        // Starts the flow: VersionTask's onPostExecute chooses between the update dialog and
        // goNormalWay.
        new VersionTask().execute();


    }

    // 创建一个主线程Handler
    final Handler handler = new Handler() {

        // The handler is created during construction on the main thread, so a message sent from
        // UserLoginTask's worker thread is handled here on the main thread. The message content is
        // not read; any message leads to the login screen.
        public void handleMessage(Message msg) {
            startLogin();
        }

    };

    /**
     * Posts the jump to LoginActivity 500 ms later and finishes this activity, so Back does not
     * return to the splash.
     */
    public void startLogin(){

        // 延迟500ms
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 执行页面跳转
                Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                startActivity(intent);
                StartActivity.this.finish();
            }
        }, 500);
    }

    //用于存储上次登录信息
    SharedPreferences perferences;
    /**
     * 普通流程，验证登录
     */
    private void goNormalWay() {
        // Private preferences file shared by name with the login screen; the saved phone and
        // password are null if they were never stored.
        perferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
        String mk_login_form = perferences.getString("mk_login_form", null);
        String mk_login_pwd = perferences.getString("mk_login_pwd", null);
        // Expiry minus now is positive only while the saved time is in the future. A missing key
        // defaults to 0, e.g. 0 - 1700000000000 < 0, so a first run always goes to LoginActivity.
        if (perferences.getLong("mk_login_outtime", 0) - Calendar.getInstance().getTimeInMillis() > 0) {
            new UserLoginTask(mk_login_form,mk_login_pwd).execute((Void) null);
        }else {
            startLogin();
        }
    }



    private void startDialog(final VersionInfo info) {
        // The dialog is shown first and its window content replaced afterwards with widget_update,
        // so the layout's views are looked up through the window.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Not cancelable: Back and outside taps cannot dismiss it, so the only exits are the
        // cancel button (when allowed) or the agree button's external link.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if(window != null ){
            window.setContentView(R.layout.widget_update);
            window.setGravity(Gravity.CENTER);
            TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
            if(!StringUtil.isEmpty(info.title)){
                tv_title.setText(info.title);
            }

            TextView tv_agree = (TextView) window.findViewById(R.id.tv_agree);
            WebView tv_content = (WebView) window.findViewById(R.id.tv_content);
            tv_content.loadUrl(info.contentUrl);
            // Every link tapped inside the content page opens in RegAgreeActivity with request
            // code 10; returning true stops the WebView from navigating itself.
            tv_content.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Intent intent = new Intent(StartActivity.this,RegAgreeActivity.class);
                    intent.putExtra("url",request.getUrl().toString());
                    startActivityForResult(intent,10);
                    return true;
                }
            });
            final TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
            // When canCancel is false, the cancel button gets no listener and zero width, so this
            // dialog offers no path to goNormalWay.
            if(info.canCancel){
                tv_cancel.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // Cancelling continues exactly as if no update were pending.
                        goNormalWay();
                    }
                });
                if(!StringUtil.isEmpty(info.cancelDisplay)){
                    tv_cancel.setText(info.cancelDisplay);
                }
            }else {
                tv_cancel.setWidth(0);
            }


            if(!StringUtil.isEmpty(info.agreeDisplay)){
                tv_agree.setText(info.agreeDisplay);
            }
            // Agree opens agreeUrl in whatever app handles ACTION_VIEW; the dialog stays open and
            // the login flow does not continue from here.
            tv_agree.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(info.agreeUrl));
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Update descriptor parsed from the JSON response. The error field is filled locally only when
     * the request fails, and its emptiness is what onPostExecute checks first.
     */
    public static class VersionInfo{
        public String version;
        public String agreeUrl;
        public String title;
        public String agreeDisplay;
        public boolean canCancel;
        public String cancelDisplay;
        public String contentUrl;
        public String error;
    }
    public class VersionTask extends AsyncTask<Void, Void, VersionInfo> {

        public VersionTask() {
        }
        @Override
        protected VersionInfo doInBackground(Void... params) {
            VersionInfo versionInfo;
            HttpClientServer<VersionInfo> httpClientServer = new HttpClientServer<VersionInfo>(
                    Global.UPDATE_URL) {};
            CookiesManager cookiesManager = new CookiesManager();
            // Any failure, typed or not, becomes a VersionInfo carrying only the message, so
            // onPostExecute always receives a non-null object.
            try {
                Map<String,String> kv = new LinkedHashMap<String,String>();
                versionInfo = httpClientServer.request(kv,cookiesManager);
            } catch (HttpReqeustException e) {
                versionInfo = new VersionInfo();
                versionInfo.error=e.getMessage();
            }catch (Exception e) {
                versionInfo = new VersionInfo();
                versionInfo.error=e.getMessage();
            }
            return versionInfo;
        }

        @Override
        protected void onPostExecute(final VersionInfo info) {
            if(StringUtil.isEmpty(info.error)){
                // The dialog appears only when the server version differs from the literal "1.3.5"
                // and an agree URL is given; e.g. version "1.3.6" with an empty agreeUrl goes
                // straight to goNormalWay.
                if(!"1.3.5".equals(info.version) && !StringUtil.isEmpty(info.agreeUrl)){
                    startDialog(info);
                }else{
                    goNormalWay();
                }

            }else{
                // A failed check is reported but does not block startup.
                MKAppUtil.alert(StartActivity.this,info.error);
                goNormalWay();
            }
        }
    }

    public class UserLoginTask extends AsyncTask<Void, Void, ResLogin> {

        /**
         * Request parameters in insertion order: systype, phone, pwd. The phone and pwd values are
         * copied into the result on success.
         */
        Map<String, String> loginParam;
        UserLoginTask(String phone,String pwd) {
            loginParam = new LinkedHashMap<String, String>();
            loginParam.put("systype", Global.SYSTYPE);
            loginParam.put("phone", phone);
            loginParam.put("pwd", pwd);

        }

        @Override
        protected ResLogin doInBackground(Void... params) {
            ResLogin resLogin;
            HttpClientServer<ResLogin> httpClientServer = new HttpClientServer<ResLogin>(
                    Global.SERVICE_URL + Global.LOGIN_URL) {};
            CookiesManager cookiesManager = new CookiesManager();
            try {
                resLogin = httpClientServer.request(loginParam,cookiesManager);
                // The cookie manager used for this request is attached so onPostExecute can read
                // the session cookie the server set.
                resLogin.setCookieStore(cookiesManager);
            } catch (HttpReqeustException e) {
                // Typed request errors keep the server message; anything else becomes a generic
                // login-failed result.
                resLogin = new ResLogin(true, e.getMessage());
            }catch (Exception e) {
                resLogin = new ResLogin(true, "登录失败！");
            }
            return resLogin;
        }

        @Override
        protected void onPostExecute(final ResLogin resLogin) {

            if(resLogin.isSucc()){
                List<Cookie> cookies = resLogin.getCookieStore().getCookies();
                resLogin.setPhone(loginParam.get("phone"));
                resLogin.setPwd(loginParam.get("pwd"));
                Global.LOGIN_INFO = resLogin;
                if (null != cookies && !cookies.isEmpty()){
                    // Walks from last to first and overwrites on each case-insensitive match, so
                    // the earliest jsessionid in the list wins. For [JSESSIONID a, x, jsessionid
                    // b], b is set first and then replaced by a.
                    for (int i = cookies.size(); i > 0; i--) {
                        Cookie cookie = cookies.get(i - 1);
                        if(cookie.name().equalsIgnoreCase("jsessionid")){
                            Global.appCookie = cookie;
                        }
                    }
                }

                // A zero delay still defers the jump to a later main-loop pass, so the preference
                // write below runs first.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // 执行页面跳转
                        Intent intent=new Intent(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                        StartActivity.this.finish();
                    }
                }, 0);

                // perferences was set by goNormalWay, the only path that starts this task. Each
                // success pushes the expiry to 15 days from now, so every silent login extends the
                // window.
                SharedPreferences.Editor editor = perferences.edit();
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 15);
                editor.putLong("mk_login_outtime", calendar.getTimeInMillis());
                editor.commit();
            }else{
                final String msg = resLogin.getRettext();
                // Failure is routed through the main-thread handler, which opens LoginActivity;
                // the message text is not shown.
                new Thread(){
                    @Override
                    public void run() {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("mes",msg);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }.start();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
