package com.mivabex.md.ble;

/**
 * Status byte 10: bit 0 the AD (autonomous driving) light, bit 1 the left and bit 2 the right turn lamp.
 */
public class LightFeedBack {
    private final boolean adLight;
    private final boolean left;
    private final boolean right;

    public LightFeedBack(boolean adLight, boolean left, boolean right) {
        this.adLight = adLight;
        this.left = left;
        this.right = right;
    }

    public static LightFeedBack fromByte(byte b) {
        return new LightFeedBack((b & 0x01) != 0, (b & 0x02) != 0, (b & 0x04) != 0);
    }

    public boolean isAdLight() {
        return adLight;
    }

    @Override
    public String toString() {
        return "LightFeedBack{adLight=" + adLight + ", left=" + left + ", right=" + right + '}';
    }
}
