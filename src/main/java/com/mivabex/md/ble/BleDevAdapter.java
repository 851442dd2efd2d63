/*
 * Each reScan call first stops any earlier scan, then fetches the LE scanner and starts a filtered
 * scan with a fresh callback. It stores the scanner and callback in fields and posts a timeout on
 * the main handler. The callback field marks the current scan: results, failures and the timeout
 * act only while their own callback is still stored. stopScan clears that field and removes the
 * pending timeout, so one scan can end in just one of three ways: a match, a failure or a timeout.
 * Listener calls go through post, which runs them on the main thread.
 */
package com.mivabex.md.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.mivabex.md.entity.BLEError;
import com.mivabex.md.util.LogNUtils;

import java.util.Collections;

/**
 * 扫描目标车辆: looks for the vehicle that advertises the service UUID derived from its VIN and
 * reports the first match once, or an error, on the main thread.
 */
@SuppressLint("MissingPermission")
public class BleDevAdapter {
    private static final String TAG = "BleDevAdapter";
    /** How long a scan looks before it gives up with NOT_FOUND_DEVICES. */
    public static final long SCAN_TIMEOUT_MS = 10_000;

    public interface Listener {
        void onFoundTarget(BluetoothDevice device);

        void onFoundError(BLEError error);
    }

    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    /**
     * Callback of the running scan, or null once that scan has ended or been stopped.
     */
    private ScanCallback callback;

    public BleDevAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Stops the scan this object runs, if any, and starts a new one for targetUuid.
     */
    public void reScan(String targetUuid) {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // There is no scanner when the device has no adapter or Bluetooth is off, and both cases
        // are reported as BLE_NOT_OPEN.
        BluetoothLeScanner leScanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            post(() -> listener.onFoundError(BLEError.BLE_NOT_OPEN));
            return;
        }
        ScanCallback scan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // An old callback whose scan was stopped or replaced by a later reScan no longer
                // matches the field, so its late results are dropped.
                if (callback != this) return;
                LogNUtils.i(TAG, "found " + result.getDevice().getAddress() + " for " + targetUuid);
                // Stopping before reporting clears the callback, so further results and the
                // timeout do nothing for this scan.
                stopScan();
                post(() -> listener.onFoundTarget(result.getDevice()));
            }

            @Override
            public void onScanFailed(int errorCode) {
                if (callback != this) return;
                LogNUtils.e(TAG, "scan failed " + errorCode);
                stopScan();
                post(() -> listener.onFoundError(BLEError.NOT_FOUND_DEVICES));
            }
        };
        scanner = leScanner;
        callback = scan;
        // This is posted before startScan, and every stopScan removes it again.
        mainHandler.postDelayed(timeout, SCAN_TIMEOUT_MS);
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(targetUuid)).build();
        leScanner.startScan(Collections.singletonList(filter),
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scan);
    }

    private final Runnable timeout = this::onTimeout;

    private void onTimeout() {
        // Null means the scan already ended by a result, a failure or a stop, so a leftover
        // timeout reports nothing.
        if (callback == null) return;
        stopScan();
        // This runs on the main handler already, so the listener is called directly.
        listener.onFoundError(BLEError.NOT_FOUND_DEVICES);
    }

    private void stopScan() {
        mainHandler.removeCallbacks(timeout);
        if (scanner != null && callback != null) {
            try {
                scanner.stopScan(callback);
            } catch (IllegalStateException e) {
                LogNUtils.w(TAG, "stopScan: " + e.getMessage());
            }
        }
        callback = null;
    }

    private void post(Runnable r) {
        // On the main thread the listener runs before this returns, so a main-thread reScan gets
        // BLE_NOT_OPEN synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mainHandler.post(r);
    }
}
