/*
 * Stand-in for a vehicle's Bluetooth peripheral (a device), through Robolectric's Bluetooth shadows.
 * It advertises the service UUID derived from its VIN, accepts the GATT connection, offers the
 * service 18000000-… with the read (11000000-…) and write (12000000-…) characteristics, answers
 * each status read with a frame built from its state, applies the app's frames to that state
 * (layout: src/main/java/com/mivabex/md/ble/PROTOCOL.md), and answers the offline frames F0–F6
 * with E0/E1 notifications. Each write waits a real PACE_MS, so the app's 40 ms command loop (whose
 * SystemClock.sleep does not block under Robolectric) runs at its real pace.
 */
package net.mivabex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothVehicle {
    public static final UUID SERVICE = UUID.fromString("18000000-0000-0000-0000-000000000000");
    public static final UUID READ = UUID.fromString("11000000-0000-0000-0000-000000000000");
    public static final UUID WRITE = UUID.fromString("12000000-0000-0000-0000-000000000000");
    public static final long PACE_MS = 40;
    static final int GEAR_N = 0, GEAR_D = 1, GEAR_R = 2, GEAR_P = 3;
    static final int MODE_STANDBY = 1, MODE_BLUETOOTH = 5;

    public final BluetoothDevice device;
    public final List<byte[]> frames = new CopyOnWriteArrayList<>();
    public volatile BluetoothGatt gatt;
    /** The deviceName of the app that holds the vehicle, or -1. */
    public volatile int holder = -1;
    public volatile int gear = GEAR_P, speed, brake = 1, steering, aeb = 2, lights;
    public volatile boolean sport, adLight;
    /** Another terminal holds the vehicle: status names a device other than the app's, take-over is refused. */
    public volatile boolean heldByAnother;
    private volatile int lastAppName = -1;
    /** The vehicle's own speed signal (0.01 km/h units as the app reads it). */
    public volatile int speedSignal;
    /** Offline dispatch: the user that registered, the mission type, the stations, the door opened. */
    public volatile int userId, missionType = 1, adStatus = 1, stationId = 0;
    public volatile String lastDoor;
    private int counter = 1;
    private volatile byte[] notification;
    private final BluetoothGattCharacteristic read;
    private final BluetoothGattCharacteristic write;

    public BluetoothVehicle(String vin, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("MV-" + vin.substring(vin.length() - 4));
        read = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ) {
            // Unlike the framework's getValue, which returns the last value stored, this override
            // never returns the stored bytes (such as the 18 zero bytes set below). It builds a
            // new status frame on each call, so each read also advances the counter. Only while
            // notifyApp is running does it return the pushed notification instead.
            @Override
            public byte[] getValue() {
                byte[] pushed = notification;
                return pushed != null ? pushed : status();
            }
        };
        write = new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE) {
            // Unlike the framework's setValue, which only stores the bytes, this override first
            // passes them to receive. That call records the frame, blocks the calling thread for
            // PACE_MS and may change the vehicle state, all before the bytes are stored.
            @Override
            public boolean setValue(byte[] value) {
                receive(value);
                return super.setValue(value);
            }
        };
        read.setValue(new byte[18]);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(read);
        service.addCharacteristic(write);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(advertisement(vinToUuid(vin))), -50, System.nanoTime()));
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(read);
            shadowOf(g).allowCharacteristicNotification(write);
            new Handler(Looper.myLooper()).post(() -> shadowOf(g).notifyConnection(device.getAddress()));
        });
    }

    /** The service UUID of a VIN: "1800" and the character codes of its last 14 characters. */
    public static UUID vinToUuid(String vin) {
        StringBuilder digits = new StringBuilder("1800");
        for (char c : vin.substring(3).toUpperCase().toCharArray()) digits.append((int) c);
        String s = digits.toString();
        return UUID.fromString(s.substring(0, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16) + "-"
                + s.substring(16, 20) + "-" + s.substring(20, 32));
    }

    private static byte[] advertisement(UUID uuid) {
        ByteBuffer uuidLe = ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        uuidLe.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        ByteBuffer adv = ByteBuffer.allocate(3 + 18);
        adv.put(new byte[]{2, 1, 6}).put((byte) 17).put((byte) 7).put(uuidLe.array());
        return adv.array();
    }

    /** The status frame answered to a read (see BluetoothVehicleStatus). */
    synchronized byte[] status() {
        boolean parked = gear == GEAR_P;
        boolean other = heldByAnother && lastAppName >= 0;
        int mode = holder >= 0 || other ? MODE_BLUETOOTH : MODE_STANDBY;
        ByteBuffer b = ByteBuffer.allocate(18);
        b.put((byte) (((parked ? 1 : 0) << 4) | mode));
        b.put((byte) (parked ? 1 : 0));
        b.put((byte) (brake == 1 ? 100 : 0));
        b.put((byte) 0).put((byte) 0);
        b.putShort((short) speedSignal);
        int gearBits = gear == GEAR_D ? 1 : gear == GEAR_R ? 2 : 0;
        b.put((byte) ((gearBits << 6) | aeb));
        b.putShort((short) (steering + 500));
        b.put((byte) ((adLight ? 1 : 0) | (lights << 1)));
        b.put((byte) (other ? lastAppName + 1 : Math.max(holder, 0)));
        b.putShort((short) counter);
        b.putInt(counter * 280);
        counter++;
        return b.array();
    }

    synchronized void receive(byte[] frame) {
        frames.add(frame.clone());
        try {
            Thread.sleep(PACE_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int type = frame[0] & 0xFF;
        if (type >= 0xF0) {
            offline(frame);
            return;
        }
        int who = frame[1] & 0xFF;
        lastAppName = who;
        switch (type) {
            case 0x02:
                if (frame[8] == 1 && holder < 0 && !heldByAnother && gear == GEAR_P) holder = who;
                if (frame[8] == 0 && holder == who) {
                    // released: the vehicle parks itself
                    holder = -1;
                    gear = GEAR_P;
                    brake = 1;
                    speed = 0;
                }
                break;
            case 0x01:
                if (holder != who) break;
                speed = frame[8] & 0xFF;
                brake = frame[9];
                steering = ByteBuffer.wrap(frame, 10, 2).getShort();
                sport = frame[12] == 1;
                if (frame.length > 13) gear = frame[13];
                break;
            case 0x03:
                if (holder == who) gear = frame[8];
                break;
            case 0x04:
                if (holder == who) lights = frame[8] & 0x03;
                break;
            case 0x05:
                aeb = frame[8] == 1 ? 2 : 0;
                break;
            default:
        }
        boolean moving = holder >= 0 && brake == 0 && speed > 0 && (gear == GEAR_D || gear == GEAR_R);
        speedSignal = moving ? speed * 10 : 0;
    }

    private void offline(byte[] frame) {
        ByteBuffer b = ByteBuffer.wrap(frame);
        int type = b.get() & 0xFF;
        switch (type) {
            case 0xF0:
                userId = b.getInt();
                notifyApp(ByteBuffer.allocate(7).put((byte) 0xE0).put((byte) missionType).put((byte) adStatus).putInt(stationId).array());
                break;
            case 0xF2:
                b.getInt();
                stationId = b.getInt();
                notifyApp(ByteBuffer.allocate(6).put((byte) 0xE1).put((byte) 1).putInt(stationId).array());
                break;
            case 0xF3:
                stationId = b.getInt();
                notifyApp(ByteBuffer.allocate(6).put((byte) 0xE1).put((byte) 1).putInt(stationId).array());
                break;
            case 0xF4:
                missionType = b.get() & 0xFF;
                notifyApp(ByteBuffer.allocate(7).put((byte) 0xE0).put((byte) missionType).put((byte) adStatus).putInt(stationId).array());
                break;
            case 0xF6:
                lastDoor = new String(frame, 1, 2, java.nio.charset.StandardCharsets.US_ASCII);
                notifyApp(ByteBuffer.allocate(6).put((byte) 0xE1).put((byte) 2).putInt(stationId).array());
                break;
            default:
        }
    }

    /** A notification, delivered as the framework does on API 33+. */
    private void notifyApp(byte[] value) {
        BluetoothGatt g = gatt;
        if (g == null) return;
        notification = value;
        try {
            shadowOf(g).getGattCallback().onCharacteristicChanged(g, read, value);
        } finally {
            notification = null;
        }
    }
}
