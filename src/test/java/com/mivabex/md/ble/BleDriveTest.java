/*
 * Runs MDPlayActivity against a BluetoothVehicle under Robolectric with protocol values 0 and 1,
 * covering take-over, driving forward, refused take-overs, parking on exit or when idle, the
 * sending-loop thread count, and reconnecting after a lost link. Most checks read what the
 * BluetoothVehicle records (frames, holder, gear, brake, speed) rather than the screen. reset runs
 * before and after every test, so no manager singleton carries a link into the next test. drive
 * opens the screen and moves the clock on until the first frame arrives; the tests then poll with
 * StandIns.await.
 */
package com.mivabex.md.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.mivabex.md.ble.offline.OfflineBleManager;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.StandIns;
import net.mivabex.opmsdk.drive.MDPlayActivity;
import net.mivabex.stubs.BackendServer;
import net.mivabex.stubs.BluetoothVehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 9: the Bluetooth drive screen against the Bluetooth vehicle stand-in, both protocols. */
@RunWith(RobolectricTestRunner.class)
public class BleDriveTest {
    /**
     * Must match the VIN given to the BluetoothVehicle and to the screen's extras, or the scan
     * would not find the vehicle.
     */
    static final String VIN = "LMVX3P00000000001";
    private BackendServer backend;
    private BluetoothVehicle vehicle;

    @Before
    public void setUp() throws Exception {
        // Runs before hostApp so a singleton left over from a previous test is disconnected before
        // the new SDK set-up.
        reset();
        backend = StandIns.hostApp(39.9087, 116.3975);
        vehicle = new BluetoothVehicle(VIN, "00:11:22:33:44:55");
    }

    @After
    public void tearDown() {
        reset();
        backend.stop();
    }

