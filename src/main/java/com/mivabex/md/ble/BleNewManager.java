/*
 * Manages a Bluetooth LE link to a vehicle and streams control frames to it. scanTarget turns a
 * VIN into a target UUID and starts a scan. A found device is connected after a delay, its
 * services are discovered, and the read and write characteristics are fetched on a background
 * handler thread. connect then starts a worker thread that, every 40 ms, either reads the vehicle
 * status or writes the take-over and control frames built by a shared VCommand, whose fields the
 * gear, steering, brake and speed methods change. scanTarget must run before any command method,
 * because it creates that VCommand.
 */
package com.mivabex.md.ble;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.mivabex.md.entity.BLEError;
import com.mivabex.md.entity.BluetoothVehicleStatus;
import com.mivabex.md.util.LogNUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * 蓝牙连接管理器
 */
public class BleNewManager {

    /**
     * Lazily created single instance. The constructor starts a HandlerThread, so each instance
     * owns its own background looper.
     */
    private static BleNewManager _instance;
    private static final String TAG = BleNewManager.class.getSimpleName();
    /**
     * Tag used when logging each outgoing frame in binary, kept apart from connection logs.
     */
    private static final String CommandTAG = BleNewManager.class.getSimpleName() + " command";

    /**
     * Every call site checks this for null, so it may be left unset.
     */
    private MDListener mListener;

    private final UUID UUID_GATT_SERVICE = UUID.fromString("18000000-0000-0000-0000-000000000000");
    private final UUID UUID_READ_CHARACTERISTIC = UUID.fromString("11000000-0000-0000-0000-000000000000");
    private final UUID UUID_WRITE_CHARACTERISTIC = UUID.fromString("12000000-0000-0000-0000-000000000000");

    private final int MSG_CREATE_CHARACTERISTICS = 1;
    private final int MSG_LOOP = 2;

    private BluetoothGatt mBluetoothGatt;
    private Context mContext;
    private BluetoothGattCharacteristic mReadCharacteristic;//读
    private BluetoothGattCharacteristic mWriteCharacteristic;//写

    /**
     * The worker loop compares itself with this field on each cycle and exits once it no longer
     * matches.
     */
    private volatile Thread mLoopThread;//通讯发指令线程
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Volatile because public callers and GATT callbacks write it while the worker thread reads
     * it.
     */
    private volatile boolean isRun;

    //广播扫描到的目标UUID串，根据VIN码换算后的UUID;连接
    private UUID mTargetUUID;
    private BleDevAdapter mBleDevAdapter;

    boolean isNewAPI;//Android 13 版本
    BluetoothVehicleStatus vehicleStatus;
    /**
     * Random value from 0 to 255, picked in scanTarget and handed to VCommand. checkTakeOver
     * compares it with the status field bluetoothDeviceName to tell whether this phone owns the
     * take-over.
     */
    public int deviceName = 0x00;
    /**
     * Set and cleared only by onConnectionStateChange. getGattService refuses to look up services
     * while it is false.
     */
    private boolean isConnected;//BLE直接连接

    private VCommand controlCommand;
    static final int outputTorque = 64;

    public boolean isFirstConnect = true;
    static final int outputSpeed = 5;
    /**
     * 发送控制指令
     */
    private final long CMD_DELAY_MS = 40;//指令发送间隔 40ms

    /**
     * Recomputed from every status read in checkTakeOver and cleared by disconnect.
     */
    private boolean isTakeOver = false;

    public boolean isTakeOver() {
        return isTakeOver;
    }

    /**
     * mScanListener is a field initializer, so it is already set when the adapter receives it.
     */
    private BleNewManager() {

        mBleDevAdapter = new BleDevAdapter(mScanListener);
        initThreadLoopHandler();
        initApiLevel();
    }

    public static BleNewManager getInstance() {
        if (_instance == null) {
            _instance = new BleNewManager();
        }
        return _instance;
    }

