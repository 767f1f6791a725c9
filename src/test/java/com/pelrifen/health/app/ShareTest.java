/*
 * Tests of the invite-download sharing screen: sharing to WeChat friends and Moments, the Weibo,
 * QQ and Qzone listener answers, the SMS link, the download QR image, and the components that
 * receive WeChat callbacks. Host.server starts before each test. open builds
 * InviteDownloadActivity directly with a title extra, while the first test reaches it from the
 * account tab. WeChat is made to look installed by adding a package to Robolectric's package
 * manager.
 */
package com.pelrifen.health.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrifen.health.Host;
import com.pelrifen.health.app.wxapi.AppRegister;
import com.pelrifen.health.app.wxapi.WXEntryActivity;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        Host.server();
    }

    private static InviteDownloadActivity open() {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(InviteDownloadActivity.class, new Intent().putExtra("title", "邀请下载")).setup().get();
    }

    // account row -> invite page; WeChat missing, then friends and Moments
    @Test
    public void shareToWeChatFromAccount() throws Exception {
        MainActivity m = CityLocationTest.main();
        m.findViewById(R.id.index_bottom_menu_user).performClick();
        // The account tab builds its rows after the click, so the test waits for the row to
        // appear.
        assertTrue(Host.waitFor(() -> CityLocationTest.find(m.getWindow().getDecorView(), "邀请下载") != null));
        Activity s = Host.next(CityLocationTest.tap(m, "邀请下载"));
        assertEquals("邀请下载", ((TextView) s.findViewById(R.id.title_str)).getText().toString());
        s.findViewById(R.id.icon_1).performClick();
        // With no WeChat package present, the icon shows an alert instead of starting anything.
        assertEquals("您还未安装微信", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Reads the SDK's WX_APP_SIGNATURE field by reflection so the fake package carries that
        // signature.
        java.lang.reflect.Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature((String) f.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        // Scene 0 is the friends icon and scene 1 the Moments icon. The scene extra must equal the
        // loop index.
        for (int scene = 0; scene < 2; scene++) {
            s.findViewById(scene == 0 ? R.id.icon_1 : R.id.icon_2).performClick();
            Intent i = shadowOf(s).getNextStartedActivity();
            assertEquals("com.tencent.mm", i.getComponent().getPackageName());
            // The default of -1 makes a missing extra fail.
            assertEquals(scene, i.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals("示例应用", i.getStringExtra("_wxobject_title"));
            assertEquals(Global.INVITE_DOWNLOAD_URL, i.getStringExtra("_wxwebpageobject_webpageUrl"));
            // A thumbnail byte array must be attached.
            assertNotNull(i.getByteArrayExtra("_wxobject_thumbdata"));
        }
    }

    // Weibo, QQ and Qzone answer the listener, whose toast shows
    @Test
    public void shareToWeiboQQAndQzoneToastTheAnswer() {
        InviteDownloadActivity s = open();
        int[] icons = {R.id.icon_3, R.id.icon_4, R.id.icon_5};
        for (int i = 0; i < icons.length; i++) {
            s.findViewById(icons[i]).performClick();
            // The toast count goes 1, 2, 3, so each platform shows exactly one toast.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        }
    }

    // the SMS app with the link
    @Test
    public void smsLink() {
        InviteDownloadActivity s = open();
        s.findViewById(R.id.icon_6).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
        // The SMS app is started for a result with request code 1002.
        assertEquals(1002, r.requestCode);
        assertEquals(Intent.ACTION_VIEW, r.intent.getAction());
        assertEquals("vnd.android-dir/mms-sms", r.intent.getType());
        // The body is the app name followed directly by the download URL, with no separator.
        assertEquals("示例应用" + Global.INVITE_DOWNLOAD_URL, r.intent.getStringExtra("sms_body"));
    }

    // the download QR image scans to the download address
    @Test
    public void downloadQrImage() throws Exception {
        ImageView qr = open().findViewById(R.id.invite_download_ewm);
        assertTrue(Host.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable));
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap is 150dp wide, converted to pixels.
        assertEquals(MKAppUtil.dpTopx(150), b.getWidth());
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Copies the pixels in row-major order so they can be wrapped as a zxing luminance source
        // and binarized.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        // decode throws if no QR code is found, which fails the test.
        assertEquals(Global.INVITE_DOWNLOAD_URL, new QRCodeReader().decode(bits).getText());
    }

    // WeChat replies reach WXEntryActivity; its refresh broadcast reaches AppRegister
    @Test
    public void weChatCallbacks() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Addresses the reply by class name under the app's wxapi package. The resolved entry is
        // an alias whose targetActivity is WXEntryActivity.
        Intent reply = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        ActivityInfo info = pm.resolveActivity(reply, 0).activityInfo;
        assertEquals(WXEntryActivity.class.getName(), info.targetActivity);
        // It must be exported so another package can start it.
        assertTrue(info.exported);
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get().isFinishing());
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(pkg);
        // The first receiver registered for the refresh action is AppRegister.
        assertEquals(AppRegister.class.getName(), pm.queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        // Idling the looper delivers the broadcast. The test only needs it to complete without an
        // exception.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
