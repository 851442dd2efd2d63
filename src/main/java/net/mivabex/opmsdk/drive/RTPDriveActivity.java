/*
 * Drives a vehicle remotely over a cellular link. Touches on four on-screen buttons become gear,
 * brake, speed and steering commands, all sent through the CellularManager singleton. A listener
 * set on that singleton feeds vehicle states into the hint text, the two indicator lights and the
 * AEB icon. A main-looper Handler runs a 15-second idle timer that parks the vehicle and drops the
 * takeover. Cellular errors, lost network and idle timeouts open a DriverDialog, whose confirm and
 * cancel callbacks either pass a safe-distance check and take control again, or run the timed exit
 * sequence that ends in finish().
 */
package net.mivabex.opmsdk.drive;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivabex.md.util.LogNUtils;
import com.mivabex.md.widget.CircleView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.base.BaseActivity;
import net.mivabex.opmsdk.base.Domain;
import net.mivabex.opmsdk.dialog.DialogUtils;
import net.mivabex.opmsdk.dialog.DriverDialog;
import net.mivabex.opmsdk.dialog.LoadingDialog;
import com.mivabex.md.entity.VehicleGear;
import net.mivabex.opmsdk.md.cellular.CellularManager;
import net.mivabex.opmsdk.md.cellular.CellularStatus;
import net.mivabex.opmsdk.md.cellular.VehicleState;
import net.mivabex.opmsdk.models.MDEvent;
import net.mivabex.opmsdk.utils.AppUtils;
import net.mivabex.opmsdk.utils.MDEventUtils;
import net.mivabex.opmsdk.utils.NetWorkUtils;
import net.mivabex.opmsdk.utils.PreferenceData;

/**
 * Gets touch callbacks from the four drive buttons and confirm/cancel callbacks from the
 * DriverDialog shown by showReconnectDialog.
 */
public class RTPDriveActivity extends BaseActivity implements View.OnTouchListener, DriverDialog.MyListener {

    private final String TAG = "RTPDriveActivity";

    private ImageView mIvGameGoFront;
    private ImageView mIvGameBack;
    private ImageView mIvGameLeft;
    private ImageView mIvGameRight;
    private ImageView mIvGuideChange;
    private ImageView mIvAeb;
    private TextView mTvPowerModel;
    private TextView mTvHintView;
    private CircleView mCvHintLight;
    private CircleView mCvHintAdLight;
    private FrameLayout mWebContainer;
    private LinearLayout mHintMsgView;
    private LinearLayout mLlAeb;


    /**
     * This is the only message code handleMessage reacts to; startNoDriveTimer posts it 15000 ms
     * ahead.
     */
    private final int MSG_NO_OPERATION = 1;

    /**
     * Set by startGoFront/startGoBack, and isSteerPressing by both turn methods. Both are read to
     * decide whether a release restarts the idle timer and whether the exit and power-mode buttons
     * respond.
     */
    private boolean isPowerPressing;
    private boolean isSteerPressing;
    /**
     * Starts false; changePowerModel flips it and sends 1 for sport or 0 otherwise.
     */
    private boolean isSport = false;
    private boolean isShowGuideUI = true;
    /**
     * When true, showGuideUIAndHintMsg hides the hint row and web container whatever isShow is.
     */
    private boolean isReconnect = false;
    private int userId;
    private String mVin;
    private String mVinCode; // VIN 码
    private String mVinId;
    /**
     * Caches of the last hint text and light drawable applied. The initial "" and 0 mean the first
     * real value from getHintString/getHintColor is always written to the views.
     */
    private String mHintString = "";
    private int mHintColorResId = 0;
    /**
     * Decides the argument of the controlAEB click as well as the icon.
     */
    private boolean isAebOn = false; // AEB 是否开启
    /**
     * Filled from the intent extra of the same name, default true, before initViews uses it to
     * show or hide the AEB row.
     */
    private boolean canCloseAeb = true;

    private CellularManager mCellularManager;
    private LoadingDialog mLoadingDialog;
    private DriverDialog mDialog;
    private Animation mAnimationTopIn;
    private Animation mAnimationTopOut;
    private WebView mWebView;
    private RTPDriveLogic mLogic;
    /**
     * Written only by onVehicleState; the setSpeedTo methods read its current gear to pick a
     * command sequence.
     */
    public VehicleState mVehicleState;

