package com.mivabex.md.ble;

/**
 * Status byte 1: bit 0 is set when the electronic park brake is applied.
 */
public class VCUEPBFeedback {
    public final boolean epbDone;

    public VCUEPBFeedback(boolean epbDone) {
        this.epbDone = epbDone;
    }

    public static VCUEPBFeedback fromByte(byte b) {
        return new VCUEPBFeedback((b & 0x01) != 0);
    }

    @Override
    public String toString() {
        return "VCUEPBFeedback{epbDone=" + epbDone + '}';
    }
}
