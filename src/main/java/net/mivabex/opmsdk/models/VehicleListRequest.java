/*
 * Paged vehicle list query: keyword, coordinates, page number and size.
 */
package net.mivabex.opmsdk.models;

public class VehicleListRequest {
    /**
     * 搜索关键字
     */
    public String vinWord;

    public double lat;

    public double lng;

    public int pageNo;

    public int pageSize;
}
