/*
 * Shows a bottom sheet listing the battery doors named in batteryDoorStr. Tapping a row closes the
 * sheet and opens a BatteryConfirmDialog. That dialog receives a BatteryControlInfo built from the
 * row position plus the vin, vinId and distance given through the setters.
 * showOpenBatteryDoorViewDialog replaces any sheet already held.
 */
package net.mivabex.opmsdk.detail.open_cabinetdoor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.dialog.BottomDialog;
import net.mivabex.opmsdk.models.BatteryControlInfo;
import net.mivabex.opmsdk.models.VehicleSmartCabinetInfos;
import net.mivabex.opmsdk.widgets.RecyclerViewItemDecoration;

public class OpenBatteryDoorDialog {
    private static final String TAG = "OpenBatteryDoorView";
    private TextView tvTitle;
    /**
     * A row's position indexes this array for the door name shown in the confirm title and also
     * becomes the control value.
     */
    public String[] batteryDoorStr = {"\u5de6\u7535\u6c60\u8231", "\u53f3\u7535\u6c60\u8231"};
    private List<String> batteryDoorList = new ArrayList<>();
    public String vin;
    public String vinId;
    public String distance;
    private IOpenBatteryDoorViewCallBack iOpenBatteryDoorViewCallBack;
    private BatteryConfirmDialog batteryConfirmDialog;

    private BottomDialog bottomDialog;
    private void bottomDismiss() {
        if(this.bottomDialog != null){
            bottomDialog.dismiss();
            this.bottomDialog = null;
        }
    }

    /**
     * Called by BottomDialog's ViewListener when the sheet binds. It reuses the back and side door
     * layout and sets the title from choose_battery_door.
     */
    private void initOpenBatteryDoorView(FragmentActivity activity, View rootView) {
        tvTitle = rootView.findViewById(R.ViewIds.tv_title);
        ImageView ivClose = rootView.findViewById(R.ViewIds.iv_close);
        RecyclerView rcvBatteryDoor = rootView.findViewById(R.ViewIds.single_door_rv);
        tvTitle.setText(activity.getResources().getText(R.string.choose_battery_door));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDismiss();
            }
        });
        // Cleared and refilled on each bind, so showing the sheet again never duplicates rows.
        batteryDoorList.clear();
        for (int i = 0; i < batteryDoorStr.length; i++) {
            batteryDoorList.add(batteryDoorStr[i]);
        }
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        OpenBatteryDoorAdapter openBatteryDoorAdapter = new OpenBatteryDoorAdapter(batteryDoorList);
        rcvBatteryDoor.setLayoutManager(layout);
        rcvBatteryDoor.addItemDecoration(new RecyclerViewItemDecoration(48));
        rcvBatteryDoor.setAdapter(openBatteryDoorAdapter);
        openBatteryDoorAdapter.setOnItemClickListener(new OpenBatteryDoorAdapter.OpenBatteryDoorListener() {
            @Override
            public void openBatteryDoorClickListener(int position) {
                // The sheet is dismissed before the guard below, so a tap while a confirm dialog
                // is showing only closes the sheet.
                bottomDismiss();
                // Example: a tap on the second row gives position 1, which selects
                // batteryDoorStr[1] for the title and sets control 1 in BatteryControlInfo.
                String doorName = batteryDoorStr[position];
                // %1s inserts the door name as a plain string with a minimum width of one.
                String tipDoor = String.format("\u786e\u5b9a\u6253\u5f00\u3010%1s\u3011\u5417\uff1f", doorName);
                if (null != batteryConfirmDialog && batteryConfirmDialog.isShowDialog()) {
                    return;
                }
                batteryConfirmDialog = new BatteryConfirmDialog();
                batteryConfirmDialog.setTitleTips(tipDoor);
                batteryConfirmDialog.setIBatteryConfirmCallBack(new BatteryConfirmDialog.IBatteryConfirmCallBack() {
                    @Override
                    public void result(VehicleSmartCabinetInfos info) {

                    }
                });
                // vin, vinId and distance are read at tap time, so setter calls made after the
                // sheet opened still apply. Fields never set stay null.
                BatteryControlInfo batteryControlInfo = new BatteryControlInfo();
                batteryControlInfo.setControl(position);
                batteryControlInfo.setDistance(distance);
                batteryControlInfo.setVin(vin);
                batteryControlInfo.setVinId(vinId);

                batteryConfirmDialog.showBatteryConfirmViewDialog(activity, batteryControlInfo);
            }
        });
    }

    public boolean isShowDialog() {

        // True only while a sheet is held and reports getShowsDialog.
        return bottomDialog !=null && bottomDialog.getShowsDialog() ;
    }


    /**
     * Ignored until the sheet has bound its views and assigned tvTitle.
     */
    public void setTextViewTitle(String title) {

        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }
    public void setVin(String vin) {
        this.vin = vin;
    }
    public void setVinId(String vinId) {
        this.vinId = vinId;
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void showOpenBatteryDoorViewDialog(FragmentActivity activity) {

        bottomDismiss();
        bottomDialog = (BottomDialog) BottomDialog.create(activity.getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        initOpenBatteryDoorView(activity, v);
                    }
                })
                .setCancelListener(new BottomDialog.CancelListener() {
                    @Override
                    public void cancel() {

                        bottomDismiss();
                    }
                })
                .setLayoutRes(R.layout.open_roof_side_door_view_dialog)
                .setDimAmount(0.9f)
                .setTag("BottomDialog")
                .show();
    }

    public void setIOpenBatteryDoorViewCallBack(IOpenBatteryDoorViewCallBack batteryDoorViewCallBack) {
        iOpenBatteryDoorViewCallBack = batteryDoorViewCallBack;
    }

    public interface IOpenBatteryDoorViewCallBack {

        void processingControl(VehicleSmartCabinetInfos vehicleSmartCabinetInfos, int control);
    }

}
