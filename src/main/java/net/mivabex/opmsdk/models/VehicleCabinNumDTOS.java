/*
 * Describes one cabin entry by an int cabinSide, a cabinetCode and a lockId string; the fields are
 * public, so getters and setters are optional routes to the same values.
 */
package net.mivabex.opmsdk.models;

public class VehicleCabinNumDTOS {

    public int cabinSide;
    public String cabinetCode;
    /**
     * lockId is a String here, while the door requests take lock ids as int arrays, so a
     * conversion is needed to pass it into them.
     */
    public String lockId;

    public int getCabinSide() {
        return cabinSide;
    }

    public String getCabinetCode() {
        return cabinetCode;
    }

    public String getLockId() {
        return lockId;
    }

    public void setCabinSide(int cabinSide) {
        this.cabinSide = cabinSide;
    }

    public void setCabinetCode(String cabinetCode) {
        this.cabinetCode = cabinetCode;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }
}
