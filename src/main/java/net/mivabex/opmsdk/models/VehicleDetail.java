/*
 * Holds one vehicle's full detail record as a mutable bean: private fields with getter and setter
 * methods, plus a toString that prints them. Each setter stores its argument unchanged and each
 * getter returns the stored value, with no validation or derivation. Related fields are never kept
 * in step by this class; the two online flags, the vehicle and station coordinates and the daily
 * counters all depend on whoever fills the object. Three fields are boxed (networkDelay,
 * frontBattery, temperature) and can hold null. The rest are primitives that read as 0, 0.0 or
 * false until set.
 */
package net.mivabex.opmsdk.models;

public class VehicleDetail {

    /**
     * vin, vinId and vinCode are three separate Strings; no method here ties them together, so
     * setting one leaves the others as they were.
     */
    private String vin;
    private String cabinTypeName;
    private String vinId;
    private String vinCode;
    /**
     * Boxed Integer, so an unset value stays null; assigning getNetworkDelay() to an int unboxes
     * it and throws NullPointerException when it is null.
     */
    private Integer networkDelay;
    /**
     * Primitive int, so an unset battery reads as 0 and cannot be told apart from a real 0, unlike
     * the boxed frontBattery below.
     */
    private int battery;
    /**
     * Can be null, and is printed by toString as frontBattery=null in that case.
     */
    private Integer frontBattery;
    /**
     * Kept as int here, while VehicleListItemModel stores useBattery as an Integer; passing a null
     * from there into setUseBattery throws NullPointerException on unboxing.
     */
    private int useBattery;
    /**
     * Read through isOnline() and written through setOnline(boolean), so the accessor-derived
     * property is online. It is independent of vehicleOnline, and neither setter changes the other
     * flag.
     */
    private boolean isOnline;
    /**
     * Boxed Double here but a primitive double in VehicleListItemModel, so only this class can
     * represent a missing temperature as null.
     */
    private Double temperature;
    private String cabinCode;
    /**
     * lat and lng are plain doubles defaulting to 0.0, so an unset position reads as latitude 0,
     * longitude 0 rather than as absent.
     */
    private double lat;
    private double lng;
    private String shortAddress;
    private String address;
    private String parkCode;
    private String parkName;
    private String wifiName;
    private String wifiSecret;
    private String wifiModel;
    /**
     * The numeric mode is stored apart from controlModeMsg; nothing here keeps the message in step
     * with the number.
     */
    private int controlMode;
    private double vehicleSpeed;
    private String stationAddress;
    private String stationName;
    private int stationId;
    /**
     * The station coordinates are declared longitude first, the reverse of lat and lng above.
     * toString prints them in this same order (stationLng, then stationLat).
     */
    private double stationLng;
    private double stationLat;
    private int cabinNums;
    private int warningCount;
    /**
     * Accessed as isVinBusy() and setVinBusy(boolean), so the accessor-derived property is vinBusy
     * rather than the field name.
     */
    private boolean isVinBusy;
    private int handleTypeId;
    /**
     * This flag and the four today* counters below are set independently; the counters keep their
     * values whatever this flag holds.
     */
    private boolean showTodayFinish;
    private int todayFinishOrderQuantity;
    private int todayFinishGoodsQuantity;
    private int todayDrivenDistance;
    private int todayDrivingTime;
    private int distance;
    private int actualSteerType;
    private int pilotOrderId;
    private int submissionId;
    private int missionStatus;
    private int pcuPowerState;

    private boolean showReplenishPutCabin;

    private String orderNo;
    private String controlModeMsg;
    private int volumeValue;
    /**
     * A second online flag, separate from isOnline; a record can carry different values in the
     * two.
     */
    private boolean vehicleOnline;
    private boolean canMoveCar;
    private int lockType;

    /**
     * 灯光控制
     */
    private int lowBeamLamp;
    /**
     * Each lamp is its own int defaulting to 0, and no method here reads or combines them.
     */
    private int hightBeamLamp;
    private int fogLamp;
    private int clearanceLamp;
    private int atmosphereLamp;
    private int dayLamp;

    /**
     * Plain int stored and returned unchanged, with no link to the lamp fields above.
     */
    private int lightSense;

    /**
     * showStatus and showStatusMessage are set separately; nothing checks that the message matches
     * the code.
     */
    private int showStatus;
    private String showStatusMessage;

    /**
     * Stored as given; nothing here compares it with distance or vehicleSpeed.
     */
    private int remoteControlMaxDistance;


