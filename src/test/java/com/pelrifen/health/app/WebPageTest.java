/*
 * Robolectric tests of the in-app web pages: the service page in FunctionActivity, cookie scope,
 * file input, WeChat and Alipay hand-off, the MKUtilJS bridge and the plain WebActivity. tcm()
 * logs in through HomeTest.main, taps the index_zx_zymy_view entry and returns the
 * FunctionActivity that opens. mk and sys reach the wrapping MKWebView and the system WebView,
 * whose shadow records loads, reloads and the installed clients. Tests play the page's part by
 * calling those clients and JavaScript interfaces directly. WXAPIFactory.payErrCode is a static
 * that picks the pay result; unpaid() restores it after each test.
 */
package com.pelrifen.health.app;

import static com.pelrifen.health.app.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrifen.health.Host;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.javascript.UtilJs;
import com.pelrifen.health.webkit.MKWebView;
import com.pelrifen.health.webkit.WebClientLayout;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The URL the consultation entry is expected to load; servicePage and the cookie test compare
     * against it.
     */
    static final String TCM = Global.SERVICE_PAGE_URL + "zywz/index.shtml";

    static FunctionActivity tcm() {
        return tcm(main("13800000001"));
    }

    static FunctionActivity tcm(MainActivity m) {
        m.findViewById(R.id.index_zx_zymy_view).performClick();
        return (FunctionActivity) Host.next(m);
    }

    static MKWebView mk(Activity f) {
        return ((WebClientLayout) f.findViewById(R.id.web_layout)).getMyWebView();
    }

    static WebView sys(Activity f) {
        return (WebView) mk(f).getView();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @After
    public void unpaid() {
        // weChatPayFromPage sets this static to 0, and a static outlives the test. Resetting it
        // restores the value under which that test expects the cancel toast.
        WXAPIFactory.payErrCode = -2;
    }

    // 服务页：标题随页面、下拉刷新、出错界面与重试、"首页"回到主界面
    @Test
    public void servicePage() {
        FunctionActivity f = tcm();
        WebView w = sys(f);
        WebViewClient c = shadowOf(w).getWebViewClient();
        assertEquals(TCM, shadowOf(w).getLastLoadedUrl());
        assertEquals("中医在线咨询", f.getTitleTextView().getText());
        c.onPageFinished(w, TCM);
        // Once the page finishes, the bar title changes from the fixed name to the WebView's own
        // title.
        assertEquals(w.getTitle(), f.getTitleTextView().getText());
        // The drag goes from y 0 to a third of the screen height plus 190, which must trigger
        // exactly one reload. For example, a 1920 height gives 640 + 190 = 830.
        float h = (float) Global.CURRENT_SCREEN_HEIGHT / 3 + 190;
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            mk(f).onTouchEvent(MotionEvent.obtain(0, 0, a, 10, a == MotionEvent.ACTION_DOWN ? 0 : h, 0));
        assertEquals(1, shadowOf(w).getReloadInvocations());
        assertEquals("正在加载...", text(f, R.id.webclient_loaderText));
        // With a network present, the error shows the generic retry text, and the retry button
        // reloads a second time.
        c.onReceivedError(w, -2, "", TCM);
        assertEquals(View.VISIBLE, f.findViewById(R.id.webclient_view_notNet).getVisibility());
        assertEquals("抱歉亲~无法读取数据，请重试 或 联系客服", text(f, R.id.webclient_notNetText));
        f.findViewById(R.id.webclient_notNetBtn).performClick();
        assertEquals(2, shadowOf(w).getReloadInvocations());
        // With no active network, the message becomes the network-check text and retry does not
        // reload, so the count stays at 2.
        shadowOf((ConnectivityManager) f.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        c.onReceivedError(w, -2, "", TCM);
        assertEquals("抱歉亲~您的网络异常，请检查网络连接", text(f, R.id.webclient_notNetText));
        f.findViewById(R.id.webclient_notNetBtn).performClick();
        assertEquals(2, shadowOf(w).getReloadInvocations());
        // The title menu button finishes this page to get back to the main screen.
        f.getSupportActionBar().getCustomView().findViewById(R.id.title_menu).performClick();
        assertTrue(f.isFinishing());
    }

    // 会话 cookie 只交给服务地址下的页面
    @Test
    public void sessionCookieOnlyForServicePages() {
        MainActivity m = main("13800000001");
        tcm(m);
        // Service URLs get the session id from Global.appCookie, while the shop page reached from
        // the medicine list gets no cookie.
        assertTrue(CookieManager.getInstance().getCookie(TCM).contains("JSESSIONID=" + Global.appCookie.value()));
        find(m.findViewById(R.id.funLinear), "在线购药").performClick();
        Activity b = Host.next(m);
        ListView l = b.findViewById(R.id.medicinelist);
        Host.waitFor(() -> l.getAdapter() != null);
        l.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        String shop = "https://shop.health-app.example/kn/index.html";
        assertEquals(shop, shadowOf(sys(Host.next(b))).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie(shop));
    }

    /**
     * Stub media provider with one image row whose _id is 42, so the picked URI must end in /42.
     */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data"});
            c.addRow(new Object[]{42L, "/sdcard/DCIM/a.jpg"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    // 页面的文件输入：选图界面选一张，交回页面
    @Test
    public void fileInputHandsImageToPage() {
        // Registered under the media authority before the page opens, so the picker's query reads
        // this row.
        Robolectric.setupContentProvider(Gallery.class, "media");
        FunctionActivity f = tcm();
        WebView w = sys(f);
        Uri[][] got = new Uri[1][];
        // The callback stores the Uri array the page would receive; the params ask for a single
        // image type.
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, v -> got[0] = v, new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Activity pick = Host.next(f);
        ViewGroup root = (ViewGroup) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        ((GridView) root.getChildAt(0)).performItemClick(null, 0, 0);
        root.getChildAt(1).performClick();
        back(f, pick);
        assertEquals("content://media/external/images/media/42", got[0][0].toString());
        // A cancelled result with null data must be handled without throwing.
        f.onActivityResult(1, Activity.RESULT_CANCELED, null);
    }

    // 页面发起微信支付：未装微信提示；装了则请求发出，未支付/已支付的应答回到页面
    @Test
    public void weChatPayFromPage() {
        MainActivity m = main("13800000001");
        m.findViewById(R.id.index_zx_zymy_view).performClick();
        // Built with a controller instead of Host.launch, so the test can later pause and resume
        // it.
        ActivityController<FunctionActivity> fc = Robolectric.buildActivity(FunctionActivity.class, next(m)).setup();
        FunctionActivity f = fc.get();
        FunctionActivity.GetInfo pay = (FunctionActivity.GetInfo) shadowOf(sys(f)).getJavascriptInterface("WXPay");
        String json = "{appid:'a',noncestr:'n',package_:'Sign=WXPay',partnerid:'p',prepayid:'wx1',sign:'s',timestamp:'1'}";
        // Before com.tencent.mm is installed, the bridge only shows a toast.
        pay.exec(json);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(f.getPackageManager()).installPackage(wx);
        pay.exec(json);
        // Once the package is installed, each request starts another screen, which is launched
        // here; with the default payErrCode it ends in the cancel toast.
        Host.launch(next(f));
        assertTrue(Host.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast())));
        WXAPIFactory.payErrCode = 0;
        pay.exec(json);
        Host.launch(next(f));
        Host.waitFor(() -> true);
        // With code 0, no new toast appears, leaving 2, and the success page loads only after the
        // activity pauses and resumes.
        assertEquals(2, ShadowToast.shownToastCount());
        fc.pause().resume();
        assertEquals(Global.SERVICE_URL + "mall/paySucc.jsp", shadowOf(sys(f)).getLastLoadedUrl());
    }

    // 支付宝链接：未安装不动；可打开时交给支付宝
    @Test
    public void alipayLink() {
        FunctionActivity f = tcm();
        WebView w = sys(f);
        String ali = "alipays://platformapi/startApp?appId=20000067";
        // Both calls return true, so the WebView never loads the scheme itself; with no matching
        // activity, nothing starts.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, ali));
        assertNull(shadowOf(f).getNextStartedActivity());
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        shadowOf(f.getPackageManager()).addActivityIfNotPresent(alipay);
        shadowOf(f.getPackageManager()).addIntentFilterForActivity(alipay, filter);
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, ali));
        assertEquals(ali, shadowOf(f).getNextStartedActivity().getDataString());
    }

    // MKUtilJS：payLogin、setBackUrl 与返回、back、openLogin
    @Test
    public void jsBridge() throws Exception {
        FunctionActivity f = tcm();
        WebView w = sys(f);
        UtilJs js = (UtilJs) shadowOf(w).getJavascriptInterface("MKUtilJS");
        shadowOf(w).getWebViewClient().onPageStarted(w, "https://www.health-app.example/activity/cq1.html", null);
        // payLogin gives an empty object off the service domain and the stored phone and password
        // on service pages. The quoted password checks that the result parses as JSON.
        assertEquals("{}", js.payLogin());
        shadowOf(w).getWebViewClient().onPageStarted(w, Global.SERVICE_URL + "mall/pay.shtml", null);
        assertEquals("{\"phone\":\"13800000001\",\"pwd\":\"123456\"}", js.payLogin());
        Global.LOGIN_INFO.setPwd("12\"34");
        assertEquals("12\"34", new org.json.JSONObject(js.payLogin()).getString("pwd"));
        Global.LOGIN_INFO.setPwd("123456");
        // After setBackUrl, the title back button loads that URL instead of going back, and after
        // idle(1500) the history has been cleared.
        js.setBackUrl(Global.SERVICE_URL + "mall/list.shtml");
        f.getSupportActionBar().getCustomView().findViewById(R.id.title_back).performClick();
        assertEquals(Global.SERVICE_URL + "mall/list.shtml", shadowOf(w).getLastLoadedUrl());
        idle(1500);
        assertTrue(shadowOf(w).wasClearHistoryCalled());
        shadowOf(w).setCanGoBack(true);
        js.back();
        idle(10);
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        js.openLogin("1");
        idle(10);
        assertEquals("您的账户已在其它地方登录，请注意账户安全", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Button -1 is the positive button. It starts the login screen and finishes this page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        assertEquals("LoginActivity", cls(next(f)));
        assertTrue(f.isFinishing());
    }

    // WebActivity 按 url 打开，标题随页面，返回关闭
    @Test
    public void plainWebPage() {
        String url = Global.SERVICE_URL + "help/faq.shtml";
        WebActivity a = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url)).setup().get();
        WebView w = a.findViewById(R.id.web);
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        // The title follows onReceivedTitle, and the back view finishes the activity.
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "常见问题");
        assertEquals("常见问题", text(a, R.id.title));
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }
}
