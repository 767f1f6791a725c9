/*
 * Robolectric tests of Request against the test server started by Host.server. Each request shows
 * a loading dialog at once. The answer reaches getdata only on success; the other paths show a
 * toast or an alert. call starts a request and returns that dialog, and done waits for it to
 * close. setUp resets body so that null means getdata never ran.
 */
package com.pelrifen.health.utils.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.pelrifen.health.Host;
import com.pelrifen.health.app.LoginActivity;
import com.pelrifen.health.common.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private Activity activity;
    /**
     * Holds the success flag and the response text run together, for example "true" followed by
     * the body. It stays null until getdata runs.
     */
    private String body;

    @Before
    public void setUp() {
        Host.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        body = null;
    }

    private Dialog call(String url) {
        new Request() {
            @Override
            public void getdata(boolean success, String b) {
                body = success + b;
            }
        }.request(url, activity);
        // request must show the loading dialog before it returns. Otherwise the latest dialog here
        // is not that dialog, or it is not showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        return loading;
    }

    private void done(Dialog loading) {
        assertTrue(Host.waitFor(() -> !loading.isShowing()));
    }

    // 签名调用：基础参数 + 调用方参数，应答 "0" 交给 getdata(true, …)
    @Test
    public void signedCallReturnsBody() {
        ApiUtil.getParams();
        ApiUtil.params.put("phone", "13800000001");
        done(call(Global.SERVICE_URL + Global.DIRECTPAY_URL + ApiUtil.getApi()));
        // The message argument prints the whole body if the check fails. The body must contain
        // card ...0001 and must not contain card ...0003.
        assertTrue(body, body.startsWith("true") && body.contains("6228000000000001") && !body.contains("6228000000000003"));
    }

    // 签名为按插入顺序的原值拼接加 KEY 的 MD5；查询串按同一顺序编码，站点验签通过后按业务拒绝并提示 rettext
    @Test
    public void signCoversRawValuesInOrder() throws Exception {
        ApiUtil.getParams();
        ApiUtil.params.put("cardNo", "9 9&x=中");
        ApiUtil.params.put("phone", "13800000001");
        String api = ApiUtil.getApi();
        // The query string is form-encoded in insertion order: a space becomes +, & becomes %26, =
        // becomes %3D, and 中 becomes its UTF-8 bytes %E4%B8%AD.
        assertTrue(api, api.startsWith("appid=1001&termid=android&systype=2&cardNo=9+9%26x%3D%E4%B8%AD&phone=13800000001&sign="));
        // The sign covers the raw values with no keys or separators: "1001" + "android" + "2" + "9
        // 9&x=中" + "13800000001", then Global.KEY.
        assertTrue(api.endsWith(MD5Util.md5("1001android29 9&x=中13800000001" + Global.KEY)));
        done(call(Global.SERVICE_URL + Global.CARD_TYPE_QUERY + api));
        assertEquals("理赔账户不存在", ShadowToast.getTextOfLatestToast());
        // A business refusal only shows the toast. getdata is never called, so body stays null.
        assertEquals(null, body);
    }

    // 会话超时：提示框关闭后打开登录页并结束当前页
    @Test
    public void loginTimeoutOpensLogin() {
        // This is called with no signed parameters. The test expects the login-timeout alert on
        // this path.
        done(call(Global.SERVICE_URL + Global.MESSAGE_URL));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录超时，请重新登录", shadowOf(alert).getMessage().toString());
        // The page must not finish when the alert appears, only after its button is clicked.
        assertFalse(activity.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(activity::isFinishing));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // 网络不通：提示“网络请求失败”，不回调
    @Test
    public void networkFailureToasts() {
        // Port 1 on the loopback address is expected to refuse the connection, which drives the
        // network-failure path.
        done(call("http://127.0.0.1:1/" + Global.DIRECTPAY_URL));
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, body);
    }
}