    /**
     * Bound to the main looper, so handleNoOperation runs on the UI thread whichever thread posted
     * the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NO_OPERATION:
                    handleNoOperation();
                    break;
            }
        }
    };

    /**
     * Holds the RxJava timers of pending gear-change sequences, so clear() disposes steps that
     * have not fired yet.
     */
    private final CompositeDisposable powerDisposables = new CompositeDisposable();

    /**
     * Removes any queued idle message; if none is queued this does nothing.
     */
    private void cancelNoDriveTimer() {
        mHandler.removeMessages(MSG_NO_OPERATION);
        LogNUtils.i("RTPDriveActivity test", "cancelNoDriveTimer: ");
    }

    private void changePowerModel() {
        isSport = !isSport;
        mTvPowerModel.setBackgroundResource(isSport ? R.drawable.shape_bg_power_stoke_able : R.drawable.shape_bg_power_stoke);
        mCellularManager.changePowerModel(isSport ? 1 : 0);
    }

    /**
     * Does nothing while mLogic is null, leaving the dialog open; otherwise the result picks
     * retaking control or only a toast.
     */
    private void checkSafeDistance() {
        if (mLogic != null) {
            mLogic.checkSafeDistance(mVin, (state) -> {
                if (state == RTPDriveLogic.SafeInfo.SUCCESS) {
                    handleSafeOk();
                } else {
                    handleSafeFail();
                }
            });
        }
    }

    /**
     * Disposables are cleared first so a pending releaseBrake/setSpeed from a gear sequence cannot
     * fire after the brake is set here.
     */
    private void clearSpeed() {
        powerDisposables.clear();
        mCellularManager.releaseSpeed();
        mCellularManager.setBrake();
    }

    private void closeLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Timeline: park and show the loading dialog now, call exitTakeOver after 1500 ms, then finish
     * after a further 500 ms, about 2000 ms in all. closeLoadingDialog first ensures a dialog
     * already on screen is dismissed before the field is overwritten. Posting on a view runs both
     * steps on the UI thread.
     */
    private void exitRTPDriveActivity() {
        mCellularManager.parkVehicle(null);
        closeLoadingDialog();
        mLoadingDialog = DialogUtils.getLoadingDialog(this, "", "");
        mLoadingDialog.show();
        mTvPowerModel.postDelayed(() -> {
            mCellularManager.exitTakeOver();
            mTvPowerModel.postDelayed(RTPDriveActivity.this::finish, 500);
        }, 1500);
    }

    /**
     * Stage 2 is the idle-timeout dialog from handleNoOperation, where confirm re-checks the
     * distance and can retake control. Confirm on any other stage, such as 0 for a cellular error
     * or -1 for no network, copies the push stream id to the clipboard and exits.
     */
    private void handleDialogCallback(int stage) {
        if (stage == 2) {
            checkSafeDistance();
        } else {
            AppUtils.putTextIntoClip(RTPDriveActivity.this, CellularManager.getInstance().getPushStreamId());
            cancelDriverDialog();
            exitRTPDriveActivity();
        }
    }

    /**
     * Any press cancels the idle timer, even on a view that matches none of the four ids.
     */
    private void handleDownEventById(View view) {
        cancelNoDriveTimer();
        if (R.ViewIds.ard_press_go == view.getId()) {
            startGoFront(true);
        } else if (R.ViewIds.ard_press_back == view.getId()) {
            startGoBack(true);
        } else if (R.ViewIds.ard_press_left == view.getId()) {
            startTurnLeft(true);
        } else if (R.ViewIds.ard_press_right == view.getId()) {
            startTurnRight(true);
        }
    }

    /**
     * The idle timeout asks the user via the stage-2 dialog and stops the vehicle. It then
     * detaches the listener so later state or disconnect callbacks no longer reach this screen,
     * and drops takeover 1500 ms later. reconnectTakeOver attaches the listener again.
     */
    private void handleNoOperation() {
        LogNUtils.i(TAG, "handleNoOperation");
        showReconnectDialog(this, 2);
        parkVehicle();
        mCellularManager.setCellularListener(null);
        mHandler.postDelayed(() -> mCellularManager.manualExitTakeOver(), 1500);
    }

