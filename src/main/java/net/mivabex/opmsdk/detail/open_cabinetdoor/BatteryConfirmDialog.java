/*
 * Shows a bottom-sheet confirmation for opening a vehicle battery compartment and sends the open
 * command when the user confirms. showBatteryConfirmViewDialog must run first. It stores the
 * activity that the toast handler needs and builds the dialog, whose bind callback puts the views
 * into fields. A confirm tap passes a distance check, locks the button into an opening state and
 * calls the API. A rejected command is retried once before the button is restored, a network error
 * restores it at once, and success closes the dialog. Every user message is shown as a toast on
 * the main thread through mHandler.
 */
package net.mivabex.opmsdk.detail.open_cabinetdoor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.dialog.BottomDialog;
import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.BatteryControlInfo;
import net.mivabex.opmsdk.models.VehicleSmartCabinetInfos;

public class BatteryConfirmDialog {
    private static final String TAG = "BatteryConfirmDialog";
    /**
     * Set by showBatteryConfirmViewDialog and read by the handler and the button code, so those
     * paths need a dialog to have been shown first.
     */
    private FragmentActivity activity;
    public String[] batteryDoorStr = {"左电池舱", "右电池舱"};
    private CircularProgressIndicator progressIndicator;
    private TextView tvTitle;   // 提示信息
    private TextView tvConfirm; // 确定按钮
    private LinearLayout llConfirm;
    private BottomDialog bottomDialog;
    private IBatteryConfirmCallBack iBatteryConfirmCallBack;

    private String titleTips;

    public static final int SHOW_OPEN_BATTERY_TIPS = 1;
    /**
     * Bound to the main looper so that queued toasts appear on the UI thread. Only
     * SHOW_OPEN_BATTERY_TIPS is handled, and msg.obj is cast to the text to show.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_OPEN_BATTERY_TIPS:
                    Toast.makeText(activity.getApplicationContext(),(String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public interface IBatteryConfirmCallBack {
        void result(VehicleSmartCabinetInfos object);
    }

    /**
     * Clearing the reference after dismissing makes a second call a no-op and makes isShowDialog
     * report false.
     */
    public void bottomDismiss() {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
    }

    public boolean isShowDialog() {
        return bottomDialog != null && bottomDialog.getShowsDialog();
    }

    public void setIBatteryConfirmCallBack(IBatteryConfirmCallBack callBack) {
        this.iBatteryConfirmCallBack = callBack;
    }

    public String getTitleTips() {
        return titleTips;
    }

    public void setTextViewTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitleTips(String titleTips) {
        this.titleTips = titleTips;
    }

