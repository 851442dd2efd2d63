/*
 * Carries three int status codes that can be read and written through getters and setters or
 * directly, since the fields are also public; toString prints all three.
 */
package net.mivabex.opmsdk.models;

public class PowerOnState {

    /**
     * 动力系统启动状态
     */
    public int powerStatus;
    /**
     * PDU启动状态
     */
    public int pduStatus;
    /**
     * GPS状态
     */
    public int gpsStatus;

    @Override
    public String toString() {
        // Prints unquoted ints, for example PowerOnState{powerStatus=1, pduStatus=0, gpsStatus=1}.
        return "PowerOnState{" +
                "powerStatus=" + powerStatus +
                ", pduStatus=" + pduStatus +
                ", gpsStatus=" + gpsStatus +
                '}';
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public int getPduStatus() {
        return pduStatus;
    }

    public int getPowerStatus() {
        return powerStatus;
    }

    public void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public void setPduStatus(int pduStatus) {
        this.pduStatus = pduStatus;
    }

    public void setPowerStatus(int powerStatus) {
        this.powerStatus = powerStatus;
    }
}
