/*
 * Tests of startup, the privacy agreement, login and registration, plus shared helpers that other
 * test classes import statically. reset restarts the seeded HealthServer and clears the global
 * session. start builds activities, started and screen read the next started intent, and alert,
 * alerted and toasted read dialogs and toasts, waiting where the work is asynchronous. Login state
 * lives in the "LoginActivity" shared preferences, which prefs exposes so tests can seed or check
 * the stored phone, password and expiry.
 */
package com.pelrifen.health.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrifen.health.Host;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.server.HealthServer;
import com.pelrifen.health.sharepreference.SPModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    /**
     * The seeded account used throughout; its password in these tests is 123456.
     */
    static final String P1 = "13800000001";

    @Before
    public void setUp() {
        reset();
    }

    // 每个测试从种子数据与空会话开始
    static void reset() {
        // Stopping first lets Host.server start again with fresh seed data.
        HealthServer.stop();
        Host.server();
        // The session is held in static fields that outlive any single activity, so it is cleared
        // here.
        Global.LOGIN_INFO = null;
        Global.appCookie = null;
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup takes the activity to the resumed state before it is returned.
        return Robolectric.buildActivity(type).setup().get();
    }

    static <T extends Activity> T start(Intent intent) {
        // The cast is unchecked. A wrong T fails with ClassCastException at the caller.
        return (T) Host.launch(intent);
    }

    static Intent started(Activity a) {
        // The one-element array lets the lambda keep the intent it polled. If waitFor gives up,
        // null is returned.
        Intent[] i = new Intent[1];
        Host.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    static String screen(Activity a) {
        Intent i = started(a);
        // For example, ".LoginActivity" becomes "LoginActivity". Returns null when nothing was
        // started.
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String error(Activity a, int id) {
        // String.valueOf turns a missing error into the text "null".
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static boolean alerted(String msg) {
        return Host.waitFor(() -> msg.equals(alert()));
    }

    static boolean toasted(String msg) {
        return Host.waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginActivity", 0);
    }

    static LoginActivity login(String phone, String pwd, boolean auto) {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.phone, phone);
        type(a, R.id.password, pwd);
        ((CheckBox) a.findViewById(R.id.auto_login)).setChecked(auto);
        click(a, R.id.email_sign_in_button);
        return a;
    }

    // 点击文字中的链接
    static void clickLink(TextView v) {
        ((Spanned) v.getText()).getSpans(0, v.length(), ClickableSpan.class)[0].onClick(v);
    }

    // 版本 1.3.5 直接进入登录；其它版本弹出更新对话框
    @Test
    public void updateCheck() {
        // With the server's default version, startup goes straight to login.
        assertEquals("LoginActivity", screen(start(StartActivity.class)));
        // Any other version makes startup show the update dialog.
        HealthServer.setUpdateVersion("1.3.6");
        StartActivity s = start(StartActivity.class);
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        Window w = ShadowAlertDialog.getLatestAlertDialog().getWindow();
        assertEquals("用户协议更新提示", text(w.findViewById(R.id.tv_title)));
        assertEquals("https://www.health-app.example/appagreement/notice.html",
                shadowOf((WebView) w.findViewById(R.id.tv_content)).getLastLoadedUrl());
        // Agreeing opens the agreement page with ACTION_VIEW. The dialog stays, and its cancel
        // button then leads on to login.
        w.findViewById(R.id.tv_agree).performClick();
        Intent view = started(s);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.health-app.example/appagreement/index.html", view.getDataString());
        assertEquals("暂不", text(w.findViewById(R.id.tv_cancel)));
        w.findViewById(R.id.tv_cancel).performClick();
        assertEquals("LoginActivity", screen(s));
    }

    // 检查失败：提示后继续
    @Test
    public void failedUpdateCheckAlertsAndGoesOn() {
        HealthServer.stop();
        StartActivity s = start(StartActivity.class);
        assertEquals("LoginActivity", screen(s));
        // The failure is shown as an alert, and startup still moves on to login.
        assertEquals("网络连接失败，请检查网络", alert());
    }

    // 保存的账号在有效期内静默登录，并延长有效期；失败进入登录
    @Test
    public void silentLogin() {
        // Sets an expiry one day ahead (86400000 ms).
        long out = System.currentTimeMillis() + 86400000L;
        prefs().edit().putString("mk_login_form", P1).putString("mk_login_pwd", "123456").putLong("mk_login_outtime", out).commit();
        assertEquals("MainActivity", screen(start(StartActivity.class)));
        assertEquals(P1, Global.LOGIN_INFO.getPhone());
        assertNotNull(Global.appCookie);
        // After the silent login, the new expiry is more than 13 days past the old one, so it
        // reaches more than 14 days from now.
        assertTrue(prefs().getLong("mk_login_outtime", 0) > out + 13 * 86400000L);
        // A wrong stored password makes the silent login fail, and startup falls back to login.
        prefs().edit().putString("mk_login_pwd", "999999").commit();
        assertEquals("LoginActivity", screen(start(StartActivity.class)));
    }

    // 首次运行的隐私协议：同意后不再出现，取消则关闭
    @Test
    public void privacyAgreement() {
        LoginActivity a = start(LoginActivity.class);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://www.health-app.example/appagreement/index.html",
                shadowOf((WebView) d.findViewById(R.id.tv_content)).getLastLoadedUrl());
        d.findViewById(R.id.tv_agree).performClick();
        assertFalse(d.isShowing());
        // Agreeing stores IS_FIRST_ENTER_APP as false.
        assertFalse(prefs().getBoolean(LoginActivity.IS_FIRST_ENTER_APP, true));
        start(LoginActivity.class);
        // No new dialog is shown, so the latest dialog is still the same object.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        // Clearing the preferences brings the dialog back, and cancel finishes the activity.
        prefs().edit().clear().commit();
        a = start(LoginActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    // 登录：自动登录保存密码与有效期，否则清除；响应带卡号时转交
    @Test
    public void loginWithAndWithoutAutoLogin() {
        assertEquals("MainActivity", screen(login(P1, "123456", true)));
        assertEquals(P1, SPModel.getPhone());
        assertEquals("123456", prefs().getString("mk_login_pwd", null));
        assertTrue(prefs().getLong("mk_login_outtime", 0) > System.currentTimeMillis());
        // Without auto-login the phone is still saved, but the password and expiry are removed.
        // This account's login reply carries a card, so the main intent has cardNo and name.
        Intent main = started(login("13800000002", "123456", false));
        assertEquals("6228000000000005", main.getStringExtra("cardNo"));
        assertNotNull(main.getStringExtra("name"));
        assertEquals("13800000002", prefs().getString("mk_login_form", null));
        assertFalse(prefs().contains("mk_login_pwd") || prefs().contains("mk_login_outtime"));
    }

    // 输入检查与服务端拒绝
    @Test
    public void loginChecksAndRefusal() {
        // Both fields empty give an error on each field.
        LoginActivity a = login("", "", false);
        assertEquals(a.getString(R.string.error_invalid_password), error(a, R.id.password));
        assertEquals(a.getString(R.string.error_field_required), error(a, R.id.phone));
        // A ten-digit phone and a five-character password are both rejected.
        type(a, R.id.phone, "1380000000");
        type(a, R.id.password, "12345");
        click(a, R.id.email_sign_in_button);
        assertEquals(a.getString(R.string.error_invalid_password), error(a, R.id.password));
        assertEquals(a.getString(R.string.error_invalid_phone), error(a, R.id.phone));
        type(a, R.id.phone, P1);
        type(a, R.id.password, "654321");
        click(a, R.id.email_sign_in_button);
        // A refused login shows an alert, starts no screen and sets no session.
        assertTrue(alerted("手机号或密码错误"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(Global.LOGIN_INFO);
    }

    // 短信验证码注册，再用新账号登录
    @Test
    public void registerThenLogin() {
        String phone = "13900000009";
        RegActivity r = start(RegActivity.class);
        type(r, R.id.phone, phone);
        click(r, R.id.get_sms_code_button);
        TextView sms = r.findViewById(R.id.get_sms_code_button);
        // After a code is sent, the button counts down and stays disabled.
        assertTrue(Host.waitFor(() -> text(sms).endsWith("秒后重新获取") && !sms.isEnabled()));
        type(r, R.id.pwd, "abc123");
        // Uses the code that the local server last sent to this phone.
        type(r, R.id.v_code, HealthServer.lastSms(phone));
        ((CheckBox) r.findViewById(R.id.check_box_xy)).setChecked(true);
        click(r, R.id.res_button);
        assertTrue(toasted("注册成功"));
        assertEquals("LoginActivity", screen(r));
        assertEquals("MainActivity", screen(login(phone, "abc123", false)));
    }

    // 注册的各项检查、错误验证码、已注册号码与协议链接
    @Test
    public void registerChecks() {
        RegActivity r = start(RegActivity.class);
        CheckBox agree = r.findViewById(R.id.check_box_xy);
        click(r, R.id.get_sms_code_button);
        assertEquals(r.getString(R.string.error_field_required), error(r, R.id.phone));
        type(r, R.id.phone, "139");
        click(r, R.id.get_sms_code_button);
        assertEquals(r.getString(R.string.error_invalid_phone), error(r, R.id.phone));
        // Registration stays disabled until the agreement box is checked.
        assertFalse(r.findViewById(R.id.res_button).isEnabled());
        agree.setChecked(true);
        type(r, R.id.phone, "13900000009");
        // Each click below meets the next check in turn: password required, "123456" refused, code
        // required, a five-digit code refused, then the server's wrong-code answer.
        click(r, R.id.res_button);
        assertEquals(r.getString(R.string.error_pwd_new_password), error(r, R.id.pwd));
        type(r, R.id.pwd, "123456");
        click(r, R.id.res_button);
        assertEquals(r.getString(R.string.error_invalid_password), error(r, R.id.pwd));
        type(r, R.id.pwd, "abc123");
        click(r, R.id.res_button);
        assertEquals(r.getString(R.string.error_sms_v_code), error(r, R.id.v_code));
        type(r, R.id.v_code, "12345");
        click(r, R.id.res_button);
        assertEquals(r.getString(R.string.error_sms_v_code_length), error(r, R.id.v_code));
        type(r, R.id.v_code, "000000");
        click(r, R.id.res_button);
        assertTrue(alerted("验证码错误"));
        // A failed registration creates no user.
        assertNull(HealthServer.user("13900000009"));
        type(r, R.id.phone, P1);
        click(r, R.id.get_sms_code_button);
        // A phone that is already registered is refused at the SMS step.
        assertTrue(alerted("该手机号已注册"));
        // The link inside the agreement checkbox opens RegAgreeActivity with the agreement URL.
        clickLink(agree);
        Intent page = started(r);
        assertEquals("https://www.app-vendor.example/appagreement/index.html", page.getStringExtra("url"));
        assertEquals(RegAgreeActivity.class.getName(), page.getComponent().getClassName());
    }
}
