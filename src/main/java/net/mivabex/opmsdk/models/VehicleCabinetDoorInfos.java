/*
 * Stores one vehicle's reported state: several lamp ints, light sense, lock type, network delay,
 * power state, battery levels, speed, an online flag and identifiers, each with a getter and
 * setter. Most fields are primitives defaulting to 0, 0.0 or false, while battery and frontBattery
 * are Integer and stay null until set. No method derives or checks any value; each setter only
 * stores what it receives.
 */
package net.mivabex.opmsdk.models;

public class VehicleCabinetDoorInfos {

    private int atmosphereLamp;
    /**
     * Integer, not int: getBattery returns null until set, so assigning the result to an int
     * throws NullPointerException.
     */
    private Integer battery;
    private int clearanceLamp;
    private int dayLamp;
    private int fogLamp;
    /**
     * Same nullable Integer as battery; check for null before any arithmetic.
     */
    private Integer frontBattery;
    private int hightBeamLamp;
    private int lightSense;
    private int lockType;
    private int lowBeamLamp;
    /**
     * networkDelay defaults to 0, which reads the same as a measured zero delay.
     */
    private int networkDelay;
    private int pcuPowerState;
    /**
     * useBattery is a plain int, unlike battery and frontBattery, so an unset value reads as 0
     * rather than null.
     */
    private int useBattery;
    private boolean vehicleOnline;
    /**
     * The only floating-point field; nothing here fixes its unit or range.
     */
    private double vehicleSpeed;
    private String vin;
    private String vinId;
    /**
     * vtype is free text; nothing ties it to vin or vinId.
     */
    private String vtype;

    public int getAtmosphereLamp() {
        return atmosphereLamp;
    }

    /**
     * Returns the stored Integer as is, possibly null.
     */
    public Integer getBattery() {
        return battery;
    }

    public int getClearanceLamp() {
        return clearanceLamp;
    }

    public int getDayLamp() {
        return dayLamp;
    }

    public int getFogLamp() {
        return fogLamp;
    }

    public Integer getFrontBattery() {
        return frontBattery;
    }

    public int getHightBeamLamp() {
        return hightBeamLamp;
    }

    public int getLightSense() {
        return lightSense;
    }

    public int getLockType() {
        return lockType;
    }

    public int getLowBeamLamp() {
        return lowBeamLamp;
    }

    public int getNetworkDelay() {
        return networkDelay;
    }

    public int getPcuPowerState() {
        return pcuPowerState;
    }

    public int getUseBattery() {
        return useBattery;
    }

    public double getVehicleSpeed() {
        return vehicleSpeed;
    }

    public String getVin() {
        return vin;
    }

    public String getVinId() {
        return vinId;
    }

    public String getVtype() {
        return vtype;
    }

    /**
     * The is prefix makes this the bean getter for the boolean property vehicleOnline.
     */
    public boolean isVehicleOnline() {
        return vehicleOnline;
    }

    public void setAtmosphereLamp(int atmosphereLamp) {
        this.atmosphereLamp = atmosphereLamp;
    }

    /**
     * Accepts null, which clears a level set earlier.
     */
    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public void setClearanceLamp(int clearanceLamp) {
        this.clearanceLamp = clearanceLamp;
    }

    public void setDayLamp(int dayLamp) {
        this.dayLamp = dayLamp;
    }

    public void setFogLamp(int fogLamp) {
        this.fogLamp = fogLamp;
    }

    /**
     * Accepts null like setBattery, leaving getFrontBattery to return null.
     */
    public void setFrontBattery(Integer frontBattery) {
        this.frontBattery = frontBattery;
    }

    public void setHightBeamLamp(int hightBeamLamp) {
        this.hightBeamLamp = hightBeamLamp;
    }

    public void setLightSense(int lightSense) {
        this.lightSense = lightSense;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    public void setLowBeamLamp(int lowBeamLamp) {
        this.lowBeamLamp = lowBeamLamp;
    }

    public void setNetworkDelay(int networkDelay) {
        this.networkDelay = networkDelay;
    }

    public void setPcuPowerState(int pcuPowerState) {
        this.pcuPowerState = pcuPowerState;
    }

    public void setUseBattery(int useBattery) {
        this.useBattery = useBattery;
    }

    public void setVehicleOnline(boolean vehicleOnline) {
        this.vehicleOnline = vehicleOnline;
    }

    public void setVehicleSpeed(double vehicleSpeed) {
        this.vehicleSpeed = vehicleSpeed;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setVinId(String vinId) {
        this.vinId = vinId;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }
}
