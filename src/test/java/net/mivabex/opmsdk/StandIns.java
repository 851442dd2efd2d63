package net.mivabex.opmsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import net.mivabex.opmsdk.base.Domain;
import net.mivabex.opmsdk.commondata.OpmSDKEnv;
import net.mivabex.stubs.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Test helper: the SDK set up as a host does it, against the backend stand-in. */
public final class StandIns {
    public static final String TOKEN = "test-token";

    private StandIns() {
    }

    /** Starts the backend, inits the SDK, points every host at the backend, sets token and the phone's place. */
    public static BackendServer hostApp(double lat, double lng) throws Exception {
        BackendServer backend = new BackendServer(0, TOKEN, BackendServer.DATA).start();
        // With null, click only clears the fast-click guard and idles.
        click(null);
        Application app = RuntimeEnvironment.getApplication();
        // Init comes first because it sets the hosts for the environment, which would undo the
        // overwrite below.
        OpmSDK.getInstance().init(app, OpmSDKEnv.test);
        Domain._apiDomain = Domain._apiBatteryCompartmentDomain = Domain._apiLogDomain = Domain._apiH5Domain
                = Domain._apiH5GuideDomain = Domain._apiMonitorNewDomain = backend.url();
        // The same token the backend was started with, and user id 7.
        OpmSDK.getInstance().setToken(TOKEN, 7);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.CAMERA);
        OpmSDK.getInstance().initAMap("test-key");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        return backend;
    }

    /** Moves the clock on and runs what became due on every looper (the pages' timers and threads). */
    public static void advance(java.time.Duration duration) {
        // Moves Robolectric's clock, not real time.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(duration);
        idle();
    }

    /** Starts the media server stand-in for the backend's vehicles and points the stream hosts at it. */
    public static net.mivabex.stubs.MediaServer media(BackendServer backend) throws Exception {
        net.mivabex.stubs.MediaServer media = new net.mivabex.stubs.MediaServer(backend.vehicles.keySet()).start();
        net.mivabex.opmsdk.md.cellular.CellularHandShake.pushUrl = media.streamsUrl() + "push/";
        net.mivabex.opmsdk.md.cellular.CellularHandShake.pullUrl = media.streamsUrl() + "pull/";
        // Strips api/streams/ because WebRtcConnectManager appends api/streams/pull/ to this host.
        Domain._apiMonitorNewDomain = media.streamsUrl().replace("api/streams/", "");
        return media;
    }

    /** Clicks the view as a user would, past the fast-click guard (it reads the real time). */
    public static void click(android.view.View view) {
        // Resetting lastClickTime to 0 makes the guard let this click through.
        org.robolectric.util.ReflectionHelpers.setStaticField(net.mivabex.opmsdk.utils.AppUtils.class, "lastClickTime", 0L);
        if (view != null) view.performClick();
        idle();
    }

    /** Runs what is due on every looper (a looper busy in a drive loop has nothing due and is left alone). */
    public static void idle() {
        for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            if (looper == Looper.getMainLooper() || !looper.getQueue().isIdle()) shadowOf(looper).idle();
        }
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void await(BooleanSupplier condition) {
        // Ten seconds of real time, not the fake clock, because replies come from real threads.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
