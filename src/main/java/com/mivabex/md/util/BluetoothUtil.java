/*
 * Static checks for Bluetooth readiness: whether the runtime permissions are granted and whether
 * the default adapter is switched on.
 */
package com.mivabex.md.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class BluetoothUtil {

    /**
     * Check permissions needed for the Bluetooth feature.
     */
    public static boolean checkBluetoothPermissions(Context context) {
        String[] permissions = {
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_NETWORK_STATE
        };
        // Returns false at the first permission not granted, so the result is true only when all
        // three are granted.
        for (String permission: permissions) {
            int permissionCheck = ActivityCompat.checkSelfPermission(context, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if bluetooth is enabled.
     * @return whether bluetooth is enabled or not.
     */
    public static boolean checkBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth hardware has no default adapter. That case counts as disabled
        // instead of throwing.
        if (adapter == null) {
            return false;
        } else {
            return adapter.isEnabled();
        }
    }

}
