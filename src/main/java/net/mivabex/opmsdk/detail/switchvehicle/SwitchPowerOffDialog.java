/*
 * Bottom-sheet progress dialog that sends a power-off command for the Builder's VIN as soon as it
 * is created, then polls the vehicle's status until the power status reads 1. onCreate starts a
 * 30-second countdown and calls requestPowerOff. An accepted command starts a java.util.Timer that
 * calls requestCheckPowerOffState every 5 seconds, and each network reply is delivered on the main
 * thread. The countdown, the timer and its task are shared state that success, failure, timeout
 * and dismiss all stop through the three close methods, which null the fields so repeated calls
 * are harmless.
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
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.dialog.CommonDialog;
import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.PowerOnState;
import net.mivabex.opmsdk.models.SwitchVehicleRequest;

public class SwitchPowerOffDialog extends CommonDialog implements View.OnClickListener {

    private final static String TAG = "SwitchPowerOffDialog";
    private final Context context;
    private final Builder builder;

    /**
     * Receives the click time when cancel_ll is tapped; the dialog does not close on its own for
     * that click.
     */
    private CancelListener cancelListener;
    /**
     * Notified with the current epoch-millisecond time once a poll reports power status 1.
     */
    private CallBackListener callBackListener;

    /**
     * Created eagerly but replaced in startCheckPowerOffState; after closeTimer it is null and a
     * cancelled Timer cannot be scheduled again.
     */
    public Timer timer = new Timer();
    /**
     * The polling task scheduled on timer; closeTask cancels and clears it alongside closeTimer.
     */
    public TimerTask task;
    /**
     * Bounds the whole wait to 30 seconds; it is created in onCreate and stopped on success,
     * failure or dismiss.
     */
    private CountDownTimer countDownTimer;


    private SwitchPowerOffDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.context = builder.context;
    }

    private SwitchPowerOffDialog(Builder builder, int style) {
        super(builder.context, style);
        this.builder = builder;
        this.context = builder.context;
    }


    /**
     * Each close method checks for null and then clears its field, so calling them in any order or
     * more than once does nothing further.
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

    @Override
    public void dismiss() {
        // Stopping the timers here ends polling on every path that goes through dismiss, including
        // a dismiss called from a listener.
        super.dismiss();
        Log.e(TAG, "dismiss------------");
        closeCountTimer();
        closeTask();
        closeTimer();
    }

    public CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public CancelListener getCancelListener() {
        return cancelListener;
    }

    @Override
    public void onClick(View view) {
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
        findViewById(R.ViewIds.cancel_ll).setOnClickListener(this);
        // Clears any countdown left from an earlier onCreate, so only one 30-second window runs at
        // a time.
        closeCountTimer();
        // Ticks are ignored; only onFinish matters. Example: if the command is accepted at once,
        // polls go out near 0.1 s, 5.1 s and so on up to 25.1 s, so about six checks fit before
        // the timeout toast and close.
        countDownTimer = new CountDownTimer(30000L, 1000L) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                Toast.makeText(context, "车辆正在关机，请不要执行其他操作", Toast.LENGTH_SHORT).show();
                closeCountTimer();
                closeTask();
                closeTimer();
                dismiss();
            }
        };
        countDownTimer.start();

        // The command is sent after the countdown starts, so a reply that never arrives still ends
        // in the timeout close.
        requestPowerOff();

    }

    public void requestCheckPowerOffState() {
        Log.e(TAG, "requestCheckPowerOffState");
        MivabexApiTask.getInstance().getApiService()
                .powerOnSelfCheck(builder.getVin())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(t -> t.printStackTrace())
                .subscribe(baseResponse -> {
                    // A non-success code shows the server message but leaves the timer running, so
                    // the next poll still happens; errors in the reply stream are only printed.
                    if (baseResponse.getCode().equals("10000")) {

                        // An empty data body is skipped without a message, and the next poll tries
                        // again.
                        if (baseResponse.getData() != null && !baseResponse.getData().toString().equals("")) {

                            PowerOnState powerOnState = baseResponse.getData();
                            int pduState = powerOnState.getPduStatus();
                            int powerOnAndOffState = powerOnState.getPowerStatus();
                            int gpsOnAndoff = powerOnState.getGpsStatus();
                            Log.e(TAG, "pdu---" + pduState + "power---" + powerOnAndOffState + "gps---" + gpsOnAndoff);


                            // Only power status 1 ends the wait; the PDU and GPS values are read
                            // for the log alone.
                            if (powerOnAndOffState == 1) {
                                Toast.makeText(context, "关机成功", Toast.LENGTH_SHORT).show();
                                if (callBackListener != null) {
                                    callBackListener.callBack(System.currentTimeMillis());
                                }
                                // Timers stop before the delayed dismiss, so no further poll runs
                                // during the 1000 ms wait; inside this lambda this is the dialog,
                                // so the method reference dismisses it.
                                closeTimer();
                                closeTask();
                                closeCountTimer();
                                new Handler().postDelayed(this::dismiss, 1000);
                            }


                        }

                    } else {
                        Toast.makeText(context, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }, ex -> {
                    ex.printStackTrace();
                });
    }


    public void requestPowerOff() {
        Log.e(TAG, "requestPowerOff");
        SwitchVehicleRequest request = new SwitchVehicleRequest();
        request.setVin(builder.getVin());
        // Handle type 1 is what this dialog sends; the power-on dialog sends 2 through the same
        // endpoint.
        request.setHandleType(1);
        MivabexApiTask.getInstance().getApiService()
                .powerOnAndOff(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(t -> t.printStackTrace())
                .subscribe(baseResponse -> {

                    Log.e(TAG, "baseResponse-getCode-" + baseResponse.getCode());
                    Log.e(TAG, "baseResponse--getMsg-" + baseResponse.getMsg());
                    // "10000" is the code the class treats as success. The isShowing guard matters
                    // because dismiss has already stopped the timers, and a timer started
                    // afterwards would poll with nothing left to stop it.
                    if (baseResponse.getCode().equals("10000")) {
                        // Polling starts only after the server accepts the command, and only
                        // while the dialog is still open.
                        if (isShowing()) startCheckPowerOffState();

                    } else {
                        closeAfterFailure(baseResponse.getMsg());
                    }

                }, ex -> {
                    // A command that could not be sent closes the dialog the same way.
                    ex.printStackTrace();
                    closeAfterFailure("网络异常，请检查网络后重试！");
                });
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Shows why the command failed, stops the timers at once and closes the dialog 1000 ms later.
     */
    private void closeAfterFailure(String reason) {
        Toast.makeText(context, "下电指令失败: " + reason, Toast.LENGTH_SHORT).show();
        closeCountTimer();
        closeTimer();
        closeTask();
        new Handler().postDelayed(this::dismiss, 1000);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Closing the old timer and task first means a second call replaces polling instead of
     * doubling it. A fresh Timer is needed because a cancelled one rejects new tasks.
     */
    public void startCheckPowerOffState() {

        closeTimer();
        closeTask();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                requestCheckPowerOffState();
            }
        };
        // The first check runs after 100 ms, then one every 5000 ms counted from when the previous
        // run started. The task only issues the request, so the reply arrives later on the main
        // thread and replies may overlap.
        timer.schedule(task, 100L, 5000L);
    }

    public final static class Builder {
        private DialogInterface.OnDismissListener callback;
        private CharSequence title;
        private CharSequence content;
        private int layout_resId;
        private boolean cancelTouchout;
        private List<SwitchStateBean> checkList;
        /**
         * -1 means no theme, which makes build use the one-argument constructor.
         */
        private int resStyle = -1;
        private final Context context;
        /**
         * VIN sent with the command and with every status poll; read through getVin.
         */
        private String vin;

        public Builder(Context context) {
            this.context = context;
        }

        public SwitchPowerOffDialog build() {
            if (resStyle != -1) {
                return new SwitchPowerOffDialog(this, resStyle);
            } else {
                return new SwitchPowerOffDialog(this);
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

    public interface CallBackListener {
        void callBack(long time);
    }
}
