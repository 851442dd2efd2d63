/*
 * Callbacks that OfflineBleManager raises for connection progress, failures, lost devices and the
 * vehicle's replies.
 */
package com.mivabex.md.ble.offline;

import com.mivabex.md.entity.BLEError;

public interface OfflineListener {
    void onDevice();

    void onError(BLEError error);

    void onConnected();

    void onLostDevice(String name);

    void sendUserIdSuccess(int type, int adStatus, int stationId);

    void departStatus(int state, int stationId);
}
