/*
 * Drives OfflineBleManager against a BluetoothVehicle: it scans for the VIN with a user id,
 * answers onConnected by starting the message link, then sends a start, a task and a door command.
 * The listener turns every callback into a string in heard, and the final assertion compares the
 * order of those strings. The singleton is cleared before and after the test so it starts and ends
 * without a link.
 */
package com.mivabex.md.ble.offline;

import static org.junit.Assert.assertEquals;

import com.mivabex.md.entity.BLEError;

import net.mivabex.opmsdk.StandIns;
import net.mivabex.stubs.BluetoothVehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 13: offline dispatch over Bluetooth, results on OfflineListener. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBleManagerTest {
    /**
     * Copy-on-write because listener callbacks can arrive on other threads while the test reads
     * the list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private BluetoothVehicle vehicle;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(OfflineBleManager.class, "_instance", null);
        vehicle = new BluetoothVehicle("LMVX3P00000000001", "00:11:22:33:44:66");
    }

    @After
    public void tearDown() {
        OfflineBleManager.getInstance().disconnect();
        ReflectionHelpers.setStaticField(OfflineBleManager.class, "_instance", null);
    }

    @Test
    public void startVehicleAndTaskRepliesReachTheListenerOnce() throws Exception {
        OfflineBleManager manager = OfflineBleManager.getInstance();
        manager.setListener(new OfflineListener() {
            @Override
            public void onDevice() {
            }

            @Override
            public void onError(BLEError error) {
                heard.add("error " + error);
            }

            @Override
            public void onConnected() {
                // The message link is started from the connect callback, so nothing is sent until
                // the connection exists.
                manager.initMessageLink(false);
            }

            @Override
            public void onLostDevice(String name) {
            }

            @Override
            public void sendUserIdSuccess(int type, int adStatus, int stationId) {
                heard.add("E0 " + type + " " + adStatus + " " + stationId);
            }

            @Override
            public void departStatus(int state, int stationId) {
                heard.add("E1 " + state + " " + stationId);
            }
        });
        // 42 is the user id the vehicle must record once the link is up.
        manager.scanTarget("LMVX3P00000000001", 42, RuntimeEnvironment.getApplication());
        // Same pattern as elsewhere: up to 300 steps of 100 ms clock time with short real sleeps,
        // stopping at the first callback.
        for (int i = 0; i < 300 && heard.isEmpty(); i++) {
            StandIns.advance(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        StandIns.await(() -> heard.size() >= 1);
        assertEquals(42, vehicle.userId);

        manager.startVehicle(false, Arrays.asList(3, 9));
        manager.handleTask(2);
        manager.openDoor("A", 5, 1);
        StandIns.await(() -> heard.size() >= 4);
        // Extra real time and an idle let late replies arrive before the list is compared.
        Thread.sleep(200);
        StandIns.idle();
        // the user-id frame repeats until the first E0 arrives, so it may be answered more than once
        assertEquals(Arrays.asList("E1 1 9", "E0 2 1 9", "E1 2 9"), heard.subList(heard.lastIndexOf("E0 1 1 0") + 1, heard.size()));
        // The door id "A" reaches the vehicle as "#A".
        assertEquals("#A", vehicle.lastDoor);
    }
}
