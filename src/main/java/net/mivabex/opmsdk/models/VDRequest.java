/*
 * Public-field request holder for a vin, a type starting at 3, a control and a source.
 */
package net.mivabex.opmsdk.models;

public class VDRequest {
    public String vin;
    /**
     * 类型
     */
    public int type = 3;
    public int control; //状态

    public int source;
}
