/*
 * Holds a vehicle status report and its message body as public fields for fastjson to fill, and
 * derives the current gear from that message. getCurrentGear needs msg to be set.
 */
package net.mivabex.opmsdk.md.cellular;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivabex.md.entity.VehicleGear;

public class VehicleState {
    public Msg msg;
    public int count;
    public String controlName;
    public String vehicleName;
    public int sts;
    public long ts;
    public long rcvTs;

    /**
     * gear 1 maps to D and gear 2 to R; any other value falls back to parkState, giving P when it
     * is 1 and N otherwise; e.g. gear 0 with parkState 0 gives N.
     */
    public VehicleGear getCurrentGear() {
        switch (msg.gear) {
            case 1:
                return VehicleGear.D;
            case 2:
                return VehicleGear.R;
            default:
                return msg.parkState == 1?VehicleGear.P:VehicleGear.N;
        }
    }


    public static class Msg {
        public int autoHoldState;
        public int brakePressure;
        public int controlMode;
        public int cyclePowerState;
        public int ForbidPositionDayLamp;
        public String IVIConnectState;
        public int dippedHeadlight;
        public int faultCount;
        /**
         * Bound to the JSON key faultlist rather than the field name faultList.
         */
        @JSONField(name = "faultlist")
        public String faultList;
        public int gear;
        public int streeringAngle;
        public double speed;
        public int parkState;
        public int turnleft;
        public int turnright;
        public int workingBattery;
        public int autoHoldWorkState;
        public String aebFrontData;
        public String aebLeftData;
        public String aebRearData;
        public String aebRightData;
        public int vciDelay;
        public int vehicleSoc;
        public int vehicleSoc2;
        public String vin;
        public String version;
        public int vcuPowerRelayState;
        public int aeb;
        public int ProhibitedArea;
        public int HighBeam;
        public int SDControl;
        /**
         * Stays 1 when the input omits AD, because deserialisation only sets the keys that are
         * present.
         */
        public int AD = 1;
    }
}
