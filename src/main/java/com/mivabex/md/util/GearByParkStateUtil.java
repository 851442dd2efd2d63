/*
 * Derives the gear from a packet byte; a set parking state overrides the bits.
 */
package com.mivabex.md.util;

import com.mivabex.md.ble.ParkingFeedback;
import com.mivabex.md.entity.VehicleGear;

public class GearByParkStateUtil {

    public static VehicleGear byteToGear(byte data, ParkingFeedback parkingFeedback) {
        // Takes the top two bits: 0x40 gives 1, which is D. The mask keeps the result in 0 to 3
        // even for negative bytes, whose shift carries sign bits.
        int gear = (data >> 6) & 0b11;
        // Any nonzero parking state yields P whatever the bits say.
        if (parkingFeedback.getParkingState() == 0) {
            switch (gear) {
                case 0:
                case 3:
                    return VehicleGear.N;
                case 1:
                    return VehicleGear.D;
                case 2:
                    return VehicleGear.R;
                default:
                    throw new IllegalArgumentException("Invalid gear value: " + gear);
            }
        } else {
            return VehicleGear.P;
        }
    }

}
