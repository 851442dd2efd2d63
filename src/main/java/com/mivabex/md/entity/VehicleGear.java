/*
 * Four gear positions, which GearByParkStateUtil produces from packet bits.
 */
package com.mivabex.md.entity;

public enum VehicleGear {
    P, D, N, R;
}
