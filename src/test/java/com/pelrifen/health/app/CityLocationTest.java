/*
 * Robolectric tests for the home screen's city label and the city picker. They cover picking a
 * city from the list, the list's initial-letter groups and index bar, and reactions to location
 * fixes and location errors. main logs in through LoginActivity and waits until the home entries
 * are visible. located sends a connectivity broadcast, waits for a bound service connection, and
 * pulls the location listener out of it by reflection. Tests then push AMapLocation values
 * straight into that listener. find and tap are shared with AgentMapTest.
 */
package com.pelrifen.health.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.pelrifen.health.Host;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.sharepreference.SPModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CityLocationTest {

    /**
     * Clearing LOGIN_INFO and enabling OPEN_GPS_TIP makes every call start logged out with the GPS
     * prompt allowed. The agreement dialog is accepted before credentials are typed.
     */
    static MainActivity main() {
        Host.server();
        Global.LOGIN_INFO = null;
        Global.OPEN_GPS_TIP = true;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_agree).performClick();
        ((TextView) login.findViewById(R.id.phone)).setText("13800000001");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.email_sign_in_button).performClick();
        MainActivity m = (MainActivity) Host.next(login);
        assertTrue(Host.waitFor(() -> find(m.getWindow().getDecorView(), "附近网点") != null));
        return m;
    }

    /**
     * Depth-first search for a shown TextView with exactly this text, in child order; returns null
     * if none is found. isShown also rejects views hidden through an ancestor.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Climbs from the label to the nearest ancestor that has a click listener, then clicks it. A
     * missing label throws NullPointerException.
     */
    static Activity tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        return a;
    }

    /**
     * The number of ad indicator dots, which the tests use as the ad count for a province.
     */
    private static int ads(Activity m) {
        return ((LinearLayout) m.findViewById(R.id.img_group_but)).getChildCount();
    }

    private static String label(Activity m) {
        return ((TextView) m.findViewById(R.id.location)).getText().toString();
    }

    /**
     * Renders the texts as a list, e.g. "[C, 重庆市]".
     */
    private static String texts(List<TextView> views) {
        return views.stream().map(v -> v.getText().toString()).collect(Collectors.toList()).toString();
    }

    @SuppressWarnings("unchecked")
    private static AMapLocationListener located(MainActivity m) throws Exception {
        m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<?> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        assertTrue(Host.waitFor(() -> !bound.isEmpty()));
        // Reads field e of field a of the first bound connection and treats it as the listener
        // list. The test waits until that list is non-empty.
        List<AMapLocationListener> listeners = (List<AMapLocationListener>) AgentMapTest.field(AgentMapTest.field(bound.get(0), "a"), "e");
        assertTrue(Host.waitFor(() -> !listeners.isEmpty()));
        return listeners.get(0);
    }

    // home label -> city list -> label, saved province and ads follow
    @Test
    public void chooseCity() {
        MainActivity m = main();
        m.findViewById(R.id.location).performClick();
        // The intent is kept so the picker's result can be delivered back to it with
        // receiveResult.
        Intent i = shadowOf(m).getNextStartedActivity();
        Activity c = Host.launch(i);
        assertEquals("选择城市", ((TextView) c.findViewById(R.id.title_str)).getText().toString());
        tap(c, "北京市");
        assertTrue(c.isFinishing());
        shadowOf(m).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("北京市", label(m));
        assertEquals("北京市", SPModel.getProvince());
        assertTrue(Host.waitFor(() -> ads(m) == 1));
    }

    // groups by pinyin initial (重庆 under C), index bar jumps with the sticky header
    @Test
    public void cityGroupsAndIndexBar() {
        SelectCityActivity c = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        // Each group starts with its header view, followed by that group's cities.
        assertEquals("[热门城市, 北京市, 上海市, 天津市, 重庆市]", texts(c.groupList.get("热")));
        assertEquals("[C, 重庆市]", texts(c.groupList.get("C")));
        assertEquals("[S, 山东省, 山西省, 陕西省, 上海市, 四川省]", texts(c.groupList.get("S")));
        assertTrue(texts(c.groupList.get("Z")).startsWith("[Z, 浙江省"));
        assertEquals("[X, 西藏自治区, 香港特别行政区, 新疆维吾尔自治区]", texts(c.groupList.get("X")));
        LinearLayout index = c.findViewById(R.id.abc_index);
        // The index bar has 23 letters, and E, at position 5, is not clickable.
        assertEquals(23, index.getChildCount());
        assertFalse(index.getChildAt(5).hasOnClickListeners()); // E
        index.getChildAt(8).performClick(); // H
        // Clicking H scrolls so that H's header sits at the top, and the sticky header shows H.
        assertEquals((int) c.groupList.get("H").get(0).getY(), c.findViewById(R.id.scrollView).getScrollY());
        assertEquals("H", ((TextView) c.findViewById(R.id.topTitle)).getText().toString());
    }

    // first fix saved; another province offers the switch (no, repeat ignored, yes)
    @Test
    public void locationOffersProvinceSwitch() throws Exception {
        MainActivity m = main();
        AMapLocationListener l = located(m);
        // The first fix is taken without asking: label, saved province and ads all switch, and
        // this province has no ads.
        l.onLocationChanged(AgentMapTest.fix(30.66, 104.06, "四川省"));
        assertEquals("四川省", label(m));
        assertEquals("四川省", SPModel.getProvince());
        assertTrue(Host.waitFor(() -> ads(m) == 0));
        // A fix in another province shows the switch popup. Answering no keeps the saved province.
        l.onLocationChanged(AgentMapTest.fix(39.9, 116.4, "北京市"));
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        p.getContentView().findViewById(R.id.no).performClick();
        assertFalse(p.isShowing());
        assertEquals("四川省", SPModel.getProvince());
        l.onLocationChanged(AgentMapTest.fix(39.9, 116.4, "北京市"));
        // The same province again shows no new popup. A third province shows a new one, and yes
        // switches to it with its two ads.
        assertSame(p, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        l.onLocationChanged(AgentMapTest.fix(29.56, 106.55, "重庆市"));
        p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(R.id.yes).performClick();
        assertEquals("重庆市", label(m));
        assertEquals("重庆市", SPModel.getProvince());
        assertTrue(Host.waitFor(() -> ads(m) == 2));
    }

    // a location error offers the GPS settings once
    @Test
    public void locationErrorOffersGpsOnce() throws Exception {
        MainActivity m = main();
        // The GPS provider is disabled before the error fixes arrive.
        shadowOf(m.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AMapLocationListener l = located(m);
        AMapLocation e = new AMapLocation("gps");
        e.setErrorCode(12);
        l.onLocationChanged(e);
        l.onLocationChanged(e);
        // Two identical error fixes produce only one GPS dialog.
        List<Dialog> gps = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "请检查GPS是否开启！".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).collect(Collectors.toList());
        assertEquals(1, gps.size());
        while (shadowOf(m).getNextStartedActivity() != null) ;
        ((AlertDialog) gps.get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Earlier intents are drained so that the next started activity must come from the dialog
        // button. Idling the looper runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());
    }
}
