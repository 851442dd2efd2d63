/*
 * Describes a vehicle's cabinet setup: the vehicle vin, a cabin code and vinId, plus two lists,
 * one of smart cabinet infos and one of cabin number entries. Fields are public and also reachable
 * through getters and setters that hand over list references without copying.
 */
package net.mivabex.opmsdk.models;

import java.util.List;

public class VehicleCabinetInfo {

    /**
     * Named vehicleVin here, while the request holders call the same kind of value vin.
     */
    public String vehicleVin;
    public String cabinCode;
    public String vinId;

    /**
     * Both lists are null until set, so check before iterating.
     */
    public List<VehicleSmartCabinetInfos> smartCabinetInfos;
    public List<VehicleCabinNumDTOS> vehicleCabinNumDTOS;

    public String getCabinCode() {
        return cabinCode;
    }

    public List<VehicleSmartCabinetInfos> getSmartCabinetInfos() {
        return smartCabinetInfos;
    }

    public List<VehicleCabinNumDTOS> getVehicleCabinNumDTOS() {
        return vehicleCabinNumDTOS;
    }

    public String getVehicleVin() {
        return vehicleVin;
    }

    public String getVinId() {
        return vinId;
    }

    public void setCabinCode(String cabinCode) {
        this.cabinCode = cabinCode;
    }

    public void setSmartCabinetInfos(List<VehicleSmartCabinetInfos> smartCabinetInfos) {
        this.smartCabinetInfos = smartCabinetInfos;
    }

    public void setVehicleCabinNumDTOS(List<VehicleCabinNumDTOS> vehicleCabinNumDTOS) {
        this.vehicleCabinNumDTOS = vehicleCabinNumDTOS;
    }

    public void setVehicleVin(String vehicleVin) {
        this.vehicleVin = vehicleVin;
    }

    public void setVinId(String vinId) {
        this.vinId = vinId;
    }
}