    /**
     * 车辆类型
     */
    private String vtype;
    /**
     * frontLimit and rearLimit are independent ints with no range or ordering enforced between
     * them.
     */
    private int frontLimit;
    private int rearLimit;
    /**
     * An int, while cageMotorVersion below is a String, so the two versions cannot be compared
     * directly.
     */
    private int mdProtocolVersion;
    private String cageMotorVersion;

    @Override
    public String toString() {
        // Builds one line from every field, mostly in declaration order, though mdProtocolVersion
        // comes before frontLimit and rearLimit. Strings are wrapped in single quotes except vtype
        // and cageMotorVersion. Because string concatenation turns null into the text null, an
        // unset vin prints as vin='null' and an unset vtype as vtype=null.
        return "VehicleDetail{" +
                "vin='" + vin + '\'' +
                ", cabinTypeName='" + cabinTypeName + '\'' +
                ", vinId='" + vinId + '\'' +
                ", vinCode='" + vinCode + '\'' +
                ", networkDelay=" + networkDelay +
                ", battery=" + battery +
                ", frontBattery=" + frontBattery +
                ", useBattery=" + useBattery +
                ", isOnline=" + isOnline +
                ", temperature=" + temperature +
                ", cabinCode='" + cabinCode + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", shortAddress='" + shortAddress + '\'' +
                ", address='" + address + '\'' +
                ", parkCode='" + parkCode + '\'' +
                ", parkName='" + parkName + '\'' +
                ", wifiName='" + wifiName + '\'' +
                ", wifiSecret='" + wifiSecret + '\'' +
                ", wifiModel='" + wifiModel + '\'' +
                ", controlMode=" + controlMode +
                ", vehicleSpeed=" + vehicleSpeed +
                ", stationAddress='" + stationAddress + '\'' +
                ", stationName='" + stationName + '\'' +
                ", stationId=" + stationId +
                ", stationLng=" + stationLng +
                ", stationLat=" + stationLat +
                ", cabinNums=" + cabinNums +
                ", warningCount=" + warningCount +
                ", isVinBusy=" + isVinBusy +
                ", handleTypeId=" + handleTypeId +
                ", showTodayFinish=" + showTodayFinish +
                ", todayFinishOrderQuantity=" + todayFinishOrderQuantity +
                ", todayFinishGoodsQuantity=" + todayFinishGoodsQuantity +
                ", todayDrivenDistance=" + todayDrivenDistance +
                ", todayDrivingTime=" + todayDrivingTime +
                ", distance=" + distance +
                ", actualSteerType=" + actualSteerType +
                ", pilotOrderId=" + pilotOrderId +
                ", submissionId=" + submissionId +
                ", missionStatus=" + missionStatus +
                ", pcuPowerState=" + pcuPowerState +
                ", showReplenishPutCabin=" + showReplenishPutCabin +
                ", orderNo='" + orderNo + '\'' +
                ", controlModeMsg='" + controlModeMsg + '\'' +
                ", volumeValue=" + volumeValue +
                ", vehicleOnline=" + vehicleOnline +
                ", canMoveCar=" + canMoveCar +
                ", lockType=" + lockType +
                ", lowBeamLamp=" + lowBeamLamp +
                ", hightBeamLamp=" + hightBeamLamp +
                ", fogLamp=" + fogLamp +
                ", clearanceLamp=" + clearanceLamp +
                ", atmosphereLamp=" + atmosphereLamp +
                ", dayLamp=" + dayLamp +
                ", lightSense=" + lightSense +
                ", showStatus=" + showStatus +
                ", showStatusMessage='" + showStatusMessage + '\'' +
                ", remoteControlMaxDistance=" + remoteControlMaxDistance +
                ", vtype=" + vtype +
                ", mdProtocolVersion=" + mdProtocolVersion +
                ", frontLimit=" + frontLimit +
                ", rearLimit=" + rearLimit +
                ", cageMotorVersion=" + cageMotorVersion +
                '}';
    }

    public int getActualSteerType() {
        return actualSteerType;
    }

    public String getAddress() {
        return address;
    }

    public int getAtmosphereLamp() {
        return atmosphereLamp;
    }

    public int getBattery() {
        return battery;
    }

    public String getCabinCode() {
        return cabinCode;
    }

    public int getCabinNums() {
        return cabinNums;
    }

    public String getCabinTypeName() {
        return cabinTypeName;
    }

    public String getCageMotorVersion() {
        return cageMotorVersion;
    }

    public int getClearanceLamp() {
        return clearanceLamp;
    }

    public int getControlMode() {
        return controlMode;
    }

    public String getControlModeMsg() {
        return controlModeMsg;
    }

