package com.mivabex.md.ble;

/**
 * 蓝牙遥控指令 (protocol 1): as protocol 0, with no gear frame: the gear travels in the control
 * frame (byte 13). Layout: PROTOCOL.md beside this class.
 */
public class VCommand extends BluetoothControlCommand {
    public VCommand(int deviceName) {
        super(deviceName);
    }

    /** N=0, D=1, R=2, P=3. */
    public void gearCommand(byte code) {
        gear = code;
    }

    @Override
    public byte[] buildControlCommand() {
        return header(TYPE_CONTROL, 14).put((byte) speed).put((byte) (brake ? 1 : 0)).putShort((short) steering)
                .put((byte) (sport ? 1 : 0)).put(gear).array();
    }
}
