/*
 * Robolectric tests of the claim-account wallet: the card list, binding physical and virtual
 * cards, payment passwords, coupons and banners, plus static helpers that other tests import. Each
 * test runs against a HealthServer that reset() restarts, and tests change card records through
 * HealthServer.card before a screen loads them. The helpers poll rather than sleep: until fails
 * unless Host.waitFor reports the condition true, and toast, started, forResult, wallet and pay
 * build on it. Page lookups go through find, which walks the decor view depth first but never
 * enters adapter views, so ids repeated in list rows do not match.
 */
package com.pelrifen.health.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.pelrifen.health.Host;
import com.pelrifen.health.adapter.InsuranceAdapter;
import com.pelrifen.health.adapter.MiKiVoucherAdapter;
import com.pelrifen.health.server.HealthServer;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.view.SercurityDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The two card numbers the wallet lists for the phone set in reset().
     */
    static final String C1 = "6228000000000001", C2 = "6228000000000002";

    @Before
    public void reset() {
        HealthServer.stop();
        Host.server();
        SPModel.setPhone("13800000001");
    }

    static void until(java.util.function.BooleanSupplier c) {
        // A false result from waitFor means the condition never held, which fails the test here.
        assertTrue(Host.waitFor(c));
    }

    static void toast(String text) {
        // Only the latest toast is compared, so an older toast with the same text no longer counts
        // once another has appeared.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches the whole decor view, list rows included, so a row view with the same id can
        // match first; own() avoids that.
        return text(a.getWindow().getDecorView(), id);
    }

    /** 页面自己的视图（不含列表行中的同 id 视图） */
    static View own(Activity a, int id) {
        // Returns null when no view outside adapter views has the id; type() then throws a
        // NullPointerException on setText.
        return find(a.getWindow().getDecorView(), v -> v.getId() == id);
    }

    static void type(Activity a, int id, String s) {
        ((EditText) own(a, id)).setText(s);
    }

    /** 第一个满足条件的视图，不进入列表 */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        // AdapterView subclasses are not descended into, so a list row cannot shadow the page's
        // own view. Children are tried in order, and the first match wins.
        if (v instanceof ViewGroup && !(v instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** 在最近的支付密码框中输入 */
    static void pay(String pwd) {
        // Waits for the newest dialog to be a showing SercurityDialog, then fills the first
        // EditText found in it.
        until(() -> ShadowDialog.getLatestDialog() instanceof SercurityDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) find(d.getWindow().getDecorView(), v -> v instanceof EditText)).setText(pwd);
    }

    /** 下一个打开的页面（略过无组件的，如权限请求） */
    static Intent started(Activity a) {
        Intent[] i = new Intent[1];
        // Component-less intents are consumed inside the poll, so the wait ends only on a real
        // screen start. The one-slot array carries the found intent out of the lambda.
        until(() -> {
            while ((i[0] = shadowOf(a).getNextStartedActivity()) != null && i[0].getComponent() == null) {
            }
            return i[0] != null;
        });
        return i[0];
    }

    static Intent forResult(Activity a) {
        // The peek leaves the intent in place while waiting; the following get removes it and
        // returns its intent.
        until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    static <T extends Activity> T start(Class<T> c, String... kv) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        // Extras are read as key/value pairs, so an odd count makes kv[k + 1] throw
        // ArrayIndexOutOfBoundsException. For example, "cardno", C1, "name", a name yields two
        // string extras.
        for (int k = 0; k < kv.length; k += 2) {
            i.putExtra(kv[k], kv[k + 1]);
        }
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** 这些支付密码（请求中的密文）不进系统日志 */
    static void unlogged(String... pwds) {
        for (String p : pwds) {
            // Each password is encrypted with the app's key to get the exact ciphertext sent in
            // requests. Any log message containing that ciphertext fails the test.
            String c = com.pelrifen.health.utils.EncryptionUtil.encrypt(p, com.pelrifen.health.common.Global.KEY);
            assertFalse(org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(c)));
        }
    }

    static DirectPaymentActivity wallet(int cards) {
        DirectPaymentActivity a = start(DirectPaymentActivity.class);
        // Waits on laid-out child rows, not the adapter count, so row() can then fetch them with
        // getChildAt.
        until(() -> ((ListView) a.findViewById(R.id.cardlist)).getChildCount() == cards);
        return a;
    }

    static View row(Activity a, int i) {
        // Called only for what waitFor does before checking; the condition is always true and the
        // result is ignored.
        Host.waitFor(() -> true);
        return ((ListView) a.findViewById(R.id.cardlist)).getChildAt(i);
    }

    static Adapter tab(View row) {
        return ((ListView) row.findViewById(R.id.insurancelist)).getAdapter();
    }

    static MainActivity login(String phone) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.phone, phone);
        type(a, R.id.password, "123456");
        a.findViewById(R.id.email_sign_in_button).performClick();
        // Host.next returns the screen opened by the sign-in click; callers cast it to
        // MainActivity.
        return (MainActivity) Host.next(a);
    }

    // 首页“直付理赔”按钮打开理赔账户：个数、卡片与展开后的保险、券、钱包页
    @Test
    public void homeButtonOpensClaimAccounts() {
        // C1's record is edited before login, so its row shows the lost status while C2's status
        // view stays hidden.
        HealthServer.card(C1).addProperty("cardStatus", "已挂失");
        MainActivity main = login("13800000001");
        View[] b = new View[1];
        until(() -> (b[0] = find(main.getWindow().getDecorView(),
                v -> v instanceof TextView && "直付理赔".equals(((TextView) v).getText().toString()))) != null);
        b[0].performClick();
        DirectPaymentActivity a = (DirectPaymentActivity) Host.launch(started(main));
        until(() -> ((ListView) a.findViewById(R.id.cardlist)).getChildCount() == 2);
        assertEquals("我的理赔账户 2 个", text(a, R.id.usercard));
        assertEquals(C2, text(row(a, 1), R.id.cardnumber));
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.updatecard).getVisibility());
        ListView cards = a.findViewById(R.id.cardlist);
        View v = cards.getAdapter().getView(0, null, cards);
        assertEquals("已挂失", text(v, R.id.cardStatus));
        // Row 0's view is passed back as convertView, so this checks that a recycled row hides the
        // status view for a card without one.
        assertEquals(View.GONE, cards.getAdapter().getView(1, v, cards).findViewById(R.id.cardStatus).getVisibility());
        row(a, 0).findViewById(R.id.item).performClick();
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.isdisplay).getVisibility());
        ((android.widget.BaseAdapter) cards.getAdapter()).notifyDataSetChanged();
        View r = row(a, 0);
        assertEquals(View.VISIBLE, r.findViewById(R.id.isdisplay).getVisibility());
        ListView tabs = r.findViewById(R.id.insurancelist);
        // The first insurance entry shows an expired date and the second an effective date. The
        // coupon and wallet buttons then swap what the tab list and balance show.
        assertEquals("已过期: 2019/12/31", text(tab(r).getView(0, null, tabs), R.id.validdate));
        assertEquals("生效日期: 2019/01/01", text(tab(r).getView(1, null, tabs), R.id.validdate));
        r.findViewById(R.id.mikiquan).performClick();
        assertEquals("￥50元", text(tab(r).getView(1, null, tabs), R.id.quanprice));
        r.findViewById(R.id.wallet).performClick();
        assertEquals("￥200.00元", text(r, R.id.blance));
        r.findViewById(R.id.item).performClick();
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.isdisplay).getVisibility());
    }

    // “我的”页的直接支付打开网页版理赔账户列表
    @Test
    public void accountOpensWebCardList() {
        MainActivity main = login("13800000001");
        ((RadioButton) main.findViewById(R.id.index_bottom_menu_user)).setChecked(true);
        Host.waitFor(() -> main.findViewById(R.id.direct_payment) != null);
        main.findViewById(R.id.direct_payment).performClick();
        Intent i = started(main);
        assertEquals(FunctionActivity.class.getName(), i.getComponent().getClassName());
        // The account tab's direct payment opens a web page in FunctionActivity rather than the
        // native wallet.
        assertTrue(i.getStringExtra("url").endsWith("account/listCard.shtml"));
        assertEquals("线下服务", i.getStringExtra("title"));
    }

    static PopupWindow popup() {
        // Robolectric tracks the latest popup for the whole application, so this can be a popup
        // from any screen, or null if none was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    // 输入实卡卡号，卡密码错误一次后关联成功，直付页刷新
    @Test
    public void bindPhysicalCardWithCardPassword() {
        DirectPaymentActivity a = wallet(2);
        a.findViewById(R.id.activation).performClick();
        Intent i = forResult(a);
        // The bind screen is started for a result, and that intent is later replayed into the
        // wallet with receiveResult.
        AssAccountAcitivty b = (AssAccountAcitivty) Host.launch(i);
        until(() -> text(b, R.id.usercard).equals("未关联理赔账户 2 个"));
        type(b, R.id.cardno, "6228000000000003");
        own(b, R.id.relation).performClick();
        // A wrong card password gives the error toast first. The second try succeeds, finishes
        // with RESULT_OK and marks the card bound on the server.
        pay("000000");
        toast("卡密码错误");
        own(b, R.id.relation).performClick();
        pay("654321");
        toast("关联成功");
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertTrue(HealthServer.card("6228000000000003").get("bound").getAsBoolean());
        // Delivering the result must make the wallet reload and show the new card, going from 2
        // rows to 3.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, shadowOf(b).getResultIntent());
        until(() -> ((ListView) a.findViewById(R.id.cardlist)).getChildCount() == 3);
    }

    // 未关联列表中的虚卡：设置支付密码并关联
    @Test
    public void bindVirtualCardWithNewPaymentPassword() {
        AssAccountAcitivty b = start(AssAccountAcitivty.class);
        ListView list = b.findViewById(R.id.cardlist);
        until(() -> list.getAdapter().getCount() == 2);
        // The second unbound card is virtual: its bind button opens the payment password screen
        // with isBind set, rather than the password dialog.
        list.getAdapter().getView(1, null, list).findViewById(R.id.relation).performClick();
        Intent i = started(b);
        assertTrue(i.getBooleanExtra("isBind", false));
        PaymentPwdActivity p = (PaymentPwdActivity) Host.launch(i);
        assertEquals("6228000000000004", text(p, R.id.cardno));
        type(p, R.id.paypwd, "135790");
        type(p, R.id.okpaypwd, "135790");
        p.findViewById(R.id.submit).performClick();
        toast("关联成功");
        assertTrue(p.isFinishing());
        assertEquals("135790", HealthServer.card("6228000000000004").get("pwd").getAsString());
    }

    // 卡号为空、卡号不存在、输入虚卡卡号
    @Test
    public void bindChecksTypedCardNumber() {
        AssAccountAcitivty b = start(AssAccountAcitivty.class);
        // Three inputs in turn: empty, an unknown number, then a virtual card number, which skips
        // the password dialog and starts the payment password screen.
        own(b, R.id.relation).performClick();
        toast("请输入您的理赔账户");
        type(b, R.id.cardno, "6228009999999999");
        own(b, R.id.relation).performClick();
        toast("理赔账户不存在");
        type(b, R.id.cardno, "6228000000000004");
        own(b, R.id.relation).performClick();
        Intent i = started(b);
        assertEquals(PaymentPwdActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("6228000000000004", i.getStringExtra("cardNo"));
        assertTrue(i.getBooleanExtra("isBind", false));
    }

    // 登录后有未设置支付密码的卡：设置支付密码
    @Test
    public void setPaymentPasswordAfterLogin() {
        // This phone has a card without a payment password, so login leads straight to the payment
        // password screen.
        PaymentPwdActivity p = (PaymentPwdActivity) Host.launch(started(login("13800000002")));
        assertEquals("6228000000000005", text(p, R.id.cardno));
        type(p, R.id.paypwd, "246810");
        type(p, R.id.okpaypwd, "246810");
        p.findViewById(R.id.submit).performClick();
        toast("设置成功");
        assertTrue(p.isFinishing());
        assertEquals("246810", HealthServer.card("6228000000000005").get("pwd").getAsString());
    }

    // 单张卡自动展开的默认页：保险、否则余额非 0 时钱包、否则有券时券、否则保险（暂无数据）
    @Test
    public void defaultTabOfCard() {
        // Unbinding C2 leaves one card, which opens expanded. Each later step empties one data
        // source to walk the fallback chain down to insurance with the empty view.
        HealthServer.card(C2).addProperty("bound", false);
        // Each wallet(1) call opens a new activity, which loads the card data after each server
        // change.
        View r = row(wallet(1), 0);
        assertTrue(tab(r) instanceof InsuranceAdapter);
        HealthServer.card(C1).add("insuranceList", new com.google.gson.JsonArray());
        r = row(wallet(1), 0);
        assertEquals(View.VISIBLE, r.findViewById(R.id.wa).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.insu).getVisibility());
        HealthServer.card(C1).addProperty("balance", "0");
        assertTrue(tab(row(wallet(1), 0)) instanceof MiKiVoucherAdapter);
        HealthServer.card(C1).add("voucherList", new com.google.gson.JsonArray());
        r = row(wallet(1), 0);
        assertTrue(tab(r) instanceof InsuranceAdapter);
        assertEquals(View.VISIBLE, r.findViewById(R.id.nodata).getVisibility());
    }

    // 单张卡：点券看使用说明，“使用”打开选券框
    @Test
    public void couponTermsAndUse() {
        HealthServer.card(C2).addProperty("bound", false);
        View r = row(wallet(1), 0);
        r.findViewById(R.id.mikiquan).performClick();
        ListView tabs = r.findViewById(R.id.insurancelist);
        // Row 0 of the coupon tab opens a terms popup. Its use button closes the popup and shows a
        // dialog with a wheel view.
        tab(r).getView(0, null, tabs).findViewById(R.id.item).performClick();
        until(() -> popup() != null && popup().isShowing());
        View v = popup().getContentView();
        assertEquals("在线下合作药店购药满 100 元可用，每次限用一张。", text(v, R.id.explaintv));
        v.findViewById(R.id.use).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(d.findViewById(R.id.wheel_view) != null);
        assertFalse(popup().isShowing());
    }

    // 银行、充值、提现提示；横幅：有链接打开网页，仅大图弹出图片
    @Test
    public void noticesAndBanner() {
        DirectPaymentActivity a = wallet(2);
        row(a, 0).findViewById(R.id.item).performClick();
        // The clickable banner is the first ImageView inside the adimage container.
        View ad = find(row(a, 0).findViewById(R.id.adimage), v -> v instanceof android.widget.ImageView);
        ad.performClick();
        Intent i = started(a);
        assertEquals("https://www.health-app.example/activity/card1.html", i.getStringExtra("url"));
        assertTrue(i.getBooleanExtra("updateTitle", false));
        int[] ids = {R.id.bank, R.id.recharge, R.id.deposit};
        String[] notes = {"银行卡", "充值", "提现"};
        for (int k = 0; k < 3; k++) {
            row(a, 0).findViewById(ids[k]).performClick();
            Host.waitFor(() -> true);
            // Each button's dialog text is its name plus a shared suffix; the preceding wait lets
            // the dialog show before its text is read.
            assertEquals(notes[k] + "功能尚在开发中，敬请关注", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text));
        }
        // Collapses card 0 and expands card 1, whose banner has only a large image, so the click
        // shows a popup with a close button instead of a page.
        row(a, 0).findViewById(R.id.item).performClick();
        row(a, 1).findViewById(R.id.item).performClick();
        find(row(a, 1).findViewById(R.id.adimage), v -> v instanceof android.widget.ImageView).performClick();
        until(() -> popup() != null && popup().isShowing());
        assertTrue(popup().getContentView().findViewById(R.id.closepop) != null);
    }
}
