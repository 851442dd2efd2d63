package com.mivabex.md.ble;

/**
 * Status byte 0: high nibble the park state (1 = in P), low nibble the control mode (5 = Bluetooth
 * take-over held).
 */
public class ParkingFeedback {
    public final int parkingState;
    public final int controlMode;

    public ParkingFeedback(int parkingState, int controlMode) {
        this.parkingState = parkingState;
        this.controlMode = controlMode;
    }

    public static ParkingFeedback fromByte(byte b) {
        return new ParkingFeedback((b >> 4) & 0x0F, b & 0x0F);
    }

    public int getParkingState() {
        return parkingState;
    }

    @Override
    public String toString() {
        return "ParkingFeedback{parkingState=" + parkingState + ", controlMode=" + controlMode + '}';
    }
}
