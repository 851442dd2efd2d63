/*
 * Names five Bluetooth error cases as enum constants.
 */
package com.mivabex.md.entity;

public enum BLEError {
    CONNECT_FAIL,
    NOT_FOUND_DEVICES,
    NOT_FOUND_SERVICES,
    TAKEOVER_BUSY,
    BLE_NOT_OPEN
}
