/*
 * Drives a vehicle remote-control link over Bluetooth LE: a VIN is turned into a UUID that the
 * scanner looks for, the found device is connected through GATT, and the main service's read and
 * write characteristics are set up on a private handler thread. Once running, a worker thread
 * polls the status characteristic on every seventh tick and writes control frames on the other
 * six. Each status read is decoded into vehicleStatus, which drives the take-over checks and the
 * listener updates. Public command methods only change state in the shared BluetoothControlCommand
 * or set small resend counters; the loop turns that state into frames.
 */
package com.mivabex.md.ble;

import android.animation.ValueAnimator;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.mivabex.md.entity.BLEError;
import com.mivabex.md.entity.BluetoothCommandDirection;
import com.mivabex.md.entity.BluetoothVehicleStatus;
import com.mivabex.md.entity.VehicleGear;
import com.mivabex.md.util.LogNUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class BleManager {
    private static final String TAG = "BleManager";
    private static final String CommandTAG = TAG + " command";
    /**
     * Created lazily by getInstance with no locking, so the first call decides which thread runs
     * the constructor.
     */
    private static BleManager _instance;

    /**
     * Replaced on each characteristic read and read by the loop thread in updateCmdTime and by
     * checkTakeOver; stays null until the first read arrives.
     */
    BluetoothVehicleStatus vehicleStatus;
    ValueAnimator valueAnimator;
    /**
     * Used as the end value of the speed animation, so the animated speed climbs from 0 to 64.
     */
    static final int outputTorque = 0x40;//输出扭矩
    static final int outputSpeed = 0x04;//输出速度

    private final UUID UUID_GATT_SERVICE = UUID.fromString("18000000-0000-0000-0000-000000000000"); // 主服务UUID
    private final UUID UUID_READ_CHARACTERISTIC = UUID.fromString("11000000-0000-0000-0000-000000000000");
    private final UUID UUID_WRITE_CHARACTERISTIC = UUID.fromString("12000000-0000-0000-0000-000000000000");

    private final int MSG_CREATE_CHARACTERISTICS = 1;
    private final int MSG_LOOP = 2;

    /**
     * Random value from 0 to 255, drawn again on each scanTarget call; checkTakeOver compares it
     * with the device name the vehicle reports to tell whether this phone holds control.
     */
    public int deviceName = 0x00; // 蓝牙设备名称

    BluetoothControlCommand controlCommand;

    /**
     * Written from the caller's thread and read by the loop thread and the handler, so it is
     * volatile; clearing it ends loopByCount at its next check.
     */
    private volatile boolean isRun;
    private final long CMD_DELAY_MS = 40;//每条控制指令的间隔

    private HandlerThread mHandlerThread;
    private Handler mHandler;//处理连接步骤以及循环发送指令

    private BluetoothGatt mBluetoothGatt;//蓝牙连接GATT对象
    private UUID mTargetUUID; // 用UUID连接 根据Vin码转换的
    private BluetoothGattCharacteristic mWriteCharacteristic; // 主服务写特征值
    private BluetoothGattCharacteristic mReadCharacteristic; // 主服务读特征值
    private Context mContext; // Context

    private MDListener mListener; // 回调
    private boolean isConnected;// 是否与设备连接

    private boolean isTakeOver = false;//是否接管
    boolean isNewAPI;

    public boolean isFirstConnect = true;//标记第一次连接
    /**
     * Each count is the number of successful writes still owed for that command; the loop
     * decrements it only when writeData reports success.
     */
    private int takeOverCommandCount;
    private int gearCommandCount;
    private int lightCommandCount;

    /**
     * Listener callbacks and the ValueAnimator work are posted here so they run on the main thread
     * rather than on the GATT binder thread or the loop thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The handler thread must exist before any scan result arrives, because onFoundTarget posts to
     * mHandler.
     */
    private BleManager() {
        mBleDevAdapter = new BleDevAdapter(mScanListener);
        initThreadLoopHandler();
        initApiLevel();
    }

    /**
     * Runs on the GATT callback thread after each status read. When take-over is already held, it
     * only reports a loss once control mode leaves 5. When it is not held, mode 5 counts as a new
     * take-over only if the reported device name matches ours and the parking and EPB feedback
     * both confirm it; if the name differs, another controller holds the vehicle and TAKEOVER_BUSY
     * is reported.
     */
    private void checkTakeOver() {
        if (isTakeOver) {//接管后判断接管的状态
            handlerTakeOver();
            if (!isTakeOver && mListener != null) {
                mainHandler.post(() -> {
                    mListener.onLostTakeOver(deviceName + "");
                });
            }
        } else {
            handlerTakeOver();
            if (isTakeOver) {
                // Example: if we drew deviceName 37 and the vehicle reports 37, this phone is the
                // controller; any other value means a different phone owns the session.
                if (deviceName == vehicleStatus.bluetoothDeviceName) {
                    isTakeOver = vehicleStatus.parkingFeedback.parkingState == 1 && vehicleStatus.vcuEpbFeedback.epbDone;
                    if (isTakeOver) {
                        mainHandler.post(() -> {
                            if (mListener != null) mListener.onTakeOver(deviceName + "");
                        });
                    }
                } else {
                    isTakeOver = false;
                    mainHandler.post(() -> {
                        if (mListener != null) mListener.onError(BLEError.TAKEOVER_BUSY);
                    });
                }
            }
        }
    }

    /**
     * Sets isTakeOver as a side effect, and both branches of checkTakeOver rely on that.
     */
    private void handlerTakeOver() {
        int mode = vehicleStatus.parkingFeedback.controlMode;
        isTakeOver = mode == 5;
    }

    public boolean isTakeOver() {
        return isTakeOver;
    }

    /**
     * 单例
     */
    public static BleManager getInstance() {
        if (_instance == null) _instance = new BleManager();
        return _instance;
    }

    private void initApiLevel() {
        isNewAPI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * 回调
     */
    public void setListener(MDListener listener) {
        this.mListener = listener;
    }

    private BleDevAdapter mBleDevAdapter;

    /**
     * 根据VIN扫描目标设备
     */
    public void scanTarget(String vin, Context context) {
        // The context is kept for connectGatt, which runs later on the handler thread.
        mContext = context;
        // The first three VIN characters are dropped before conversion, so the VIN must have more
        // than three characters or substring throws.
        mTargetUUID = vinToUUIDByAscii(vin.substring(3));
        deviceName = new Random().nextInt(256);
        // A new command builder is bound to the new device name, so any command state from an
        // earlier scan is discarded.
        controlCommand = new BluetoothControlCommand(deviceName);
        mBleDevAdapter.reScan(mTargetUUID.toString());
    }

    private final BleDevAdapter.Listener mScanListener = new BleDevAdapter.Listener() {
        // The connection is made 3 seconds after the scan hit, on the handler thread rather than
        // the scanner's callback thread.
        @Override
        public void onFoundTarget(BluetoothDevice device) {
            //handler延迟
            mHandler.postDelayed(() -> connectDevices(device), 3000);
        }

        @Override
        public void onFoundError(BLEError err) {
            LogNUtils.i(TAG, "onFoundError:" + err);
            if (mListener != null) mListener.onError(err);
        }
    };

    /**
     * 启动报文通讯链接
     * boolean isLowPower 是否低功耗模式,
     */
    public void initMessageLink(boolean isLowPower) {
        LogNUtils.i(TAG, "initMessageLink isLowPower: " + isLowPower);
        connect(isLowPower);
    }

    /**
     * 断开
     */
    public void disconnect() {
        // The GATT link is only disconnected here; it is closed later in onConnectionStateChange
        // when the disconnected state arrives.
        isFirstConnect = true;
        isTakeOver = false;
        stopLoopThread();
        disconnectGatt();
    }

    /**
     * 连接车辆
     *
     * @param isLowPower 是否低功耗模式，低功耗模式延迟5秒开始发送
     */
    public void connect(boolean isLowPower) {
        // Stopping first clears isRun and any pending MSG_LOOP, so a second connect never leaves
        // two loops running; setRun(true) must come after that stop.
        stopLoopThread();
        setRun(true);
        mHandler.sendEmptyMessageDelayed(MSG_LOOP, isLowPower ? 5000 : 0);
    }

    private void stopLoopThread() {
        setRun(false);
        // Clearing the thread reference makes a running loop see that it is no longer current and
        // exit even if isRun is set again straight away.
        mLoopThread = null;
        mHandler.removeMessages(MSG_LOOP);
    }

    private void connectDevices(BluetoothDevice device) {
        // Any earlier GATT object is disconnected and closed before a new one replaces it, so only
        // one link is held at a time.
        disconnectGatt();
        closeGattConn();
        mBluetoothGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
        LogNUtils.i(TAG, String.format("与[%s]开始连接............", device));
    }

    /**
     * These callbacks arrive on a Bluetooth binder thread, not on mHandler's thread or the main
     * thread.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {// 当蓝牙连接状态发生改变时回调

            BluetoothDevice device = gatt.getDevice();
            LogNUtils.i(TAG, String.format("onConnectionStateChange:%s,%s,%s,%s", device.getName()
                    , device.getAddress(), status, newState));
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                isConnected = true;
                gatt.discoverServices(); // 发现服务
                // Unlike the other listener calls, onDevice is called directly on the binder
                // thread.
                if (mListener != null) mListener.onDevice();
            } else {
                isConnected = false;
                // Any failure or disconnect stops the send loop before the GATT object is closed,
                // so the loop stops issuing commands on this link.
                stopLoopThread();////断开连接 停止发送数据
                //断开连接关闭gatt对象
                closeGattConn();
                // A successful status with a disconnected state is a normal drop and is reported
                // as a lost device; any non-success status is reported as a connection error.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_DISCONNECTED) {
                    mainHandler.post(() -> {
                        if (mListener != null) mListener.onLostDevice(device.getName());
                    });//断开连接
                } else {
                    mainHandler.post(() -> {
                        if (mListener != null) mListener.onError(BLEError.NOT_FOUND_DEVICES);//连接出错
                    });
                }
            }
            LogNUtils.i(TAG, String.format(status == BluetoothGatt.GATT_SUCCESS ?
                    ((newState == BluetoothGatt.STATE_CONNECTED) ? "与[%s]连接成功" : "与[%s]连接断开")
                    : "与[%s]连接出错,错误码:" + status, device));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothDevice device = gatt.getDevice();
            LogNUtils.i(TAG, String.format("onServicesDiscovered:%s,%s,%s", device.getName()
                    , device.getAddress(), status));
            if (status == BluetoothGatt.GATT_SUCCESS) { // 服务发现成功
                List<BluetoothGattService> services = gatt.getServices();
                connectGattServices(services);
            }
        }

        // Each completed read from sendCmdRead lands here: the frame is decoded, take-over is
        // re-evaluated, and the new status is posted to the listener.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            vehicleStatus = new BluetoothVehicleStatus(characteristic.getValue());
            LogNUtils.i(TAG, "vehicleStatus old api: " + vehicleStatus);
            checkTakeOver();
            mainHandler.post(() -> {
                if (mListener != null) mListener.onVState(vehicleStatus);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            // Both overloads decode the frame the same way; this one returns below API 33, leaving
            // reads there to the other overload.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
            vehicleStatus = new BluetoothVehicleStatus(value);
            LogNUtils.i(TAG, "vehicleStatus new api: " + vehicleStatus);
            checkTakeOver();
            mainHandler.post(() -> {
                if (mListener != null) mListener.onVState(vehicleStatus);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {

        }
    };

    /**
     * Runs on the handler thread one second after service discovery. The listener hears
     * onConnected only when both characteristics are present; if either is missing, only a log
     * line is written.
     */
    private void initWriteAndReadCharacteristic() {
        BluetoothGattService service = getGattService();
        if (service == null) {
            LogNUtils.i(TAG, "没有找到蓝牙MD主服务 ");
            return;
        }
        mReadCharacteristic = service.getCharacteristic(UUID_READ_CHARACTERISTIC);
        mWriteCharacteristic = service.getCharacteristic(UUID_WRITE_CHARACTERISTIC);
        if (mReadCharacteristic != null && mWriteCharacteristic != null) {
            LogNUtils.i(TAG, "initWriteAndReadCharacteristic success");
            if (mListener != null) mListener.onConnected();
        } else {
            LogNUtils.i(TAG, "initWriteAndReadCharacteristic: " + mWriteCharacteristic + " " + mReadCharacteristic);
        }
    }

    private BluetoothGattService getGattService() {
        // A GATT object that exists while isConnected is false is treated as no link at all.
        if ((!isConnected) || mBluetoothGatt == null) {
            LogNUtils.i(TAG, "没有连接 ");
            return null;
        }
        return mBluetoothGatt.getService(UUID_GATT_SERVICE);
    }

    private void connectGattServices(List<BluetoothGattService> services) {
        boolean isMDServiceFind = false;
        for (BluetoothGattService service : services) {
            LogNUtils.i(TAG, "onServicesDiscovered:" + service.getUuid().toString());
            // UUIDs are compared through their string forms; UUID.toString always gives lowercase
            // hex, so case cannot cause a mismatch.
            if (UUID_GATT_SERVICE.toString().equals(service.getUuid().toString())) {
                LogNUtils.i(TAG, "发现服务" + service.getUuid().toString());
                isMDServiceFind = true;
                break;
            }
        }
        if (isMDServiceFind) {
            // If the main service is absent, nothing is scheduled and onConnected is never
            // reached.
            mHandler.sendEmptyMessageDelayed(MSG_CREATE_CHARACTERISTICS, 1000); // 发现服务后延时一秒初始化
        }
    }

    /**
     * 是否在连接中
     */
    public boolean isConnected() {
        return isConnected;
    }

    private void disconnectGatt() {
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
     * Each uppercased character is written as its decimal character code after the prefix "1800",
     * with a hyphen after the 2nd, 4th, 6th and 8th characters. Example: input starting "ab"
     * becomes "AB", giving 65 and 66, so the first group is "18006566-". UUID.fromString reads the
     * digits as hex and throws IllegalArgumentException if the result has too few hyphen-separated
     * groups.
     */
    public UUID vinToUUIDByAscii(String vin) {
        LogNUtils.i(TAG, "vinToUUIDByAscii: " + vin);
        StringBuilder asciiString = new StringBuilder();
        asciiString.append("1800");
        vin = vin.toUpperCase(Locale.ROOT);
        char[] chars = vin.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            asciiString.append((int) chars[i]);
            if (i == 1 || i == 3 || i == 5 || i == 7) {
                asciiString.append("-");
            }
        }
        LogNUtils.i(TAG, "vinToUUIDByAscii: " + asciiString);
        return UUID.fromString(asciiString.toString());
    }

    /**
     * 输出速度
     */
    public void startSpeedAnimation() {
        // The old animator is cancelled and dropped first, so each call starts a fresh ramp from
        // 0.
        cancelSpeed();
        if (valueAnimator == null) {
            // The ramp runs from 0 to 64 over 2000 ms and slows as it nears the top; each frame
            // writes the current value into the command, and the loop sends it.
            valueAnimator = ValueAnimator.ofInt(0, outputTorque);
            valueAnimator.setInterpolator(new DecelerateInterpolator(0.58f));
            valueAnimator.setDuration(2000);
            valueAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                controlCommand.setSpeed(value);
            });
        }
        valueAnimator.start();
    }

    private void cancelSpeed() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    // 加速 true：动画加速 false：非动画加速
    public void setSpeed(boolean isAnimation) {
        // Animated speed is started through mainHandler because ValueAnimator needs a thread with
        // a Looper; the non-animated path sets speed 4 straight away from the caller's thread.
        if (isAnimation) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startSpeedAnimation();
                }
            });
        } else {
            controlCommand.setSpeed(outputSpeed);
        }
    }

    /**
     * 释放速度
     */
    public void releaseSpeed() {
        // The animator is cancelled on the main thread, while the speed is ended in the command at
        // once on the caller's thread.
        mainHandler.post(this::cancelSpeed);
        controlCommand.endSpeed();
    }

    /**
     * 制动
     */
    public void setBrake() {
        controlCommand.brake(true);
    }

    /**
     * 发送接管 和 退出接管的指令叠加2次
     */
    public void takeOver() {
        LogNUtils.i(TAG, "takeOver: ");
        // The count is set before the command state changes, so the loop sends the take-over frame
        // until two writes succeed.
        takeOverCommandCount = 2;
        controlCommand.takeOverCommand(true);
    }

    public void resendTakeOver(){
        takeOverCommandCount = 2;
        controlCommand.takeOverCommand(true);
    }

    public void exitTakeOver() {
        takeOverCommandCount = 2;
        controlCommand.takeOverCommand(false);
    }

    /**
     * 档位
     */
    public void turnGearP() {
        // Each gear change is sent as a separate frame until two writes succeed.
        gearCommandCount = 2;
        controlCommand.gearCommand(VehicleGear.P);
    }

    public void turnGearD() {
        gearCommandCount = 2;
        controlCommand.gearCommand(VehicleGear.D);
    }

    public void turnGearN() {
        gearCommandCount = 2;
        controlCommand.gearCommand(VehicleGear.N);
    }

    public void turnGearR() {
        gearCommandCount = 2;
        controlCommand.gearCommand(VehicleGear.R);
    }

    /**
     * PowerMode
     */
    public void changePowerMode(boolean isSport) {
        controlCommand.changePowerMode(isSport);
    }

    public void turnLeft() {
        // Steering is only a value in the shared command: -500 for left, 500 for right, 0 to
        // release; the loop carries it in every control frame.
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

    /**
     * 点亮左转向灯和熄灭右转向灯叠加3次
     */
    void turnLightLeftOn() {
        // Light changes are sent until three writes succeed, which is one more than take-over and
        // gear commands get.
        lightCommandCount = 3;
        controlCommand.turnLight(BluetoothCommandDirection.LEFT);
    }

    /**
     * 点亮右转向灯和熄灭左转向灯叠加3次
     */
    void turnLightRightOn() {
        lightCommandCount = 3;
        controlCommand.turnLight(BluetoothCommandDirection.RIGHT);
    }

    void turnLightOff() {
        lightCommandCount = 3;
        controlCommand.turnLight(BluetoothCommandDirection.STRAIGHT);
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    /**
     * The AEB frame is written immediately from the caller's thread instead of being queued for
     * the loop.
     */
    public void controlAEB(int value) {
        byte[] controlCommand = this.controlCommand.buildAEBControlCommand(value);
        LogNUtils.d(CommandTAG, "control: " + BluetoothControlCommand.byteArrayInBinary(controlCommand));
        writeData(controlCommand);
    }

    /**
     * 循环线程
     */
    private void initThreadLoopHandler() {
        // This single thread handles the delayed steps after a scan hit and service discovery, and
        // starts the send loop.
        mHandlerThread = new HandlerThread("BleManager-Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_LOOP: {
                        // If isRun was cleared before a delayed MSG_LOOP fires, the message is
                        // discarded and no loop thread starts.
                        if (!isRun) {
                            mHandler.removeMessages(msg.what);
                        } else {
                            startLoopThread();
                        }
                        break;
                    }
                    case MSG_CREATE_CHARACTERISTICS: {
                        //建立读写链接
                        initWriteAndReadCharacteristic();
                        break;
                    }
                }
            }
        };
    }

    private volatile Thread mLoopThread;

    private void startLoopThread() {
        // The new thread becomes the current loop; any older thread sees the changed reference and
        // exits.
        mLoopThread = new Thread(this::loopByCount);
        mLoopThread.start();
    }

    /**
     * Only the loop thread changes this counter, and it is never reset, so the read/write cycle
     * carries on across reconnects.
     */
    private int count = 0;

    private void loopByCount() {
        while (isRun) {
            // The loop also ends when isRun is cleared by stop or disconnect, or when a later
            // connect has replaced this thread.
            if (mLoopThread != Thread.currentThread() || Thread.currentThread().isInterrupted()) break;
            // Every seventh tick reads status and the other six write commands. With a 40 ms
            // sleep, a read is issued about every 280 ms, for example at counts 0, 7 and 14.
            if (count % 7 == 0) {
                sendCmdRead();
            } else {
                // The latest vehicle timestamp is copied into the command before any frame is
                // built, so every frame in this tick carries it.
                updateCmdTime();

                if (takeOverCommandCount > 0) {
                    byte[] result = controlCommand.buildTakeOverCommand();
                    LogNUtils.d(CommandTAG, "takeOver: " + BluetoothControlCommand.byteArrayInBinary(result));
                    if (writeData(result)) takeOverCommandCount--;
                }

                if (gearCommandCount > 0) {
                    byte[] gear = controlCommand.buildGearCommand();
                    LogNUtils.d(CommandTAG, "gear: " + BluetoothControlCommand.byteArrayInBinary(gear));
                    if (writeData(gear)) gearCommandCount--;
                }

                if (lightCommandCount > 0) {
                    byte[] light = controlCommand.buildLightenCommand();
                    LogNUtils.d(CommandTAG, "light:" + BluetoothControlCommand.byteArrayInBinary(light));
                    if (writeData(light)) lightCommandCount--;
                }

                // The main control frame is written on every write tick whatever the result, after
                // any pending take-over, gear and light frames.
                byte[] mainList = controlCommand.buildControlCommand();
                LogNUtils.d(CommandTAG, "control: " + BluetoothControlCommand.byteArrayInBinary(mainList));
                writeData(mainList);
            }
            count++;
            SystemClock.sleep(CMD_DELAY_MS);
        }
    }

    /**
     * Timestamps are copied only when a status has been received and both its number and timestamp
     * are non-zero.
     */
    private void updateCmdTime() {
        if (vehicleStatus != null && vehicleStatus.vehicleDataNumber != 0 && vehicleStatus.vehicleDataTimestamp != 0) {
            controlCommand.updateTimestamp(vehicleStatus.vehicleDataNumber, vehicleStatus.vehicleDataTimestamp);
        }
    }

    /**
     * The read characteristic must already be set up; the result arrives later through
     * onCharacteristicRead.
     */
    private void sendCmdRead() {
        boolean readResult = mBluetoothGatt.readCharacteristic(mReadCharacteristic);
        LogNUtils.i(TAG, "readCharacteristic successfully: " + readResult);
    }

    private boolean writeData(byte[] data) {
        // On API 33 and above, writeCharacteristic returns a status code.
        // Older APIs return a boolean after the value is staged on the characteristic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, success means the returned status code equals
            // BluetoothStatusCodes.SUCCESS; any other code counts as a failed write.
            return mBluetoothGatt.writeCharacteristic(mWriteCharacteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
                    == BluetoothStatusCodes.SUCCESS;
        } else {
            if (!mWriteCharacteristic.setValue(data)) {
                LogNUtils.i(TAG, "characteristic.setValue() returned false");
            } else {
                mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                // The write type is set on each write, because the value and write type are held
                // on the shared characteristic object.
                return mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
            }
        }
        // Reached only when setValue fails, so the caller does not count this as a successful
        // write.
        return false;
    }
}
