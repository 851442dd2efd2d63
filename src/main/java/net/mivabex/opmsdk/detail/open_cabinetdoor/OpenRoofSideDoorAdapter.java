/*
 * Shows each cabinet door record as a row with its name and a lock-state label, and turns taps on
 * a row's open and close buttons into listener calls. The rows come from the list given to the
 * constructor or to updateData. Each row's state text comes from getDoorState, and the close
 * button is hidden only on a first row named as the side door. A tap sends the row's record and a
 * flag of 1 for open or 0 for close. For a side-4 door it also sends the side-1 record found by
 * getSideDoorFor.
 */
package net.mivabex.opmsdk.detail.open_cabinetdoor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.models.VehicleSmartCabinetInfos;

public class OpenRoofSideDoorAdapter extends RecyclerView.Adapter<OpenRoofSideDoorAdapter.OpenRoofSideDoorViewHolder> {

    public interface OpenRoofSideDoorListener {

        /**
         * The second argument is the side-1 record (the first list item when there is none) when
         * the tapped door has side 4, otherwise null; flag is 0 for close and 1 for open.
         */
        void openRoofSideDoorClickListener(VehicleSmartCabinetInfos vehicleSmartCabinetInfos, VehicleSmartCabinetInfos sideDoorInfos, int flag);
    }

    /**
     * May be null, which getItemCount reports as zero rows. The dialog passes in its own
     * mVehicleList, so edits to that list show here after the next notify.
     */
    private List<VehicleSmartCabinetInfos> mData;

    private OpenRoofSideDoorListener openRoofSideDoorListener;

    public OpenRoofSideDoorAdapter(List<VehicleSmartCabinetInfos> mData) {
        this.mData = mData;
    }
    /**
     * Status 1 gives the open label for side 1 or 4, and status 2 gives the in-progress label only
     * for side 4. Every other pair falls to the closed label. For example, side 1 with status 2,
     * or side 3 with status 1, both read as closed.
     */
    public String getDoorState(VehicleSmartCabinetInfos vehicleSmartCabinetInfos ) {

        if (vehicleSmartCabinetInfos.getDoorStatus() == 1 && vehicleSmartCabinetInfos.getSide() == 1) {
            return "门锁: 开";
        } else if (vehicleSmartCabinetInfos.getDoorStatus() == 0 && vehicleSmartCabinetInfos.getSide() == 1) {
            return "门锁: 关";
        } else if (vehicleSmartCabinetInfos.getDoorStatus() == 1 && vehicleSmartCabinetInfos.getSide() == 4) {
            return "门锁: 开";
        } else if (vehicleSmartCabinetInfos.getDoorStatus() == 0 && vehicleSmartCabinetInfos.getSide() == 4) {
            return "门锁: 关";
        } else if (vehicleSmartCabinetInfos.getDoorStatus() == 2 && vehicleSmartCabinetInfos.getSide() == 4) {
            return "门锁: 进行中";
        }else {
            return  "门锁: 关";
        }
    }
    @Override
    public int getItemCount() {
        if (mData != null && mData.size() > 0) {
            return mData.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(OpenRoofSideDoorViewHolder holder, int position) {
        // This record is captured by both click listeners below, so a tap acts on the record bound
        // here, not on whatever the list holds at that index later.
        VehicleSmartCabinetInfos vehicleSmartCabinetInfos = mData.get(position);
        holder.tvDoorName.setText(vehicleSmartCabinetInfos.getDoorName());
        holder.tvDoorState.setText(getDoorState(vehicleSmartCabinetInfos));
        // The check reads the text just set on the row rather than the side, so it depends on the
        // dialog naming side-1 doors with this label. A side door at any other position keeps its
        // close button.
        if (position == 0 && holder.tvDoorName.getText().equals("侧柜门")){
            holder.btnClose.setVisibility(View.GONE);
        }else {
            holder.btnClose.setVisibility(View.VISIBLE);
        }


        // 关闭柜门
        holder.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still gets taps;
                // with none set, taps do nothing.
                if (null != openRoofSideDoorListener){
                    VehicleSmartCabinetInfos sideVehicle = getSideDoorFor(vehicleSmartCabinetInfos);
                    openRoofSideDoorListener.openRoofSideDoorClickListener(vehicleSmartCabinetInfos,sideVehicle,0);
                }
            }
        });

        // 打开柜门
        holder.btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != openRoofSideDoorListener){
                    VehicleSmartCabinetInfos sideVehicle = getSideDoorFor(vehicleSmartCabinetInfos);
                    openRoofSideDoorListener.openRoofSideDoorClickListener(vehicleSmartCabinetInfos,sideVehicle,1);
                }
            }
        });
    }

    /**
     * For a side-4 door, the side-1 record (item 0 when there is none), which the dialog uses to
     * check the magnetic state; null for any other door.
     */
    private VehicleSmartCabinetInfos getSideDoorFor(VehicleSmartCabinetInfos tapped) {
        if (tapped.getSide() != 4) return null;
        // Item 0 is the fallback, so a list with no side-1 record returns its first row, which can
        // be the tapped side-4 record itself.
        VehicleSmartCabinetInfos sideVehicle = mData.get(0);
        // The loop does not stop at a match, so the last side-1 record wins. For [side 4, side 1,
        // side 1] it returns index 2.
        for (VehicleSmartCabinetInfos info : mData) if (info.getSide() == 1) sideVehicle = info;
        return sideVehicle;
    }

    @Override
    public OpenRoofSideDoorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_roof_side_door_view_item, parent, false);
        OpenRoofSideDoorViewHolder holder = new OpenRoofSideDoorViewHolder(view);
        return holder;
    }

    /**
     * Replaces any earlier listener; only one receives taps.
     */
    public void setOnItemClickListener(OpenRoofSideDoorListener openRoofSideDoorListener) {
        this.openRoofSideDoorListener = openRoofSideDoorListener;
    }


    // 定义ViewHolder类，用于缓存item中各个视图的引用
    public class OpenRoofSideDoorViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llSingleDoorRoot;

        private TextView tvDoorName;

        private TextView tvDoorState;

        private TextView btnClose;

        private TextView btnStart;

        /**
         * Views are looked up once per holder and reused on every rebind of that row.
         */
        public OpenRoofSideDoorViewHolder(View view) {
            super(view);
            llSingleDoorRoot = view.findViewById(R.ViewIds.ll_open_roof);
            tvDoorName = view.findViewById(R.ViewIds.tv_door_name);
            tvDoorState = view.findViewById(R.ViewIds.tv_door_state);
            btnStart = view.findViewById(R.ViewIds.btn_start);
            btnClose = view.findViewById(R.ViewIds.btn_close);
        }
    }

    /**
     * Swaps the list reference and redraws every row; passing the same list object only redraws
     * it.
     */
    public void updateData(List<VehicleSmartCabinetInfos> vehicleSmartCabinetInfos) {
        this.mData = vehicleSmartCabinetInfos;
        notifyDataSetChanged();
    }
}
