/*
 * Shows a list of check items in a RecyclerView, one row per SwitchStateBean, with each row's
 * background and one of three indicator blocks chosen from the item's state. onCreateViewHolder
 * inflates the row layout, and ViewHolder looks up the child views once. onBindViewHolder then
 * fills those views from the list entry at the given position. The constructor stores the caller's
 * list itself without copying it, so changes the caller makes show up once the adapter is
 * notified.
 */
package net.mivabex.opmsdk.detail.switchvehicle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.commondata.SwitchVehicleData;

public class SwitchVehicleAdapter extends RecyclerView.Adapter<SwitchVehicleAdapter.ViewHolder> {

    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * May be null; getItemCount then reports zero, so onBindViewHolder is never reached with a
     * null list.
     */
    private final List<SwitchStateBean> mData;

    public SwitchVehicleAdapter(Context context, List<SwitchStateBean> data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SwitchStateBean data = mData.get(position);
        //根据position获取数据
        holder.mCheckName.setText(SwitchVehicleData.showZHName(data.getCheckName()));
        // Each branch hides the other two blocks before showing its own, because a recycled holder
        // keeps the visibility left by the item it last showed: -1 gives the fail drawable and
        // block, 1 the init ones, 2 the success ones. Any other state changes nothing, so the row
        // keeps whatever the previous item left.
        if (data.getState() == -1) {
            holder.mCheckInitLl.setVisibility(View.GONE);
            holder.mCheckSuccessLl.setVisibility(View.GONE);
            holder.mCheckBackgroundRl.setBackgroundResource(R.drawable.shape_switch_vehicle_fail);
            holder.mCheckFailLl.setVisibility(View.VISIBLE);
        } else if (data.getState() == 1) {
            holder.mCheckFailLl.setVisibility(View.GONE);
            holder.mCheckSuccessLl.setVisibility(View.GONE);
            holder.mCheckBackgroundRl.setBackgroundResource(R.drawable.shape_switch_vehicle_init);
            holder.mCheckInitLl.setVisibility(View.VISIBLE);
        } else if (data.getState() == 2) {
            holder.mCheckInitLl.setVisibility(View.GONE);
            holder.mCheckFailLl.setVisibility(View.GONE);
            holder.mCheckBackgroundRl.setBackgroundResource(R.drawable.shape_switch_vehicle_success);
            holder.mCheckSuccessLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params for the inflated root.
        View itemView = mInflater.inflate(R.layout.layout_switch_vehicle_item, parent, false);
        //扩展显示的视图
        return new ViewHolder(itemView);
        //创建 ViewHolder
    }

    /**
     * Caches the five child views so that binding does not search the view tree for every row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mCheckBackgroundRl;
        public TextView mCheckName;
        public LinearLayout mCheckInitLl;
        public LinearLayout mCheckFailLl;
        public LinearLayout mCheckSuccessLl;

        public ViewHolder(View itemView) {
            super(itemView);
            mCheckBackgroundRl = (RelativeLayout) itemView
                    .findViewById(R.ViewIds.check_background_rl);
            mCheckName = (TextView) itemView
                    .findViewById(R.ViewIds.check_name);
            mCheckInitLl = (LinearLayout) itemView
                    .findViewById(R.ViewIds.check_init_ll);
            mCheckSuccessLl = (LinearLayout) itemView
                    .findViewById(R.ViewIds.check_success_ll);
            mCheckFailLl = (LinearLayout) itemView
                    .findViewById(R.ViewIds.check_fail_ll);
        }
    }
}