    public int getDayLamp() {
        return dayLamp;
    }

    public int getDistance() {
        return distance;
    }

    public int getFogLamp() {
        return fogLamp;
    }

    /**
     * May return null, because the field is boxed and defaults to null.
     */
    public Integer getFrontBattery() {
        return frontBattery;
    }

    public int getFrontLimit() {
        return frontLimit;
    }

    public int getHandleTypeId() {
        return handleTypeId;
    }

    public int getHightBeamLamp() {
        return hightBeamLamp;
    }

    public double getLat() {
        return lat;
    }

    public int getLightSense() {
        return lightSense;
    }

    public double getLng() {
        return lng;
    }

    public int getLockType() {
        return lockType;
    }

    public int getLowBeamLamp() {
        return lowBeamLamp;
    }

    public int getMdProtocolVersion() {
        return mdProtocolVersion;
    }

    public int getMissionStatus() {
        return missionStatus;
    }

    /**
     * May return null; unboxing the result into an int throws NullPointerException in that case.
     */
    public Integer getNetworkDelay() {
        return networkDelay;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getParkCode() {
        return parkCode;
    }

    public String getParkName() {
        return parkName;
    }

    public int getPcuPowerState() {
        return pcuPowerState;
    }

    public int getPilotOrderId() {
        return pilotOrderId;
    }

    public int getRearLimit() {
        return rearLimit;
    }

    public int getRemoteControlMaxDistance() {
        return remoteControlMaxDistance;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public String getShowStatusMessage() {
        return showStatusMessage;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public int getStationId() {
        return stationId;
    }

    public double getStationLat() {
        return stationLat;
    }

    public double getStationLng() {
        return stationLng;
    }

    public String getStationName() {
        return stationName;
    }

    public int getSubmissionId() {
        return submissionId;
    }

    /**
     * May return null until setTemperature is called with a value.
     */
    public Double getTemperature() {
        return temperature;
    }

    public int getTodayDrivenDistance() {
        return todayDrivenDistance;
    }

    public int getTodayDrivingTime() {
        return todayDrivingTime;
    }

    public int getTodayFinishGoodsQuantity() {
        return todayFinishGoodsQuantity;
    }

    public int getTodayFinishOrderQuantity() {
        return todayFinishOrderQuantity;
    }

    public int getUseBattery() {
        return useBattery;
    }

    /**
     * Uses the VType spelling while the field is vtype. Under the JavaBeans rule that keeps two
     * leading capitals, the accessor-derived property name is VType, while toString prints vtype.
     */
    public String getVType() {
        return vtype;
    }

    public double getVehicleSpeed() {
        return vehicleSpeed;
    }

    public String getVin() {
        return vin;
    }

    public String getVinCode() {
        return vinCode;
    }

    public String getVinId() {
        return vinId;
    }

    public int getVolumeValue() {
        return volumeValue;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public String getWifiModel() {
        return wifiModel;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiSecret() {
        return wifiSecret;
    }

    public boolean isCanMoveCar() {
        return canMoveCar;
    }

    /**
     * Returns the isOnline field only, never vehicleOnline.
     */
    public boolean isOnline() {
        return isOnline;
    }

    public boolean isShowReplenishPutCabin() {
        return showReplenishPutCabin;
    }

    public boolean isShowTodayFinish() {
        return showTodayFinish;
    }

    public boolean isVehicleOnline() {
        return vehicleOnline;
    }

    public boolean isVinBusy() {
        return isVinBusy;
    }

    public void setActualSteerType(int actualSteerType) {
        this.actualSteerType = actualSteerType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAtmosphereLamp(int atmosphereLamp) {
        this.atmosphereLamp = atmosphereLamp;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setCabinCode(String cabinCode) {
        this.cabinCode = cabinCode;
    }

    public void setCabinNums(int cabinNums) {
        this.cabinNums = cabinNums;
    }

    public void setCabinTypeName(String cabinTypeName) {
        this.cabinTypeName = cabinTypeName;
    }

    public void setCageMotorVersion(String cageMotorVersion) {
        this.cageMotorVersion = cageMotorVersion;
    }

    public void setCanMoveCar(boolean canMoveCar) {
        this.canMoveCar = canMoveCar;
    }

    public void setClearanceLamp(int clearanceLamp) {
        this.clearanceLamp = clearanceLamp;
    }

    public void setControlMode(int controlMode) {
        this.controlMode = controlMode;
    }

    public void setControlModeMsg(String controlModeMsg) {
        this.controlModeMsg = controlModeMsg;
    }

    public void setDayLamp(int dayLamp) {
        this.dayLamp = dayLamp;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setFogLamp(int fogLamp) {
        this.fogLamp = fogLamp;
    }

    public void setFrontBattery(Integer frontBattery) {
        this.frontBattery = frontBattery;
    }

    public void setFrontLimit(int frontLimit) {
        this.frontLimit = frontLimit;
    }

    public void setHandleTypeId(int handleTypeId) {
        this.handleTypeId = handleTypeId;
    }

    public void setHightBeamLamp(int hightBeamLamp) {
        this.hightBeamLamp = hightBeamLamp;
    }

    /**
     * No range check is done, so a value such as 200.0 is stored as is.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLightSense(int lightSense) {
        this.lightSense = lightSense;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    public void setLowBeamLamp(int lowBeamLamp) {
        this.lowBeamLamp = lowBeamLamp;
    }

    public void setMdProtocolVersion(int mdProtocolVersion) {
        this.mdProtocolVersion = mdProtocolVersion;
    }

    public void setMissionStatus(int missionStatus) {
        this.missionStatus = missionStatus;
    }

    /**
     * Accepts null, which later makes getNetworkDelay return null.
     */
    public void setNetworkDelay(Integer networkDelay) {
        this.networkDelay = networkDelay;
    }

    /**
     * Writes isOnline only; vehicleOnline keeps its previous value.
     */
    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setParkCode(String parkCode) {
        this.parkCode = parkCode;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public void setPcuPowerState(int pcuPowerState) {
        this.pcuPowerState = pcuPowerState;
    }

    public void setPilotOrderId(int pilotOrderId) {
        this.pilotOrderId = pilotOrderId;
    }

    public void setRearLimit(int rearLimit) {
        this.rearLimit = rearLimit;
    }

    public void setRemoteControlMaxDistance(int remoteControlMaxDistance) {
        this.remoteControlMaxDistance = remoteControlMaxDistance;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public void setShowReplenishPutCabin(boolean showReplenishPutCabin) {
        this.showReplenishPutCabin = showReplenishPutCabin;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public void setShowStatusMessage(String showStatusMessage) {
        this.showStatusMessage = showStatusMessage;
    }

    public void setShowTodayFinish(boolean showTodayFinish) {
        this.showTodayFinish = showTodayFinish;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public void setStationLat(double stationLat) {
        this.stationLat = stationLat;
    }

    public void setStationLng(double stationLng) {
        this.stationLng = stationLng;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setSubmissionId(int submissionId) {
        this.submissionId = submissionId;
    }

    /**
     * Accepts null, which toString then prints as temperature=null.
     */
    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public void setTodayDrivenDistance(int todayDrivenDistance) {
        this.todayDrivenDistance = todayDrivenDistance;
    }

    public void setTodayDrivingTime(int todayDrivingTime) {
        this.todayDrivingTime = todayDrivingTime;
    }

    public void setTodayFinishGoodsQuantity(int todayFinishGoodsQuantity) {
        this.todayFinishGoodsQuantity = todayFinishGoodsQuantity;
    }

    public void setTodayFinishOrderQuantity(int todayFinishOrderQuantity) {
        this.todayFinishOrderQuantity = todayFinishOrderQuantity;
    }

    /**
     * Takes a primitive, so a null Integer argument fails while unboxing, before this method runs.
     */
    public void setUseBattery(int useBattery) {
        this.useBattery = useBattery;
    }

    /**
     * Pairs with getVType to cover the vtype field; both use the VType spelling.
     */
    public void setVType(String vType) {
        this.vtype = vType;
    }

    /**
     * Writes vehicleOnline only, leaving isOnline unchanged.
     */
    public void setVehicleOnline(boolean vehicleOnline) {
        this.vehicleOnline = vehicleOnline;
    }

    public void setVehicleSpeed(double vehicleSpeed) {
        this.vehicleSpeed = vehicleSpeed;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Writes the isVinBusy field read by isVinBusy().
     */
    public void setVinBusy(boolean vinBusy) {
        isVinBusy = vinBusy;
    }

    public void setVinCode(String vinCode) {
        this.vinCode = vinCode;
    }

    public void setVinId(String vinId) {
        this.vinId = vinId;
    }

    public void setVolumeValue(int volumeValue) {
        this.volumeValue = volumeValue;
    }

    public void setWarningCount(int warningCount) {
        this.warningCount = warningCount;
    }

    public void setWifiModel(String wifiModel) {
        this.wifiModel = wifiModel;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiSecret(String wifiSecret) {
        this.wifiSecret = wifiSecret;
    }
}