    /**
     * The toast says the user is too far from the vehicle; the dialog stays open, so confirm can
     * be pressed again.
     */
    private void handleSafeFail() {
        Toast.makeText(this, "离车太远，请注意车辆位置", Toast.LENGTH_SHORT).show();
    }

    private void handleSafeOk() {
        cancelDriverDialog();
        reconnectTakeOver();
    }

    /**
     * The idle timer restarts only once no button is held. For example, with go and left both
     * held, releasing left clears isSteerPressing but isPowerPressing stays true, so no timer
     * starts until go is released too.
     */
    private void handleUpEventById(View view) {
        if (R.ViewIds.ard_press_go == view.getId()) {
            startGoFront(false);
        } else if (R.ViewIds.ard_press_back == view.getId()) {
            startGoBack(false);
        } else if (R.ViewIds.ard_press_left == view.getId()) {
            startTurnLeft(false);
        } else if (R.ViewIds.ard_press_right == view.getId()) {
            startTurnRight(false);
        }
        if (!isPowerPressing && !isSteerPressing) {
            startNoDriveTimer();
        }
    }

    /**
     * RECONNECTING is passed on disconnect and reconnecting; the hint text and light colour are only
     * reassigned when they change.
     */
    private void handleVehicleDisconnect(int modelCode) {
        // Writing modelCode here means the next vehicle state recomputes it from controlMode and
        // replaces the reconnecting hint.
        mLogic.modelCode = modelCode;
        String tempHint = mLogic.getHintString(mLogic.modelCode);
        if (!TextUtils.equals(mHintString, tempHint)) {
            mHintString = mLogic.getHintString(mLogic.modelCode);
            mTvHintView.setText(mHintString);
        }

        int hintColor = mLogic.getHintColor(mLogic.modelCode);
        if (hintColor != mHintColorResId) {
            mHintColorResId = hintColor;
            mCvHintLight.setBackgroundResource(hintColor);
        }
    }

    /**
     * States without a msg are ignored, so the hint, lights and AEB icon keep their last values.
     */
    private void handleVehicleState(VehicleState vehicleState) {
        if (vehicleState == null || vehicleState.msg == null) return;

        // The hint text and light colour both derive from this one mode code; they are written to
        // the views only when they differ from the cached values.
        mLogic.modelCode = mLogic.getModelCode(vehicleState.msg.controlMode);
        // 提示信息
        String tempHint = mLogic.getHintString(mLogic.modelCode);
        if (!TextUtils.equals(mHintString, tempHint)) {
            mHintString = mLogic.getHintString(mLogic.modelCode);
            LogNUtils.i(TAG, "handleVehicleState:" + mHintString);
            mTvHintView.setText(mHintString);
        }
        // 灯
        int hintColor = mLogic.getHintColor(mLogic.modelCode);
        if (hintColor != mHintColorResId) {
            mHintColorResId = hintColor;
            mCvHintLight.setBackgroundResource(hintColor);
        }

        // AEB 的指示情况：aeb 为 1 或 3 时视为开启
        isAebOn = vehicleState.msg.aeb == 1 || vehicleState.msg.aeb == 3;
        mIvAeb.setImageResource(isAebOn ? R.mipmap.img_md_aeb_on : R.mipmap.img_md_aeb_off);
    }

    /**
     * Replaces whatever listener the singleton holds. It is called at start and again in
     * reconnectTakeOver, because handleNoOperation sets the listener to null.
     */
    private void initLinkListener() {
        LogNUtils.i(TAG, "initLinkListener");
        CellularManager.getInstance().setCellularListener(new CellularManager.CellularListener() {
            @Override
            public void onCellularError(String msg) {
                LogNUtils.i(TAG, "onCellularError:" + msg);
                // A cellular error opens the dialog at stage 0; confirming it exits instead of
                // reconnecting.
                showReconnectDialog(RTPDriveActivity.this, 0);
            }

            @Override
            public void onCellularStatus(CellularStatus state) {
                LogNUtils.i(TAG, "onCellularStatus:" + state);
                if (CellularStatus.Reconnecting == state) {
                    handleVehicleDisconnect(mLogic.RECONNECTING);
                }
            }

            @Override
            public void onDisconnect(int code) {
                LogNUtils.i(TAG, "onDisconnect:" + code);
                // Shows the reconnecting hint first, then tries to reconnect, or opens the stage
                // -1 dialog if the device has no network.
                handleVehicleDisconnect(mLogic.RECONNECTING);
                startReconnectVehicle();
            }

            @Override
            public void onVehicleState(VehicleState vehicleState) {
                // Stored before the UI update so a press made right after uses the newest gear.
                mVehicleState = vehicleState;
                handleVehicleState(vehicleState);
                refreshLightAdStateUI(vehicleState);
            }
        });
    }

