/*
 * Wraps a vehicle list reply as one list of VehicleListItemModel rows.
 */
package net.mivabex.opmsdk.models;

import java.util.List;

public class VehicleListResponseBody {
    public List<VehicleListItemModel> vehicleBaseInfoDTOList;
}
