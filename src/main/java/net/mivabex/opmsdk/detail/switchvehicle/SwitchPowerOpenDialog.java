/*
 * Bottom-sheet progress dialog that sends a power-on command for the Builder's VIN and polls the
 * vehicle until its power status reads 2, keeping a list of named check rows in step with each
 * reply. onCreate copies the Builder's check list, starts a 100-second countdown and sends the
 * command; acceptance starts a timer that calls requestCheckPowerOnState every 5 seconds. Each
 * poll writes the PDU, power and GPS values into the matching rows. Success, command failure,
 * timeout and dismiss all stop the countdown, timer and task through the shared close methods,
 * which null their fields so repeat calls do nothing.
 */
package net.mivabex.opmsdk.detail.switchvehicle;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.commondata.SwitchVehicleData;
import net.mivabex.opmsdk.dialog.CommonDialog;
import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.PowerOnState;
import net.mivabex.opmsdk.models.SwitchVehicleRequest;

public class SwitchPowerOpenDialog extends CommonDialog implements View.OnClickListener {

    private final static String TAG = "SwitchPowerOpenDialog";
    private final Context context;
    private final Builder builder;
    private CountDownTimer countDownTimer;
    private CancelListener cancelListener;
    /**
     * Working copy of the check rows. showRecycle fills it with the Builder's bean objects, so
     * state written by polls shows in the caller's list until updateCheck swaps in new beans.
     */
    public List<SwitchStateBean> switchStateBeanArrayList = new ArrayList<>();
    private TextView mLoadingTv;

    /**
     * Replaced in startCheckPowerOnState because a cancelled Timer cannot take new tasks; it is
     * null after closeTimer.
     */
    public Timer timer = new Timer();
    public TimerTask task;

