/*
 * Robolectric tests for the per-card screens reached from the direct-payment wallet. They cover
 * the setup menu, changing and recovering the payment password, reporting a loss, unbinding and
 * replacing a card, and each form's validation order. Most helpers come from WalletTest through
 * the static import. pwd and HealthServer.card read the server's card records back, so each test
 * can confirm the server-side effect as well as the toast. reset runs before every test so that
 * password and binding changes made by one test do not reach the next.
 */
package com.pelrifen.health.app;

import static com.pelrifen.health.app.WalletTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.pelrifen.health.Host;
import com.pelrifen.health.server.HealthServer;
import com.pelrifen.health.sharepreference.SPModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardManageTest {

    /**
     * The server is stopped before it is started, so each test sees fresh card data. The phone is
     * set because the recovery screen shows it masked and SMS codes are looked up by it.
     */
    @Before
    public void reset() {
        HealthServer.stop();
        Host.server();
        SPModel.setPhone("13800000001");
    }

    /**
     * Reads the "pwd" member of the server's record for this card number.
     */
    static String pwd(String card) {
        return HealthServer.card(card).get("pwd").getAsString();
    }

    /** 依次填入各输入框（id, 值 …）后点提交，等提示 */
    static void submit(Activity a, int submit, String toast, Object... idValue) {
        // idValue alternates view id and text. An odd length throws
        // ArrayIndexOutOfBoundsException, and wrong types throw ClassCastException. For example
        // (R.id.oldpwd, "123456", R.id.newpwd, "112233") fills two fields. With no pairs the form
        // is submitted as it stands.
        for (int k = 0; k < idValue.length; k += 2) {
            type(a, (Integer) idValue[k], (String) idValue[k + 1]);
        }
        // Clearing toasts first makes the expectation match only a toast raised by this click.
        ShadowToast.reset();
        a.findViewById(submit).performClick();
        WalletTest.toast(toast);
    }

    // 卡的设置菜单：四项各带卡号打开
    @Test
    public void setupMenu() {
        DirectPaymentActivity a = wallet(2);
        row(a, 0).findViewById(R.id.setup).performClick();
        SetupActivity s = (SetupActivity) Host.launch(started(a));
        ListView l = s.findViewById(R.id.setuplist);
        Class<?>[] to = {UpdatePaymentPwd.class, FindPaymentPwd.class, ReportActivity.class, RelieveActivity.class};
        // Menu positions 0 to 3 each open their screen with both the card number and the holder
        // name as extras.
        for (int i = 0; i < 4; i++) {
            l.performItemClick(null, i, i);
            Intent in = started(s);
            assertEquals(to[i].getName(), in.getComponent().getClassName());
            assertEquals(C1, in.getStringExtra("cardNo"));
            assertEquals("张三", in.getStringExtra("name"));
        }
    }

    // 修改支付密码
    @Test
    public void changePaymentPassword() {
        UpdatePaymentPwd u = start(UpdatePaymentPwd.class, "cardNo", C1);
        submit(u, R.id.ok, "修改成功", R.id.oldpwd, "123456", R.id.newpwd, "112233", R.id.oknewpwd, "112233");
        // On success the screen finishes and the server holds the new password.
        assertTrue(u.isFinishing());
        assertEquals("112233", pwd(C1));
        unlogged("123456", "112233");
    }

    // 短信验证码找回支付密码
    @Test
    public void recoverPaymentPassword() {
        FindPaymentPwd f = start(FindPaymentPwd.class, "cardNo", C1);
        // The middle four digits of the stored phone are masked.
        assertEquals("138****0001", text(f, R.id.phone));
        f.findViewById(R.id.getverify).performClick();
        toast("验证码已发送");
        // The code is taken from the server's last SMS to this phone, so it must follow the
        // getverify click.
        submit(f, R.id.submit, "支付密码已重置", R.id.paymentpwd, "778899", R.id.okpaymentpwd, "778899",
                R.id.verifycode, HealthServer.lastSms("13800000001"));
        assertTrue(f.isFinishing());
        assertEquals("778899", pwd(C1));
        unlogged("778899");
    }

    // 挂失（从未展开的卡的设置进入）：付款码，再以原密码设新密码
    @Test
    public void reportLoss() {
        SPModel.list = null; // 登录后尚未展开任何卡
        DirectPaymentActivity a = wallet(2);
        row(a, 1).findViewById(R.id.setup).performClick();
        SetupActivity s = (SetupActivity) Host.launch(started(a));
        ((ListView) s.findViewById(R.id.setuplist)).performItemClick(null, 2, 2);
        ReportActivity r = (ReportActivity) Host.launch(started(s));
        assertEquals("张三:", text(r, R.id.username));
        r.findViewById(R.id.smzfimage).performClick();
        // Entering the card's password in the payment-code dialog starts a screen carrying the
        // card number and the row position, here 1.
        pay("111111");
        Intent code = started(r);
        assertEquals(C2, code.getStringExtra("cardNo"));
        assertEquals(1, code.getIntExtra("parentposition", -1));
        // The loss report then continues with the same old/new/confirm form as a password change.
        submit(r, R.id.submit, "修改成功", R.id.oldpwd, "111111", R.id.newpwd, "445566", R.id.oknewpwd, "445566");
        assertTrue(r.isFinishing());
        assertEquals("445566", pwd(C2));
        unlogged("111111", "445566");
    }

    // 解除关联后打开网页版理赔账户列表
    @Test
    public void unbindCard() {
        RelieveActivity r = start(RelieveActivity.class, "name", "张三", "cardNo", C2);
        submit(r, R.id.submit, "解除关联成功", R.id.paymentpwd, "111111");
        // Success opens a web page at the account list path, finishes the screen and marks the
        // card unbound on the server.
        assertTrue(started(r).getStringExtra("url").endsWith("account/listCard.shtml"));
        assertTrue(r.isFinishing());
        assertFalse(HealthServer.card(C2).get("bound").getAsBoolean());
        unlogged("111111");
    }

    // 虚卡换实卡，直付页刷新
    @Test
    public void replaceCard() {
        DirectPaymentActivity a = wallet(2);
        row(a, 1).findViewById(R.id.updatecard).performClick();
        // The replace screen is started for a result. The test returns that result by hand with
        // receiveResult so the wallet refreshes row 1.
        Intent i = forResult(a);
        UpdateCardActivity u = (UpdateCardActivity) Host.launch(i);
        assertEquals(C2, text(u, R.id.oldcardno));
        own(u, R.id.paymentpwd).requestFocus();
        submit(u, R.id.submit, "换卡成功", R.id.paymentpwd, "111111", R.id.newcardno, "6228000000000006",
                R.id.verifycode, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, shadowOf(u).getResultIntent());
        until(() -> "6228000000000006".equals(text(row(a, 1), R.id.cardnumber)));
        unlogged("111111");
    }

    // 各密码页的空项与两次不一致
    @Test
    public void passwordChecks() {
        Activity p = start(PaymentPwdActivity.class, "cardNo", C1);
        // Fields keep their text between submits, so each submit adds one field and the next
        // message is for the next missing field. "1" and "2" then trigger the mismatch message.
        submit(p, R.id.submit, "请输入支付密码");
        submit(p, R.id.submit, "请确认支付密码", R.id.paypwd, "1");
        submit(p, R.id.submit, "两次密码不一致", R.id.okpaypwd, "2");
        for (Class<? extends Activity> c : new Class[]{UpdatePaymentPwd.class, ReportActivity.class}) {
            Activity u = start(c, "cardNo", C1);
            // ReportActivity submits with R.id.submit, and UpdatePaymentPwd with R.id.ok.
            int ok = c == ReportActivity.class ? R.id.submit : R.id.ok;
            submit(u, ok, "请输入原密码");
            submit(u, ok, "请输入新密码", R.id.oldpwd, "1");
            submit(u, ok, "请输入确认新密码", R.id.newpwd, "2");
            submit(u, ok, "两次密码不一致", R.id.oknewpwd, "3");
        }
        Activity f = start(FindPaymentPwd.class, "cardNo", C1);
        // Here the mismatch is reported before the missing confirmation. Filling the confirmation
        // with a matching "1" moves on to the verification-code check.
        submit(f, R.id.submit, "请输入密码");
        submit(f, R.id.submit, "两次密码不一致", R.id.paymentpwd, "1");
        submit(f, R.id.submit, "请输入验证码", R.id.okpaymentpwd, "1");
        submit(start(RelieveActivity.class, "cardNo", C1), R.id.submit, "请输入支付密码");
        Activity u = start(UpdateCardActivity.class, "oldcardno", C2);
        submit(u, R.id.submit, "请输入支付密码");
        submit(u, R.id.submit, "请输入您的理赔账户", R.id.paymentpwd, "1");
        submit(u, R.id.submit, "请输入验证码", R.id.newcardno, "1");
    }

    // 各“忘记密码”入口带卡号打开找回支付密码
    @Test
    public void forgetLinksPassCardNo() {
        DirectPaymentActivity a = wallet(2);
        row(a, 1).findViewById(R.id.payment).performClick();
        // The wait's result is ignored; the call only lets queued work run before the dialog is
        // read.
        Host.waitFor(() -> true);
        assertEquals(C2, forget(a));
        RelieveActivity r = start(RelieveActivity.class, "cardNo", C2);
        r.findViewById(R.id.forgetpwd).performClick();
        assertEquals(C2, started(r).getStringExtra("cardNo"));
        row(a, 0).findViewById(R.id.payment).performClick();
        Host.waitFor(() -> true);
        PaymentCodeTest.coupon(0, "123456");
        ScanCodeActivity s = (ScanCodeActivity) Host.launch(started(a));
        s.findViewById(R.id.update).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.confirm);
        assertEquals(C1, forget(s));
        // An empty list leads straight to the password dialog. The first card's voucher list
        // instead shows a dialog that must be confirmed first. Both paths pass C1 to password
        // recovery.
        SPModel.list = new java.util.ArrayList<>();
        ReportActivity p = start(ReportActivity.class, "cardNo", C1);
        p.findViewById(R.id.smzfimage).performClick();
        assertEquals(C1, forget(p));
        SPModel.list = SPModel.directPayEntity.getDatalist().get(0).getVoucherList();
        p.findViewById(R.id.smzfimage).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.confirm);
        assertEquals(C1, forget(p));
    }

    /** 点最近的支付密码框的“忘记密码？” */
    static String forget(Activity a) {
        // Clicks the first TextView reading exactly "忘记密码？" in the newest dialog's view tree, then
        // returns the card number carried by the next intent started from a.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof android.widget.TextView && "忘记密码？".contentEquals(((android.widget.TextView) v).getText()))
                .performClick();
        return started(a).getStringExtra("cardNo");
    }
}
