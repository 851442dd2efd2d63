package net.mivabex.opmsdk.models;

public class VehicleCabinetInfoRequest {
    /**
     * Null until setVin is called; nothing here checks its format or length.
     */
    private String vin;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
