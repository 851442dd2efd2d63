/*
 * Decodes a fixed-layout byte packet into final vehicle readings. The constructor reads bytes 0 to
 * 17 by position, so the array needs at least 18 entries or indexing throws. Multi-byte fields are
 * big-endian and unsigned, built from toUnsignedInt. Byte 7 feeds both the gear and the AEB field.
 */
package com.mivabex.md.entity;

import com.mivabex.md.ble.LightFeedBack;
import com.mivabex.md.ble.ParkingFeedback;
import com.mivabex.md.ble.VCUEPBFeedback;
import com.mivabex.md.util.GearByParkStateUtil;

public class BluetoothVehicleStatus {
    public final ParkingFeedback parkingFeedback; //P档状态
    public final VCUEPBFeedback vcuEpbFeedback; //手刹
    public final int brakeValue; //刹车深度
    public final int bcuSoc1; //后方超声uSoC（左侧）
    public final int bcuSoc2; //后方超声uSoC（右侧）
    public final int vcuSpeedSignal; //车速
    public final VehicleGear gear;//档位
    public final int aebOnOff; //aeb开关
    public final int steeringAngle; //转向
    public final LightFeedBack lightStatus; //转向灯
    public final int bluetoothDeviceName; //第几台
    public final int vehicleDataNumber; //包周期
    public final int vehicleDataTimestamp; //时间戳


    /**
     * Parking feedback is decoded before the gear because the gear decoding of byte 7 depends on
     * it.
     */
    public BluetoothVehicleStatus(byte[] data) {
        this.parkingFeedback = ParkingFeedback.fromByte(data[0]);
        this.vcuEpbFeedback = VCUEPBFeedback.fromByte(data[1]);
        this.brakeValue = toUnsignedInt(data[2]);
        this.bcuSoc1 = toUnsignedInt(data[3]);
        this.bcuSoc2 = toUnsignedInt(data[4]);
        // Big-endian 16-bit value: bytes 0x01 and 0x2C give (1 << 8) + 44 = 300.
        this.vcuSpeedSignal = (toUnsignedInt(data[5]) << 8) + toUnsignedInt(data[6]);
        this.gear = GearByParkStateUtil.byteToGear(data[7], this.parkingFeedback);
        // Keeps only the low three bits of byte 7, so the value is 0 to 7. The gear helper reads
        // the top two bits of the same byte.
        this.aebOnOff = data[7] & 0x07; //AEB开关使用
        this.steeringAngle = (toUnsignedInt(data[8]) << 8) + toUnsignedInt(data[9]);
        this.lightStatus = LightFeedBack.fromByte(data[10]);
        this.bluetoothDeviceName = toUnsignedInt(data[11]);
        this.vehicleDataNumber = (toUnsignedInt(data[12]) << 8) + toUnsignedInt(data[13]);
        // Four bytes in big-endian order. Because the field is a signed int, a top byte of 0x80 or
        // more comes out negative.
        this.vehicleDataTimestamp = (toUnsignedInt(data[14]) << 24) + (toUnsignedInt(data[15]) << 16)
                + (toUnsignedInt(data[16]) << 8) + toUnsignedInt(data[17]);
    }

    /**
     * Masking with 0xFF undoes sign extension, so byte -1 becomes 255 rather than -1.
     */
    public static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }

    @Override
    public String toString() {
        return "BluetoothVehicleStatus{" +
                "parkingFeedback=" + parkingFeedback +
                ", vcuEpbFeedback=" + vcuEpbFeedback +
                ", brakeValue=" + brakeValue +
                ", bcuSoc1=" + bcuSoc1 +
                ", bcuSoc2=" + bcuSoc2 +
                ", vcuSpeedSignal=" + vcuSpeedSignal +
                ", gear=" + gear +
                ", aebOnOff=" + aebOnOff +
                ", steeringAngle=" + steeringAngle +
                ", lightStatus=" + lightStatus +
                ", bluetoothDeviceName=" + bluetoothDeviceName +
                ", vehicleDataNumber=" + vehicleDataNumber +
                ", vehicleDataTimestamp=" + vehicleDataTimestamp +
                '}';
    }
}
