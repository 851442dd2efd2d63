/*
 * Binds a list of door names to rows that each have a name and an open button. A tap on the button
 * reports the row's current adapter position to the registered OpenBatteryDoorListener.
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

public class OpenBatteryDoorAdapter extends RecyclerView.Adapter<OpenBatteryDoorAdapter.OpenBatteryDoorViewHolder> {

    private List<String> batteryDoorList;

    public OpenBatteryDoorAdapter(List<String> batteryDoorList) {

        // Stored as given. OpenBatteryDoorDialog refills its list before creating each adapter.
        this.batteryDoorList = batteryDoorList;
    }

    private OpenBatteryDoorListener openBatteryDoorListener;

    public interface OpenBatteryDoorListener {

        public void openBatteryDoorClickListener(int position);
    }

    public void setOnItemClickListener(OpenBatteryDoorListener openBatteryDoorListener) {

        this.openBatteryDoorListener = openBatteryDoorListener;
    }

    @NonNull
    @Override
    public OpenBatteryDoorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_battery_door_view_item, parent, false);
        return new OpenBatteryDoorViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull OpenBatteryDoorViewHolder holder, int position) {

        holder.tvBatteryDoorName.setText(batteryDoorList.get(position));
        // The position is read at click time through getAdapterPosition, so it follows later
        // moves. The listener is also checked at click time, so it may be set after binding.
        holder.tvStartBatteryDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (openBatteryDoorListener != null) {
                    openBatteryDoorListener.openBatteryDoorClickListener(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list as well as an empty one.
        return batteryDoorList != null && batteryDoorList.size() > 0 ? batteryDoorList.size() : 0;
    }

    public class OpenBatteryDoorViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBatteryDoorName;
        private TextView tvStartBatteryDoor;

        public OpenBatteryDoorViewHolder(@NonNull View itemView) {
            super(itemView);

            tvBatteryDoorName = itemView.findViewById(R.ViewIds.tv_battery_door_name);
            tvStartBatteryDoor = itemView.findViewById(R.ViewIds.btn_open_battery);
        }
    }
}
