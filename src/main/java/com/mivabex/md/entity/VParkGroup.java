/*
 * Carries one line station name as a mutable bean, with a getter, a setter and a toString that
 * quotes the name.
 */
package com.mivabex.md.entity;

public class VParkGroup {

    private String lineStationName;

    public String getLineStationName() {
        return lineStationName;
    }

    public void setLineStationName(String lineStationName) {
        this.lineStationName = lineStationName;
    }

    @Override
    public String toString() {
        return "VParkGroup{" +
                "lineStationName='" + lineStationName + '\'' +
                '}';
    }
}
