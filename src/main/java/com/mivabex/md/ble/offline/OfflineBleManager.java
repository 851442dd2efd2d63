/*
 * Finds a vehicle over Bluetooth LE by a service UUID built from its VIN, connects to it, and
 * exchanges short binary frames built by OfflineCommand. scanTarget must run first, since it
 * creates the command builder and starts the scan. The GATT callbacks then discover services and,
 * after a delay on a background HandlerThread, enable notifications and report onConnected.
 * connect or initMessageLink starts a thread that repeats the user-id frame each second until a
 * 0xE0 reply arrives. Vehicle replies come in as characteristic notifications and are handed to
 * the listener on the main thread.
 */
package com.mivabex.md.ble.offline;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.mivabex.md.ble.BleDevAdapter;
import com.mivabex.md.ble.BluetoothControlCommand;
import com.mivabex.md.entity.BLEError;
import com.mivabex.md.util.LogNUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class OfflineBleManager {

    private static final String TAG = "OfflineBleManager";

    /**
     * Created lazily by getInstance. The constructor starts the background HandlerThread, so the
     * single instance owns that one thread.
     */
    private static OfflineBleManager _instance;
    /**
     * connectGattServices looks for this service by UUID string, and getGattService fetches it
     * again once connected.
     */
    private final UUID UUID_GATT_SERVICE = UUID.fromString("18000000-0000-0000-0000-000000000000");
    /**
     * Both characteristics are looked up inside that service, and notifications are enabled on
     * both.
     */
    private final UUID UUID_READ_CHARACTERISTIC = UUID.fromString("11000000-0000-0000-0000-000000000000");
    private final UUID UUID_WRITE_CHARACTERISTIC = UUID.fromString("12000000-0000-0000-0000-000000000000");
    /**
     * These are the message codes for mHandler. MSG_CREATE_CHARACTERISTICS runs
     * initWriteAndReadCharacteristic, and MSG_LOOP starts the user-id send thread if isRun is
     * still true.
     */
    private final int MSG_CREATE_CHARACTERISTICS = 0x01;
    private final int MSG_LOOP = 0x2;
    /**
     * Picked at random in the range 0..255 on each scanTarget call.
     */
    public int deviceName = 0;
    private OfflineListener mListener;
    private BluetoothGatt mBluetoothGatt;
    private HandlerThread mHandlerThread;
    /**
     * Handler on mHandlerThread. The delayed connect, the characteristic setup and the loop start
     * all run here, off the main thread.
     */
    private Handler mHandler;
    /**
     * Written by onConnectionStateChange. getGattService returns null while this is false.
     */
    private boolean isConnected;
    private Context mContext;

    /**
     * The loop thread currently allowed to send. A loop whose own thread is no longer stored here
     * stops, so storing a new thread or clearing this field ends the old loop.
     */
    private volatile Thread mLoopThread;
    /**
     * Send gate. connect sets it and stopLoopThread clears it, and both the MSG_LOOP handling and
     * loopByCount check it.
     */
    private volatile boolean isRun;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothGattCharacteristic mReadCharacteristic;

    private static final String CommandTAG = TAG + " command";
    private OfflineCommand controlCommand;
    /**
     * Pause between repeated user-id frames in loopByCount.
     */
    private final long CMD_DELAY_MS = 1000; // ms

    public boolean isFirstConnect = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on the main thread when a 0xE0 reply arrives and read by the loop thread, hence
     * volatile. Only disconnect clears it, so until then a new connect starts a loop that exits
     * without sending.
     */
    private volatile boolean hasUserId = false;
    boolean isNewAPI;

    private final BleDevAdapter.Listener mScanListener = new BleDevAdapter.Listener() {
        @Override
        public void onFoundTarget(BluetoothDevice bluetoothDevice) {

            // Waits 3000 ms, then connects on the background handler thread instead of inside the
            // scan callback.
            mHandler.postDelayed(() -> connectDevices(bluetoothDevice), 3000);
        }

        @Override
        public void onFoundError(BLEError error) {
            LogNUtils.i(TAG, "onFoundError:" + error);
            if (mListener != null) {
                mListener.onError(error);
            }
        }
    };


    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            LogNUtils.i(TAG, String.format("onConnectionStateChange:%s,%s,%s,%s", device.getName(), device.getAddress(), status, newState));
            // Only a successful status together with STATE_CONNECTED counts as connected, and
            // discovery continues in onServicesDiscovered. onDevice is called directly here and is
            // not posted to the main thread.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {//连接成功
                isConnected = true;
                gatt.discoverServices();
                if (mListener != null) {
                    mListener.onDevice();
                }
            } else {//连接断开
                // Every other combination tears down. The send loop stops and the GATT client is
                // closed before the listener is told.
                isConnected = false;
                stopLoopThread();
                closeGattConn();
                // A clean disconnect is reported as a lost device with its name. Every other case,
                // such as a non-zero status, is reported as NOT_FOUND_DEVICES.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mainHandler.post(() -> {
                        if (mListener != null) {
                            mListener.onLostDevice(device.getName());
                        }
                    });
                } else {
                    mainHandler.post(() -> {
                        if (mListener != null) {
                            mListener.onError(BLEError.NOT_FOUND_DEVICES);
                        }
                    });
                }
            }
            LogNUtils.i(TAG, String.format(status == BluetoothGatt.GATT_SUCCESS ? (newState == BluetoothProfile.STATE_CONNECTED ? "与[%s]连接成功" : "与[%s]连接断开") : "与[%s]连接出错,错误码:" + status, device));
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogNUtils.i(TAG, String.format("onServicesDiscovered:%s,%s,%s", gatt.getDevice().getName(), gatt.getDevice().getAddress(), status));
            // Services are examined only after a successful discovery. On failure no later setup
            // step runs and onConnected is not reported for this link.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectGattServices(gatt.getServices());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        // Android 13 and later deliver notifications through this three-argument form, with the
        // bytes in value.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            LogNUtils.i(TAG, "onCharacteristicChanged--uuid--: " + characteristic.getUuid());
            LogNUtils.i(TAG, "onCharacteristicChanged--characteristic--: " + characteristic.getValue());
            LogNUtils.i(TAG, "onCharacteristicChanged--value--: " + value);
            postReply(value);
        }

        // On releases before Android 13 this two-argument form is called, and the bytes are read
        // from the characteristic itself.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            LogNUtils.i(TAG, "onCharacteristicChanged--uuid--: " + characteristic.getUuid());
            LogNUtils.i(TAG, "onCharacteristicChanged--characteristic--: " + characteristic.getValue());
            postReply(characteristic.getValue());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }
    };

    /**
     * Hands a vehicle reply to the listener on the main thread. A 0xE0 reply has the mission type
     * at byte 1, the ad status at byte 2 and the station id at bytes 3..6, and it stops the send
     * loop. A 0xE1 reply has the routing state at byte 1 and the station id at bytes 2..5. Other
     * first bytes are ignored.
     */
    private void postReply(byte[] value) {
        // Parsing and listener calls run on the main thread, and so does the write to hasUserId,
        // which the loop thread sees through the volatile field.
        mainHandler.post(() -> {
            if (mListener != null && value != null && value.length > 0) {
                // Bytes are compared unsigned because a Java byte holding 0xE0 is negative. A 0xE0
                // reply of 3 to 6 bytes still reports its type and status, with stationId 0, since
                // getInitStationId needs 7 bytes.
                if (OfflineCommand.toUnsignedInt(value[0]) == OfflineCommand.USERID_BACK_CMD && value.length >= 3) {
                    hasUserId = true;
                    LogNUtils.i(TAG, "missionType: " + OfflineCommand.toUnsignedInt(value[1]) + " adStatus: " + OfflineCommand.toUnsignedInt(value[2]) + " stationId: " + OfflineCommand.getInitStationId(value));
                    mListener.sendUserIdSuccess(OfflineCommand.toUnsignedInt(value[1]), OfflineCommand.toUnsignedInt(value[2]), OfflineCommand.getInitStationId(value));
                } else if (OfflineCommand.toUnsignedInt(value[0]) == OfflineCommand.ROUTING_BACK_CMD && value.length >= 2) {
                    int routingState = OfflineCommand.toUnsignedInt(value[1]);
                    LogNUtils.i(TAG, "routingState: " + routingState + " stationId: " + OfflineCommand.getRoutingStationId(value));
                    mListener.departStatus(routingState, OfflineCommand.getRoutingStationId(value));
                }
            }
        });
    }

    /**
     * Created with mScanListener, which receives its onFoundTarget and onFoundError calls.
     */
    private final BleDevAdapter mBleDevAdapter = new BleDevAdapter(mScanListener);

    private OfflineBleManager() {
        // The handler thread starts here, before any scan, because the delayed connect and the
        // GATT setup steps are posted to mHandler.
        initThreadLoopHandler();
        initApiLevel();
    }

    public static OfflineBleManager getInstance() {
        if (_instance == null) {
            _instance = new OfflineBleManager();
        }

        return _instance;
    }

    /**
     * TIRAMISU is API level 33, which is Android 13.
     */
    private void initApiLevel() {
        // 判断安卓系统版本
        isNewAPI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }


    public void setListener(OfflineListener listener) {
        mListener = listener;
    }

    /**
     * 扫描固件，过滤，连接
     */
    public void scanTarget(String vin, int userId, Context context) {
        // The context is kept for connectGatt. The first three VIN characters are dropped and the
        // rest become the service UUID filter, so a 17-character VIN leaves 14 characters. A VIN
        // under 3 characters makes substring throw. The new OfflineCommand built here is needed by
        // the send loop and by every command method.
        mContext = context;
        //将vin码转换为uuid
        UUID uuId = vinToUUIDByAscii(vin.substring(3));
        //生成一个新的 deviceName
        deviceName = new Random().nextInt(256);
        controlCommand = new OfflineCommand(userId);
        mBleDevAdapter.reScan(uuId.toString());
    }

    /**
     * Same as connect, with a log line of the flag.
     */
    public void initMessageLink(boolean isLowPower) {
        LogNUtils.i(TAG, "initMessageLink isLowPower: " + isLowPower);
        connect(isLowPower);
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Clearing hasUserId lets a later loop send again. The loop is stopped before the
        // disconnect request, and the GATT close follows in onConnectionStateChange when the
        // link-down callback arrives.
        isFirstConnect = true;
        hasUserId = false;
        stopLoopThread();
        disconnectGatt();
    }

    /**
     * 连接ble
     *
     * @param isLowPower 是否低功耗（是则延迟5秒开始）
     */
    public void connect(boolean isLowPower) {
        // Any earlier loop and any pending MSG_LOOP are cleared first, so only one loop runs.
        // MSG_LOOP is then posted after 5000 ms in low-power mode, or at once otherwise.
        stopLoopThread();
        setRun(true);
        mHandler.sendEmptyMessageDelayed(MSG_LOOP, isLowPower ? 5000 : 0);
    }

    /**
     * 发送循环线程控制
     */
    private void stopLoopThread() {
        // A running loopByCount sees isRun as false, or mLoopThread no longer naming it, and exits
        // after its current sleep.
        setRun(false);
        mLoopThread = null;
        // Removing a queued MSG_LOOP keeps a delayed connect from starting a loop after the stop.
        mHandler.removeMessages(MSG_LOOP);
    }

    private void connectDevices(BluetoothDevice bluetoothDevice) {
        // The earlier client is disconnected and closed first, so only the new one is held in
        // mBluetoothGatt. autoConnect is false, so this is a direct connection attempt.
        disconnectGatt();
        closeGattConn();
        mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mBluetoothGattCallback);
        LogNUtils.i(TAG, String.format("与[%s]开始连接............", bluetoothDevice));
    }

    private void connectGattServices(List<BluetoothGattService> supportedGattServices) {
        //发现服务
        for (BluetoothGattService gattService : supportedGattServices) {
            String uuid = gattService.getUuid().toString();
            LogNUtils.i(TAG, "onServicesDiscovered:" + uuid);
            if (UUID_GATT_SERVICE.toString().equals(uuid)) {
                LogNUtils.i(TAG, "发现服务" + gattService.getUuid().toString());
                mHandler.sendEmptyMessageDelayed(MSG_CREATE_CHARACTERISTICS, 1000);
                break;
            }
        }
    }

    private void initWriteAndReadCharacteristic() {
        // The service is looked up again through getGattService, which returns null if the link
        // dropped during the 1000 ms wait.
        BluetoothGattService bluetoothGattService = getGattService();
        if (bluetoothGattService != null) {
            mReadCharacteristic = bluetoothGattService.getCharacteristic(UUID_READ_CHARACTERISTIC);
            mWriteCharacteristic = bluetoothGattService.getCharacteristic(UUID_WRITE_CHARACTERISTIC);
            // Both characteristics are required. If either one is missing, setup ends here without
            // onConnected.
            if (mReadCharacteristic == null || mWriteCharacteristic == null) {
                LogNUtils.i(TAG, "initWriteAndReadCharacteristic: " + mWriteCharacteristic + " " + mReadCharacteristic);
                return;
            }

            // Notifications are enabled on both characteristics, so a reply on either one reaches
            // onCharacteristicChanged.
            mBluetoothGatt.setCharacteristicNotification(mReadCharacteristic, true);
            mBluetoothGatt.setCharacteristicNotification(mWriteCharacteristic, true);
            LogNUtils.i(TAG, "initWriteAndReadCharacteristic success");
            if (mListener != null) {
                mListener.onConnected();
            }
        } else {
            LogNUtils.i(TAG, "没有找到蓝牙MD主服务 ");
        }
    }

    private BluetoothGattService getGattService() {
        if (isConnected && mBluetoothGatt != null) {
            return mBluetoothGatt.getService(UUID_GATT_SERVICE);
        } else {
            LogNUtils.i(TAG, "没有连接 ");
            return null;
        }
    }


    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 断开连接
     */
    private void disconnectGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            Log.i(TAG, "disconnectGatt: ");
        }
    }

    public void closeGattConn() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            Log.i(TAG, "closeGattConn: ");
        }
    }

    /**
     * ASCII码 vin转UUID
     *
     * @param vin 车辆vin识别码
     * @return 返回对应的UUID
     */
    public UUID vinToUUIDByAscii(String vin) {
        LogNUtils.i(TAG, "vinToUUIDByAscii: " + vin);
        // Each character is uppercased and appended as its decimal code after the prefix 1800. For
        // example, 'A' gives 65 and '1' gives 49, so an input starting with A1 begins 18006549-.
        StringBuilder stringBuilder = new StringBuilder("1800");
        char[] vinArray = vin.toUpperCase(Locale.ROOT).toCharArray();
        for (int i = 0; i < vinArray.length; i++) {
            stringBuilder.append((int) vinArray[i]);
            // Dashes after the 2nd, 4th, 6th and 8th characters give 8-4-4-4-12 digit groups only
            // when the input has 14 characters whose codes are all two digits, as digits and
            // uppercase letters are. UUID.fromString then reads the decimal digits as hex.
            if (i == 1 || i == 3 || i == 5 || i == 7) {
                stringBuilder.append("-");
            }
        }
        LogNUtils.i(TAG, "vinToUUIDByAscii: " + stringBuilder);
        return UUID.fromString(stringBuilder.toString());
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    private void initThreadLoopHandler() {
        mHandlerThread = new HandlerThread("BleDepartureManager-Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_LOOP:
                        // A MSG_LOOP that fires after stopLoopThread finds isRun false and starts
                        // nothing.
                        if (!isRun) {
                            mHandler.removeMessages(msg.what);
                        } else {
                            startLoopThread();
                        }
                        break;
                    case MSG_CREATE_CHARACTERISTICS:
                        initWriteAndReadCharacteristic();
                        break;
                }
            }
        };
    }

    private void startLoopThread() {
        // Each start replaces mLoopThread, which makes any older loop exit at its next check.
        mLoopThread = new Thread(this::loopByCount);
        mLoopThread.start();
    }

    /**
     * 循环发送用户ID指令，直到收到回复或停止运行
     */
    private void loopByCount() {
        // Runs on its own thread. Each pass builds the user-id frame, writes it and then sleeps
        // CMD_DELAY_MS, so a vehicle that never replies gets one frame per second.
        boolean canSend = true;
        while (canSend && !hasUserId) {
            if (isRun) {
                // The loop ends when a reply has set hasUserId, when isRun is cleared, when
                // another thread has taken mLoopThread, or when this thread is interrupted.
                if (mLoopThread != Thread.currentThread() || Thread.currentThread().isInterrupted()) {
                    break;
                }

                byte[] userIdCommand = controlCommand.buildUserIdCommand();
                String command = BluetoothControlCommand.byteArrayInBinary(userIdCommand);
                LogNUtils.d(CommandTAG, "control: " + command);
                writeData(userIdCommand);
                SystemClock.sleep(CMD_DELAY_MS);
            } else {
                canSend = false;
            }
        }

    }


    public void startVehicle(boolean isMany, List<Integer> stationId) {
        // A null list is ignored and nothing is written.
        if (stationId == null) {
            return;
        }
        byte[] cmd;
        // With isMany, all listed ids, up to four, go out in one 0xF3 frame. Otherwise the first
        // two entries are sent as start and end of a 0xF2 frame, so the list needs at least two
        // items.
        if (isMany) {
            cmd = controlCommand.buildManyPoiCommand(stationId);
        } else {
            cmd = controlCommand.buildDispatchCommand(stationId.get(0), stationId.get(1));
        }
        String command = BluetoothControlCommand.byteArrayInBinary(cmd);
        LogNUtils.d(CommandTAG, "control: " + command);
        writeData(cmd);

    }

    public void handleTask(int missionType) {
        byte[] cmd = controlCommand.buildHandleTaskCommand(missionType);
        String command = BluetoothControlCommand.byteArrayInBinary(cmd);
        LogNUtils.d(CommandTAG, "control: " + command);
        writeData(cmd);
    }

    public void openDoor(String doorName, int doorResetTime, int doorKeepTime) {
        // doorResetTime becomes the two-byte delay field of the 0xF6 frame, and doorKeepTime
        // becomes the one-byte keep field.
        byte[] cmd = controlCommand.buildDoorCommand(doorName, doorResetTime, doorKeepTime);
        String command = BluetoothControlCommand.byteArrayInBinary(cmd);
        LogNUtils.d(CommandTAG, "control: " + command);
        writeData(cmd);
    }

    private void writeData(byte[] data) {
        // Writes use WRITE_TYPE_NO_RESPONSE, and a write requested with no GATT client is dropped.
        // mWriteCharacteristic is expected to have been found by initWriteAndReadCharacteristic.
        if (mBluetoothGatt == null) {
            return;
        }
        // Android 13 added a writeCharacteristic that takes the bytes and the write type. Older
        // releases need both stored on the characteristic first, and a false from setValue
        // abandons the write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mBluetoothGatt.writeCharacteristic(mWriteCharacteristic, data,
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        } else {
            if (!mWriteCharacteristic.setValue(data)) {
                LogNUtils.i(TAG, "characteristic.setValue() returned false");
                return;
            }
            mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
        }
    }


}
