/*
 * Tests of the payment-code flow from the direct-payment wallet: choosing a card, entering the pay
 * password, picking a coupon on a wheel dialog where the card has coupons, and checking the code,
 * barcode and QR code screens. Helpers such as wallet, row, pay, started, click, text and until,
 * and the card numbers C1 and C2, come from WalletTest. Each step takes the intent that the
 * current activity started and launches it with Host.launch, so the screens are chained by hand.
 */
package com.pelrifen.health.app;

import static com.pelrifen.health.app.WalletTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.pelrifen.health.Host;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.server.HealthServer;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.utils.EncryptionUtil;
import com.pelrifen.health.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentCodeTest {

    @Before
    public void reset() {
        // Stopping before Host.server restarts the server, so seeded card and coupon data start
        // fresh for every test.
        HealthServer.stop();
        Host.server();
        // Sets the phone number for the logged-in user.
        SPModel.setPhone("13800000001");
    }

    /** 选券框拖动 steps 行后确认，再输入支付密码 */
    static void coupon(int steps, String pwd) {
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView w = d.findViewById(R.id.wheel_view);
        // A wheel row is taken as 40dp and converted to pixels by density. At density 1.0 that is
        // 40 px a row, so steps = 2 drags 80 px.
        float h = 40 * w.getResources().getDisplayMetrics().density;
        // Down, move and up with the same negative offset form one upward drag. A steps value of 0
        // gives no movement and keeps the first row.
        w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, -h * steps, 0));
        w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, -h * steps, 0));
        // Confirming the chosen coupon leads to the pay password prompt.
        click(d, R.id.confirm);
        pay(pwd);
    }

    /** 直付页第 i 张卡的付款码（无券的卡） */
    static ScanCodeActivity scan(int i, String pwd) {
        DirectPaymentActivity a = wallet(2);
        row(a, i).findViewById(R.id.payment).performClick();
        Host.waitFor(() -> true);
        pay(pwd);
        // The code screen is built from the intent that the wallet activity started.
        return (ScanCodeActivity) Host.launch(started(a));
    }

    // 无券的卡：支付密码后显示卡号加动态码、条形码与二维码；大条形码
    @Test
    public void paymentCodeWithoutCoupon() {
        ScanCodeActivity s = scan(1, "111111");
        String shown = text(s, R.id.cardnotv);
        // The text shown is card number C2 followed by the dynamic code. That code is the intent
        // extra "pwd", decrypted with Global.KEY.
        assertEquals(C2 + EncryptionUtil.decrypt(s.getIntent().getStringExtra("pwd"), Global.KEY), shown);
        assertTrue(shown.matches(C2 + "\\d{8}"));
        // The coupon area stays hidden for a card without coupons.
        assertEquals(View.GONE, s.findViewById(R.id.top).getVisibility());
        assertNotNull(((ImageView) s.findViewById(R.id.qrcode)).getDrawable());
        s.findViewById(R.id.barcode).performClick();
        CodeActivity c = (CodeActivity) Host.launch(started(s));
        assertEquals(shown, text(c, R.id.codetv));
        assertNotNull(((ImageView) c.findViewById(R.id.code)).getDrawable());
        // Tapping the large code closes CodeActivity.
        c.findViewById(R.id.code).performClick();
        assertTrue(c.isFinishing());
    }

    // 有券的卡：选第二张券后显示券名与金额
    @Test
    public void paymentCodeWithCoupon() {
        DirectPaymentActivity a = wallet(2);
        row(a, 0).findViewById(R.id.payment).performClick();
        Host.waitFor(() -> true);
        // Drags two rows on the wheel before paying.
        coupon(2, "123456");
        ScanCodeActivity s = (ScanCodeActivity) Host.launch(started(a));
        assertEquals(View.VISIBLE, s.findViewById(R.id.top).getVisibility());
        assertEquals("体检券", text(s, R.id.name));
        assertEquals("￥50", text(s, R.id.money));
    }

    // 刷新付款码：新码显示并用于条形码
    @Test
    public void refreshCode() {
        ScanCodeActivity s = scan(1, "111111");
        String old = text(s, R.id.cardnotv);
        s.findViewById(R.id.update).performClick();
        pay("111111");
        // Waits until a new code replaces the old one after the password is entered again.
        until(() -> !old.equals(text(s, R.id.cardnotv)));
        s.findViewById(R.id.barcode).performClick();
        // The barcode intent carries the refreshed code.
        assertEquals(text(s, R.id.cardnotv), started(s).getStringExtra("code"));
        unlogged("111111");
    }

    // 点二维码打开大二维码
    @Test
    public void qrTapOpensLargeQrCode() {
        ScanCodeActivity s = scan(1, "111111");
        s.findViewById(R.id.qrcode).performClick();
        Intent i = started(s);
        assertEquals("qrcode", i.getStringExtra("flag"));
        CodeActivity c = (CodeActivity) Host.launch(i);
        assertEquals(View.GONE, c.findViewById(R.id.codetv).getVisibility());
        assertNotNull(((ImageView) c.findViewById(R.id.code)).getDrawable());
    }

    // 挂失页的付款码只列“1”类券；换券时按所列的券使用
    @Test
    public void reportPaymentCodeAndCouponChange() {
        JsonArray v = HealthServer.card(C1).getAsJsonArray("voucherList");
        // Each remove(0)/add pair moves the first voucher to the end. Two of them put the first
        // two entries, in order, behind the rest. For example, [a, b, c] becomes [c, a, b].
        v.add(v.remove(0));
        v.add(v.remove(0));
        DirectPaymentActivity a = wallet(2);
        row(a, 0).findViewById(R.id.item).performClick();
        Host.waitFor(() -> true);
        // ReportActivity is opened directly with a holder name and card C1.
        ReportActivity r = start(ReportActivity.class, "name", "张三", "cardNo", C1);
        r.findViewById(R.id.smzfimage).performClick();
        coupon(2, "123456");
        Intent i = started(r);
        // The intent from the report page sets istype, and its coupon name is 体检券.
        assertTrue(i.getBooleanExtra("istype", false));
        assertEquals("体检券", i.getStringExtra("name"));
        ScanCodeActivity s = (ScanCodeActivity) Host.launch(i);
        s.findViewById(R.id.update).performClick();
        // A drag of zero keeps the first listed coupon, so the code screen switches to 购药券 at ￥20.
        coupon(0, "123456");
        until(() -> "购药券".equals(text(s, R.id.name)));
        assertEquals("￥20", text(s, R.id.money));
    }
}
