/*
 * Builds three dialogs through their builders. Each gets R.style.BottomDialog,
 * cancelTouchout(true), its own layout, the status as its title and the vin. These methods only
 * build the dialogs; none of them calls show, so displaying one is left to the caller.
 */
package net.mivabex.opmsdk.utils;

import android.app.Activity;

import java.util.List;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.detail.switchvehicle.PowerOnSureDialog;
import net.mivabex.opmsdk.detail.switchvehicle.SwitchPowerOffDialog;
import net.mivabex.opmsdk.detail.switchvehicle.SwitchPowerOpenDialog;
import net.mivabex.opmsdk.detail.switchvehicle.SwitchStateBean;

public class DialogUtils {

    /**
     * 切换电源弹窗
     * @param context
     * @param status 状态
     * @param vin vin号
     * @return
     */
    public static PowerOnSureDialog powerOnSureDialog(Activity context, String status, String vin){
        // status goes to setTitle, and the caller must show the returned dialog itself.
        return new PowerOnSureDialog.Builder(context)
                .style(R.style.BottomDialog)
                .cancelTouchout(true)
                .layout(R.layout.dialog_bottom_power_sure_vehicle)
                .setTitle(status)
                .setVin(vin)
                .build();
    }

    /**
     * 切换关电进度弹窗
     * @param context
     * @param status 状态
     * @param vin vin号
     * @return
     */
    public static SwitchPowerOffDialog getSwitchVehicleOffDialog(Activity context, String status, String vin){
        // Uses the same settings as powerOnSureDialog, except for the builder class and the
        // layout.
        return new SwitchPowerOffDialog.Builder(context)
                .style(R.style.BottomDialog)
                .cancelTouchout(true)
                .layout(R.layout.dialog_bottom_switch_off_vehicle)
                .setTitle(status)
                .setVin(vin)
                .build();
    }

    /**
     * 切换开电进度弹窗
     * @param context
     * @param status 状态
     * @param vin vin号
     * @return
     */
    public static SwitchPowerOpenDialog getSwitchVehicleOnDialog(Activity context, String status, List<SwitchStateBean> checklists,String vin){
        // The only factory that takes a checklist. The list goes to setCheckList before setVin,
        // and the other settings match the two factories above.
        return new SwitchPowerOpenDialog.Builder(context)
                .style(R.style.BottomDialog)
                .cancelTouchout(true)
                .layout(R.layout.dialog_bottom_switch_on_vehicle)
                .setTitle(status)
                .setCheckList(checklists)
                .setVin(vin)
                .build();
    }

}
