/*
 * Robolectric tests of the settings and account screens: cache size and clearing, logout, choosing
 * the default insurer, hotline dialing, the guide and about pages, and where each account row
 * leads. Before each test, reset from StartLoginTest restarts the seeded HealthServer and clears
 * the session. loggedIn from AccountTest sets up a session where one is needed. Most checks read
 * the intent an activity started, through started or screen, rather than launching the next
 * screen.
 */
package com.pelrifen.health.app;

import static com.pelrifen.health.app.AccountTest.loggedIn;
import static com.pelrifen.health.app.StartLoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrifen.health.Host;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.server.HealthServer;
import com.pelrifen.health.view.AccountItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        reset();
    }

    // 显示缓存大小并清除
    @Test
    public void cacheShownAndCleared() throws Exception {
        // The first start only supplies the files directory.
        SettingsActivity s = start(SettingsActivity.class);
        try (FileOutputStream out = new FileOutputStream(new File(s.getFilesDir(), "cache.bin"))) {
            out.write(new byte[2048]);
        }
        // Starting a fresh SettingsActivity makes the size be read with the 2048-byte file
        // present: 2048 / 1024 = 2.00KB.
        s = start(SettingsActivity.class);
        assertEquals("2.00KB", text(s.findViewById(R.id.case_size)));
        click(s, R.id.clear_case);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", text(s.findViewById(R.id.case_size)));
        // Clearing leaves the files directory empty.
        assertEquals(0, s.getFilesDir().list().length);
    }

    // 退出登录：清除会话与自动登录有效期，回到登录
    @Test
    public void logout() {
        loggedIn();
        SettingsActivity s = start(SettingsActivity.class);
        click(s, R.id.logout);
        assertNull(Global.LOGIN_INFO);
        assertNull(Global.appCookie);
        // The auto-login expiry key is removed together with the session.
        assertFalse(prefs().contains("mk_login_outtime"));
        assertEquals("LoginActivity", screen(s));
    }

    // 设置默认保险公司：更新公司与企业号，首页按钮随之重载
    @Test
    public void chooseDefaultInsurer() {
        loggedIn();
        start(MainActivity.class);
        IndexFragment index = Global.indexFragment;
        // The index buttons for the first insurer number five. After the switch below, they reload
        // as four.
        assertTrue(Host.waitFor(() -> index.getButtonList() != null && index.getButtonList().size() == 5));
        SelectCompanyActivity c = start(SelectCompanyActivity.class);
        RadioGroup group = c.findViewById(R.id.companyView);
        // Two insurers are seeded, and the first is checked at the start.
        assertTrue(Host.waitFor(() -> group.getChildCount() == 2));
        assertEquals("康宁人寿保险", ((RadioButton) c.findViewById(group.getCheckedRadioButtonId())).getText());
        // Chooses the second insurer.
        group.check(group.getChildAt(1).getId());
        click(c, R.id.setting_company_button);
        assertTrue(alerted("设置成功"));
        assertEquals("C002", Global.LOGIN_INFO.getCompanyid());
        assertEquals("E002", Global.LOGIN_INFO.getEnterpriseid());
        // The server-side user record is changed as well.
        assertEquals("C002", HealthServer.user(P1).get("companyid").getAsString());
        assertTrue(Host.waitFor(() -> index.getButtonList().size() == 4));
    }

    // 客服热线拨号
    @Test
    public void hotlineCall() {
        ServiceHotlineActivity h = start(ServiceHotlineActivity.class);
        click(h, R.id.hotline);
        Intent call = started(h);
        // Without CALL_PHONE, the hotline opens the dialer with ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
        shadowOf(h.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        click(h, R.id.hotline);
        // Once the permission is granted, the same click places the call with ACTION_CALL.
        assertEquals(Intent.ACTION_CALL, started(h).getAction());
    }

    // 使用指南
    @Test
    public void usageGuide() {
        assertEquals("使用指南", text(start(InstructionsActivity.class).title));
    }

    // 关于：版本号与下载二维码
    @Test
    public void aboutPage() {
        MKActivity m = start(MKActivity.class);
        // The version text is built from BuildConfig.VERSION_NAME.
        assertEquals("版本号V" + BuildConfig.VERSION_NAME, text(m.findViewById(R.id.v_code)));
        ImageView qr = m.findViewById(R.id.invite_download_ewm);
        // The QR image is set asynchronously.
        assertTrue(Host.waitFor(() -> qr.getDrawable() != null));
    }

    // 我的页面：每一行打开其界面或网页，设置与隐私政策亦然
    @Test
    public void accountRowsOpenTheirScreens() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.index_bottom_menu_user)).setChecked(true);
        // Running the main looper lets the switch to the user tab take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(P1, text(main.findViewById(R.id.phone)));
        List<AccountItem> rows = new ArrayList<>();
        // Collects rows depth first in layout order, so opened follows the order on screen.
        rows(main.findViewById(R.id.main_content), rows);
        List<String> opened = new ArrayList<>();
        for (AccountItem row : rows) {
            row.performClick();
            Intent i = shadowOf(main).getNextStartedActivity();
            // The package prefix is stripped, for example ".FunctionActivity" becomes
            // "FunctionActivity", and the url extra is appended when present.
            opened.add(i.getComponent().getShortClassName().replaceAll(".*\\.", "") + (i.hasExtra("url") ? " " + i.getStringExtra("url") : ""));
        }
        assertEquals("[PersonalSettingsActivity, SelectCompanyActivity, UpdatePwdActivity, UpdatePhoneActivity, "
                + "InviteDownloadActivity, InstructionsActivity, ServiceHotlineActivity, NavigationActivity, MKActivity, "
                + "FunctionActivity " + Global.SERVICE_PAGE_URL + "help/faq.shtml]", opened.toString());
        click(main, R.id.setting);
        assertEquals("SettingsActivity", screen(main));
        click(main, R.id.policy_button);
        assertEquals("RegAgreeActivity", screen(main));
        // The row names an activity class that does not exist. Clicking it shows the
        // unsupported-version alert.
        AccountItem missing = new AccountItem(main, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ai_activity, "true").addAttribute(R.attr.ai_url, "com.pelrifen.health.app.NoSuchActivity").build());
        missing.performClick();
        assertEquals("当前版本不支持此功能，请到应用市场下载新的版本", alert());
    }

    /**
     * Because of the else branch, the walk stops at an AccountItem even if it is a ViewGroup. Rows
     * nested inside another row are not collected.
     */
    private static void rows(View v, List<AccountItem> out) {
        if (v instanceof AccountItem) {
            out.add((AccountItem) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rows(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