    /**
     * Ids come from two resource classes. The AEB row's visibility depends on canCloseAeb, so
     * initParam must read the intent before calling this.
     */
    private void initViews() {
        mIvGameGoFront = findViewById(R.ViewIds.ard_press_go);
        mIvGameBack = findViewById(R.ViewIds.ard_press_back);
        mIvGameLeft = findViewById(R.ViewIds.ard_press_left);
        mIvGameRight = findViewById(R.ViewIds.ard_press_right);
        mTvPowerModel = findViewById(R.ViewIds.ard_power_type);
        mTvHintView = findViewById(R.ViewIds.hint_model_text);
        mCvHintLight = findViewById(R.ViewIds.hint_model_light);
        mCvHintAdLight = findViewById(R.ViewIds.hint_ad_light);
        mIvGuideChange = findViewById(com.mivabex.md_lib.R.id.adb_guide_change);
        mWebContainer = findViewById(com.mivabex.md_lib.R.id.adb_web_container);
        mHintMsgView = findViewById(com.mivabex.md_lib.R.id.adb_hint_msg);
        mIvAeb = findViewById(R.ViewIds.iv_aeb_on);
        mLlAeb = findViewById(R.ViewIds.ll_aeb);

        if (mLlAeb != null) {
            mLlAeb.setVisibility(canCloseAeb ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The guide page URL is the guide domain plus the vin and a new random UUID each time.
     * JavaScript is enabled, and the script call's result is ignored.
     */
    private void initWebView() {
        mWebView = findViewById(com.mivabex.md_lib.R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.loadUrl(Domain.apiGuideDomain() +
                "inspector/index.html?vin=" + mVin +
                "&uuidWeb=" + UUID.randomUUID().toString());

        mWebView.evaluateJavascript("javascript:callJS()", value -> {
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                //拼凑后的url地址可以在这里拦截到
                Log.i(TAG, "doUpdateVisitedHistory: " + isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "onPageFinished: ");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG, "onPageStarted: 正在拼命加载");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError e) {
                super.onReceivedError(view, request, e);
                Log.i(TAG, "onReceivedError");
                // On a load error the guide area gets an error background, and any animation on
                // the error text is stopped before the text is shown.
                View findViewById = findViewById(com.mivabex.md_lib.R.id.adb_guide_error_container);
                findViewById.setBackgroundResource(com.mivabex.md_lib.R.drawable.guide_error_shape);
                findViewById(com.mivabex.md_lib.R.id.adb_guide_error_text).clearAnimation();
                findViewById(com.mivabex.md_lib.R.id.adb_guide_error_text).setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                Log.e(TAG, "shouldOverrideUrlLoading---------");
                Log.e(TAG, "uri.toString()---------" + uri.toString());
                // These three custom-scheme links are consumed by returning true, so the WebView
                // does not navigate; apart from logging, nothing else happens. Every other URL
                // gets the default handling.
                if (uri.toString().contains("mivabex://more") ||
                        uri.toString().contains("mivabex://interaction") ||
                        uri.toString().contains("mivabex://parking_trim")) {
                    Log.e(TAG, "onBackPressed--finish");
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    /**
     * Order is release speed, apply brake, then park.
     */
    private void parkVehicle() {
        mCellularManager.releaseSpeed();
        mCellularManager.setBrake();
        mCellularManager.parkVehicle(null);
    }

    /**
     * After manualTakeover this repeats the setup at the end of initParam: listener, base
     * commands, idle timer.
     */
    private void reconnectTakeOver() {
        mCellularManager.manualTakeover();
        initLinkListener();
        sendBaseCmd();
        startNoDriveTimer();
    }

    /**
     * Redraws the AD light only when the AD field differs from mLogic.lastAdState. An AD of 0
     * passes true to getHintAdColors; any other value passes false.
     */
    private void refreshLightAdStateUI(VehicleState vehicleState) {
        if (vehicleState == null || vehicleState.msg == null) return;

        int adState = vehicleState.msg.AD;
        if (adState == mLogic.lastAdState) return;

        mLogic.lastAdState = adState;
        int resId = mLogic.getHintAdColors(adState == 0);
        mCvHintAdLight.setBackgroundResource(resId);
    }

    /**
     * Runs on a new thread so the sleeps do not block the UI. Timeline: wait 100 ms, then release
     * speed, brake and park, wait 600 ms, then shift to D.
     */
    private void sendBaseCmd() {
        LogNUtils.d(TAG, "sendBaseCmd...");
        new Thread(() -> {
            SystemClock.sleep(100);
            mCellularManager.releaseSpeed();
            mCellularManager.setBrake();
            mCellularManager.parkVehicle(null);
            SystemClock.sleep(600);
            mCellularManager.turnGearD(null);
        }).start();
    }

    private void setSpeedToBack() {
        // mVehicleState is only set by the onVehicleState callback; before the first vehicle
        // state arrives the gear is unknown, so a press does nothing.
        if (mVehicleState == null) return;
        // Cancels any gear sequence still pending from an earlier press before starting a new one.
        powerDisposables.clear();
        Disposable subscribe;
        mCellularManager.turnGearR(null);
        mCellularManager.releaseBrake();
        mCellularManager.setSpeed();
        // Gear R: resend reverse, release the brake and set speed. Gear P: park now, shift to N at
        // 100 ms, to R at 1000 ms, then release the brake and set speed at 1100 ms. Other gears:
        // stop and brake now, then R, release and speed at 500 ms. Observable.timer runs these on
        // RxJava's computation scheduler, not the UI thread.
        if (mVehicleState.getCurrentGear() == VehicleGear.R) {
            mCellularManager.turnGearR(null);
            mCellularManager.releaseBrake();
            mCellularManager.setSpeed();
        } else if (mVehicleState.getCurrentGear() == VehicleGear.P) {
            parkVehicle();
            Disposable subscribe1 =
                    Observable.timer(100, TimeUnit.MILLISECONDS)
                            .subscribe(i -> unlockParking());

            Disposable subscribe2 =
                    Observable.timer(1000, TimeUnit.MILLISECONDS)
                            .subscribe(i -> mCellularManager.turnGearR(null));

            subscribe =
                    Observable.timer(1100, TimeUnit.MILLISECONDS)
                            .subscribe(i -> {
                                mCellularManager.releaseBrake();
                                mCellularManager.setSpeed();
                            });
            powerDisposables.add(subscribe1);
            powerDisposables.add(subscribe2);
            powerDisposables.add(subscribe);
        } else {
            mCellularManager.releaseSpeed();
            mCellularManager.setBrake();
            subscribe = Observable.timer(500L, TimeUnit.MILLISECONDS)
                    .subscribe(i -> {
                        mCellularManager.turnGearR(null);
                        mCellularManager.releaseBrake();
                        mCellularManager.setSpeed();
                    });
            powerDisposables.add(subscribe);
        }
    }

    /**
     * Mirrors setSpeedToBack with gear D, using the same 100/1000/1100 ms steps from P and the 500
     * ms step from other gears.
     */
    private void setSpeedToFront() {
        if (mVehicleState == null) return;
        Disposable subscribe;
        mCellularManager.turnGearD(null);
        if (mVehicleState.getCurrentGear() == VehicleGear.D) {
            mCellularManager.turnGearD(null);
            mCellularManager.releaseBrake();
            mCellularManager.setSpeed();
        } else if (mVehicleState.getCurrentGear() == VehicleGear.P) {
            parkVehicle();
            Disposable subscribe1 =
                    Observable.timer(100, TimeUnit.MILLISECONDS)
                            .subscribe(i -> unlockParking());

            Disposable subscribe2 =
                    Observable.timer(1000, TimeUnit.MILLISECONDS)
                            .subscribe(i -> mCellularManager.turnGearD(null));

            subscribe =
                    Observable.timer(1100, TimeUnit.MILLISECONDS)
                            .subscribe(i -> {
                                mCellularManager.releaseBrake();
                                mCellularManager.setSpeed();
                            });
            powerDisposables.add(subscribe1);
            powerDisposables.add(subscribe2);
            powerDisposables.add(subscribe);
        } else {
            mCellularManager.releaseSpeed();
            mCellularManager.setBrake();
            subscribe = Observable.timer(500L, TimeUnit.MILLISECONDS)
                    .subscribe(i -> {
                        mCellularManager.turnGearD(null);
                        mCellularManager.releaseBrake();
                        mCellularManager.setSpeed();
                    });
            powerDisposables.add(subscribe);
        }
    }

    /**
     * clearAnimation stops any running slide before the new one starts. The guide icon always
     * follows isShow, while the hint row and web container also depend on isReconnect.
     */
    private void showGuideUIAndHintMsg(boolean isShow) {
        if (mHintMsgView != null) {
            mHintMsgView.clearAnimation();
            mHintMsgView.setVisibility(isShow && !isReconnect ? View.VISIBLE : View.GONE);
        }
        if (mIvGuideChange != null) {
            mIvGuideChange.clearAnimation();
            mIvGuideChange.setImageResource(isShow ? R.mipmap.img_guide_on : R.mipmap.img_guide_off);
        }
        if (mWebContainer != null) {
            mWebContainer.clearAnimation();
            mWebContainer.startAnimation(isShow ? mAnimationTopIn : mAnimationTopOut);
            mWebContainer.setVisibility(isShow && !isReconnect ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shares isPowerPressing with startGoFront; a release always calls clearSpeed, which also
     * disposes pending gear steps.
     */
    private void startGoBack(boolean isPress) {
        isPowerPressing = isPress;
        LogNUtils.i(TAG, "startGoBack isPress: " + isPress);
        if (isPress) {
            setSpeedToBack();
        } else {
            clearSpeed();
        }
    }

    private void startGoFront(boolean isPress) {
        isPowerPressing = isPress;
        LogNUtils.i(TAG, "startGoFront isPress: " + isPress);
        if (isPress) {
            setSpeedToFront();
        } else {
            clearSpeed();
        }
    }

    /**
     * Cancelling first keeps at most one idle message queued, so each call restarts the full 15000
     * ms window.
     */
    private void startNoDriveTimer() {
        cancelNoDriveTimer();
        mHandler.sendEmptyMessageDelayed(MSG_NO_OPERATION, 15000);
        LogNUtils.i("RTPDriveActivity test", "startNoDriveTimer: ");
    }

    /**
     * With no network, the stage -1 dialog is shown and no connection is attempted.
     */
    private void startReconnectVehicle() {
        if (!NetWorkUtils.isNetworkConnected(this)) {
            showReconnectDialog(this, -1);
            return;
        }
        reconnect5GMD();
    }

    /**
     * Left and right share one isSteerPressing flag and one releaseSteer call; releasing either
     * button clears the flag even if the other is still held.
     */
    private void startTurnLeft(boolean isPress) {
        isSteerPressing = isPress;
        LogNUtils.i(TAG, "startTurnLeft isPress: " + isPress);
        if (isPress) {
            mCellularManager.turnLeft();
        } else {
            mCellularManager.releaseSteer();
        }
    }

    /**
     * Sets the same isSteerPressing flag as startTurnLeft.
     */
    private void startTurnRight(boolean isPress) {
        isSteerPressing = isPress;
        LogNUtils.i(TAG, "startTurnRight isPress: " + isPress);
        if (isPress) {
            mCellularManager.turnRight();
        } else {
            mCellularManager.releaseSteer();
        }
    }

    /**
     * Shifts to N; used 100 ms into the from-P gear sequences and on every resume.
     */
    private void unlockParking() {
        mCellularManager.turnGearN(null);
    }

    /**
     * Nulling the field makes repeated calls and showReconnectDialog's own call do nothing when no
     * dialog is open.
     */
    public void cancelDriverDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public int getContentLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_rtp_drive;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initParam(Bundle savedInstanceState) {
        // Order matters: the intent extras must be read before initViews and initWebView use
        // canCloseAeb and mVin. mCellularManager must be set before the listener, base commands
        // and timer use it. Event code 3 is uploaded here and 4 in onDestroy.
        super.initParam(savedInstanceState);
        // 请求屏幕固定横向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mLogic = new RTPDriveLogic(this);
        // 获取各种参数
        mVin = getIntent().getStringExtra("vin");
        mVinCode = getIntent().getStringExtra("vinCode");
        mVinId = getIntent().getStringExtra("vinId");
        canCloseAeb = getIntent().getBooleanExtra("canCloseAeb", true);
        userId = PreferenceData.getInstance().getUserId();
        // 动画初始化
        mAnimationTopIn = AnimationUtils.loadAnimation(this, com.mivabex.md_lib.R.anim.guide_top_in);
        mAnimationTopOut = AnimationUtils.loadAnimation(this, com.mivabex.md_lib.R.anim.guide_top_out);
        // Views 初始化
        initViews();
        initWebView();

        mCellularManager = CellularManager.getInstance();
        initLinkListener();
        sendBaseCmd();
        startNoDriveTimer();

        MDEventUtils.upload5GMDEvent(mVin, 3);
    }

    @Override
    public void initViewObservable() {
        // The exit and power-mode buttons do nothing while any drive button is held. Exit cancels
        // the idle timer so its dialog cannot open during the exit sequence.
        super.initViewObservable();
        findViewById(R.ViewIds.ard_press_go).setOnTouchListener(this);
        findViewById(R.ViewIds.ard_press_back).setOnTouchListener(this);
        findViewById(R.ViewIds.ard_press_left).setOnTouchListener(this);
        findViewById(R.ViewIds.ard_press_right).setOnTouchListener(this);
        findViewById(R.ViewIds.ard_press_exit).setOnClickListener(v -> {
            if (isPowerPressing || isSteerPressing) return;
            cancelNoDriveTimer();
            exitRTPDriveActivity();
        });
        findViewById(R.ViewIds.ard_power_type).setOnClickListener(v -> {
            if (isPowerPressing || isSteerPressing) return;
            startNoDriveTimer();
            changePowerModel();
        });
        findViewById(com.mivabex.md_lib.R.id.adb_guide_close).setOnClickListener(v -> {
            isShowGuideUI = false;
            showGuideUIAndHintMsg(false);
        });
        mIvGuideChange.setOnClickListener(v -> {
            isShowGuideUI = !isShowGuideUI;
            showGuideUIAndHintMsg(isShowGuideUI);
        });
        // Sends 1 while isAebOn is true and 0 otherwise. The icon changes only when a later
        // vehicle state reports the new aeb value.
        mLlAeb.setOnClickListener(v -> {
            // 开关 AEB
            CellularManager.getInstance().controlAEB(isAebOn ? 1 : 0);
        });
    }

    @Override
    public void onCancelCall(int stage) {
        cancelDriverDialog();
        exitRTPDriveActivity();
    }

    @Override
    public void onConfirmCall(int stage) {
        handleDialogCallback(stage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MDEventUtils.upload5GMDEvent(mVin, 4);
        MDEventUtils.addNewEvent(mVin, MDEvent.EventType.SUCCESS_EXIT_TAKEOVER);
        closeLoadingDialog();
        if (null != mWebView && mWebView.canGoBack()) mWebView.goBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelDriverDialog();
        clearSpeed();
        cancelNoDriveTimer();
        exitRTPDriveActivity();
        MDEventUtils.addNewEvent(mVin, MDEvent.EventType.REQUEST_EXIT_TAKEOVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        unlockParking();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mLogic != null) {
            mLogic.onStop();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleDownEventById(v);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handleUpEventById(v);
                break;
        }
        return false;
    }

    public void reconnect5GMD() {
        // The final true is passed with the vehicle's id, vin and the stored user id before
        // connect() starts the link.
        CellularManager.getInstance().setVehicle(mVinId, mVin, userId, true);
        CellularManager.getInstance().connect();
    }

    @Override
    public void refreshPage() {

    }

    /**
     * Any open dialog is dismissed first, so mDialog holds at most one. The stage is passed back
     * in onConfirmCall/onCancelCall: -1 for no network, 0 for a cellular error, 2 for idle
     * timeout.
     */
    public void showReconnectDialog(Activity activity, int stage) {
        cancelDriverDialog();
        mDialog = DialogUtils.getDisconnectDialog(activity, "提示", stage);
        mDialog.setMyListener(this);
        mDialog.show();
    }
}
