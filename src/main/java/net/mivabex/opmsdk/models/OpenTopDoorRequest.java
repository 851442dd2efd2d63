/*
 * Holds the same vin, cabinCode, lockIds and sides as the door request plus a control int, with
 * setters storing array references directly.
 */
package net.mivabex.opmsdk.models;

public class OpenTopDoorRequest {
    private String cabinCode;
    /**
     * control defaults to 0 when setControl is never called; no range is enforced.
     */
    private int control;
    private int[] lockIds;
    private int[] sides;
    private String vin;

    public String getCabinCode() {
        return cabinCode;
    }

    public int getControl() {
        return control;
    }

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

    public void setControl(int control) {
        this.control = control;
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