    private SwitchPowerOpenDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.context = builder.context;
    }

    private SwitchPowerOpenDialog(Builder builder, int style) {
        super(builder.context, style);
        this.builder = builder;
        this.context = builder.context;
    }


    /**
     * All three close methods check for null and clear the field, so they can be called in any
     * order and more than once.
     */
    private void closeCountTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void closeTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void initView() {
        // The layout must contain loading_tv and cancel_ll; cancel_ll is dereferenced directly.
        mLoadingTv = findViewById(R.ViewIds.loading_tv);
        findViewById(R.ViewIds.cancel_ll).setOnClickListener(this);

    }

    private void requestCheckPowerOnState() {
        Log.e(TAG, "执行了requestCheckPowerOnState");
        MivabexApiTask.getInstance().getApiService()
                .powerOnSelfCheck(builder.getVin())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(t -> t.printStackTrace())
                .subscribe(baseResponse -> {


                    // Any code other than "10000" shows the server message but leaves polling
                    // running; stream errors are only printed.
                    if (baseResponse.getCode().equals("10000")) {

                        if (baseResponse.getData() != null && !baseResponse.getData().toString().equals("")) {
                            Log.e(TAG, "---------baseResponse--------" + baseResponse.getData().toString());
                            PowerOnState powerOnState = baseResponse.getData();
                            int pduState = powerOnState.getPduStatus();
                            int powerOnAndOffState = powerOnState.getPowerStatus();
                            int gpsOnAndoff = powerOnState.getGpsStatus();
                            List<SwitchStateBean> list = new ArrayList<>();


                            // Rows are matched by name against the three SwitchVehicleData keys. A
                            // row with any other name keeps its state but stays in the list, so
                            // order and size do not change. Example: rows PDU, POWER, GPS with pdu
                            // 2, power 1, gps 2 get states 2, 1, 2.
                            for (int i = 0; i < switchStateBeanArrayList.size(); i++) {
                                SwitchStateBean bean = switchStateBeanArrayList.get(i);
                                if (bean.getCheckName().equals(SwitchVehicleData.PDU)) {
                                    bean.setState(pduState);
                                } else if (bean.getCheckName().equals(SwitchVehicleData.POWER)) {
                                    bean.setState(powerOnAndOffState);
                                } else if (bean.getCheckName().equals(SwitchVehicleData.GPS)) {
                                    bean.setState(gpsOnAndoff);
                                }
                                list.add(bean);
                            }

                            switchStateBeanArrayList.clear();
                            switchStateBeanArrayList.addAll(list);


                            // Power status 2 ends the wait; the timers stop at once and the dialog
                            // closes 2000 ms later.
                            if (powerOnAndOffState == 2) {
                                Toast.makeText(context, "开机成功", Toast.LENGTH_SHORT).show();
                                closeCountTimer();
                                closeTimer();
                                closeTask();
                                new Handler().postDelayed(this::dismiss, 2000);
                            }
                        }


                    } else {
//                     车机开机异常
                        Toast.makeText(context, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }, ex -> {
                    ex.printStackTrace();
                });

    }

    private void requestPowerOn() {
        SwitchVehicleRequest request = new SwitchVehicleRequest();
        request.setVin(builder.getVin());
        // Handle type 2 is what this dialog sends; the power-off dialog sends 1 through the same
        // endpoint.
        request.setHandleType(2);
        MivabexApiTask.getInstance().getApiService()
                .powerOnAndOff(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(t -> t.printStackTrace())
                .subscribe(baseResponse -> {

                    // The isShowing guard matters because dismiss has already stopped the timers,
                    // and a timer started afterwards would keep polling with nothing left to stop
                    // it.
                    if (baseResponse.getCode().equals("10000")) {
                        // Polling starts only while the dialog is still open.
                        if (isShowing()) startCheckPowerOnState();
                    } else {
//                        车机下发指令失败
                        closeAfterFailure(baseResponse.getMsg());
                    }

                }, ex -> {
                    // A command that could not be sent closes the dialog the same way.
                    ex.printStackTrace();
                    closeAfterFailure("网络异常，请检查网络后重试！");
                });
    }


    /**
     * Precondition: Builder.setCheckList must have been called, since addAll throws on a null
     * list. The order of that list is kept.
     */
    private void showRecycle() {
        switchStateBeanArrayList.clear();
        switchStateBeanArrayList.addAll(builder.getCheckList());
    }

    /**
     * Closing first means a repeat call replaces polling rather than doubling it.
     */
    private void startCheckPowerOnState() {
        Log.e(TAG, "startCheckPowerOnState");
        closeTimer();
        closeTask();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                requestCheckPowerOnState();
            }
        };
        // The first check runs after 100 ms, then one every 5000 ms. The task only issues the
        // request, so replies come back on the main thread and can overlap. Within the 100-second
        // countdown that allows about twenty checks.
        timer.schedule(task, 100L, 5000L);
    }

    /**
     * Builds fresh beans with the same names: a row in state 2 keeps 2, and every other row ends
     * at SwitchStateBean's default of -1. Example: states 2, 1, 0 become 2, -1, -1.
     */
    private void updateCheck() {
        List<SwitchStateBean> list = new ArrayList<>();
        for (int i = 0; i < switchStateBeanArrayList.size(); i++) {
            SwitchStateBean switchStateBean = new SwitchStateBean();
            switchStateBean.setCheckName(switchStateBeanArrayList.get(i).getCheckName());
            int oldState = switchStateBeanArrayList.get(i).getState();


            if (oldState == 1) {
                //初始化状态为-1
                switchStateBean.setState(-1);
            } else if (oldState == 2) {
                switchStateBean.setState(2);
            }
            list.add(switchStateBean);
        }
        switchStateBeanArrayList.clear();
        switchStateBeanArrayList.addAll(list);

    }

    @Override
    public void dismiss() {
        // Stopping the timers here ends polling on every close path, including a dismiss called by
        // a cancel listener.
        super.dismiss();
        Log.e(TAG, "dismiss");
        closeTimer();
        closeTask();
        closeCountTimer();
    }

    public CancelListener getCancelListener() {
        return cancelListener;
    }

    @Override
    public void onClick(View view) {
        // The dialog does not close itself on cancel; the listener gets the click time in epoch
        // milliseconds and decides what happens.
        if (view.getId() == R.ViewIds.cancel_ll) {
            if (cancelListener != null) {
                cancelListener.cancel(System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(builder.layout_resId, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        applyCompat();
        setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(builder.cancelTouchout);
        initView();
        // The rows are filled before the countdown and the command start, so the first poll reply
        // has rows to update.
        showRecycle();

        // Ticks are ignored; only the timeout matters.
        countDownTimer = new CountDownTimer(100000L, 1000L) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                closeCountTimer();
                closeTimer();
                closeTask();
                updateCheck();
                // Reads the first row after updateCheck, so the warning toast shows unless that
                // row last reported 2; the dialog closes 2000 ms later either way.
                if (switchStateBeanArrayList.get(0).getState() != 2) {
                    Toast.makeText(context, "车辆未上电，请检查电源总开关是否打开", Toast.LENGTH_SHORT).show();
                }


                new Handler().postDelayed(() -> dismiss(), 2000);

            }
        };

        countDownTimer.start();
        requestPowerOn();
    }

    /**
     * Shows why the command failed, stops the timers at once and closes the dialog 1000 ms later.
     */
    private void closeAfterFailure(String reason) {
        Toast.makeText(context, "上电指令失败: " + reason, Toast.LENGTH_SHORT).show();
        closeCountTimer();
        closeTimer();
        closeTask();
        new Handler().postDelayed(this::dismiss, 1000);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    public final static class Builder {
        private DialogInterface.OnDismissListener callback;
        private CharSequence title;
        private CharSequence content;
        private int layout_resId;
        /**
         * -1 means no theme, so build picks the one-argument constructor.
         */
        private int resStyle = -1;
        private boolean cancelTouchout;
        private final Context context;
        private String vin;
        /**
         * Rows shown in the dialog; copied into switchStateBeanArrayList in onCreate.
         */
        private List<SwitchStateBean> checkList;

        public Builder(Context context) {
            this.context = context;
        }

        public SwitchPowerOpenDialog build() {
            if (resStyle != -1) {
                return new SwitchPowerOpenDialog(this, resStyle);
            } else {
                return new SwitchPowerOpenDialog(this);
            }
        }

        public Builder callback(DialogInterface.OnDismissListener callback) {
            this.callback = callback;
            return this;
        }

        public Builder cancelTouchout(boolean cancelTouchout) {
            this.cancelTouchout = cancelTouchout;
            return this;
        }

        public List<SwitchStateBean> getCheckList() {
            return checkList;
        }

        public String getVin() {
            return vin;
        }

        public Builder layout(int res) {
            layout_resId = res;
            return this;
        }

        public Builder setCheckList(List<SwitchStateBean> checkList) {
            this.checkList = checkList;
            return this;
        }

        public Builder setContent(String msg) {
            this.content = msg;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setVin(String vin) {
            this.vin = vin;
            return this;
        }

        public Builder style(int resStyle) {
            this.resStyle = resStyle;
            return this;
        }
    }

    public interface CancelListener {
        void cancel(long time);
    }
}
