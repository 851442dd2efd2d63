/*
 * Unit tests for the byte decoders of the vehicle status frame and for the control frame VCommand
 * builds. Each assertion pins a byte or bit to a decoded field, so a change to any of these
 * layouts fails here.
 */
package com.mivabex.md.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivabex.md.entity.BluetoothVehicleStatus;
import com.mivabex.md.entity.VehicleGear;

import org.junit.Test;

/** The status frame's decoders on edge bytes, and the frames the app sends. */
public class StatusDecodersTest {
    @Test
    public void decodersReadTheirBitsAndIgnoreTheRest() {
        // 0xF5 splits into high nibble 15 (parkingState) and low nibble 5 (controlMode).
        ParkingFeedback park = ParkingFeedback.fromByte((byte) 0xF5);
        assertEquals(15, park.parkingState);
        assertEquals(5, park.controlMode);
        // 0x07 has a high nibble of 0, so the parking state is 0 whatever the low bits hold.
        assertEquals(0, ParkingFeedback.fromByte((byte) 0x07).getParkingState());
        // 0xFE has bit 0 clear and 0x01 has it set; the other bits do not change epbDone.
        assertFalse(VCUEPBFeedback.fromByte((byte) 0xFE).epbDone);
        assertTrue(VCUEPBFeedback.fromByte((byte) 0x01).epbDone);
        // Likewise isAdLight follows bit 0 only: 0xFF gives true and 0xFE false.
        assertTrue(LightFeedBack.fromByte((byte) 0xFF).isAdLight());
        assertFalse(LightFeedBack.fromByte((byte) 0xFE).isAdLight());
    }

    @Test
    public void aParkedStatusReportsPWhateverTheGearBits() {
        byte[] frame = new byte[18];
        frame[0] = 0x15;
        // Bytes 5 and 6 at 0xFF decode to 65535, so the speed is read as unsigned 16 bits.
        frame[5] = (byte) 0xFF;
        frame[6] = (byte) 0xFF;
        // Byte 7 set to 0x42 must decode to aebOnOff 2.
        frame[7] = (byte) 0x42;
        BluetoothVehicleStatus status = new BluetoothVehicleStatus(frame);
        assertEquals(VehicleGear.P, status.gear);
        assertEquals(65535, status.vcuSpeedSignal);
        assertEquals(2, status.aebOnOff);
        // 0x15 and 0x05 differ only in bit 0x10, and that bit alone turns the gear from D into P.
        frame[0] = 0x05;
        assertEquals(VehicleGear.D, new BluetoothVehicleStatus(frame).gear);
    }

    @Test
    public void framesCarryTheDeviceNameAndTheEchoAndFitTwentyBytes() {
        // The device name given to the constructor must appear at index 1 of the control frame.
        VCommand command = new VCommand(0xAB);
        // 0x1234 lands big-endian at indices 2 and 3; of 0x01020304 only the low byte 0x04 at
        // index 7 is checked.
        command.updateTimestamp(0x1234, 0x01020304);
        // -500 as a 16-bit two's complement value is 0xFE0C, expected at indices 10 and 11.
        command.turn(-500);
        command.gearCommand((byte) 1);
        byte[] control = command.buildControlCommand();
        assertTrue(control.length <= 20);
        assertEquals((byte) 0xAB, control[1]);
        assertEquals(0x12, control[2]);
        assertEquals(0x34, control[3]);
        assertEquals(0x04, control[7]);
        assertEquals((byte) 0xFE, control[10]);
        assertEquals(0x0C, control[11]);
        assertEquals(1, control[13]);
        // Each byte prints as 8 bits with the high bit first, and bytes are separated by a space.
        assertEquals("10101011 00000000", BluetoothControlCommand.byteArrayInBinary(new byte[]{(byte) 0xAB, 0}));
    }
}
