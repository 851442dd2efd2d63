/*
 * Backs a RecyclerView list of cabinet doors, where each row shows a door's name and open or
 * closed state and has a start button. The adapter keeps the list reference it is given, and
 * updateData replaces it whole and refreshes every row. Button clicks go to the listener set by
 * setOnItemClickListener, with the row's item, a null second item and type 1.
 */
package net.mivabex.opmsdk.detail.open_cabinetdoor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.models.VehicleSmartCabinetInfos;

public class OpenBackSideDoorAdapter extends RecyclerView.Adapter<OpenBackSideDoorAdapter.OpenBackSideDoorViewHolder> {

    private List<VehicleSmartCabinetInfos> mData;
    private OpenBackSideDoorListener openBackSideDoorListener;


    public OpenBackSideDoorAdapter(List<VehicleSmartCabinetInfos> mData) {
        this.mData = mData;
    }


    /**
     * Only doorStatus 1 counts as open, and any other value is reported as closed.
     */
    public String getDoorState(VehicleSmartCabinetInfos vehicleSmartCabinetInfos){

        if(vehicleSmartCabinetInfos.getDoorStatus() == 1){
            return "门: 开";
        }

        return "门: 关";
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        if (mData != null && mData.size() > 0) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull OpenBackSideDoorViewHolder holder, int position) {

        VehicleSmartCabinetInfos vehicleSmartCabinetInfos = mData.get(position);

        holder.tvDoorName.setText(vehicleSmartCabinetInfos.getDoorName());
        // Rows with side -1 hide the state text, though the text is still set.
        holder.tvDoorState.setVisibility(vehicleSmartCabinetInfos.getSide() == -1 ? View.GONE : View.VISIBLE);
        holder.tvDoorState.setText(getDoorState(vehicleSmartCabinetInfos));

        // The listener is read at click time, so one set after binding still receives clicks.
        holder.btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(openBackSideDoorListener != null){
                    // Only the first argument is filled here: the second is always null and type
                    // is always 1 in this adapter.
                    openBackSideDoorListener.openBackSideDoorClickListener(vehicleSmartCabinetInfos,null, 1);
                }
            }
        });


    }

    @NonNull
    @Override
    public OpenBackSideDoorAdapter.OpenBackSideDoorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.open_back_side_door_view_item, parent, false);
        return new OpenBackSideDoorAdapter.OpenBackSideDoorViewHolder(view);
    }

    public interface OpenBackSideDoorListener{
        public void openBackSideDoorClickListener(VehicleSmartCabinetInfos vehicleSmartCabinetInfos,VehicleSmartCabinetInfos vehicleSmartCabinetInfos2,int type);
    }

    public void setOnItemClickListener(OpenBackSideDoorListener openBackSideDoorListener){
        this.openBackSideDoorListener = openBackSideDoorListener;
    }


    /**
     * 更新数据
     */

    public void updateData(List<VehicleSmartCabinetInfos> mData) {
        // The adapter holds the caller's list itself, so later changes to that list appear only
        // after another notify.
        this.mData = mData;
        notifyDataSetChanged();

    }


    /**
     * As an inner class, each holder keeps a reference to its adapter. The three views are looked
     * up once here and reused each time the row is rebound.
     */
    public class OpenBackSideDoorViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDoorName;
        private final TextView tvDoorState;
        private final TextView btnStart;

        public OpenBackSideDoorViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDoorName = itemView.findViewById(R.ViewIds.tv_door_name);
            tvDoorState = itemView.findViewById(R.ViewIds.tv_door_state);
            btnStart = itemView.findViewById(R.ViewIds.btn_start);
        }
    }
}
