/*
 * Binds a list of vehicle models to RecyclerView rows, where a null entry in the list acts as a
 * loading-more footer. The adapter owns the list in data. addData, replaceData and updateData
 * change it and make the matching notify calls, while startLoading and stopLoading add and remove
 * a trailing null and track it with isLoading. getItemViewType picks the row kind from whether an
 * entry is null, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills an
 * ItemViewHolder from one model. Row clicks pass the bound model to the listener given through
 * setOnItemClickListener.
 */
package net.mivabex.opmsdk.vehiclelist;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.models.VehicleListItemModel;
import net.mivabex.opmsdk.utils.CabinTypeUtils;
import net.mivabex.opmsdk.utils.DistanceUtils;
import net.mivabex.opmsdk.utils.LocationManager;
import net.mivabex.opmsdk.utils.ScreenUtils;
import net.mivabex.opmsdk.widgets.VehicleBatteryStatusView;

public class VehicleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType and tested in onCreateViewHolder: 0 for a vehicle row,
     * 1 for the null footer entry.
     */
    private final int VIEW_TYPE_LOADING = 1;
    private final int VIEW_TYPE_ITEM = 0;
    /**
     * Public, and reassigned by replaceData, so callers reading it see whichever list the adapter
     * holds now; edits made to it directly skip the notify calls that the adapter's own methods
     * make.
     */
    public List<VehicleListItemModel> data;
    /**
     * True while the trailing null footer is in data; it stops startLoading from adding a second
     * null and lets stopLoading run only when there is a footer to take off the end.
     */
    private boolean isLoading = false;
    private MyClickListener mListener;

    public VehicleListAdapter() {
        data = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Guards against replaceData(null), which leaves data null; the list then shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the footer added by startLoading, so it gets the loading layout instead
        // of a vehicle row.
        return data.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == VIEW_TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vehicle_list_item, parent, false);
            return new ItemViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vehicle_list_loading_more, parent, false);
            return new LoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The footer row has no model, so nothing is bound to it.
        if (holder instanceof LoadingViewHolder) {
            //ignored
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final VehicleListItemModel model = data.get(position);
            
            // Holders are recycled, so each view state set in this method is written in both
            // branches; setting only one branch would leave behind the state from the vehicle
            // previously bound to this holder.
            if (model.isOnline) {
                itemHolder.foregroundCover.setVisibility(View.GONE);
            } else {
                itemHolder.foregroundCover.setVisibility(View.VISIBLE);
            }
            
            //设置车辆图片
            switch (model.cabinCode) {
                // A switch on a String needs cabinCode to be non-null. Several codes share one
                // image, any code not listed gets the placeholder, and codes H, S and C also ask
                // CabinTypeUtils about vtype to choose between two images.
                case "O":
                case "U":
                case "M":
                    itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3_hot_cool);
                    break;
                case "H":
                    if (CabinTypeUtils.isX3PType(model.vtype)) {
                        itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3p_security);
                    } else {
                        itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3_security);
                    }
                    break;
                case "D":
                    itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3p_l);
                    break;
                case "S":
                    if (CabinTypeUtils.isX3PType(model.vtype)) {
                        itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3p_ice_cream);
                    } else {
                        itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3_ice_cream);
                    }
                    break;
                case "W":
                    itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3p_cage_vehicle);
                    break;
                case "A":
                    itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3_large_container);
                    break;
                case "F":
                    itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3p_3door_large);
                    break;
                case "G":
                    itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3p_1door_large);
                    break;
                case "C":
                    if (CabinTypeUtils.isX3PType(model.vtype)) {
                        itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3p_grid_29);
                    } else {
                        itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3_grid_30);
                    }
                    break;
                case "E":
                    itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3p_3door_standard);
                    break;
                default:
                    itemHolder.ivVehicleImage.setImageResource(R.mipmap.vehicle_placeholder);
            }
            // Runs after the switch, so a match here replaces the image the switch set; only the
            // first matching check applies, and with no match the switch's image stays.
            if (CabinTypeUtils.isX3R_G(model.vtype, model.cabinCode)) {
                itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3r_g);
            } else if (CabinTypeUtils.isX3R_H(model.vtype, model.cabinCode)) {
                itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3r_h);
            } else if (CabinTypeUtils.isX3R_C(model.vtype, model.cabinCode)) {
                itemHolder.ivVehicleImage.setImageResource(R.mipmap.x3r_c);
            } else if (CabinTypeUtils.isX3Max_G(model.vtype, model.cabinCode)) {
                itemHolder.ivVehicleImage.setImageResource(R.mipmap.img_vehicle_x6_large_box);
            }

            // Falls back to vinId when vinCode is null or empty.
            itemHolder.tvName.setText(TextUtils.isEmpty(model.vinCode) ? model.vinId : model.vinCode);
            //电池显示
            if (model.frontBattery != null) {
                // A non-null frontBattery selects the dual-battery display, which gets useBattery
                // and both levels; otherwise the single display gets the battery field.
                itemHolder.vehicleBatteryStatusView.showAsDualBattery(model.useBattery, model.frontBattery, model.behindBattery, false);
            } else {
                itemHolder.vehicleBatteryStatusView.showAsSingleBattery(model.battery, true);
            }

            itemHolder.tvStatus.setText(model.showStatusMessage);

            // mListener is read when the click happens, not when the row is bound, so a listener
            // set after binding still receives clicks; the lambda captures this row's model.
            itemHolder.itemRootView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onMyClickListener(model);
                }
            });
            
            // 根据 showStatus 设置 TextView 的背景和颜色
            int bgResId;
            int textColor;
            int showStatus = model.showStatus;
            // Several status codes share one badge style; any value not listed, such as 0 or a
            // negative number, falls to the default drawable and color.
            switch (showStatus) {
                case 1:
                case 6:
                    bgResId = R.drawable.shape_vehicle_status_icon_1;
                    textColor = Color.parseColor("#FFF4B100");
                    break;
                case 2:
                case 8:
                case 9:
                case 10:
                case 7:
                case 3:
                    bgResId = R.drawable.shape_vehicle_status_icon_3_7;
                    textColor = Color.parseColor("#FFFF6D24");
                    break;
                case 4:
                    bgResId = R.drawable.shape_vehicle_status_icon_4;
                    textColor = Color.parseColor("#FF2FC41E");
                    break;
                case 5:
                    bgResId = R.drawable.shape_vehicle_status_icon_5;
                    textColor = Color.parseColor("#FF596FFF");
                    break;
                default:
                    bgResId = R.drawable.shape_vehicle_status_icon_0;
                    textColor = Color.parseColor("#FFB7B7C5");
                    break;
            }
            itemHolder.tvStatus.setBackgroundResource(bgResId);
            itemHolder.tvStatus.setTextColor(textColor);
            
            
            int batteryLevel;
            // The front battery level is used only when useBattery is 1 and frontBattery is
            // present; for example useBattery 2 with frontBattery 80 still uses battery.
            if (model.useBattery == 1 && model.frontBattery != null) {
                batteryLevel = model.frontBattery;
            } else {
                batteryLevel = model.battery;
            }
            
            int foregroundColor, backgroundColor;
            // Offline vehicles always get the offline colors whatever their level. Online levels
            // fall into three bands: above 50, 21 to 50, and 20 or less; a level of exactly 50
            // lands in the middle band.
            if (!model.isOnline) {
                foregroundColor = Color.parseColor("#FFB7B7C5");
                backgroundColor = Color.parseColor("#FFE2E2E8");
            } else {
                if (batteryLevel > 50) {
                    foregroundColor = Color.parseColor("#FF00C483");
                    backgroundColor = Color.parseColor("#FFD6F5EB");
                } else if (batteryLevel > 20) {
                    foregroundColor = Color.parseColor("#FFFFB800");
                    backgroundColor = Color.parseColor("#FFFFF3D6");
                } else {
                    foregroundColor = Color.parseColor("#FFED3651");
                    backgroundColor = Color.parseColor("#FFFCDFE3");
                }
            }
            itemHolder.vBatteryBarBackground.setBackgroundColor(backgroundColor);
            itemHolder.vBatteryBarForeground.setBackgroundColor(foregroundColor);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)itemHolder.vBatteryBarForeground.getLayoutParams();
            // The bar is scaled against a full height of 165 dp converted to pixels, and the float
            // result is truncated; if the conversion gives 330 px, a level of 40 gives 132 px and
            // a level of 0 gives 0 px.
            layoutParams.height = (int) (ScreenUtils.convertDpToPixel(165, holder.itemView.getContext()) * batteryLevel / 100.0f);
            itemHolder.vBatteryBarForeground.setLayoutParams(layoutParams);

            // 根据车辆任务状态设置对应不同的文案
            String address = "";
            showStatus = model.showStatus;
            // Status 3 shows the station name, and every other status shows the short address.
            if (showStatus == 3) {
                address = model.stationName;
            } else {
                address = model.shortAddress;
            }

            // 状态为 3 或 7 时，地址前加上“正在前往”
            if ((showStatus == 3 || showStatus == 7) && address != null && !address.isEmpty()) {
                address = "正在前往" + address;
            }
            
            // Checked after the prefix step, so an empty station name or short address gets the
            // fixed waiting message instead of a blank line.
            if (address == null || address.isEmpty()) {
                address = "车辆地址获取中，请稍后...";
            }
            boolean showLdString = false;
            String ldString = "";
            // Only a positive device latitude and longitude count as a known position, and a
            // vehicle coordinate of exactly 0 counts as unknown. If either side is unknown, no
            // distance is shown.
            if (LocationManager.getInstance().getLatitude() > 0 && LocationManager.getInstance().getLongitude() > 0 && model.lat != 0 && model.lng != 0) {
                // getDistanceM takes both latitudes first and then both longitudes, not one full
                // point after the other.
                double distance = DistanceUtils.getDistanceM(LocationManager.getInstance().getLatitude(), model.lat, LocationManager.getInstance().getLongitude(), model.lng);
                ldString = DistanceUtils.formatDistanceToReadableString(distance);
                showLdString = true;
            } else {
                showLdString = false;
            }

            // The address row depends only on the vehicle's coordinates, so it stays hidden at 0,0
            // even when address text exists.
            if (model.lat != 0 && model.lng != 0) {
                itemHolder.tvAddress.setVisibility(View.VISIBLE);
                itemHolder.tvAddress.setText(address);
            } else {
                itemHolder.tvAddress.setVisibility(View.GONE);
            }

            if (showLdString) {
                itemHolder.llDistance.setVisibility(View.VISIBLE);
                itemHolder.tvDistance.setText(ldString);
            } else {
                itemHolder.llDistance.setVisibility(View.GONE);
            }

            // The VIN row is shown or hidden only by whether vinCode is null or empty.
            if (model.vinCode == null || model.vinCode.isEmpty()) {
                itemHolder.llVinCode.setVisibility(View.GONE);

            } else {
                itemHolder.llVinCode.setVisibility(View.VISIBLE);
                itemHolder.tvVinCode.setText(model.vinId);
            }

            if (model.isOnline) {
                itemHolder.tvWifiDelay.setVisibility(View.VISIBLE);
                int bgHolder = R.mipmap.icon_wifi_status_normal;
                // Delay bands: above 500 ms gives the bad icon, 201 to 500 ms keeps the normal
                // icon, 1 to 200 ms gives the fine icon, and 0 or less gives the disconnected icon
                // with the delay text hidden; for example 350 ms stays normal.
                if (model.networkDelay > 500) {
                    bgHolder = R.mipmap.icon_wifi_status_bad;
                } else if (model.networkDelay <= 200) {
                    if (model.networkDelay > 0) {
                        bgHolder = R.mipmap.icon_wifi_status_fine;
                    } else {
                        bgHolder = R.mipmap.icon_wifi_status_disconnected;
                        itemHolder.tvWifiDelay.setVisibility(View.GONE);
                    }
                }
                itemHolder.llWifiStatus.setVisibility(View.VISIBLE);
                itemHolder.ivWifiStatus.setImageResource(bgHolder);
                // The delay text is set even when the disconnected case has hidden it.
                itemHolder.tvWifiDelay.setText(model.networkDelay + "ms");

            } else {
                itemHolder.llWifiStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For each incoming item, looks for the first existing entry with the same vinId and copies
     * its changing fields in place (position, batteries, online state, delay, address and status),
     * then redraws only that row. Incoming items with no match are ignored and never added. Fields
     * such as vinCode, cabinCode and vtype keep their old values. The nested loops cost the
     * incoming count times the list size.
     */
    public void updateData(List<VehicleListItemModel> newData) {
        for (VehicleListItemModel item : newData) {
            for (VehicleListItemModel dataItem : data) {
                if (item.vinId.equals(dataItem.vinId)) {
                    dataItem.lat = item.lat;
                    dataItem.lng = item.lng;
                    dataItem.battery = item.battery;

                    dataItem.frontBattery = item.frontBattery;
                    dataItem.behindBattery = item.behindBattery;
                    dataItem.useBattery = item.useBattery;

                    dataItem.isOnline = item.isOnline;
                    dataItem.networkDelay = item.networkDelay;

                    dataItem.isVinBusy = item.isVinBusy;
                    
                    dataItem.handleTypeId = item.handleTypeId;
                    dataItem.address = item.address;
                    dataItem.shortAddress = item.shortAddress;
                    dataItem.stationName = item.stationName;
                    dataItem.missionStatus = item.missionStatus;
                    dataItem.showStatus = item.showStatus;
                    dataItem.showStatusMessage = item.showStatusMessage;

                    // indexOf finds the row position to redraw; break stops the search at the
                    // first entry with this vinId.
                    this.notifyItemChanged(data.indexOf(dataItem));
                    break;
                }
            }
        }
    }

    /**
     * Null or empty input does nothing; otherwise the items go at the end of data and every row is
     * redrawn.
     */
    public void addData(List<VehicleListItemModel> newData) {
        if (newData != null && newData.size() > 0) {
            data.addAll(newData);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later addData, startLoading and
     * stopLoading calls change that same list.
     */
    public void replaceData(List<VehicleListItemModel> newData) {
        data = newData;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(MyClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Adds a null at the end as the footer and announces only that one insertion.
     */
    public void startLoading() {
        if (!isLoading) {
            data.add(null);
            notifyItemInserted(data.size() - 1);
            isLoading = true;
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void stopLoading() {
        if (isLoading) {
            isLoading = false;
            // Assumes the footer is still the last entry; after the removal, data.size() equals
            // the index the footer had, which is the position passed to notifyItemRemoved.
            data.remove(data.size() - 1);
            notifyItemRemoved(data.size());
        }
    }

    /**
     * Receives the model bound to the row that was clicked.
     */
    public interface MyClickListener {
        void onMyClickListener(VehicleListItemModel data);
    }

    /**
     * Looks up every child view once when the holder is created, so each bind reuses these
     * references instead of searching the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View foregroundCover;
        public VehicleBatteryStatusView vehicleBatteryStatusView;
        public TextView tvName;
        public TextView tvVinCode;
        public TextView tvAddress;
        public TextView tvStatus;
        public LinearLayout llDistance;
        public LinearLayout llVinCode;
        public TextView tvDistance;
        public View itemRootView;
        public View vBatteryBarBackground;
        public View vBatteryBarForeground;

        public LinearLayout llWifiStatus;
        public ImageView ivWifiStatus;
        public TextView tvWifiDelay;
        public ImageView ivVehicleImage;
        
        public ItemViewHolder(View itemView) {
            super(itemView);
            foregroundCover = itemView.findViewById(R.ViewIds.ll_vehicle_list_item_foreground_cover);
            vehicleBatteryStatusView = itemView.findViewById(R.ViewIds.view_vehicle_list_item_battery_status);
            itemRootView = itemView.findViewById(R.ViewIds.lvli_root);
            tvName = itemView.findViewById(R.ViewIds.tv_vehicle_list_item_name);
            tvVinCode = itemView.findViewById(R.ViewIds.tv_vehicle_list_item_vin_id);
            tvAddress = itemView.findViewById(R.ViewIds.tv_vehicle_list_item_address);
            tvStatus = itemView.findViewById(R.ViewIds.tv_vehicle_list_item_status);
            llDistance = itemView.findViewById(R.ViewIds.ll_vehicle_list_item_distance);
            llVinCode = itemView.findViewById(R.ViewIds.ll_vehicle_list_item_vin_code);
            tvDistance = itemView.findViewById(R.ViewIds.tv_vehicle_list_item_distance);
            vBatteryBarBackground = itemView.findViewById(R.ViewIds.view_vehicle_list_item_battery_progress_background);
            vBatteryBarForeground = itemView.findViewById(R.ViewIds.view_vehicle_list_item_battery_progress_foreground);
            llWifiStatus = itemView.findViewById(R.ViewIds.ll_vehicle_list_item_wifi_status);
            ivWifiStatus = itemView.findViewById(R.ViewIds.iv_vehicle_list_item_wifi_status);
            tvWifiDelay = itemView.findViewById(R.ViewIds.tv_vehicle_list_item_wifi_status);
            ivVehicleImage = itemView.findViewById(R.ViewIds.iv_vehicle_list_item_vehicle);
        }
    }

    /**
     * The footer layout is shown as inflated, so this holder keeps no view references.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
