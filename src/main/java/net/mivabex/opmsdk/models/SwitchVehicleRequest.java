/*
 * Mutable request holder pairing a vin with an int handleType, which defaults to 0 when unset and
 * is not range-checked.
 */
package net.mivabex.opmsdk.models;

public class SwitchVehicleRequest {
    private int handleType;
    private String vin;

    public int getHandleType() {
        return handleType;
    }

    public String getVin() {
        return vin;
    }

    public void setHandleType(int handleType) {
        this.handleType = handleType;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

}
