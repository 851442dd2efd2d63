/*
 * Represents one row of the vehicle list as public mutable fields, filled by a single positional
 * constructor. Equality and hashing look only at vin and missionStatus. Collections therefore
 * treat two rows with the same pair as duplicates, even when battery, position or the other fields
 * differ.
 */
package net.mivabex.opmsdk.models;

import java.util.Objects;

public class VehicleListItemModel {
    public String vin;
    public String vinId;
    public int networkDelay;
    public int battery;
    public Integer frontBattery;
    public int behindBattery;
    public Integer useBattery;
    public String cabinCode;
    public String cabinTypeName;
    public boolean isOnline;
    public double temperature;
    public double lat;
    public double lng;
    public String address;
    public String shortAddress;
    public String vinCode;
    public boolean isVinBusy;
    public int handleTypeId;
    public int missionStatus;

    public String stationName;
    public int showStatus;
    public String showStatusMessage;
    public String vtype;

    /**
     * Parameters follow the field declaration order one to one. useBattery is passed as an int and
     * boxed into the Integer field, so it is non-null right after construction. Neighbouring
     * parameters of the same type, such as lat then lng, swap silently if given in the wrong
     * order.
     */
    public VehicleListItemModel(String vin, String vinId, int networkDelay, int battery, Integer frontBattery,int behindBattery, int useBattery, String cabinCode, String cabinTypeName, boolean isOnline, double temperature, double lat, double lng, String address, String shortAddress, String vinCode, boolean isVinBusy, int handleTypeId,int missionStatus,String stationName,int showStatus,String showStatusMessage,String vtype) {
        this.vin = vin;
        this.vinId = vinId;
        this.networkDelay = networkDelay;
        this.battery = battery;
        this.frontBattery = frontBattery;
        this.behindBattery = behindBattery;
        this.useBattery = useBattery;
        this.cabinCode = cabinCode;
        this.cabinTypeName = cabinTypeName;
        this.isOnline = isOnline;
        this.temperature = temperature;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.shortAddress = shortAddress;
        this.vinCode = vinCode;
        this.isVinBusy = isVinBusy;
        this.handleTypeId = handleTypeId;
        this.missionStatus = missionStatus;
        this.stationName = stationName;
        this.showStatus = showStatus;
        this.showStatusMessage = showStatusMessage;
        this.vtype = vtype;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The getClass comparison means a subclass instance never equals a VehicleListItemModel.
        if (o == null || getClass() != o.getClass())
            return false;
        VehicleListItemModel item = (VehicleListItemModel) o;
        // Example: vin "A" with missionStatus 1 equals another row with vin "A" and status 1, but
        // not one with status 2.
        return missionStatus == item.missionStatus && vin.equals(item.vin);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares. Changing vin or missionStatus while an
        // item sits in a HashSet leaves it filed under its old hash.
        return Objects.hash(missionStatus, vin);
    }
}
