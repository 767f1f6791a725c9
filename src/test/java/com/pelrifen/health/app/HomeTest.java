/*
 * Robolectric tests for the main screen after login. They cover bottom tabs and their popup menus,
 * company-dependent blocks, city ads, the problem-claim alert, the online pharmacy, and
 * customising home buttons. login walks from StartActivity through LoginActivity and drains any
 * intents MainActivity started on launch. main also waits for the index fragment's buttons to
 * load. The remaining helpers poll for started intents, describe them, search view trees, or wait
 * in real time (settle) versus looper time (idle). reset runs after every test so server-side
 * changes, such as a saved home order, do not carry over.
 */
package com.pelrifen.health.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrifen.health.Host;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.listener.IndexAdOnTouchListener;
import com.pelrifen.health.server.HealthServer;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.view.FunAreaButton;
import com.pelrifen.health.view.FunGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** 从启动页登录后的主界面 */
    static MainActivity login(String phone) {
        Host.server();
        // Clearing the login info and cookie forces a real login through the screens.
        Global.LOGIN_INFO = null;
        Global.appCookie = null;
        Activity login = Host.next(Robolectric.buildActivity(StartActivity.class).setup().get());
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_agree).performClick();
        ((TextView) login.findViewById(R.id.phone)).setText(phone);
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.email_sign_in_button).performClick();
        MainActivity m = (MainActivity) Host.next(login);
        while (shadowOf(m).getNextStartedActivity() != null) ;
        return m;
    }

    static MainActivity main(String phone) {
        MainActivity m = login(phone);
        // Fails if the index fragment's button list does not load within the wait.
        assertTrue(Host.waitFor(() -> Global.indexFragment.getButtonList() != null));
        return m;
    }

    /**
     * The one-element array lets the lambda store the intent. The result is null if the wait gives
     * up.
     */
    static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        Host.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /**
     * Asserts the target is FunctionActivity and returns "title|url", e.g. "健康商城|" followed by the
     * mall URL. A missing extra would appear as "null".
     */
    static String page(Intent i) {
        assertEquals(FunctionActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("title") + "|" + i.getStringExtra("url");
    }

    static String cls(Intent i) {
        // Strips everything up to the last dot, so ".app.LocAgentActivity" becomes
        // "LocAgentActivity".
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /**
     * TextViews give their text and nested groups become nested lists, so blank filler buttons
     * show as empty entries, e.g. "[[…], [全 部, , , ]]". Other views are skipped.
     */
    static List<String> texts(ViewGroup g) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof TextView || v instanceof ViewGroup)
                l.add(v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(texts((ViewGroup) v)));
        }
        return l;
    }

    /**
     * Unlike CityLocationTest.find, visibility is not checked and the group itself is never
     * matched. The first match in depth-first order wins.
     */
    static View find(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            View f = v instanceof TextView ? (text.equals(((TextView) v).getText().toString()) ? v : null)
                    : v instanceof ViewGroup ? find((ViewGroup) v, text) : null;
            if (f != null) return f;
        }
        return null;
    }

    /** 底部按钮打开的菜单：各项文字 */
    static ListView menu(MainActivity m, int tab) {
        m.findViewById(tab).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView().findViewById(R.id.menu_pay_list);
    }

    static List<String> items(ListView l) {
        List<String> r = new ArrayList<>();
        // The adapter's items are themselves TextViews.
        for (int i = 0; i < l.getAdapter().getCount(); i++) r.add(((TextView) l.getAdapter().getItem(i)).getText().toString());
        return r;
    }

    /**
     * Finishes the child if needed, then delivers its result code and data to the parent, using
     * the child's own intent as the request.
     */
    static void back(Activity parent, Activity child) {
        if (!child.isFinishing()) child.finish();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.waitFor(() -> true);
    }

    @After
    public void reset() {
        HealthServer.stop();
        Host.server();
    }

    // 底部切换与弹出菜单
    @Test
    public void tabsSwitchAndMenusOpenScreens() {
        MainActivity m = main("13800000001");
        m.findViewById(R.id.index_bottom_menu_user).performClick();
        Host.waitFor(() -> true);
        TextView user = m.findViewById(R.id.index_bottom_menu_user);
        // The selected state is read from the top compound drawable's resource id.
        assertEquals(R.drawable.icon_tabbar_user_selected, shadowOf(user.getCompoundDrawables()[1]).getCreatedFromResId());
        assertTrue(m.getSupportFragmentManager().findFragmentByTag("userFragmentTAG").isVisible());
        assertTrue(Global.indexFragment.isHidden());
        m.findViewById(R.id.index_bottom_menu_index).performClick();
        Host.waitFor(() -> true);
        assertTrue(m.getSupportFragmentManager().findFragmentByTag("userFragmentTAG").isHidden());
        assertTrue(Global.indexFragment.isVisible());

        ListView health = menu(m, R.id.index_bottom_menu_health);
        assertEquals(List.of("在线购药", "附近网点", "中医问诊"), items(health));
        // Asking for view 1 while offering item 0 as convertView still returns item 1 itself.
        assertSame(health.getAdapter().getItem(1), health.getAdapter().getView(1, (View) health.getAdapter().getItem(0), health));
        ((View) health.getAdapter().getItem(1)).performClick();
        // Clicking a menu item dismisses the popup as well as opening its screen.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("LocAgentActivity", cls(next(m)));
        ListView life = menu(m, R.id.index_bottom_menu_life);
        assertEquals(List.of("直付理赔"), items(life));
        ((View) life.getAdapter().getItem(0)).performClick();
        assertEquals("DirectPaymentActivity", cls(next(m)));
    }

    // 附加模块可见性、菜单按首页按钮标签过滤（公司 C002：资讯隐藏，首页有"健康商城"）
    @Test
    public void blocksAndMenusFollowTheCompany() {
        MainActivity m = main("13800000002");
        ViewGroup fun = m.findViewById(R.id.funLinear);
        assertTrue(Host.waitFor(() -> find(fun, "全 部").getVisibility() == View.VISIBLE));
        assertEquals("[[直付理赔, 附近网点, 健康商城, 全 部]]", texts(fun).toString());
        assertEquals(View.VISIBLE, m.findViewById(R.id.index_zx_layout).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.index_jkzx_layout).getVisibility());
        assertEquals(0, ((ViewGroup) m.findViewById(R.id.index_news_layout)).getChildCount());
        assertEquals(List.of("附近网点"), items(menu(m, R.id.index_bottom_menu_health)));
        ListView life = menu(m, R.id.index_bottom_menu_life);
        assertEquals(List.of("直付理赔", "健康商城"), items(life));
        ((View) life.getAdapter().getItem(1)).performClick();
        // The mall page is reached both from the life menu and from the home button, with the same
        // title and URL.
        String mall = "健康商城|" + Global.SERVICE_PAGE_URL + "mall/productAction!index.shtml";
        assertEquals(mall, page(next(m)));
        find(fun, "健康商城").performClick();
        assertEquals(mall, page(next(m)));
    }

    // 选城市后的广告：圆点、自动轮播、点开页面或大图
    @Test
    public void cityAdsBannerAndPicture() {
        MainActivity m = main("13800000001");
        m.findViewById(R.id.location).performClick();
        Activity city = Host.next(m);
        find(city.findViewById(R.id.listView), "重庆市").performClick();
        back(m, city);
        ViewGroup dots = m.findViewById(R.id.img_group_but);
        assertTrue(Host.waitFor(() -> dots.getChildCount() == 2));
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals("重庆市", Global.PROVINCE);
        // The first ad opens a page with an empty title. After auto-rotation makes the second dot
        // current, a click opens the big-picture screen.
        m.findViewById(R.id.index_images_switcher).performClick();
        assertEquals("|https://www.health-app.example/activity/cq1.html", page(next(m)));
        assertTrue(Host.waitFor(() -> Global.indexFragment.getAdOnTouchListener().getCurrAd() == dots.getChildAt(1)));
        m.findViewById(R.id.index_images_switcher).performClick();
        Intent photo = next(m);
        assertEquals("ad/cq2_big.png", photo.getStringExtra("imgurl"));
        Activity p = Host.launch(photo);
        // The picture screen hides its progress view once the image is loaded.
        assertTrue(Host.waitFor(() -> p.findViewById(R.id.progress).getVisibility() == View.GONE));
        assertNotNull(((ImageView) p.findViewById(R.id.image)).getDrawable());
        IndexAdOnTouchListener ads = Global.indexFragment.getAdOnTouchListener();
        // After the fragment is removed, the current ad stays the same across 3.5 s of real time,
        // which shows the rotation has stopped.
        m.getSupportFragmentManager().beginTransaction().remove(Global.indexFragment).commitNow();
        idle(200);
        Object at = ads.getCurrAd();
        settle(3500);
        assertSame(at, ads.getCurrAd());
    }

    // 问题案件提醒；中医在线咨询；客服
    @Test
    public void claimAlertTcmAndService() {
        MainActivity m = main("13800000001");
        assertTrue(Host.waitFor(() -> "亲，您在拍照理赔中有问题案件未处理，是否前往处理！".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        // The alert's positive button opens the claim-progress page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("理赔进度查询|" + Global.SERVICE_URL + "claim/progress.shtml", page(next(m)));
        m.findViewById(R.id.index_zx_zymy_view).performClick();
        assertEquals("中医在线咨询|" + Global.SERVICE_PAGE_URL + "zywz/index.shtml", page(next(m)));
        m.findViewById(R.id.index_head_cs_view).performClick();
        assertEquals("ServiceHotlineActivity", cls(next(m)));
    }

    // 网上药房列表与对话框
    @Test
    public void onlinePharmacy() {
        MainActivity m = main("13800000001");
        find(m.findViewById(R.id.funLinear), "在线购药").performClick();
        Activity b = Host.next(m);
        ListView l = b.findViewById(R.id.medicinelist);
        assertTrue(Host.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 3));
        // Clicking the second pharmacy shows a dialog. Its ok button closes it and opens the
        // pharmacy page from the list screen.
        l.performItemClick(null, 1, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());
        assertEquals("0618 网上药店|http://www.0618.com/", page(next(b)));
    }

    // 按钮未加载（会话失效）时菜单提示
    @Test
    public void menuBeforeButtonsLoad() {
        login("13800000001");
        // The server is restarted after login, and a fresh MainActivity is given 1.5 s before the
        // life tab is pressed.
        HealthServer.stop();
        Host.server();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        m.findViewById(R.id.index_bottom_menu_life).performClick();
        assertEquals("尚未加载完成", ShadowToast.getTextOfLatestToast());
    }

    // 首页功能按钮：整行补齐、"全 部"，点开界面
    @Test
    public void homeButtonsFillRowsAndOpen() {
        MainActivity m = main("13800000001");
        ViewGroup fun = m.findViewById(R.id.funLinear);
        // Buttons fill rows of four, and the row holding "全 部" is padded with blank slots.
        assertEquals("[[直付理赔, 在线购药, 附近网点, 中医问诊], [全 部, , , ]]", texts(fun).toString());
        View all = find(fun, "全 部");
        Host.waitFor(() -> all.getVisibility() == View.VISIBLE);
        TextView zf = (TextView) find(fun, "直付理赔");
        // The button icons arrive asynchronously, so the test waits for the top drawable.
        assertTrue(Host.waitFor(() -> zf.getCompoundDrawables()[1] != null));
        find(fun, "中医问诊").performClick();
        Activity zy = Host.launch(next(m));
        assertEquals("中医问诊", ((TitleActivity) zy).getTitleTextView().getText());
    }

    // 自定义首页应用：增、删、拖动排序，保存并刷新首页
    @Test
    public void customiseHomeApps() {
        MainActivity m = main("13800000001");
        ViewGroup fun = m.findViewById(R.id.funLinear);
        find(fun, "全 部").performClick();
        CustomFunAreaActivity c = (CustomFunAreaActivity) Host.next(m);
        ViewGroup area = c.findViewById(R.id.area_linear);
        FunGroup mine = c.findViewById(R.id.custon_group);
        Host.waitFor(() -> area.getChildCount() > 2);
        // The title menu is pressed once to start editing and again later to save.
        c.getSupportActionBar().getCustomView().findViewById(R.id.title_menu).performClick();
        ((FunAreaButton) find(mine, "在线购药").getParent()).getImageButton().performClick();
        ((FunAreaButton) find((ViewGroup) area.getChildAt(1), "健康商城").getParent()).getImageButton().performClick();
        idle(1000);
        View shop = find(mine, "健康商城"), to = (View) find(mine, "附近网点").getParent();
        // Touch down on the mall button, hold for 1 s of looper time, move over the nearby-agents
        // slot, then release. The move's y is the target's window y minus 15 dp plus 5.
        touch(shop, MotionEvent.ACTION_DOWN, 5, 5);
        idle(1000);
        int[] loc = new int[2];
        to.getLocationInWindow(loc);
        touch(shop, MotionEvent.ACTION_MOVE, to.getX() + 5, loc[1] - MKAppUtil.dpTopx(15) + 5);
        touch(shop, MotionEvent.ACTION_UP, 0, 0);
        List<String> order = new ArrayList<>();
        mine.getButtons().forEach(b -> order.add(b.getButtonInfo().getTag()));
        assertEquals(List.of("直付理赔", "健康商城", "附近网点", "中医问诊"), order);
        c.getSupportActionBar().getCustomView().findViewById(R.id.title_menu).performClick();
        // Waits until the server stores the new order for this user's company.
        assertTrue(Host.waitFor(() -> HealthServer.user("13800000001").getAsJsonObject("home").toString().equals("{\"C001\":[\"1\",\"5\",\"3\",\"4\"]}")));
        back(m, c);
        assertEquals("[[直付理赔, 健康商城, 附近网点, 中医问诊], [全 部, , , ]]", texts(fun).toString());
    }

    /** 让后台任务跑完（1.5 秒） */
    static void settle() {
        settle(1500);
    }

    /**
     * Polls until the real clock passes the deadline, which gives background work time to finish.
     */
    static void settle(long ms) {
        long t = System.currentTimeMillis() + ms;
        Host.waitFor(() -> System.currentTimeMillis() > t);
    }

    static void idle(long ms) {
        // Advances the main looper's virtual clock, running tasks that fall due, with no real
        // waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    static void touch(View v, int action, float x, float y) {
        // Sends one event with down time, event time and meta state all 0. x and y are relative to
        // the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
