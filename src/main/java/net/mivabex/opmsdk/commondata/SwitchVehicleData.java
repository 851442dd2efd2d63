/*
 * Maps the switch names power, gps and pdu to Chinese display labels.
 */
package net.mivabex.opmsdk.commondata;

public class SwitchVehicleData {
    public static final String POWER = "power";
    public static final String GPS = "gps";
    public static final String PDU = "pdu";

    public static String showZHName(String name) {
        // Names that are not listed give 未知; a null name throws NullPointerException from the
        // string switch.
        switch (name) {
            case POWER:
                return "电源总开关";
            case GPS:
                return "GPS状态";
            case PDU:
                return "黑匣子存储";
            default:
                return "未知";
        }
    }
}