    private void initApiLevel() {
        isNewAPI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public void setListener(MDListener listener) {
        this.mListener = listener;
    }

    /**
     * 1.开始扫描
     *
     * @param vin
     */
    public void scanTarget(String vin, Context context) {
        mContext = context;
        // Drops the first three VIN characters, so the VIN must have at least three or substring
        // throws.
        String name = vin.substring(3);
        mTargetUUID = vinToUUIDByAscii(name);
        Random random = new Random();
        // nextInt(256) gives 0 to 255, a new id for each scan.
        deviceName = random.nextInt(256);
        controlCommand = new VCommand(deviceName);
        mBleDevAdapter.reScan(mTargetUUID.toString());
    }

    /**
     * 2 连接开始
     */
    public void initMessageLink(boolean isLowPower) {
        LogNUtils.i(TAG, "initMessageLink isLowPower: " + isLowPower);
        connect(isLowPower);
    }

    public void disconnect() {
        isFirstConnect = true;
        isTakeOver = false;
        stopLoopThread();
        disconnectGatt();
    }

    public void connect(boolean isLowPower) {
        //ble再连接前需要结束上个线程
        stopLoopThread();
        setRun(true);
        // Low-power mode waits 5 s before starting the worker. stopLoopThread has already removed
        // any earlier pending start, so only the latest request runs.
        mHandler.sendEmptyMessageDelayed(MSG_LOOP, isLowPower ? 5000 : 0);
    }

    /**
     * Only signals the worker and drops pending starts. It does not wait for the thread to end.
     */
    private void stopLoopThread() {
        setRun(false);
        mLoopThread = null;
        mHandler.removeMessages(MSG_LOOP);
    }


    private final BleDevAdapter.Listener mScanListener = new BleDevAdapter.Listener() {
        @Override
        public void onFoundTarget(BluetoothDevice device) {
            // Waits 3 s, then connects on the handler thread rather than on the scanner's thread.
            mHandler.postDelayed(() -> {
                connectDevices(device);
            }, 1000 * 3L);
        }


        @Override
        public void onFoundError(BLEError error) {
            LogNUtils.i(TAG, "onFoundError:" + error);
            if (mListener != null) {
                mListener.onError(error);
            }
        }
    };

    private void connectDevices(BluetoothDevice device) {
        // Disconnects and closes any earlier GATT client first, so only the new one stays open.
        disconnectGatt();
        closeGattConn();
        // autoConnect is false, so this makes a direct connection attempt.
        mBluetoothGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
        LogNUtils.i(TAG, String.format("\u4e0e[%s]\u5f00\u59cb\u8fde\u63a5............", device));
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            LogNUtils.i(TAG, String.format("onConnectionStateChange:%s,%s,%s,%s",
                    device.getName(), device.getAddress(), status, newState));

            // Only a successful status together with the connected state counts as connected. Any
            // other pair tears the link down.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                isConnected = true;
                //连接成功
                gatt.discoverServices();
                if (mListener != null) {
                    // Called directly on the callback thread, unlike the notifications posted to
                    // mainHandler.
                    mListener.onDevice();
                }

            } else {
                isConnected = false;
                // 与设备断开连接
                stopLoopThread();
                closeGattConn();
                // A successful status with the disconnected state is a normal loss. Any other
                // status is reported as NOT_FOUND_DEVICES.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mainHandler.post(() -> {
                        if (mListener != null) {
                            mListener.onLostDevice(device.getName());
                        }
                    });
                } else {
                    //连接错误
                    mainHandler.post(() -> {
                        if (mListener != null) {
                            mListener.onError(BLEError.NOT_FOUND_DEVICES);
                        }
                    });
                }
            }
            LogNUtils.i(TAG, String.format(status == BluetoothGatt.GATT_SUCCESS ? newState == BluetoothProfile.STATE_CONNECTED ? "\u4e0e[%s]\u8fde\u63a5\u6210\u529f" : "\u4e0e[%s]\u8fde\u63a5\u65ad\u5f00"
                    : "\u4e0e[%s]\u8fde\u63a5\u51fa\u9519,\u9519\u8bef\u7801:" + status, device));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogNUtils.i(TAG, String.format("onServicesDiscovered:%s,%s,%s",
                    gatt.getDevice().getName(), gatt.getDevice().getAddress(), status));
            // When discovery fails, nothing else happens: the characteristics stay unset and
            // onConnected is never fired.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectGattServices(gatt.getServices());
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Status handler for devices below API 33. From API 33 the platform delivers the value
            // through the four-argument overload below.
            vehicleStatus = new BluetoothVehicleStatus(characteristic.getValue());
            LogNUtils.i(TAG, "vehicleStatus old api: " + vehicleStatus);
            checkTakeOver();
            mainHandler.post(() -> {
                if (mListener != null) {
                    mListener.onVState(vehicleStatus);
                }
            });
        }

        //接收数据反馈
        @Override
        @SuppressLint("MissingPermission")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            //从机主动发的数据
        }

        @Override
        public void onCharacteristicRead(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic, @NonNull byte[] value, int status) {
            // Below API 33 this overload is left empty, because the three-argument version handles
            // the read, so each read is processed once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            } else {
                vehicleStatus = new BluetoothVehicleStatus(value);
                LogNUtils.i(TAG, "vehicleStatus new api: " + vehicleStatus);
                checkTakeOver();
                mainHandler.post(() -> {
                    if (mListener != null) {
                        mListener.onVState(vehicleStatus);
                    }
                });
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, @NonNull byte[] value) {

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (mListener != null) {
                // Reached after the worker's readRemoteRssi call. Unlike onVState, it is not
                // posted to the main thread.
                mListener.onRssi(rssi);
            }
            LogNUtils.i(TAG, "onReadRemoteRssi:" + rssi);
        }
    };

    /**
     * Runs after every status read. When already taken over, only controlMode is checked, and a
     * change away from 0x05 reports onLostTakeOver. Otherwise, controlMode 0x05 must also match
     * our id and show a finished park. Example: deviceName 42, status with controlMode 5,
     * bluetoothDeviceName 42, parkingState 1 and epbDone reports onTakeOver("42"). The same status
     * with bluetoothDeviceName 17 reports TAKEOVER_BUSY instead.
     */
    private void checkTakeOver() {
        if (isTakeOver) {
            handlerTakeOver();
            if (!isTakeOver) {
                if (mListener != null) {
                    mainHandler.post(() -> mListener.onLostTakeOver(deviceName + ""));
                }
            }
        } else {//非接管时  不需要检测丢失判断
            handlerTakeOver();
            //检测接管是否成功
            if (isTakeOver) {
                //接管方式进来
                if (deviceName == vehicleStatus.bluetoothDeviceName) {
                    // Even with a matching id, take-over counts only once parkingState is 1 and
                    // the EPB reports done. Otherwise a later read retries the check.
                    isTakeOver = vehicleStatus.parkingFeedback.parkingState == 1 && vehicleStatus.vcuEpbFeedback.epbDone;
                    if (isTakeOver) {
                        mainHandler.post(() -> {
                            if (mListener != null) {
                                mListener.onTakeOver(deviceName + "");
                            }
                        });
                    }
                } else {
                    isTakeOver = false;
                    mainHandler.post(() -> {
                        if (mListener != null) {
                            mListener.onError(BLEError.TAKEOVER_BUSY);
                        }
                    });
                }
            }
        }
    }

    private void handlerTakeOver() {
        // controlMode 0x05 means taken over. Any other value clears the flag.
        isTakeOver = vehicleStatus.parkingFeedback.controlMode == 0x05;
    }


    /**
     * Stops at the first service whose UUID matches. The characteristic lookup then runs on the
     * handler thread after a 1 s delay.
     */
    private void connectGattServices(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService gattService : gattServices) {
            LogNUtils.i(TAG, "onServicesDiscovered:" + gattService.getUuid().toString());
            //获取可以提供写服务的UUID
            String serviceUUID = gattService.getUuid().toString();
            if (UUID_GATT_SERVICE.toString().equals(serviceUUID)) {
                LogNUtils.i(TAG, "\u53d1\u73b0\u670d\u52a1" + gattService.getUuid().toString());
                mHandler.sendEmptyMessageDelayed(MSG_CREATE_CHARACTERISTICS, 1000);
                break;
            }
        }
    }

    /**
     * Needs a live connection and the main service. onConnected fires only when both the read and
     * the write characteristic exist, and it runs on the handler thread.
     */
    private void initWriteAndReadCharacteristic() {
        BluetoothGattService gattService = getGattService();
        if (gattService == null) {
            LogNUtils.i(TAG, "\u6ca1\u6709\u627e\u5230\u84dd\u7259MD\u4e3b\u670d\u52a1 ");
            return;
        }
        mReadCharacteristic = gattService.getCharacteristic(UUID_READ_CHARACTERISTIC);
        mWriteCharacteristic = gattService.getCharacteristic(UUID_WRITE_CHARACTERISTIC);
        if (mReadCharacteristic != null && mWriteCharacteristic != null) {
            LogNUtils.i(TAG, "initWriteAndReadCharacteristic success");
            if (mListener != null) {
                mListener.onConnected();
            }
        } else {
            LogNUtils.i(TAG, "initWriteAndReadCharacteristic: " + mWriteCharacteristic + " " + mReadCharacteristic);
        }
    }

    /**
     * Returns null while not connected or before a GATT client exists.
     */
    private BluetoothGattService getGattService() {
        if (isConnected && mBluetoothGatt != null) {
            return mBluetoothGatt.getService(UUID_GATT_SERVICE);
        }
        LogNUtils.i(TAG, "\u6ca1\u6709\u8fde\u63a5 ");
        return null;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 断开连接
     */
    private void disconnectGatt() {
        // Asks the stack to disconnect without releasing the client. The resulting state change
        // calls closeGattConn.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            Log.i(TAG, "disconnectGatt: ");
        }
    }

    private void closeGattConn() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            Log.i(TAG, "closeGattConn: ");
        }
    }

    /**
     * Appends the decimal ASCII code of each upper-cased character after "1800", with dashes after
     * the 2nd, 4th, 6th and 8th characters. Digits and capital letters each give two decimal
     * digits, so a 14-character input fills the 8-4-4-4-12 layout. Example: "ABCDEFGHJ12345" gives
     * 18006566-6768-6970-7172-744950515253.
     */
    public UUID vinToUUIDByAscii(String vin) {
        LogNUtils.i(TAG, "vinToUUIDByAscii: " + vin);
        StringBuilder uuidString = new StringBuilder("1800");
        char[] chars = vin.toUpperCase(Locale.ROOT).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            uuidString.append((int) chars[i]);
            if (i == 1 || i == 3 || i == 5 || i == 7) {
                uuidString.append("-");
            }
        }
        LogNUtils.i(TAG, "vinToUUIDByAscii: " + uuidString);
        return UUID.fromString(uuidString.toString());
    }


    ValueAnimator valueAnimator;
    ValueAnimator speedAnimator;

    /**
     * Cancels and drops both animators first, so each call starts a fresh 2 s ramp from its lowest
     * value.
     */
    public void startSpeedAnimation(boolean isSport) {
        cancelSpeed();
        //扭矩
        if (isSport) {
            if (valueAnimator == null) {
                // Sport mode ramps the value passed to setSpeed from 0 to 64 over 2000 ms. The
                // 0.58 factor eases the deceleration.
                valueAnimator = ValueAnimator.ofInt(0, outputTorque);
                valueAnimator.setInterpolator(new DecelerateInterpolator(0.58f));
                valueAnimator.setDuration(2000);
                valueAnimator.addUpdateListener(animation -> {
                    int currentValue = (int) animation.getAnimatedValue();
                    // Each animation frame updates VCommand, and the worker sends the value in its
                    // next control frame.
                    controlCommand.setSpeed(currentValue);
                });
            }
            valueAnimator.start();
        } else {
            if (speedAnimator == null) {
                // Normal mode ramps from 1 up to getMaxSpeed, which is 5, over 2000 ms.
                speedAnimator = ValueAnimator.ofInt(1, getMaxSpeed());
                speedAnimator.setInterpolator(new DecelerateInterpolator());
                speedAnimator.setDuration(2000);
                speedAnimator.addUpdateListener(animation -> {
                    int currentValue = (int) animation.getAnimatedValue();
                    controlCommand.setSpeed(currentValue);
                });
            }
            speedAnimator.start();
        }
    }

    private void cancelSpeed() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
        if (speedAnimator != null) {
            speedAnimator.cancel();
            speedAnimator = null;
        }
    }


    //速度/扭矩控制
    public void setSpeed(boolean isSport) {
        // Posted to the main looper because ValueAnimator needs a Looper thread, while callers may
        // be on any thread.
        mainHandler.post(() -> startSpeedAnimation(isSport));
    }

    public void releaseSpeed() {
        mainHandler.post(this::cancelSpeed);
        // endSpeed runs at once on the caller's thread, while the animator cancel waits its turn
        // on the main thread.
        controlCommand.endSpeed();
    }

    public void setBrake() {
        controlCommand.brake(true);
    }

    /**
     * Number of successful take-over frame writes still owed. The worker decrements it only when
     * writeData succeeds.
     */
    private int takeOverCommandCount = 0;

    public void takeOver() {
        LogNUtils.i(TAG, "takeOver: ");
        // Example: with 2, the next two non-read cycles that write successfully send the take-over
        // frame, and failed writes are retried.
        takeOverCommandCount = 2;
        controlCommand.takeOverCommand(true);
    }

    public void resendTakeOver() {
        takeOverCommandCount = 2;
        controlCommand.takeOverCommand(true);
    }

    public void exitTakeOver() {
        takeOverCommandCount = 2;
        controlCommand.takeOverCommand(false);
    }

    public void turnGearP() {
        controlCommand.gearCommand(BluetoothControlCommand.GEAR_P);
    }

    public void turnGearD() {
        controlCommand.gearCommand(BluetoothControlCommand.GEAR_D);
    }

    public void turnGearN() {
        controlCommand.gearCommand(BluetoothControlCommand.GEAR_N);
    }

    public void turnGearR() {
        controlCommand.gearCommand(BluetoothControlCommand.GEAR_R);
    }


    /**
     * 电源控制
     */
    public void changePowerMode(boolean isSport) {
        controlCommand.changePowerMode(isSport);
    }


    /**
     * 转角设置
     */
    public void turnLeft() {
        // Left and right pass the same magnitude with opposite signs. releaseSteeringAngle passes
        // 0.
        controlCommand.turn(-500);
    }

    public void turnRight() {
        controlCommand.turn(500);
    }

    public void releaseSteeringAngle() {
        controlCommand.turn(0);
    }

    public void releaseBrake() {
        controlCommand.releaseBrake();
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    private int getMaxSpeed() {
        return outputSpeed;
    }

    public void controlAEB(int value) {
        // Written at once from the caller's thread, outside the worker's 40 ms cycle.
        byte[] payload = controlCommand.buildAEBControlCommand(value);//AEB指令
        LogNUtils.d(CommandTAG, "control: " + BluetoothControlCommand.byteArrayInBinary(payload));
        writeData(payload);
    }

    /**
     * Serializes characteristic setup and worker starts on one background looper, away from the
     * main thread and the GATT callbacks.
     */
    private void initThreadLoopHandler() {
        mHandlerThread = new HandlerThread("BleManager-Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_CREATE_CHARACTERISTICS:
                        initWriteAndReadCharacteristic();
                        break;
                    case MSG_LOOP:
                        if (isRun) {
                            startLoopThread();
                        } else {
                            // Drops any queued start that arrives after stopLoopThread cleared
                            // isRun.
                            mHandler.removeMessages(msg.what);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Starts a new worker thread for each start message and records it, so any older worker sees
     * the mismatch and exits.
     */
    private void startLoopThread() {
        mLoopThread = new Thread(this::loopByCount);
        mLoopThread.start();
    }

    /**
     * Cycle counter shared across connections and never reset, so the read phase continues from
     * where it left off.
     */
    private int count = 0;

    private void loopByCount() {
        while (isRun) {
            // The loop also leaves when isRun goes false or mLoopThread no longer names it, which
            // stopLoopThread and a later connect cause. It then exits after at most one more 40 ms
            // sleep.
            if (mLoopThread != Thread.currentThread() || Thread.currentThread().isInterrupted()) {
                break;
            }


            // Example: counts 0 and 7 read status, and counts 1 to 6 write frames, so a status
            // read happens about every 280 ms.
            if (count % 7 == 0) {
                //每7个周期读取一次车辆状态
                sendCmdRead();
            } else {
                // Refreshes the frame timestamp from the latest status before any frame is built
                // in this cycle.
                updateCmdTime();
                //还需要接管指令
                if (takeOverCommandCount > 0) {
                    byte[] payload = controlCommand.buildTakeOverCommand();
                    LogNUtils.d(CommandTAG, "takeOver: " + BluetoothControlCommand.byteArrayInBinary(payload));
                    boolean success = writeData(payload);
                    if (success) {
                        takeOverCommandCount--;
                    }
                }


                // Sent every non-read cycle, after the take-over frame when one is owed.
                byte[] payload = controlCommand.buildControlCommand();//控制指令
                LogNUtils.d(CommandTAG, "control: " + BluetoothControlCommand.byteArrayInBinary(payload));

                writeData(payload);
            }

            count++;
            // The fixed 40 ms sleep sets the pace, so each cycle takes at least that long.
            SystemClock.sleep(CMD_DELAY_MS);
        }
    }


    private void updateCmdTime() {
        // Skips the copy until a status exists and carries a non-zero counter and timestamp.
        if (vehicleStatus != null && vehicleStatus.vehicleDataNumber != 0 && vehicleStatus.vehicleDataTimestamp != 0) {
            controlCommand.updateTimestamp(vehicleStatus.vehicleDataNumber, vehicleStatus.vehicleDataTimestamp);
        }
    }


    @SuppressLint("MissingPermission")
    private void sendCmdRead() {
        // Starts asynchronous reads. Their results arrive in onCharacteristicRead and
        // onReadRemoteRssi.
        boolean success = mBluetoothGatt.readCharacteristic(mReadCharacteristic);
        mBluetoothGatt.readRemoteRssi();
        LogNUtils.i(TAG, "readCharacteristic successfully: " + success);
    }

    /**
     * 写数据
     *
     * @param payload payload
     */
    @SuppressLint("MissingPermission")
    private boolean writeData(byte[] payload) {
        // From API 33, writeCharacteristic returns a status code. Older APIs
        // stage the payload on the characteristic and return a boolean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return mBluetoothGatt.writeCharacteristic(mWriteCharacteristic, payload, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
                    == BluetoothStatusCodes.SUCCESS;
        } else {
            if (mWriteCharacteristic.setValue(payload)) {
                // With no-response writes, the peripheral sends no write acknowledgement, so the
                // result only says whether the stack accepted the write.
                mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                return mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
            } else {
                LogNUtils.i(TAG, "characteristic.setValue() returned false");
                return false;
            }
        }
    }

}
