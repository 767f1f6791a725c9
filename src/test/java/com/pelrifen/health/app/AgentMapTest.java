/*
 * Robolectric tests for the nearby-agents map screen. Each test opens LocAgentActivity, either
 * from the home screen or directly, and feeds it synthetic location fixes and camera moves. It
 * then checks the markers, icons, info windows and navigation intents the screen produces.
 * Host.server() runs before every test. locate waits until the marker list is rebuilt. tasks lets
 * a test prove that no background query was started. field and icon compare marker bitmaps with
 * private descriptor arrays through reflection.
 */
package com.pelrifen.health.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.pelrifen.health.Host;
import com.pelrifen.health.utils.MKAppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class AgentMapTest {
    /**
     * Activity under test, set by open() or by home-screen navigation and read by every helper
     * below.
     */
    private LocAgentActivity a;

    @Before
    public void setUp() {
        Host.server();
    }

    /**
     * Builds a successful fix with error code 0. locate passes null as the province because only
     * the coordinates are compared here.
     */
    static AMapLocation fix(double lat, double lng, String province) {
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setProvince(province);
        l.setErrorCode(0);
        return l;
    }

    /**
     * Approximate total of tasks ever submitted to AsyncTask's shared pool. It never decreases, so
     * an unchanged value between two reads shows that no query was queued in between.
     */
    private static long tasks() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getTaskCount();
    }

    /**
     * Looks the field up on the object's own class only, since getDeclaredField does not search
     * superclasses. Throws NoSuchFieldException if the name is absent. CityLocationTest uses it
     * too.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Records the current first marker before delivering the fix, then waits for a non-empty list
     * whose first marker is a different object. This way a rebuild is detected even when markers
     * already existed.
     */
    private void locate(double lat, double lng) {
        Marker before = a.markerList.isEmpty() ? null : a.markerList.get(0);
        a.onLocationChanged(fix(lat, lng, null));
        assertTrue(Host.waitFor(() -> !a.markerList.isEmpty() && a.markerList.get(0) != before));
    }

    /**
     * Compares the marker's first icon pixel by pixel, using Bitmap.sameAs, with entry i of the
     * named BitmapDescriptor array held by the activity.
     */
    private boolean icon(Marker m, String set, int i) throws Exception {
        return ((BitmapDescriptor[]) field(a, set))[i].getBitmap().sameAs(m.getIcons().get(0).getBitmap());
    }

    /**
     * Each title is followed by a comma, so two markers give "A,B," and no markers give "".
     */
    private String titles() {
        StringBuilder s = new StringBuilder();
        a.markerList.forEach(m -> s.append(m.getTitle()).append(','));
        return s.toString();
    }

    /**
     * Runs create, start and resume through setup() without passing through login or the home
     * screen.
     */
    private LocAgentActivity open() {
        return a = Robolectric.buildActivity(LocAgentActivity.class).setup().get();
    }

    // home button -> map; a fix puts one marker per point; a tap selects it
    @Test
    public void nearbyAgentsFromHome() throws Exception {
        a = (LocAgentActivity) Host.next(CityLocationTest.tap(CityLocationTest.main(), "附近网点"));
        locate(29.5575, 106.5770);
        assertEquals("解放碑大药房,重庆第一人民医院,南坪安和药店,观音桥康宁药房,杨家坪社区医院,沙坪坝中医诊所,", titles());
        Marker m = a.markerList.get(0);
        // The expected position is the agent's BD-09 point converted to GCJ-02 with the app's own
        // helper, matched to within 1e-6 degrees.
        LatLng gd = MKAppUtil.baiduToGD(new LatLng(29.563760, 106.583780));
        assertEquals(gd.latitude, m.getPosition().latitude, 1e-6);
        assertEquals(gd.longitude, m.getPosition().longitude, 1e-6);
        // The normal icon index differs per agent: 1 for the first marker, 4 for the sixth.
        assertTrue(icon(m, "agentMark", 1));
        assertTrue(icon(a.markerList.get(5), "agentMark", 4));
        assertFalse(icon(m, "agentMarkSelect", 1));
        // Selecting a marker swaps its icon for the same index in the selected array. Clicking
        // another marker afterwards restores the first marker's normal icon.
        a.onMarkerClick(m);
        assertTrue(icon(m, "agentMarkSelect", 1));
        View w = a.getInfoWindow(m);
        assertEquals("解放碑大药房", ((TextView) w.findViewById(R.id.title)).getText().toString());
        assertEquals("地址:渝中区民族路 88 号", ((TextView) w.findViewById(R.id.adress)).getText().toString());
        a.onMarkerClick(a.markerList.get(1));
        assertTrue(icon(m, "agentMark", 1));
    }

    // a fix re-queries from 5 m on, a pan from 5 km on (at the map centre)
    @Test
    public void requeryDistances() {
        open();
        locate(29.5575, 106.5770);
        // At latitude 29.5575 one degree of longitude is about 111.32 km × cos(29.56°) ≈ 96.9 km,
        // so 0.00004° ≈ 3.9 m and 0.00006° ≈ 5.8 m.
        long n = tasks();
        a.onLocationChanged(fix(29.5575, 106.57704, null)); // ~3.9 m
        assertEquals(n, tasks());
        locate(29.5575, 106.57710); // ~5.8 m from the last fix
        n = tasks();
        // 106.5771 − 106.5371 = 0.04° ≈ 3.9 km, below the 5 km pan threshold. 106.5771 − 106.5241
        // = 0.053° ≈ 5.1 km, which triggers a query.
        a.onCameraChangeFinish(new CameraPosition(new LatLng(29.5575, 106.5371), 14, 0, 0)); // ~3.9 km
        assertEquals(n, tasks());
        LatLng far = new LatLng(29.5575, 106.5241); // ~5.1 km
        a.onCameraChangeFinish(new CameraPosition(far, 14, 0, 0));
        assertTrue(Host.waitFor(() -> titles().startsWith("观音桥康宁药房")));
        // After the pan, getLocPosition returns the very LatLng object passed in the camera
        // position.
        assertSame(far, a.getLocPosition());
    }

    // nothing without a location; type strip, type search, name search
    @Test
    public void searchByTypeAndName() {
        open();
        long n = tasks();
        a.findViewById(R.id.search_button).performClick();
        // With no fix yet, the search button queues nothing.
        assertEquals(n, tasks());
        locate(29.5575, 106.5770);
        a.onMarkerClick(a.markerList.get(0));
        TextView key = a.findViewById(R.id.search_key);
        // Touching the search box shows the type strip. Its first row holds three type buttons.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        LinearLayout types = a.findViewById(R.id.typeView);
        assertEquals(View.VISIBLE, types.getVisibility());
        LinearLayout row = (LinearLayout) types.getChildAt(0);
        assertEquals(3, row.getChildCount());
        // Text typed before a type is chosen is cleared. The title gains the type, the strip
        // hides, and the results contain only that type.
        key.setText("药");
        row.getChildAt(1).performClick();
        TextView title = a.getSupportActionBar().getCustomView().findViewById(R.id.title_str);
        assertEquals("附近网点 - 医院", title.getText().toString());
        assertEquals("", key.getText().toString());
        assertEquals(View.GONE, types.getVisibility());
        assertTrue(Host.waitFor(() -> titles().equals("重庆第一人民医院,杨家坪社区医院,")));
        a.onMarkerClick(a.markerList.get(0));
        key.setText("药");
        // A name search drops the type from the title and lists agents whose names match the
        // keyword.
        a.findViewById(R.id.search_button).performClick();
        assertEquals("附近网点", title.getText().toString());
        assertTrue(Host.waitFor(() -> titles().equals("解放碑大药房,南坪安和药店,观音桥康宁药房,")));
    }

    // alert without a map app; Baidu with BD-09 positions; AMap first
    @Test
    public void navigate() {
        open();
        locate(29.5575, 106.5770);
        Marker m = a.markerList.get(0);
        // With neither map package installed in the shadow package manager, only the alert is
        // shown.
        a.onInfoWindowClick(m);
        assertEquals("您尚未安装高德地图或百度地图，或安装版本过低，无法启动导航",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With only the Baidu app present, both ends are converted from GCJ-02 to BD-09. The
        // origin is the current location.
        install("com.baidu.BaiduMap");
        a.onInfoWindowClick(m);
        Intent i = shadowOf(a).getNextStartedActivity();
        com.baidu.mapapi.model.LatLng from = MKAppUtil.gaodeToBD(a.getLocPosition());
        com.baidu.mapapi.model.LatLng to = MKAppUtil.gaodeToBD(m.getPosition());
        assertEquals("com.baidu.BaiduMap", i.getPackage());
        assertEquals("bdapp://map/direction?origin=latlng:" + from.latitude + "," + from.longitude + "|name:当前位置&destination=latlng:"
                + to.latitude + "," + to.longitude + "|name:&mode=driving&region=&src=示例应用", i.getDataString());
        // Once the AMap app is also installed it is used first, and it receives the marker's
        // GCJ-02 position unconverted.
        install("com.autonavi.minimap");
        a.onInfoWindowClick(m);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", i.getPackage());
        assertEquals("androidamap://navi?sourceApplication=示例应用&lat=" + m.getPosition().latitude + "&lon="
                + m.getPosition().longitude + "&dev=0&style=2", i.getDataString());
    }

    /**
     * Registers a bare PackageInfo so that package lookups by this name succeed for the rest of
     * the test.
     */
    private static void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    // BD-09 <-> GCJ-02 against published reference values
    @Test
    public void coordinateConversions() {
        LatLng gd = MKAppUtil.baiduToGD(new LatLng(39.915, 116.404));
        assertEquals(39.90865673957631, gd.latitude, 1e-6);
        assertEquals(116.39762729119315, gd.longitude, 1e-6);
        com.baidu.mapapi.model.LatLng bd = MKAppUtil.gaodeToBD(new LatLng(39.915, 116.404));
        assertEquals(39.92133699351021, bd.latitude, 1e-6);
        assertEquals(116.41036949371029, bd.longitude, 1e-6);
        // The round trip BD-09 to GCJ-02 to BD-09 is checked only to 2e-5 degrees (about 2 m),
        // because the two conversions are not exact inverses.
        bd = MKAppUtil.gaodeToBD(gd);
        assertEquals(39.915, bd.latitude, 2e-5);
        assertEquals(116.404, bd.longitude, 2e-5);
    }
}
