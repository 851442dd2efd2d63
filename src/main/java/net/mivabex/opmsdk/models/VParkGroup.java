package net.mivabex.opmsdk.models;

/**
 * Holds a single lineStationName with one getter and setter, printed quoted, for example
 * VParkGroup{lineStationName='A'}.
 */
public class VParkGroup {
    private String lineStationName;

    @Override
    public String toString() {
        return "VParkGroup{" +
                "lineStationName='" + lineStationName + '\'' +
                '}';
    }

    public String getLineStationName() {
        return lineStationName;
    }

    public void setLineStationName(String lineStationName) {
        this.lineStationName = lineStationName;
    }
}
