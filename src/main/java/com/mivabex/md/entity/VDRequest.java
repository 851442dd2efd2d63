/*
 * Holds a takeover request: control flag, source terminal and VIN.
 */
package com.mivabex.md.entity;

public class VDRequest {

    public int control; //是否接管：0-退出，1-发起
    public int source; //终端：0-vdoor-vehicle；1-vdoor-inspector
    public String vin; //车辆vin码

}
