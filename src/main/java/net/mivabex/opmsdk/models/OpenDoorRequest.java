/*
 * Mutable request holder naming a vehicle by vin and a cabin by cabinCode, plus two int arrays,
 * sides and lockIds.
 */
package net.mivabex.opmsdk.models;

public class OpenDoorRequest {

    private String vin;
    private String cabinCode;
    private int[] sides;
    private int[] lockIds;

    public String getCabinCode() {
        return cabinCode;
    }

    /**
     * Getters and setters hand over the array reference itself, so later changes to the caller's
     * array show up here too.
     */
    public int[] getLockIds() {
        return lockIds;
    }

    public int[] getSides() {
        return sides;
    }

    public String getVin() {
        return vin;
    }

    public void setCabinCode(String cabinCode) {
        this.cabinCode = cabinCode;
    }

    public void setLockIds(int[] lockIds) {
        this.lockIds = lockIds;
    }

    public void setSides(int[] sides) {
        this.sides = sides;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
