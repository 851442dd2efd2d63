/*
 * Drives VehicleDetailActivity under Robolectric against a BackendServer from StandIns.hostApp,
 * checking what the page shows for a VIN and how it reacts when a test edits backend.vehicles
 * between steps. Most tests start from open, which builds the page and waits until its loading
 * view is hidden. text reads a TextView from the window's decor view. setUp builds a new backend
 * for each test and tearDown stops it, so edits to the vehicle maps do not carry into the next
 * test.
 */
package net.mivabex.opmsdk.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.StandIns;
import net.mivabex.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 3: the vehicle detail page against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VehicleDetailActivityTest {
    /**
     * Rebuilt for each test by setUp; tests change its vehicles map to alter what the page fetches
     * next.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIns.hostApp(39.9087, 116.3975);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not, because JUnit always calls @After methods.
        backend.stop();
    }

    /**
     * Casts straight to TextView, so an id missing from the tree, or one naming another kind of
     * widget, fails with an exception rather than an assertion message.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds the page with the VIN and canCloseAeb set to true, and returns it only after
     * avd_loading_show has turned GONE, so callers read fields only once the loading view is gone.
     */
    static VehicleDetailActivity open(String vin) {
        ActivityController<VehicleDetailActivity> controller = Robolectric.buildActivity(VehicleDetailActivity.class,
                new Intent().putExtra("vin", vin).putExtra("canCloseAeb", true)).setup();
        VehicleDetailActivity activity = controller.get();
        StandIns.advance(Duration.ofMillis(500));
        StandIns.await(() -> activity.findViewById(R.ViewIds.avd_loading_show).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void showsTheVehicleAndFollowsItOnTheNextPoll() {
        // On first load, vehicle 0001 must show code A001 and battery 76%, with exactly one marker
        // on the map.
        VehicleDetailActivity activity = open("LMVX3P00000000001");
        assertEquals("A001", text(activity.getWindow().getDecorView(), R.ViewIds.vehicle_code_tv));
        assertEquals("76%", text(activity.getWindow().getDecorView(), R.ViewIds.back_battery_power_tv));
        MapView map = activity.findViewById(R.ViewIds.avd_mapview);
        assertEquals(1, map.getMap().markers.size());

        // Both edits go into the backend's map for the same VIN, and the page is not reopened, so
        // the new values can reach it only through its own repeated fetch.
        backend.vehicles.get("LMVX3P00000000001").put("battery", 42);
        backend.vehicles.get("LMVX3P00000000001").put("lat", 39.91);
        // Five seconds pass before the wait for 42%; after that, the marker at index 0 must sit at
        // latitude 39.91 within 1e-9.
        StandIns.advance(Duration.ofSeconds(5));
        StandIns.await(() -> text(activity.getWindow().getDecorView(), R.ViewIds.back_battery_power_tv).equals("42%"));
        assertEquals(39.91, map.getMap().markers.get(0).getPosition().latitude, 1e-9);
    }

    /**
     * Counts the live threads named vdl-thread across the whole JVM, so callers compare against a
     * baseline rather than an absolute number.
     */
    private static long pollingThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("vdl-thread")).count();
    }

    @Test
    public void closingThePageEndsItsPollingThread() {
        // Taken before this page opens, so threads from pages that other tests open and never
        // destroy do not skew the check.
        long before = pollingThreads();
        ActivityController<VehicleDetailActivity> controller = Robolectric.buildActivity(VehicleDetailActivity.class,
                new Intent().putExtra("vin", "LMVX3P00000000001").putExtra("canCloseAeb", true)).setup();
        StandIns.advance(Duration.ofMillis(500));
        StandIns.await(() -> controller.get().findViewById(R.ViewIds.avd_loading_show).getVisibility() == View.GONE);
        // Opening one page must add exactly one polling thread.
        assertEquals(before + 1, pollingThreads());
        // Runs the full teardown lifecycle; the count must then drop back to the baseline.
        controller.pause().stop().destroy();
        StandIns.await(() -> pollingThreads() == before);
    }

    @Test
    public void aFailedCallShowsItsMessageInTheLoadingView() {
        // The VIN is UNKNOWN and there is no canCloseAeb extra. open is not used, because this
        // page is expected to keep its loading view up to show the error, so waiting for that view
        // to go GONE would not fit.
        ActivityController<VehicleDetailActivity> controller = Robolectric.buildActivity(VehicleDetailActivity.class,
                new Intent().putExtra("vin", "UNKNOWN")).setup();
        VehicleDetailActivity activity = controller.get();
        StandIns.advance(Duration.ofMillis(500));
        // Only requires 20001 to appear somewhere in lbc__hingt_text, which leaves the rest of the
        // message free; lbc_hint_image must also be visible.
        StandIns.await(() -> text(activity.getWindow().getDecorView(), R.ViewIds.lbc__hingt_text).contains("20001"));
        assertEquals(View.VISIBLE, activity.findViewById(R.ViewIds.lbc_hint_image).getVisibility());
    }

    @Test
    public void aMissionDrawsTheRideRouteAndAnEmptyAutopilotPathFallsBackToIt() {
        // Three pages open for the same VIN, each after a backend edit, so each draws from the
        // values in place when it loads; the earlier pages stay open.
        VehicleDetailActivity sd = open("LMVX3P00000000002");
        MapView map = sd.findViewById(R.ViewIds.avd_mapview);
        StandIns.await(() -> map.getMap().polylines.size() == 1);
        // With the vehicle's default data, the single polyline is the ride route, with 11 points.
        assertEquals(11, map.getMap().polylines.get(0).getPoints().size());

        // Setting actualSteerType to 1 makes the page draw the autopilot path instead, which has 3
        // points in the backend's data.
        backend.vehicles.get("LMVX3P00000000002").put("actualSteerType", 1);
        VehicleDetailActivity ad = open("LMVX3P00000000002");
        MapView adMap = ad.findViewById(R.ViewIds.avd_mapview);
        StandIns.await(() -> adMap.getMap().polylines.size() == 1);
        assertEquals("the autopilot path", 3, adMap.getMap().polylines.get(0).getPoints().size());

        // An empty autoPilotPath array must not leave the map without a line; the page falls back
        // to the 11-point ride route.
        backend.vehicles.get("LMVX3P00000000002").put("autoPilotPath", new com.alibaba.fastjson.JSONArray());
        VehicleDetailActivity fallback = open("LMVX3P00000000002");
        MapView fallbackMap = fallback.findViewById(R.ViewIds.avd_mapview);
        StandIns.await(() -> fallbackMap.getMap().polylines.size() == 1);
        assertEquals("the ride route", 11, fallbackMap.getMap().polylines.get(0).getPoints().size());
    }

    @Test
    public void navigationOpensTheMapAppAtTheVehicle() {
        // Describes the map app's package, which is installed only later in the test.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        VehicleDetailActivity activity = open("LMVX3P00000000001");
        StandIns.click(activity.findViewById(R.ViewIds.goto_map_rl));
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.ViewIds.baidu_rl).performClick();
        // Before the package is installed, tapping the option must start no activity.
        assertNull("not installed: no app is started", shadowOf(activity).getNextStartedActivity());

        // Once the package is installed, the same tap must start an ACTION_VIEW intent whose data
        // URI has the asserted direction prefix and latlng text.
        shadowOf(activity.getPackageManager()).installPackage(baidu);
        StandIns.click(activity.findViewById(R.ViewIds.goto_map_rl));
        ShadowDialog.getLatestDialog().findViewById(R.ViewIds.baidu_rl).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("baidumap://map/direction?destination=name:"));
        assertTrue(navigation.getDataString(), navigation.getDataString().contains("latlng:39.908722,116.397499"));
    }

    @Test
    public void theH5ButtonsOpenTheirPagesWithTheVehiclesValues() {
        VehicleDetailActivity activity = open("LMVX3P00000000001");
        StandIns.click(activity.findViewById(R.ViewIds.task_record_ll));
        Intent record = shadowOf(activity).getNextStartedActivity();
        // The task record URL must match exactly: the backend's URL, the path, then the VIN,
        // StandIns.TOKEN and userId 7.
        assertEquals(backend.url() + "taskRecord?vin=LMVX3P00000000001&token=" + StandIns.TOKEN + "&userId=7", record.getStringExtra("loadUrl"));
        StandIns.click(activity.findViewById(R.ViewIds.control_light_ll));
        String light = shadowOf(activity).getNextStartedActivity().getStringExtra("loadUrl");
        // open passes no vinId extra, yet the light URL must end with vinId x3p-0001 and vType A.
        assertTrue(light, light.endsWith("&vinId=x3p-0001&vType=A"));
        StandIns.click(activity.findViewById(R.ViewIds.interact_ll));
        String interaction = shadowOf(activity).getNextStartedActivity().getStringExtra("loadUrl");
        // The regex requires uuidWeb to be the last parameter and to hold 36 characters of hex
        // digits and dashes, the length of a canonical UUID string.
        assertTrue(interaction, interaction.matches(".*voice\\?vin=LMVX3P00000000001.*&uuidWeb=[0-9a-f-]{36}"));
    }
}