    static void reset() {
        // getInstance is only called when the field is already set, so reset never creates a
        // manager just to disconnect it.
        if (ReflectionHelpers.getStaticField(BleManager.class, "_instance") != null) BleManager.getInstance().disconnect();
        if (ReflectionHelpers.getStaticField(BleNewManager.class, "_instance") != null) BleNewManager.getInstance().disconnect();
        ReflectionHelpers.setStaticField(BleManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(BleNewManager.class, "_instance", null);
        // OfflineBleManager is cleared without a disconnect call, so a later getInstance builds a
        // new one.
        ReflectionHelpers.setStaticField(OfflineBleManager.class, "_instance", null);
    }

    /** Starts the drive screen and lets the scan, the 3 s connect delay and the 1 s set-up pass. */
    MDPlayActivity drive(int protocol) throws InterruptedException {
        MDPlayActivity activity = Robolectric.buildActivity(MDPlayActivity.class, new Intent().putExtra("vin", VIN)
                .putExtra("vinId", "x3p-0001").putExtra("mdPV", protocol).putExtra("canCloseAeb", true)).setup().get();
        // At most 300 rounds of 100 ms clock time (30 s), each with 10 ms of real sleep so
        // background threads get to run; the loop stops once the vehicle has recorded any frame.
        for (int i = 0; i < 300 && vehicle.frames.isEmpty(); i++) {
            StandIns.advance(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return activity;
    }

    static void touch(View view, int action) {
        // The event lands at (10,10) with down and event times of 0; idling afterwards runs the
        // handlers the touch posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        StandIns.idle();
    }

    private void takeOverAndDriveForward(int protocol, int deviceName) {
        // The holder must equal the manager's deviceName and the gear must read 1 before pressing
        // go, so the press is made on a vehicle already taken over.
        StandIns.await(() -> vehicle.holder == deviceName);
        StandIns.await(() -> vehicle.gear == 1);
        View go = current.findViewById(R.ViewIds.ard_press_go);
        touch(go, MotionEvent.ACTION_DOWN);
        // While go is held, the vehicle must have its brake released and a speed above 0;
        // releasing go must bring back brake 1 and speed 0.
        StandIns.await(() -> vehicle.gear == 1 && vehicle.brake == 0 && vehicle.speed > 0);
        touch(go, MotionEvent.ACTION_UP);
        StandIns.await(() -> vehicle.brake == 1 && vehicle.speed == 0);
    }

    /**
     * Set by each test before a helper reads views from it.
     */
    private MDPlayActivity current;

    @Test
    public void protocolOneTakesOverAndDrives() throws Exception {
        current = drive(1);
        // deviceName is read after drive returns, when the BleNewManager instance is already in
        // use.
        takeOverAndDriveForward(1, BleNewManager.getInstance().deviceName);
        // Takes the first recorded frame whose first byte is 0x01 and expects it to be 14 bytes
        // long.
        assertEquals(14, vehicle.frames.stream().filter(f -> f[0] == 0x01).findFirst().get().length);
    }

    @Test
    public void protocolZeroTakesOverAndDrives() throws Exception {
        current = drive(0);
        takeOverAndDriveForward(0, BleManager.getInstance().deviceName);
        assertTrue("protocol 0 sends gear frames", vehicle.frames.stream().anyMatch(f -> f[0] == 0x03));
    }

    private static String dialogText(int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog or it lacks the view, so await keeps polling rather
        // than throwing.
        return dialog == null || dialog.findViewById(id) == null ? "" : ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void takeOverIsRefusedWhenAnotherTerminalHoldsTheVehicle() throws Exception {
        vehicle.heldByAnother = true;
        current = drive(1);
        StandIns.await(() -> "车辆被其它终端接管占用".equals(dialogText(com.mivabex.md_lib.R.id.tv_content_tips)));
        // holder -1 is what the vehicle reports when no terminal holds it.
        assertEquals(-1, vehicle.holder);
    }

    @Test
    public void takeOverIsRefusedWhileTheVehicleMovesTooFast() throws Exception {
        vehicle.speedSignal = 2000;
        current = drive(1);
        // Waits for more than 20 frames so the screen has had several chances to send before the
        // check.
        StandIns.await(() -> vehicle.frames.size() > 20);
        // No frame may start with 0x02 and have 1 at index 8.
        assertTrue(vehicle.frames.stream().noneMatch(f -> f[0] == 0x02 && f[8] == 1));
        assertEquals(-1, vehicle.holder);
    }

    @Test
    public void exitParksAndReleasesTheVehicle() throws Exception {
        current = drive(1);
        StandIns.await(() -> vehicle.holder == BleNewManager.getInstance().deviceName && vehicle.gear == 1);
        StandIns.click(current.findViewById(R.ViewIds.ard_press_exit));
        StandIns.await(() -> vehicle.gear == 3 && vehicle.brake == 1);
        // Moves the clock 1.6 s on after parking, before the holder is expected to be released.
        StandIns.advance(Duration.ofMillis(1600));
        StandIns.await(() -> vehicle.holder == -1);
    }

    @Test
    public void twentyIdleSecondsParkAndRelease() throws Exception {
        current = drive(0);
        StandIns.await(() -> vehicle.holder == BleManager.getInstance().deviceName && vehicle.gear == 1);
        // 21 s is one second past the twenty idle seconds in the test's name.
        StandIns.advance(Duration.ofSeconds(21));
        StandIns.await(() -> vehicle.holder == -1 && vehicle.gear == 3);
    }

    private static long loopThreads(Class<?> manager) {
        // Counts live threads that have a loopByCount frame from the given manager class anywhere
        // on their stack.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().isAlive() && java.util.Arrays.stream(e.getValue())
                .anyMatch(f -> f.getClassName().equals(manager.getName()) && f.getMethodName().equals("loopByCount"))).count();
    }

    @Test
    public void connectingAgainLeavesOneSendingLoop() throws Exception {
        current = drive(0);
        StandIns.await(() -> vehicle.holder == BleManager.getInstance().deviceName);
        // Starts the message link a second time while the first link is still running.
        BleManager.getInstance().initMessageLink(false);
        StandIns.idle();
        Thread.sleep(300);
        // Waits for the count to drop to one, then sleeps and checks again, so a single count that
        // only holds for a moment does not pass.
        StandIns.await(() -> loopThreads(BleManager.class) == 1);
        Thread.sleep(300);
        assertEquals(1, loopThreads(BleManager.class));
    }

    @Test
    public void aLostLinkShowsDisconnectedUntilTheReconnectedVehicleReportsItsMode() throws Exception {
        // A high speed signal keeps take-over from happening, so the hint stays at its
        // not-taken-over text.
        vehicle.speedSignal = 2000;
        current = drive(0);
        android.widget.TextView hint = current.findViewById(com.mivabex.md_lib.R.id.hint_model_text);
        StandIns.await(() -> "未接管".equals(hint.getText().toString()));
        // Robolectric's GATT shadow reports a disconnection for the vehicle's address, as a
        // dropped link would.
        org.robolectric.Shadows.shadowOf(vehicle.gatt).notifyDisconnection(vehicle.device.getAddress());
        StandIns.await(() -> "未连接".equals(hint.getText().toString()));
        // Snapshots the frame count so the loop below waits for 10 new frames after the reconnect
        // click.
        int frames = vehicle.frames.size();
        StandIns.click(current.findViewById(com.mivabex.md_lib.R.id.abd_reconnect_ble));
        for (int i = 0; i < 300 && vehicle.frames.size() < frames + 10; i++) {
            StandIns.advance(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        StandIns.await(() -> "未接管".equals(hint.getText().toString()));
    }
}
