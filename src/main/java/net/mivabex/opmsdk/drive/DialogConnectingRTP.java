/*
 * Walks a vehicle through the checks needed before remote control through CellularManager, inside
 * a bottom dialog, and reports the outcome through IMyCallBack. Once the layout is bound,
 * startCheckLinkByMD fetches the vehicle detail. checkPowerSaveModel then rejects an offline
 * vehicle, requests activation first when the power state is 4, and otherwise goes straight to
 * checkDistanceWithMobile, which either starts connectVehicleRTP or offers scanning. Failures of
 * either request lead through callBackConnectingError to a retry prompt, and the retry button
 * restarts the chain. Both requests share mVehicleDetailSubscribe, so starting one disposes
 * whichever is pending.
 */
package net.mivabex.opmsdk.drive;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.mivabex.md.util.LogNUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.detail.StringBuilderUtil;
import net.mivabex.opmsdk.dialog.BottomDialog;
import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.md.cellular.CellularManager;
import net.mivabex.opmsdk.md.cellular.CellularStatus;
import net.mivabex.opmsdk.md.cellular.VehicleState;
import net.mivabex.opmsdk.models.MDEvent;
import net.mivabex.opmsdk.models.VDRequest;
import net.mivabex.opmsdk.models.VehicleDetail;
import net.mivabex.opmsdk.utils.AppUtils;
import net.mivabex.opmsdk.utils.LocationManager;
import net.mivabex.opmsdk.utils.MDEventUtils;
import net.mivabex.opmsdk.utils.PreferenceData;

public class DialogConnectingRTP {
    private static final String TAG = "DialogConnectingRTP";
    private BottomDialog bottomDialog;
    private String titleTips;
    private IMyCallBack iConfirmCallBack;
    private int mConfirmType;
    private View mLoadingView, mTitleView;
    private TextView tvTitle, mTvTipsContent, mTvTipsCancel, mTvTipsConfirm;
    /**
     * Shared by refreshVehicleDetail and requestActivatePowerSave; the cancel listener disposes
     * it.
     */
    public Disposable mVehicleDetailSubscribe;
    /**
     * mCheckRunnable and mHandler are only set by a successful activation, for the delayed
     * distance check, so the cancel listener can remove that pending check.
     */
    private Runnable mCheckRunnable;
    private Handler mHandler;

    /**
     * The detail the check chain started with. connectVehicleRTP and the retry button read it
     * rather than the refreshed detail from the server.
     */
    private VehicleDetail mVehicleDetail;
    private boolean mShowScan, mNeedRetry;
    private boolean mConnectFailure = false;


    public void setIConfirmCallBack(IMyCallBack iConfirmCallBack) {
        this.iConfirmCallBack = iConfirmCallBack;
    }

    public void setTextViewTitle(String tvTitleStr) {
        if (tvTitle != null) {
            tvTitle.setText(tvTitleStr);
        }
    }

    public void setTitleTips(String titleTips) {
        this.titleTips = titleTips;
    }

    private void checkDistanceWithMobile(VehicleDetail vehicleDetail) {
        LatLng startLatLng = new LatLng(vehicleDetail.getLat(), vehicleDetail.getLng());
        // The phone's position is read from the LocationManager singleton, and the straight-line
        // distance is in metres.
        LatLng endLatLng = new LatLng(LocationManager.getInstance().getLatitude(), LocationManager.getInstance().getLongitude());
        float distance = AMapUtils.calculateLineDistance(startLatLng, endLatLng);
        LogNUtils.i(TAG, "checkDistance distance:" + distance + "MaxDistance:" + vehicleDetail.getRemoteControlMaxDistance());
        // Example: with a maximum of 50, a distance of 30 connects, while 80 switches to the scan
        // prompt that quotes the maximum. A distance exactly at the limit still connects.
        if (distance <= vehicleDetail.getRemoteControlMaxDistance()) {
            connectVehicleRTP(vehicleDetail);
        } else {
            // too far away: offer remote control by scanning the screen's QR code
            mShowScan = true;
            refreshTitleState();
            // Type 1 makes the confirm button forward the scan choice to the callback instead of
            // retrying.
            changeConfirmTips("扫码遥控", 1);
            changeTips(StringBuilderUtil.newStringBuilder("您与车辆距离超过")
                    .append(vehicleDetail.getRemoteControlMaxDistance())
                    .append("m，\n 请至车前重试或扫描屏端二维码进行遥控").toString());
        }
    }


