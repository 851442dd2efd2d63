/*
 * Runs a bottom dialog while a vehicle is put into remote-control mode and reports success through
 * IMyCallBack. Once the layout is bound, initConfirmView stores the views,
 * requestActivatePowerSave fires an activation request, and a delayed WHAT_SUCCESS message makes
 * the main-thread handler call onConfirm(99). The bound views are shared by changeTips,
 * changeConfirmTips, changeCancelTips and refreshTitleState. Those helpers switch the dialog
 * between a loading state and a prompt state, driven by the mShowScan and mConnectFailure flags.
 * connectVehicleBle and the confirm click rely on these helpers, so a dialog must be shown and
 * bound first.
 */
package net.mivabex.opmsdk.drive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mivabex.md.util.LogNUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.dialog.BottomDialog;
import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.VehicleDetail;

public class DialogConnectingMD {
    private static final String TAG = "DialogConnectingMD";
    private BottomDialog bottomDialog;
    private String titleTips;
    private IMyCallBack iConfirmCallBack;
    /**
     * Written only by changeConfirmTips. The confirm click reads it: the value 1 is forwarded to
     * the callback instead of resetting the dialog.
     */
    private int mConfirmType;
    private View mLoadingView, mTitleView;
    private TextView tvTitle, mTvTipsContent, mTvTipsCancel, mTvTipsConfirm;
    /**
     * Holds the in-flight activation request, so a later request can dispose it before starting
     * another.
     */
    public Disposable mVehicleDetailSubscribe;

    private VehicleDetail mVehicleDetail;
    /**
     * mShowScan and mConnectFailure decide, in refreshTitleState, whether the loading view or the
     * title view is visible.
     */
    private boolean mShowScan, mNeedRetry;
    private boolean mConnectFailure = false;
    /**
     * Message code shared by the delayed post in showConfirmViewDialog, the cancel listener's
     * removeMessages and handleMessage.
     */
    private final int WHAT_SUCCESS = 1;
    // Reports success (99) to the callback once the delayed message arrives
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SUCCESS && iConfirmCallBack != null) {
                iConfirmCallBack.onConfirm(99);
            }
            super.handleMessage(msg);
        }
    };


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

    private void requestActivatePowerSave(VehicleDetail vehicleDetail) {
        // Only one activation request is kept alive: the earlier subscription is disposed, so its
        // reply is dropped.
        if (mVehicleDetailSubscribe != null) {
            mVehicleDetailSubscribe.dispose();
            mVehicleDetailSubscribe = null;
        }

        // The call runs on the IO scheduler and is delivered on the main thread. The returned data
        // is ignored and failures are only printed.
        mVehicleDetailSubscribe = MivabexApiTask.getInstance().getApiService()
                .requestActivePowerSave(vehicleDetail.getVin())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    throwable.printStackTrace();
                })
                .subscribe(data -> {
                }, error -> {
                    error.printStackTrace();
                });
    }

    public void showConfirmViewDialog(FragmentActivity activity, VehicleDetail vehicleDetail) {
        // Dismisses any earlier dialog first, so bottomDialog always refers to the one being built
        // here.
        bottomDismiss();
        bottomDialog = (BottomDialog) BottomDialog.create(activity.getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        initConfirmView(v, vehicleDetail);
                        requestActivatePowerSave(vehicleDetail);
                        // Success is reported after 1500 ms whatever the activation request
                        // returns; the cancel listener removes the pending message so no 99
                        // arrives after the dialog is gone, and a second show replaces it.
                        mHandler.removeMessages(WHAT_SUCCESS);
                        mHandler.sendEmptyMessageDelayed(WHAT_SUCCESS, 1500L);
                    }
                })
                .setLayoutRes(R.layout.dialog_open_md)
                .setDimAmount(0.9f)
                .setTag("DialogConnectingMD")
                .setMyCancelable(false)
                .setCancelListener(() -> {
                    if (mHandler != null) {
                        mHandler.removeMessages(WHAT_SUCCESS);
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
        // titleTips must be set before the layout is bound; when it is null or empty, the layout's
        // own text stays.
        if (!TextUtils.isEmpty(titleTips)) {
            mTvTipsContent.setText(titleTips);
        }
        mTvTipsCancel.setOnClickListener(v -> {
            // Closes the dialog without notifying the callback.
            bottomDismiss();
        });
        mTvTipsConfirm.setOnClickListener(v -> {
            // confirm type 1 hands over to the scan flow
            if (mConfirmType == 1) {
                openScanKit();
            } else {
                // Any other confirm type returns the dialog to its loading state. Clearing both
                // flags shows the loading view, and the empty confirm text hides the button and
                // sets the type back to 0.
                mShowScan = false;
                mConnectFailure = false;
                mNeedRetry = false;
                refreshTitleState();
                changeTips("正在进入遥控模式");
                changeConfirmTips("", 0);
            }
        });
    }

    public void bottomDismiss() {
        if (bottomDialog != null) {
            // dismissAllowingStateLoss closes the dialog even after the activity has saved its
            // state. Nulling the field makes a second call a no-op and makes isShowDialog return
            // false.
            bottomDialog.dismissAllowingStateLoss();
            bottomDialog = null;
        }

    }

    /**
     * Only moves the dialog to its loading state and text. It needs the views of a bound dialog,
     * because changeConfirmTips uses the confirm view for empty text without a null check.
     */
    public void connectVehicleBle(VehicleDetail vehicleDetail) {
        LogNUtils.i(TAG, "connectVehicleBle ");
        mShowScan = false;
        mConnectFailure = false;
        mNeedRetry = false;
        refreshTitleState();
        changeTips("正在进入遥控模式");
        changeConfirmTips("", 0);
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
        // The type is stored before either branch touches the view. Empty text hides the button
        // with GONE, so it leaves no gap in the layout; for example, changeConfirmTips("", 0)
        // hides it and resets the type to 0.
        mConfirmType = confirmType;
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
     * The two views always take opposite states. With mShowScan or mConnectFailure true, the
     * loading view is INVISIBLE and the title VISIBLE; with both false it is the reverse.
     * INVISIBLE keeps each view's space, so the layout does not shift.
     */
    private void refreshTitleState() {
        if (mLoadingView != null) {
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(mShowScan || mConnectFailure ? View.INVISIBLE : View.VISIBLE);
        }
        if (mTitleView != null) {
            mTitleView.clearAnimation();
            mTitleView.setVisibility(mShowScan || mConnectFailure ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public boolean isShowDialog() {
        // True only while a dialog is held and BottomDialog reports that it shows as a dialog;
        // after bottomDismiss it is false.
        return bottomDialog != null && bottomDialog.getShowsDialog();
    }

    public String getTitleTips() {
        return titleTips;
    }


    /**
     * onConfirm receives 99 once success is reported, or the stored confirm type when the confirm
     * button forwards it.
     */
    public interface IMyCallBack {

        void onConfirm(int confirmType);

        void onCancel();
    }

}
