/*
 * Drives the account screens under Robolectric through helpers imported from StartLoginTest, such
 * as reset, start, type, click, login, screen and alerted. It checks each outcome on screen and
 * also in HealthServer's stored users and SMS codes, Global.LOGIN_INFO and the saved preferences.
 * Asynchronous steps are awaited with Host.waitFor, and dialog buttons are pressed through press
 * so that their handlers run before the next assertion.
 */
package com.pelrifen.health.app;

import static com.pelrifen.health.app.StartLoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelrifen.health.Host;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.javascript.UtilJs;
import com.pelrifen.health.server.HealthServer;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.webkit.WebClientLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        reset();
    }

    /**
     * Fails the calling test unless logging in as P1 with the initial password lands on
     * MainActivity.
     */
    static void loggedIn() {
        assertEquals("MainActivity", screen(login(P1, "123456", true)));
    }

    static void press(int button) {
        // Clicks a button of the latest AlertDialog, then idles the main looper so its handler and
        // any posted work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 短信验证码重置登录密码，旧密码失效
    @Test
    public void resetForgottenPassword() {
        ForgetPasswordActivity f = start(ForgetPasswordActivity.class);
        type(f, R.id.phone, P1);
        click(f, R.id.get_sms_code_button);
        // Requesting the code is asynchronous; waiting until the server records an SMS for P1
        // ensures a code exists before it is typed.
        assertTrue(Host.waitFor(() -> HealthServer.lastSms(P1) != null));
        type(f, R.id.new_pwd, "abc123");
        click(f, R.id.forget_pwd_res_button);
        // With the confirmation empty, the error shows on the confirmation field; a mismatch
        // (abc124) then gives a different error.
        assertEquals(f.getString(R.string.error_confirm_pwd_new_password), error(f, R.id.onfirm_pwd));
        type(f, R.id.onfirm_pwd, "abc124");
        click(f, R.id.forget_pwd_res_button);
        assertEquals(f.getString(R.string.error_confirm_new_not), error(f, R.id.onfirm_pwd));
        type(f, R.id.onfirm_pwd, "abc123");
        type(f, R.id.v_code, HealthServer.lastSms(P1));
        click(f, R.id.forget_pwd_res_button);
        assertTrue(toasted("重置密码成功"));
        assertEquals("LoginActivity", screen(f));
        // After the reset the old password must be rejected and the new one accepted.
        login(P1, "123456", false);
        assertTrue(alerted("手机号或密码错误"));
        assertEquals("MainActivity", screen(login(P1, "abc123", false)));
    }

    // 修改登录密码：当前密码错误被拒绝，成功后更新保存的密码
    @Test
    public void changeLoginPassword() {
        loggedIn();
        UpdatePwdActivity u = start(UpdatePwdActivity.class);
        click(u, R.id.forget_pwd_res_button);
        // Submitting with nothing entered flags the current-password field first.
        assertEquals("请输入当前登录密码", error(u, R.id.pwd));
        type(u, R.id.pwd, "999999");
        type(u, R.id.new_pwd, "abc123");
        click(u, R.id.forget_pwd_res_button);
        assertTrue(alerted("原密码错误"));
        type(u, R.id.pwd, "123456");
        click(u, R.id.forget_pwd_res_button);
        assertTrue(alerted("修改登录密码成功"));
        // The new password must reach the server record, the in-memory login info and the
        // mk_login_pwd preference.
        assertEquals("abc123", HealthServer.user(P1).get("pwd").getAsString());
        assertEquals("abc123", Global.LOGIN_INFO.getPwd());
        assertEquals("abc123", prefs().getString("mk_login_pwd", null));
    }

    // 更换注册手机：先验证密码，再用新号码的验证码；钱包所用的手机号一并更新
    @Test
    public void changeRegisteredPhone() {
        String phone = "13900000008";
        loggedIn();
        UpdatePhoneActivity u = start(UpdatePhoneActivity.class);
        assertTrue(text(u.findViewById(R.id.tip)).contains("138****0001"));
        type(u, R.id.pwd, "999999");
        click(u, R.id.next_button);
        assertTrue(alerted("手机号或密码错误"));
        type(u, R.id.pwd, "123456");
        click(u, R.id.next_button);
        // A correct password must reveal next_view and hide the first step; waitFor covers the
        // asynchronous check.
        assertTrue(Host.waitFor(() -> u.findViewById(R.id.next_view).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, u.findViewById(R.id.one).getVisibility());
        type(u, R.id.phone, phone);
        click(u, R.id.get_sms_code_button);
        assertTrue(Host.waitFor(() -> HealthServer.lastSms(phone) != null));
        type(u, R.id.v_code, "12345");
        click(u, R.id.sub);
        // A five-digit code must be rejected with the length error.
        assertEquals(u.getString(R.string.error_sms_v_code_length), error(u, R.id.v_code));
        type(u, R.id.v_code, HealthServer.lastSms(phone));
        click(u, R.id.sub);
        assertTrue(alerted("更换注册手机成功"));
        // The new number must replace P1 in the login info, SPModel, the mk_login_form preference
        // and the server's user record, so P1 no longer finds a user.
        assertEquals(phone, Global.LOGIN_INFO.getPhone());
        assertEquals(phone, SPModel.getPhone());
        assertEquals(phone, prefs().getString("mk_login_form", null));
        assertNull(HealthServer.user(P1));
        assertNotNull(HealthServer.user(phone));
    }

    // 从个人设置注销账户，回到登录
    @Test
    public void cancelAccount() {
        loggedIn();
        PersonalSettingsActivity p = start(PersonalSettingsActivity.class);
        click(p, R.id.cancel_account);
        CancelActivity c = start(started(p));
        assertEquals("注销账户：" + P1, text(c.findViewById(R.id.account_message)));
        // Submitting stays disabled until the agreement box is ticked.
        assertFalse(c.findViewById(R.id.res_button).isEnabled());
        CheckBox agree = c.findViewById(R.id.check_box_xy);
        agree.setChecked(true);
        click(c, R.id.res_button);
        assertTrue(alerted("注销成功"));
        assertEquals("LoginActivity", screen(c));
        assertNull(HealthServer.user(P1));
        assertNull(Global.LOGIN_INFO);
        // Clicking the link in the checkbox text must still open RegAgreeActivity after logout.
        clickLink(agree);
        assertEquals("RegAgreeActivity", screen(c));
    }

    // 协议页面打开所给的地址
    @Test
    public void agreementPage() {
        String url = "https://www.health-app.example/appagreement/index.html";
        RegAgreeActivity r = start(new Intent(RuntimeEnvironment.getApplication(), RegAgreeActivity.class).putExtra("url", url));
        assertEquals(url, ((WebClientLayout) r.findViewById(R.id.web_layout)).getMyWebView().getUrl());
    }

    // 会话结束回到登录：服务端 loginTimeout、页面桥 openLogin、LOGIN_INFO 丢失
    @Test
    public void sessionEndReturnsToLogin() {
        loggedIn();
        // With the cookie cleared, opening MessageActivity must raise the login-timeout alert, and
        // confirming it must lead to LoginActivity.
        Global.appCookie = null;
        MessageActivity m = start(MessageActivity.class);
        assertTrue(alerted("登录超时，请重新登录"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("LoginActivity", screen(m));
        RegAgreeActivity r = start(new Intent(m, RegAgreeActivity.class).putExtra("url", "about:blank"));
        // Calls the page bridge's openLogin directly with "1", which must raise the
        // logged-in-elsewhere alert.
        new UtilJs(((WebClientLayout) r.findViewById(R.id.web_layout)).getMyWebView()).openLogin("1");
        assertTrue(alerted("您的账户已在其它地方登录，请注意账户安全"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("LoginActivity", screen(r));
        // With no login info, MainActivity must send the user to LoginActivity and finish itself.
        Global.LOGIN_INFO = null;
        MainActivity main = start(MainActivity.class);
        assertEquals("LoginActivity", screen(main));
        assertTrue(main.isFinishing());
    }

    // 主界面请求权限，拒绝后提示，取消则关闭
    @Test
    public void permissionsAskedOnMain() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A zero-filled result means every permission was granted (PERMISSION_GRANTED is 0), so no
        // new dialog may appear.
        main.onRequestPermissionsResult(0, asked, new int[asked.length]);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // A single -1 (PERMISSION_DENIED) must bring up the notifyTitle dialog, and its negative
        // button must close MainActivity.
        main.onRequestPermissionsResult(0, asked, new int[]{-1});
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.notifyTitle), shadowOf(d).getTitle().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    // 未联网时登录页提示一次
    @Test
    public void offlineWarningOnce() {
        // Sets up the offline alert: the tip flag on, the first-entry flag off, and no active
        // network.
        Global.OPEN_NETWORK_TIP = true;
        prefs().edit().putBoolean(LoginActivity.IS_FIRST_ENTER_APP, false).commit();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LoginActivity a = start(LoginActivity.class);
        assertEquals("未连接网络，请检查wifi或数据是否开启！", alert());
        press(DialogInterface.BUTTON_POSITIVE);
        // The alert's positive button must open the system wireless settings.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started(a).getAction());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A second LoginActivity must not show another alert, so the latest dialog stays the same
        // object.
        start(LoginActivity.class);
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    // 主界面第一次按返回键提示（第二次会结束进程，不在测试中按）
    @Test
    public void firstBackWarnsBeforeExit() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        // The first back press returns false, shows the toast and leaves the activity running.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    // 欢迎页的最后一页进入登录
    @Test
    public void welcomePagesEndAtLogin() {
        NavigationActivity n = start(NavigationActivity.class);
        ViewPager pager = n.findViewById(R.id.nav_page);
        int last = pager.getAdapter().getCount() - 1;
        // last + 1 is the page count, so nav_group_but must hold one child per page.
        assertEquals(last + 1, ((LinearLayout) n.findViewById(R.id.nav_group_but)).getChildCount());
        pager.setCurrentItem(last);
        shadowOf(Looper.getMainLooper()).idle();
        // Only FrameLayout pages are clicked, on their second child; from the last page that click
        // must lead to LoginActivity.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof FrameLayout) {
                ((FrameLayout) pager.getChildAt(i)).getChildAt(1).performClick();
            }
        }
        assertEquals("LoginActivity", screen(n));
    }
}
