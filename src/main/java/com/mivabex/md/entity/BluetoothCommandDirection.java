/*
 * Enumerates three steering directions: left, right and straight.
 */
package com.mivabex.md.entity;

public enum  BluetoothCommandDirection {
    LEFT,
    RIGHT,
    STRAIGHT;
}
