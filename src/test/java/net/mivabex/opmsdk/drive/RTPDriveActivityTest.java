/*
 * Runs the network drive path. connect registers a CellularManager listener that records statuses
 * and disconnect codes, sets the vehicle and connects. Tests then open RTPDriveActivity, or call
 * CellularHandShake and RTPDriveLogic directly. The MediaServer's Vehicle for the VIN is read to
 * check gear, brake, speed, aeb and controller, and changed to make the vehicle silent or held by
 * another client. tearDown detaches the listener and exits takeover before stopping both servers.
 */
package net.mivabex.opmsdk.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.StandIns;
import net.mivabex.opmsdk.md.cellular.CellularHandShake;
import net.mivabex.opmsdk.md.cellular.CellularManager;
import net.mivabex.opmsdk.md.cellular.CellularStatus;
import net.mivabex.opmsdk.md.cellular.VehicleState;
import net.mivabex.stubs.BackendServer;
import net.mivabex.stubs.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 10: the network drive through the cellular link and the media server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RTPDriveActivityTest {
    private static final String VIN = "LMVX3P00000000001";
    private BackendServer backend;
    private MediaServer media;
    /**
     * The MediaServer's record for VIN, fetched once in setUp. Tests read its fields to see what
     * the drive sent, and set silent or takenBy to change how it answers.
     */
    private MediaServer.Vehicle vehicle;
    /**
     * Copy-on-write lists, so the listener can append from whichever thread calls it while await
     * reads on the test thread. JUnit makes a new instance for each test, so both lists start
     * empty.
     */
    private final List<CellularStatus> statuses = new CopyOnWriteArrayList<>();
    private final List<Integer> disconnects = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = StandIns.hostApp(39.9087, 116.3975);
        media = StandIns.media(backend);
        vehicle = media.vehicles.get(VIN);
    }

    @After
    public void tearDown() {
        // Clears the listener and exits takeover on the object that getInstance returns, so a
        // later test does not report into this instance's lists.
        CellularManager.getInstance().setCellularListener(null);
        CellularManager.getInstance().exitTakeOver();
        media.stop();
        backend.stop();
    }

    private void connect() {
        // Only status and disconnect callbacks are recorded; errors and vehicle states are
        // ignored.
        CellularManager.getInstance().setCellularListener(new CellularManager.CellularListener() {
            @Override
            public void onCellularError(String msg) {
            }

            @Override
            public void onCellularStatus(CellularStatus status) {
                statuses.add(status);
            }

            @Override
            public void onDisconnect(int code) {
                disconnects.add(code);
            }

            @Override
            public void onVehicleState(VehicleState state) {
            }
        });
        // The vehicle is set before connect, the order every test in this file uses.
        CellularManager.getInstance().setVehicle("x3p-0001", VIN, 7, true);
        CellularManager.getInstance().connect();
    }

    private static void touch(View view, int action) {
        // Sends one event at (10,10) with down and event times of 0, then calls StandIns.idle
        // before the caller reads the vehicle.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        StandIns.idle();
    }

    @Test
    public void takesOverDrivesForwardAndParksOnExit() {
        connect();
        // The drive screen is built only once the link has reported Connected.
        StandIns.await(() -> statuses.contains(CellularStatus.Connected));
        RTPDriveActivity drive = Robolectric.buildActivity(RTPDriveActivity.class,
                new Intent().putExtra("vin", VIN).putExtra("vinId", "x3p-0001").putExtra("canCloseAeb", true)).setup().get();
        StandIns.await(() -> "已连接".contentEquals(((TextView) drive.findViewById(R.ViewIds.hint_model_text)).getText()));

        // The guide container is visible on start, and tapping adb_guide_change must hide it.
        View guide = drive.findViewById(R.ViewIds.adb_web_container);
        assertEquals(View.VISIBLE, guide.getVisibility());
        StandIns.click(drive.findViewById(R.ViewIds.adb_guide_change));
        assertEquals(View.GONE, guide.getVisibility());

        View go = drive.findViewById(R.ViewIds.ard_press_go);
        touch(go, MotionEvent.ACTION_DOWN);
        // Holding go must put the vehicle in gear 1 with the brake off and speed above 0;
        // releasing it must bring the brake back to 1 and speed to 0.
        StandIns.await(() -> vehicle.gear == 1 && vehicle.brake == 0 && vehicle.speed > 0);
        touch(go, MotionEvent.ACTION_UP);
        StandIns.await(() -> vehicle.brake == 1 && vehicle.speed == 0);

        // Exit must first set gear 3. After 1600 ms more the media server must show no controller,
        // and after another 600 ms the activity must be finishing.
        StandIns.click(drive.findViewById(R.ViewIds.ard_press_exit));
        StandIns.await(() -> vehicle.gear == 3);
        StandIns.advance(Duration.ofMillis(1600));
        StandIns.await(() -> vehicle.controller == null);
        StandIns.advance(Duration.ofMillis(600));
        assertTrue(drive.isFinishing());
    }

    @Test
    public void theAebControlSwitchesTheVehiclesAebOffAndOn() {
        connect();
        StandIns.await(() -> statuses.contains(CellularStatus.Connected));
        RTPDriveActivity drive = Robolectric.buildActivity(RTPDriveActivity.class,
                new Intent().putExtra("vin", VIN).putExtra("vinId", "x3p-0001")).setup().get();
        ImageView icon = drive.findViewById(R.ViewIds.iv_aeb_on);
        // The icon is checked by the resource id its drawable was created from. Each tap must flip
        // vehicle.aeb and the icon together: first to 0 and off, then back to 1 and on.
        StandIns.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.img_md_aeb_on);
        StandIns.click(drive.findViewById(R.ViewIds.ll_aeb));
        StandIns.await(() -> vehicle.aeb == 0 && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.img_md_aeb_off);
        StandIns.click(drive.findViewById(R.ViewIds.ll_aeb));
        StandIns.await(() -> vehicle.aeb == 1 && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.img_md_aeb_on);
    }

    @Test
    public void theDrivePadBeforeTheFirstVehicleStateLeavesTheVehicleBraked() {
        connect();
        StandIns.await(() -> statuses.contains(CellularStatus.Connected));
        // Silenced after Connected, so the screen opens without ever receiving a vehicle state.
        vehicle.silent = true;
        RTPDriveActivity drive = Robolectric.buildActivity(RTPDriveActivity.class,
                new Intent().putExtra("vin", VIN).putExtra("vinId", "x3p-0001").putExtra("canCloseAeb", true)).setup().get();
        touch(drive.findViewById(R.ViewIds.ard_press_go), MotionEvent.ACTION_DOWN);
        touch(drive.findViewById(R.ViewIds.ard_press_back), MotionEvent.ACTION_DOWN);
        // After go and then back are pressed, brake must be 1 and speed 0, checked right after the
        // touches without waiting.
        assertEquals(1, vehicle.brake);
        assertEquals(0, vehicle.speed, 0);
    }

    @Test
    public void anEmptyHandshakeReplyIsNoAnswer() throws Exception {
        // Binds to port 0 so the OS picks a free port; each request gets status 200 with length
        // -1, which for this server means no response body.
        com.sun.net.httpserver.HttpServer empty = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        try {
            // pushUrl is a static field, pointed here at the empty server; handshakePush must
            // return null for a reply with no body.
            CellularHandShake.pushUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/push/";
            assertNull(CellularHandShake.handshakePush("push", "pull", "x3p-0001", VIN, true));
        } finally {
            // Stopped with no delay in finally, so the server closes even when the assertion
            // fails.
            empty.stop(0);
        }
    }

    @Test
    public void aVehicleHeldByAnotherClientIsRefusedAsBusy() {
        // Marks the vehicle as held before connect, so the first attempt meets another client.
        vehicle.takenBy("another-client");
        connect();
        StandIns.await(() -> statuses.contains(CellularStatus.ConnectBusy));
        // Checked once ConnectBusy has arrived: Connected must not appear anywhere in the list.
        assertTrue(!statuses.contains(CellularStatus.Connected));
    }

    @Test
    public void aSilentVehicleIsALostLink() {
        connect();
        StandIns.await(() -> statuses.contains(CellularStatus.Connected));
        // Silencing the vehicle after Connected must end in a disconnect with DISCONNECT_LOST.
        vehicle.silent = true;
        StandIns.await(() -> disconnects.contains(CellularManager.DISCONNECT_LOST));
        vehicle.silent = false;
        // Connect is called again after the vehicle answers. For the list Connected, Reconnecting,
        // Connected, indexOf(Reconnecting) is 1 and lastIndexOf(Connected) is 2, so the wait ends;
        // for Connected, Reconnecting alone, 0 > 1 is false and it keeps waiting.
        CellularManager.getInstance().connect();
        StandIns.await(() -> statuses.contains(CellularStatus.Reconnecting) && statuses.lastIndexOf(CellularStatus.Connected) > statuses.indexOf(CellularStatus.Reconnecting));
    }

    @Test
    public void theSafeDistanceIsTheVehiclesOwnLimit() {
        // Uses RTPDriveLogic directly with the application context, with no activity or link;
        // answers arrive through the callback.
        RTPDriveLogic logic = new RTPDriveLogic(org.robolectric.RuntimeEnvironment.getApplication());
        List<RTPDriveLogic.SafeInfo> answers = new CopyOnWriteArrayList<>();
        logic.checkSafeDistance(VIN, answers::add);
        StandIns.await(() -> answers.size() == 1);
        // The same 0.0413-degree move as in the entry test, about 4.6 km, after which the second
        // answer must be TOO_FAR.
        backend.vehicles.get(VIN).put("lat", 39.95);
        logic.checkSafeDistance(VIN, answers::add);
        StandIns.await(() -> answers.size() == 2);
        assertEquals(RTPDriveLogic.SafeInfo.SUCCESS, answers.get(0));
        assertEquals(RTPDriveLogic.SafeInfo.TOO_FAR, answers.get(1));
        // Checking the distance must not take over the vehicle on the media server.
        assertNull(vehicle.controller);
    }
}
