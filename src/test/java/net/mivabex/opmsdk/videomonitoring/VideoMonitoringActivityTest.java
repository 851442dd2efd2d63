/*
 * Tests VideoMonitoringActivity against a backend server and a media server. open() starts the
 * page for one VIN, and run() drives simulated time forward in steps while giving other threads
 * real time, until a view reaches the wanted state. The tests cover frames being drawn and the
 * vehicle data shown, the failure page when no camera answers, and a retry that shows the cameras
 * still working when one is refused. They also cover the shutdown page for an offline vehicle and
 * a stalled camera being pulled again.
 */
package net.mivabex.opmsdk.videomonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.StandIns;
import net.mivabex.stubs.BackendServer;
import net.mivabex.stubs.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.SurfaceViewRenderer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Job 11: video monitoring against the signalling and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoMonitoringActivityTest {
    private static final String VIN = "LMVX3P00000000001";
    private BackendServer backend;
    private MediaServer media;

    @Before
    public void setUp() throws Exception {
        backend = StandIns.hostApp(39.9087, 116.3975);
        media = StandIns.media(backend);
    }

    @After
    public void tearDown() {
        media.stop();
        backend.stop();
    }

    private VideoMonitoringActivity open() {
        return Robolectric.buildActivity(VideoMonitoringActivity.class,
                new Intent().putExtra("vin", VIN).putExtra("vinId", "x3p-0001")).setup().get();
    }

    /** Lets the clock run (the page polls every second) until the condition holds. */
    private static void run(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 250 ms make 50 s of simulated time, with at least 4 s of real
        // sleep for decoding and network threads. The assert below fails the test if the condition
        // never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            StandIns.advance(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean visible(VideoMonitoringActivity page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheCamerasOnceFramesAreDecodedAndTheVehicleInfo() throws Exception {
        VideoMonitoringActivity page = open();
        run(() -> !visible(page, R.ViewIds.loading_view_fl));
        SurfaceViewRenderer center = page.findViewById(R.ViewIds.surfaceViewCenter);
        assertTrue(center.getFramesRendered() > 0);
        // "76%" comes from the battery level the backend reports for this vehicle, shown once a
        // poll has completed.
        run(() -> "76%".contentEquals(((TextView) page.findViewById(R.ViewIds.single_battery_tv)).getText()));
        assertEquals("x3p-0001", ((TextView) page.findViewById(R.ViewIds.monitor_vin_tv)).getText().toString());
    }

    @Test
    public void allFourCamerasFailingShowsTheFailurePage() throws Exception {
        media.stop();
        VideoMonitoringActivity page = open();
        run(() -> visible(page, R.ViewIds.load_fail_view_ll));
    }

    @Test
    public void aRetryAfterTheFailurePageShowsTheCamerasThatWorkWhenOneIsRefused() throws Exception {
        media.stop();
        VideoMonitoringActivity page = open();
        run(() -> visible(page, R.ViewIds.load_fail_view_ll));
        // A new media server replaces the stopped one. tearDown stops this field, so it stops the
        // new server.
        media = StandIns.media(backend);
        // Refusing only "center" means the retry must still show the other cameras, and the check
        // uses the back one.
        media.refusedCameras.add("center");
        StandIns.click(page.findViewById(R.ViewIds.monitor_video_retry_tv));
        run(() -> !visible(page, R.ViewIds.loading_view_fl));
        assertTrue(((SurfaceViewRenderer) page.findViewById(R.ViewIds.surfaceViewBack)).getFramesRendered() > 0);
    }

    @Test
    public void anOfflineVehicleShowsTheShutdownPage() throws Exception {
        // The vehicle data is changed before the page opens, so its first query already sees the
        // vehicle as offline.
        backend.vehicles.get(VIN).put("vehicleOnline", false);
        VideoMonitoringActivity page = open();
        run(() -> visible(page, R.ViewIds.shutdown_vehicle_view_ll));
    }

    @Test
    public void aCameraWhoseFramesStopGrowingIsJoinedAgain() throws Exception {
        VideoMonitoringActivity page = open();
        run(() -> !visible(page, R.ViewIds.loading_view_fl));
        // Each camera stream is keyed "mivabex-100-vin-<VIN>@<camera>", here the center camera of
        // this VIN.
        String center = "mivabex-100-vin-" + VIN + "@center";
        // The pull count is read before the stall, so a higher count later proves the page joined
        // that camera again.
        int pulls = media.cameraPulls.get(center);
        media.stalledCameras.add(center);
        run(() -> media.cameraPulls.get(center) > pulls);
    }
}