    private void checkPowerSaveModel(VehicleDetail vehicleDetail) {
        // An offline vehicle stops the chain and no request is made. The failure flag shows the
        // title view, and the cancel button gets its own label.
        if (!vehicleDetail.isOnline()) {
            mConnectFailure = true;
            refreshTitleState();
            changeTips("车辆未上电或不在线，请检查车辆状态");
            changeCancelTips("我知道了");
        } else {
            // With power state 4 the activation request runs first, and its reply, not this
            // method, starts the distance check.
            if (4 == vehicleDetail.getPcuPowerState()) {
                requestActivatePowerSave(vehicleDetail);
            } else {
                checkDistanceWithMobile(vehicleDetail);
            }
        }
    }

    private void requestActivatePowerSave(VehicleDetail vehicleDetail) {
        LogNUtils.i(TAG, "requestActivatePowerSave ");
        // Disposing the previous subscription here also drops a detail request still pending in
        // the shared field.
        if (mVehicleDetailSubscribe != null) {
            mVehicleDetailSubscribe.dispose();
            mVehicleDetailSubscribe = null;
        }

        mVehicleDetailSubscribe = MivabexApiTask.getInstance().getApiService()
                .requestActivePowerSave(vehicleDetail.getVin())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    callBackConnectingError(3);
                    throwable.printStackTrace();
                })
                .subscribe(data -> {
                    // Success needs code "10000", a body and a true flag. Any other reply,
                    // including false, shows the activation-failure retry prompt.
                    if (data != null && data.getCode().equals("10000") && data.getData() != null) {
                        if (data.getData()) {
                            // The distance check waits 700 ms after activation. A new main-looper
                            // handler holds it, so the cancel listener can remove it.
                            mHandler = new Handler(Looper.getMainLooper());
                            mCheckRunnable = () -> checkDistanceWithMobile(vehicleDetail);
                            mHandler.postDelayed(mCheckRunnable, 700L);
                        } else {
                            callBackConnectingError(3);
                        }
                    } else {
                        callBackConnectingError(3);
                    }
                }, error -> {
                    callBackConnectingError(3);
                    error.printStackTrace();
                });
    }

    /**
     * Replaces any dialog already shown and starts the vehicle-detail check once the views are
     * bound. Cancelling the dialog drops a pending request and delayed distance check.
     */
    public void showConfirmViewDialog(FragmentActivity activity, VehicleDetail vehicleDetail) {
        bottomDismiss();
        bottomDialog = (BottomDialog) BottomDialog.create(activity.getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        initConfirmView(v, vehicleDetail);
                        startCheckLinkByMD(vehicleDetail);
                    }
                })
                .setLayoutRes(R.layout.dialog_open_md)
                .setDimAmount(0.9f)
                .setTag("DialogConnectingRTP")
                .setMyCancelable(false)
                .setCancelListener(() -> {
                    // Cancelling also drops a pending vehicle-detail or activation request, so no
                    // late reply goes on to connect.
                    if (mVehicleDetailSubscribe != null) {
                        mVehicleDetailSubscribe.dispose();
                        mVehicleDetailSubscribe = null;
                    }
                    if (mHandler != null && mCheckRunnable != null) {
                        mHandler.removeCallbacks(mCheckRunnable);
                        mCheckRunnable = null;
                        mHandler = null;
                    }
                    bottomDismiss();
                }).show();
    }

    private void initConfirmView(View view, VehicleDetail vehicleDetail) {
        mVehicleDetail = vehicleDetail;
        mTvTipsContent = view.findViewById(R.ViewIds.tv_content_tips);
        mTvTipsCancel = view.findViewById(R.ViewIds.tv_cancel);
        mTvTipsConfirm = view.findViewById(R.ViewIds.tv_confirm);
        mLoadingView = view.findViewById(R.ViewIds.dcr_loading);
        mTitleView = view.findViewById(R.ViewIds.tv_title_tips);
        if (!TextUtils.isEmpty(titleTips)) {
            mTvTipsContent.setText(titleTips);
        }
        mTvTipsCancel.setOnClickListener(view1 -> {
            // Before leaving, the cancel button copies the push stream id to the clipboard,
            // detaches the status listener so no further events update this dialog, and exits the
            // takeover.
            AppUtils.putTextIntoClip(view1.getContext(), CellularManager.getInstance().getPushStreamId());
            CellularManager.getInstance().setCellularListener(null);
            CellularManager.getInstance().exitTakeOver();
            if (iConfirmCallBack != null) {
                // Unlike the dialog's cancel listener, this path notifies the callback with
                // onCancel.
                iConfirmCallBack.onCancel();
            }
            bottomDismiss();
        });

        mTvTipsConfirm.setOnClickListener(v -> {
            // Type 1 is set only by the too-far branch; it hands the scan choice to the callback.
            if (mConfirmType == 1) {
                openScanKit();
            } else {
                mShowScan = false;
                mConnectFailure = false;
                mNeedRetry = false;
                refreshTitleState();
                changeTips("正在进入遥控模式");
                changeConfirmTips("", 0);
                // Retry restarts from the detail request with the stored detail, after putting the
                // dialog back into its loading state.
                startCheckLinkByMD(mVehicleDetail);
            }
        });
    }


    public void bottomDismiss() {
        if (bottomDialog != null) {
            // Nulling the field makes repeated calls a no-op and makes isShowDialog return false.
            bottomDialog.dismiss();
            bottomDialog = null;
        }

    }

    /**
     * Registers the listener before setVehicle and connect, so no status event is missed. The
     * listener's Toasts use the content view's context, which outlives the dismissed dialog.
     */
    public void connectVehicleRTP(VehicleDetail vehicleDetail) {
        LogNUtils.i(TAG, "connectVehicleRTP ");
        // Clears the scan and failure flags, so the loading view shows while connecting.
        mShowScan = false;
        mConnectFailure = false;
        refreshTitleState();
        CellularManager.getInstance().setCellularListener(new CellularManager.CellularListener() {
            @Override
            public void onCellularError(String errStr) {
                // Any cellular error turns the dialog into a retry prompt; the type-0 retry button
                // restarts the whole check chain.
                mConnectFailure = true;
                mNeedRetry = true;
                refreshTitleState();
                changeTips("遥控模式进入失败，请重试");
                changeCancelTips("取消");
                changeConfirmTips("重试", 0);
                Toast.makeText(mTvTipsContent.getContext(), errStr, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDisconnect(int connection) {

            }


            @Override
            public void onCellularStatus(CellularStatus cellularStatus) {
                if (cellularStatus == CellularStatus.Connected) {
                    Toast.makeText(mTvTipsContent.getContext(), "接管成功", Toast.LENGTH_SHORT).show();
                    // A successful takeover is recorded as an event against the vin before the
                    // callback learns of it with 99.
                    MDEventUtils.addNewEvent(mVehicleDetail.getVin(), MDEvent.EventType.SUCCESS_TAKEOVER);
                    if (iConfirmCallBack != null) {
                        iConfirmCallBack.onConfirm(99);
                    }
                } else if (cellularStatus == CellularStatus.Reconnecting) {
                    Toast.makeText(mTvTipsContent.getContext(), "重新接管中", Toast.LENGTH_SHORT).show();
                } else if (cellularStatus == CellularStatus.ConnectBusy) {
                    // When another user holds the vehicle, this client's takeover is exited before
                    // the retry prompt is shown.
                    CellularManager.getInstance().exitTakeOver();
                    mConnectFailure = true;
                    mNeedRetry = true;
                    refreshTitleState();
                    changeTips("车辆已被其他用户遥控，请稍后重试");
                    changeCancelTips("取消");
                    changeConfirmTips("重试", 0);
                }
            }

            @Override
            public void onVehicleState(VehicleState vehicleState) {
            }
        });
        // The user id comes from stored preferences. connect is called only after setVehicle has
        // run and the request event is recorded.
        int userId = PreferenceData.getInstance().getUserId();
        CellularManager.getInstance().setVehicle(
                mVehicleDetail.getVinId(),
                mVehicleDetail.getVin(), userId, true);
        MDEventUtils.addNewEvent(mVehicleDetail.getVin(), MDEvent.EventType.REQUEST_TAKEOVER);
        CellularManager.getInstance().connect();
    }

    private void refreshVehicleDetail(VehicleDetail vehicleDetail) {
        if (mVehicleDetailSubscribe != null) {
            mVehicleDetailSubscribe.dispose();
            mVehicleDetailSubscribe = null;
        }
        VDRequest vdRequest = new VDRequest();
        vdRequest.vin = vehicleDetail.getVin();

        mVehicleDetailSubscribe = MivabexApiTask.getInstance().getApiService()
                .getVehicleDetail(vdRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    callBackConnectingError(2);
                    throwable.printStackTrace();
                })
                .subscribe(data -> {
                    // A reply counts only with code "10000" and a body. The fresh detail, not the
                    // one passed in, goes on to checkPowerSaveModel.
                    if (data != null && data.getCode().equals("10000") && data.getData() != null) {
                        checkPowerSaveModel(data.getData());
                    } else {
                        callBackConnectingError(2);
                    }
                }, error -> {
                    callBackConnectingError(2);
                    error.printStackTrace();
                });
    }

    private void callBackConnectingError(int errType) {
        Log.i(TAG, "callBackConnectingError: " + errType);
        // 2 marks a failed detail fetch and 3 a failed activation; any other value only logs.
        switch (errType) {
            case 2:
                handleErrorByDataEmpty();
                break;

            case 3:
                handleErrorActiveFailure();
                break;
        }
    }

    private void handleErrorByDataEmpty() {
        Log.i(TAG, "handleErrorByDataEmpty: ");
        // Both error handlers show the same retry layout and differ only in the message.
        mConnectFailure = true;
        mNeedRetry = true;
        refreshTitleState();
        changeTips("获取无人车信息失败，请重试");
        changeCancelTips("取消");
        changeConfirmTips("重试", 0);
    }

    private void handleErrorActiveFailure() {
        mConnectFailure = true;
        mNeedRetry = true;
        refreshTitleState();
        changeTips("车辆退出待机模式失败");
        changeCancelTips("取消");
        changeConfirmTips("重试", 0);
    }

    private void startCheckLinkByMD(VehicleDetail vehicleDetail) {
        LogNUtils.i(TAG, "startCheckLinkByMD");
        // Stored again so that the retry button reuses this detail.
        mVehicleDetail = vehicleDetail;
        refreshVehicleDetail(vehicleDetail);
    }

    private void openScanKit() {
        if (iConfirmCallBack != null) {
            iConfirmCallBack.onConfirm(mConfirmType);
        }
    }


    private void changeCancelTips(String cancelTips) {
        if (mTvTipsCancel != null) {
            mTvTipsCancel.clearAnimation();
            mTvTipsCancel.setVisibility(View.VISIBLE);
            mTvTipsCancel.setText(cancelTips);
        }
    }

    private void changeConfirmTips(String confirmTips, int confirmType) {
        mConfirmType = confirmType;
        // Empty text hides the confirm button with GONE; the type is stored first in every case.
        if (TextUtils.isEmpty(confirmTips)) {
            mTvTipsConfirm.clearAnimation();
            mTvTipsConfirm.setVisibility(View.GONE);
        } else {
            if (mTvTipsConfirm == null) return;
            mTvTipsConfirm.clearAnimation();
            mTvTipsConfirm.setVisibility(View.VISIBLE);
        }
        mTvTipsConfirm.setText(confirmTips);
    }

    private void changeTips(String tipsTitle) {
        if (mTvTipsContent != null) {
            mTvTipsContent.setText(tipsTitle);
        }
    }

    /**
     * The two views always take opposite visibility. For example, after the too-far branch sets
     * mShowScan, the loading view turns INVISIBLE and the title VISIBLE.
     */
    private void refreshTitleState() {
        if (mLoadingView != null) {
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(!mShowScan && !mConnectFailure ? View.VISIBLE : View.INVISIBLE);
        }
        if (mTitleView != null) {
            mTitleView.clearAnimation();
            mTitleView.setVisibility(!mShowScan && !mConnectFailure ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public boolean isShowDialog() {
        // False before any dialog was shown and once bottomDismiss has run.
        return bottomDialog != null && bottomDialog.getShowsDialog();
    }

    public String getTitleTips() {
        return titleTips;
    }


    /**
     * onConfirm carries 99 after a successful takeover, or 1 when the user picks scanning.
     * onCancel comes only from the cancel button.
     */
    public interface IMyCallBack {

        void onConfirm(int confirmType);

        void onCancel();
    }

}
