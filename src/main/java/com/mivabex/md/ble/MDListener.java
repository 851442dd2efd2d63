package com.mivabex.md.ble;

import com.mivabex.md.entity.BLEError;
import com.mivabex.md.entity.BluetoothVehicleStatus;

/**
 * 蓝牙遥控的回调: what BleManager and BleNewManager report to the drive view.
 */
public interface MDListener {
    /** GATT connected, services being discovered. */
    void onDevice();

    /** Both characteristics found: the link is ready for initMessageLink. */
    void onConnected();

    /** A status frame, on the main thread. */
    void onVState(BluetoothVehicleStatus status);

    void onTakeOver(String deviceName);

    void onLostTakeOver(String deviceName);

    void onLostDevice(String deviceName);

    void onError(BLEError error);

    /** Signal strength after each status read; off the main thread. */
    default void onRssi(int rssi) {
    }
}
