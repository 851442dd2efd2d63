/*
 * Setters clamp or map their input into volatile fields. Each build method reads those fields into
 * a fresh frame. Every frame starts with the same 8-byte header from header(): type, the low byte
 * of deviceName, the low 16 bits of the status counter and the 32-bit timestamp. After the header
 * comes a payload of one byte, or five for the control frame. The buffer is sized exactly, so
 * array() returns the whole frame.
 */
package com.mivabex.md.ble;

import com.mivabex.md.entity.BluetoothCommandDirection;
import com.mivabex.md.entity.VehicleGear;

import java.nio.ByteBuffer;

/**
 * 蓝牙遥控指令 (protocol 0): the requested drive state, set from any thread, and the frames built
 * from it on the loop thread. Layout: PROTOCOL.md beside this class.
 */
public class BluetoothControlCommand {
    public static final byte TYPE_CONTROL = 0x01;
    public static final byte TYPE_TAKE_OVER = 0x02;
    public static final byte TYPE_GEAR = 0x03;
    public static final byte TYPE_LIGHT = 0x04;
    public static final byte TYPE_AEB = 0x05;
    /**
     * These bytes are sent as-is as the payload of the gear frame.
     */
    public static final byte GEAR_N = 0, GEAR_D = 1, GEAR_R = 2, GEAR_P = 3;

    protected final int deviceName;
    protected volatile int speed;
    /**
     * Until a setter runs, frames ask for braked, park, zero speed and no steering.
     */
    protected volatile boolean brake = true;
    protected volatile int steering;
    protected volatile boolean sport;
    protected volatile boolean takeOver;
    protected volatile byte gear = GEAR_P;
    protected volatile int lights;
    private volatile int vehicleDataNumber;
    private volatile int vehicleDataTimestamp;

    public BluetoothControlCommand(int deviceName) {
        this.deviceName = deviceName;
    }

    public void setSpeed(int value) {
        // The value is clamped so the byte cast in the control frame keeps it: 300 becomes 255,
        // sent as 0xFF, and -5 becomes 0.
        speed = Math.max(0, Math.min(255, value));
    }

    public void endSpeed() {
        speed = 0;
    }

    public void brake(boolean on) {
        brake = on;
    }

    public void releaseBrake() {
        brake = false;
    }

    public void takeOverCommand(boolean takeOver) {
        this.takeOver = takeOver;
    }

    public void gearCommand(VehicleGear gear) {
        // Any gear other than D, R or N, null included, maps to P.
        this.gear = gear == VehicleGear.D ? GEAR_D : gear == VehicleGear.R ? GEAR_R : gear == VehicleGear.N ? GEAR_N : GEAR_P;
    }

    public void changePowerMode(boolean sport) {
        this.sport = sport;
    }

    public void turn(int steering) {
        // No clamp is applied here: putShort keeps the low 16 bits, so -90 is sent as 0xFFA6.
        this.steering = steering;
    }

    public void turnLight(BluetoothCommandDirection direction) {
        // Left gives 1, right gives 2, and any other value, null included, switches the lights off
        // with 0.
        lights = direction == BluetoothCommandDirection.LEFT ? 1 : direction == BluetoothCommandDirection.RIGHT ? 2 : 0;
    }

    /** The counter and timestamp of the vehicle's last status, echoed in every frame. */
    public void updateTimestamp(int vehicleDataNumber, int vehicleDataTimestamp) {
        this.vehicleDataNumber = vehicleDataNumber;
        this.vehicleDataTimestamp = vehicleDataTimestamp;
    }

    public byte[] buildControlCommand() {
        // The length is 8 header bytes plus speed 1, brake 1, steering 2 and sport 1, which makes
        // 13.
        return header(TYPE_CONTROL, 13).put((byte) speed).put((byte) (brake ? 1 : 0)).putShort((short) steering)
                .put((byte) (sport ? 1 : 0)).array();
    }

    public byte[] buildTakeOverCommand() {
        return header(TYPE_TAKE_OVER, 9).put((byte) (takeOver ? 1 : 0)).array();
    }

    public byte[] buildGearCommand() {
        return header(TYPE_GEAR, 9).put(gear).array();
    }

    public byte[] buildLightenCommand() {
        return header(TYPE_LIGHT, 9).put((byte) lights).array();
    }

    /** value 1 switches AEB on, 2 switches it off. */
    public byte[] buildAEBControlCommand(int value) {
        return header(TYPE_AEB, 9).put((byte) value).array();
    }

    protected ByteBuffer header(byte type, int length) {
        // A buffer from allocate is big-endian, so the counter and timestamp go out high byte
        // first.
        return ByteBuffer.allocate(length).put(type).put((byte) deviceName).putShort((short) vehicleDataNumber)
                .putInt(vehicleDataTimestamp);
    }

    /** Each byte as 8 binary digits, joined by spaces (for the logs). */
    public static String byteArrayInBinary(byte[] data) {
        if (data == null) return "null";
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            if (out.length() > 0) out.append(' ');
            // Masking with 0xFF gives at most 8 digits for negative bytes: (byte) -1 gives
            // 11111111, not 32 ones.
            String bits = Integer.toBinaryString(b & 0xFF);
            // This appends 8 minus bits.length() zeros from the pad string: 5 gives 101, padded to
            // 00000101.
            out.append("00000000", bits.length(), 8).append(bits);
        }
        return out.toString();
    }
}
