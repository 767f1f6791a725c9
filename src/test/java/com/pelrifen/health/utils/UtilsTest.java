/*
 * Robolectric tests for the date-format helpers, the two MD5 helpers and the random password, and
 * the network and GPS prompts. The prompt tests first set the static Global tip flag to true. A
 * first prompt clears that flag, so a later check with the service still off shows nothing.
 * settingsAfterPrompt handles both dialogs and returns the settings action they start.
 */
package com.pelrifen.health.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.api.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    // yyyyMMdd -> 当天零点的毫秒 -> yyyy/MM/dd；解析失败一律为 ""
    @Test
    public void dateConversions() {
        String stamp = FormatDateUtil.dateToStamp("20190305");
        // The expected value uses the system default zone, so the check holds in any time zone.
        // The stamp comes back as a decimal string of epoch milliseconds.
        assertEquals(LocalDate.of(2019, 3, 5).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), Long.parseLong(stamp));
        assertEquals("2019-03-05 00:00", FormatDateUtil.formatdate("yyyy-MM-dd HH:mm", stamp));
        assertEquals("2019/03/05", FormatDateUtil.formattime("20190305"));
        assertEquals("", FormatDateUtil.dateToStamp("x2019"));
        assertEquals("", FormatDateUtil.formattime(""));
        // The second argument must be a plain millisecond number. Trailing text such as "x" makes
        // the whole call return "" rather than being ignored.
        assertEquals("", FormatDateUtil.formatdate("yyyy", "20190305x"));
    }

    // MD5 小写十六进制（两种实现一致）；随机密码为 10 位十六进制
    @Test
    public void hashes() throws Exception {
        // This is the standard MD5 digest of "abc", written as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Main.sign("abc"));
        // Non-ASCII input checks that both helpers turn text into bytes the same way before
        // hashing.
        assertEquals(Md5Main.sign("中文"), MD5Util.md5("中文"));
        assertTrue(Md5Main.getRandomPassword().matches("[0-9a-f]{10}"));
        java.util.Set<String> drawn = new java.util.HashSet<>();
        // Ten hex digits give 16^10, about 1.1e12, values. The chance of any repeat among 5000
        // independent draws is about 5000²/2/1.1e12, or roughly 1e-5. A repeat therefore points to
        // draws that are not independent.
        for (int i = 0; i < 5000; i++) drawn.add(Md5Main.getRandomPassword());
        assertEquals(5000, drawn.size());
    }

    /**
     * Checks the message of the latest dialog and clicks its positive button. It then returns the
     * action of the next activity started for result, so the prompt must open settings with
     * startActivityForResult.
     */
    private static String settingsAfterPrompt(Activity a, String msg) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(msg, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers the button click through the main looper. Idling runs the listener
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivityForResult().intent.getAction();
    }

    // 无网络：只提示一次，“设置”打开无线设置
    @Test
    public void networkPromptsOnce() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The flag is static and may have been cleared by an earlier prompt, so it is set again
        // here.
        Global.OPEN_NETWORK_TIP = true;
        // Robolectric starts with an active network, so the call returns true and shows no dialog.
        assertTrue(NetworkUtil.isNetworkDisOpen(a));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A null active network stands for no connection at all.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isNetworkDisOpen(a));
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settingsAfterPrompt(a, "未连接网络，请检查wifi或数据是否开启！"));
        // reset clears the recorded dialogs, so the null below means the second failed check
        // showed nothing new.
        ShadowAlertDialog.reset();
        assertFalse(NetworkUtil.isNetworkDisOpen(a));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // GPS 关闭：只提示一次，“设置”打开定位设置
    @Test
    public void gpsPromptsOnce() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Global.OPEN_GPS_TIP = true;
        GpsUtil.gpsDisOpen(a);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GpsUtil.gpsDisOpen(a);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settingsAfterPrompt(a, "请检查GPS是否开启！"));
        ShadowAlertDialog.reset();
        GpsUtil.gpsDisOpen(a);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