    /**
     * Any dialog already open is dismissed first, so bottomDialog tracks only one. View setup is
     * deferred to bindView, which is where the button and progress fields get assigned.
     */
    public void showBatteryConfirmViewDialog(FragmentActivity fragmentActivity, BatteryControlInfo batteryControlInfo) {
        this.activity = fragmentActivity;
        bottomDismiss();
        bottomDialog = (BottomDialog) BottomDialog.create(activity
                        .getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        initBatteryConfirmView(v, batteryControlInfo);
                    }
                }).setCancelListener(new BottomDialog.CancelListener() {
                    @Override
                    public void cancel() {
                        bottomDismiss();
                    }
                }).setLayoutRes(R.layout.battery_confirm_dialog)
                .setDimAmount(0.9f)
                .setTag("BottomDialog")
                .show();

    }

    private void initBatteryConfirmView(@NonNull View v, BatteryControlInfo batteryControlInfo) {
        TextView tvContentTips = v.findViewById(R.ViewIds.tv_content_tips);
        TextView tvCancel = v.findViewById(R.ViewIds.tv_cancel);
        // These views are kept in fields because the request callbacks change them later, from
        // outside this method.
        tvConfirm = v.findViewById(R.ViewIds.tv_confirm);
        llConfirm = v.findViewById(R.ViewIds.ll_confirm);
        progressIndicator = v.findViewById(R.ViewIds.cpi);

        // A null or empty titleTips keeps the layout's own text.
        if (!TextUtils.isEmpty(titleTips)) {
            tvContentTips.setText(titleTips);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDismiss();

            }
        });


        llConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A vehicle 1000 m or more away stops here with a toast, and the button is left as
                // it was.
                if(!distanceHandle(batteryControlInfo.getDistance())){
                   return;
                }


                // While a request is in flight the button text equals the opening-door string, so
                // repeated taps are ignored until restoreConfirmButton runs or the dialog closes.
                if (TextUtils.equals(tvConfirm.getText().toString(), activity.getResources().getText(R.string.opening_door))) {
                    return;
                }
                llConfirm.setBackgroundResource(R.drawable.shape_button_confirm_unclick_bg);
                tvConfirm.setText(activity.getResources().getText(R.string.opening_door));
                progressIndicator.setVisibility(View.VISIBLE);
                progressIndicator.setIndeterminate(true);

                // Resetting the counter gives each tap its own retry budget.
                repeatNum = 0;
                //开锁
                requestOpenBatteryDoor(batteryControlInfo);


            }
        });
    }


    /**
     * repeatNum counts the non-ok replies for the current tap, and handleNum is how many resends
     * are allowed before the button is restored.
     */
    public int repeatNum = 0;
    public int handleNum = 1;

    private void requestOpenBatteryDoor(BatteryControlInfo batteryControlInfo) {

        String command = "";

        // Control 0 selects the command ending in 0, and every other value, not only 1, selects
        // the one ending in 1.
        if (batteryControlInfo.getControl() == 0) {
            command = "batterycabinopen0";
        } else {
            command = "batterycabinopen1";
        }

        // The request runs on the io scheduler and the reply is handled on the main thread, where
        // the view fields can be touched.
        MivabexApiTask.getInstance().getApiService().openBatteryDoor(command,
                        batteryControlInfo.getVin(), batteryControlInfo.getVinId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(result -> {

                    if (result != null && result.getCode() != null && result.getHit() != null) {

                        // Trace with handleNum 1. On the first non-ok reply repeatNum is 0, which
                        // is below 1, so the request is sent again. repeatNum becomes 1 before
                        // that reply can arrive, because the call returns at once. A second non-ok
                        // reply finds 1 == 1 and restores the button. So one tap sends at most two
                        // requests and shows the hit text twice.
                        if (!result.getCode().equals("ok")) {
                            sendControlMsg(result.getHit());
                            if (repeatNum < handleNum) {
                                requestOpenBatteryDoor(batteryControlInfo);
                            } else if(repeatNum == handleNum){
                                restoreConfirmButton();
                            }
                            repeatNum++;
                            return;
                        }

                        // On ok the spinner stops, the command-sent toast is queued and the dialog
                        // closes, so the button does not need restoring.
                        progressIndicator.setVisibility(View.GONE);
                        progressIndicator.setIndeterminate(false);

                        sendControlMsg("开锁指令已下发");

                        bottomDismiss();


                }}, throwable -> {
                    // A failed request restores the button, so the user can tap again.
                    throwable.printStackTrace();
                    sendControlMsg("网络异常，请检查网络后重试！");
                    restoreConfirmButton();
                })
                ;


    }

    /**
     * Gives the confirm button back after a failed request, so the user can tap again.
     */
    private void restoreConfirmButton() {
        llConfirm.setBackgroundResource(R.drawable.shape_button_confirm_bg);
        // Putting the confirm text back is also what reopens the text guard in the click handler.
        tvConfirm.setText(activity.getResources().getText(R.string.confirm));
        progressIndicator.setVisibility(View.GONE);
        progressIndicator.setIndeterminate(false);
    }

    /**
     * Converts the display distance to metres. A value containing km is multiplied by 1000, and
     * one containing only m is parsed as it stands. km is tested first because it also contains m.
     * Example: "1.2 km" gives 1200 and is refused, "800m" gives 800 and passes, and text with
     * neither unit stays 0 and passes.
     */
    private boolean distanceHandle(String mapDis) {

        double distanceDouble = 0d;
        if(mapDis.contains("km")){
            distanceDouble = Double.parseDouble(mapDis.replaceAll("km", "").trim()) * 1000;
        }else if (mapDis.contains("m")){
            distanceDouble = Double.parseDouble(mapDis.replaceAll("m", "").trim());
        }

        Log.d(TAG, "requestOpenBatteryCompartmentDoor distance " + distanceDouble);
        // 判断距离
        if (distanceDouble >= 1000.0) {
            // 发送提示信息
            Message msg = Message.obtain();
            msg.what = SHOW_OPEN_BATTERY_TIPS;

            msg.obj = "车辆的距离太远,无法执行该操作";

            mHandler.sendMessage(msg);

            return false;
        }

        return true;
    }

    /**
     * Sends every tip through the main-thread handler, so it can be called from the reply callback
     * as well as from a click.
     */
    private void sendControlMsg(String tipInfo) {
        //发送提示信息
        Message msg = Message.obtain();

        msg.what = SHOW_OPEN_BATTERY_TIPS;
        msg.obj = tipInfo;
        mHandler.sendMessage(msg);
    }
}
