/*
 * Lets a user drive a vehicle remotely over Bluetooth LE with four press-and-hold buttons, while a
 * WebView shows a guide page. The constructor wires the views and then starts the link: it checks
 * that Bluetooth is on, disconnects, registers the callback listener, scans for the VIN and shows
 * a connecting dialog. The first status report after connecting triggers the takeover. A
 * successful takeover starts a 20 s idle timer and sends the base brake and gear commands. A
 * main-thread Handler runs three one-shot timers (idle, re-takeover, takeover timeout). Only one
 * connect dialog is held at a time, and each show method closes the previous one.
 */
package com.mivabex.md.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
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

import com.mivabex.md.ble.BleNewManager;
import com.mivabex.md.ble.MDListener;
import com.mivabex.md.dialog.ConnectDialog;
import com.mivabex.md.dialog.LoadingDialog;
import com.mivabex.md.entity.BLEError;
import com.mivabex.md.entity.BluetoothVehicleStatus;
import com.mivabex.md.entity.VehicleGear;
import com.mivabex.md.util.BluetoothUtil;
import com.mivabex.md.util.DialogUtils;
import com.mivabex.md.util.LogNUtils;
import com.mivabex.md.util.ToastUtils;
import com.mivabex.md.widget.CircleView;
import com.mivabex.md.widget.JoyImageView;
import com.mivabex.md_lib.R;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class NewDriveView extends BaseDriveView implements JoyImageView.MyJoyListener {
    /**
     * Codes passed as the last argument of getConnectDialog for the connecting, idle re-takeover
     * and takeover-failure dialogs.
     */
    public static final int ACTION_CODE_LOADING = 0;
    public static final int ACTION_CODE_RE_TAKEOVER = 1;
    public static final int ACTION_CODE_TAKEOVER_OT = 2;

    private final String TAG = "NewDriveView needlog";

    /**
     * Maps vehicle control modes to hint text and colours, and keeps the last shown mode and
     * headlight state so repeated status reports skip redundant repaints.
     */
    private final BLEDriveLogic mLogic = new BLEDriveLogic();

    private MyListener mCloseListener;
    private Context mContext;
    /**
     * Shared singleton from getInstance; setListener installs this view's one callback, and
     * setting null cuts this view off from further callbacks.
     */
    private BleNewManager mBleManager;
    /**
     * Latest status from onVState; setSpeedToFront, setSpeedToBack and reTakeOver read its gear
     * and vcuSpeedSignal.
     */
    private BluetoothVehicleStatus mVehicleState;
    /**
     * The one connect dialog slot; handlerErrorCase uses whether it is set to decide between
     * refreshing the dialog and showing the reconnect button.
     */
    private ConnectDialog mConnectDialog;
    private LoadingDialog mLoadingDialog;
    private String mVin = "";


    private TextView mTvPowerModel;
    private boolean isLowPower = false;// 是否低电量
    /**
     * Passed with the VIN to getUrlWeb to choose which guide page to load.
     */
    private boolean isProduct = true; // 是否是正式服务器
    /**
     * Set only by showReconnectBtn; while true, the hint messages and the web container stay
     * hidden even if the guide is switched on.
     */
    private boolean isReconnect = false; // 是否处于重连状态
    private TextView mTvReconnectBtn;
    private TextView mTvHintView;
    private LinearLayout mHintMsgView; // 提示消息容器包含提示按钮
    private ImageView mIvGuideChange;
    private FrameLayout mWebContainer;
    private WebView mWebView;
    private ImageView mIvAeb;
    private LinearLayout mLlAeb;

    private boolean isShowGuideUI = true;
    private Animation mAnimationTopIn;
    private Animation mAnimationTopOut;


    private CircleView mCvHintLight; // 模式提示灯
    private CircleView mCvHintAdLight; // 大灯提示灯


    /**
     * Read by sendBaseCmd, so a takeover that completes while the back button is held selects R
     * instead of D.
     */
    private boolean isPressingBack; // 是否处于后退状态, 用来满足场景: 倒车年接管时,按住后退

    /**
     * What codes for mHandler; each timer is a single delayed message, and cancelling removes it
     * by this code.
     */
    private final int MSG_NO_OPERATION = 1; // 20s无操作
    private final int MSG_RE_TAKEOVER = 2; // 重新接管
    private final int MSG_TAKEOVER_TIMEOUT = 3; // 接管超时

    private boolean isSport = false; // 动力: 运动-true，舒适-false
    /**
     * A single flag covers both forward and back, so releasing either one clears it; while it or
     * isSteerPressing is true, the exit, power-mode and reconnect clicks are ignored.
     */
    private boolean isPowerPressing; // 前进后退是否正在被按住
    private boolean isSteerPressing; // 左转右转是否正在被按住
    /**
     * Holds the delayed gear, brake and speed steps of the last press; clearing it cancels steps
     * not yet fired, so a release or a new press cannot be overtaken by an old one.
     */
    private final CompositeDisposable powerDisposables = new CompositeDisposable();

    /**
     * Inflating must come before initView's findViewById calls, and initLinkListener runs last
     * because it starts the scan and shows dialogs that use the wired views.
     */
    public NewDriveView(Context context, String vin, boolean lowPower, boolean product, MyListener closeListener) {
        super(context);
        this.mCloseListener = closeListener;
        this.mContext = context;
        this.mVin = vin;
        this.isLowPower = lowPower;
        this.isProduct = product;
        inflate(context, R.layout.view_ble_drive, this);
        LogNUtils.i(TAG, "BleDriveView mVin: " + mVin);
        mBleManager = BleNewManager.getInstance();
        mAnimationTopIn = AnimationUtils.loadAnimation(context, R.anim.guide_top_in);
        mAnimationTopOut = AnimationUtils.loadAnimation(context, R.anim.guide_top_out);
        initView();
        initWebView();
        initLinkListener();
    }

    public NewDriveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewDriveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registers this view as the joystick listener on all four drive buttons and wires the click
     * handlers; the drive-related clicks are ignored while a drive button is held.
     */
    private void initView() {
        mTvPowerModel = findViewById(R.id.ard_power_type);
        mTvHintView = findViewById(R.id.hint_model_text);
        mCvHintLight = findViewById(R.id.hint_model_light);
        mCvHintAdLight = findViewById(R.id.hint_ad_light);
        mTvReconnectBtn = findViewById(R.id.abd_reconnect_ble);
        mHintMsgView = findViewById(R.id.adb_hint_msg);
        mIvGuideChange = findViewById(R.id.adb_guide_change);
        mWebContainer = findViewById(R.id.adb_web_container);
        mIvAeb = findViewById(R.id.iv_aeb_on);
        mLlAeb = findViewById(R.id.ll_aeb);
        mLlAeb.setVisibility(VISIBLE);
        JoyImageView goBtn = findViewById(R.id.ard_press_go);
        JoyImageView backBtn = findViewById(R.id.ard_press_back);
        JoyImageView leftBtn = findViewById(R.id.ard_press_left);
        JoyImageView rightBtn = findViewById(R.id.ard_press_right);

        goBtn.setJoyListener(this);
        backBtn.setJoyListener(this);
        leftBtn.setJoyListener(this);
        rightBtn.setJoyListener(this);

        findViewById(R.id.ard_press_exit).setOnClickListener(v -> {
            if (isPowerPressing || isSteerPressing) return;
            // Stops the idle timer before the exit sequence so it cannot open the re-takeover
            // dialog during the exit.
            cancelNoDriveTimer();
            exitBleDrive();
        });

        findViewById(R.id.ard_power_type).setOnClickListener(v -> {
            if (isPowerPressing || isSteerPressing) return;
            // A power-mode change counts as activity, so the 20 s idle countdown restarts.
            startNoDriveTimer();
            changePowerModel();
        });

        // 关闭指引UI
        findViewById(R.id.adb_guide_close).setOnClickListener(v -> {
            isShowGuideUI = false;
            showGuideUIAndHintMsg(false);
        });

        mTvReconnectBtn.setOnClickListener(v -> {
            if (isPowerPressing || isSteerPressing) return;
            // Reconnecting reruns the whole link setup, including the Bluetooth check and a fresh
            // disconnect.
            reconnectBLEMD();
        });

        // 转换指引UI
        mIvGuideChange.setOnClickListener(v -> {
            isShowGuideUI = !isShowGuideUI;
            showGuideUIAndHintMsg(isShowGuideUI);
        });

        // AEB开关
        findViewById(R.id.ll_aeb).setOnClickListener(view -> mBleManager.controlAEB(isAebOn ? 2 : 1));
    }

    private void initWebView() {
        mWebView = findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        // JavaScript is needed because onPageFinished calls the page's callJS function.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        String url = getUrlWeb(mVin, isProduct) ;
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();

                Log.e(TAG,"shouldOverrideUrlLoading---------");
                Log.e(TAG,"uri.toString()---------"+  uri.toString());
                // Substring match on the three listed app-scheme links; returning true keeps the
                // WebView from navigating to them, while every other URL gets the default
                // handling.
                if (uri.toString().contains("mivabex://more") || uri.toString().contains("mivabex://interaction")
                                                            || uri.toString().contains("mivabex://parking_trim")) {
                    Log.e(TAG,"onBackPressed--finish");
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG, "onPageStarted: 正在拼命加载");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "onPageFinished: ");
                // Runs after each finished page load; the returned value is ignored.
                view.evaluateJavascript("javascript:callJS()", s -> { });
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                Log.i(TAG, "doUpdateVisitedHistory: " + isReload);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i(TAG, "onReceivedError");
                // Failures of images or scripts inside the page are ignored; only a failed page
                // load shows the error text.
                if (!request.isForMainFrame()) return;
                // On a main-frame load error the error text is shown over the guide container.
                findViewById(R.id.adb_guide_error_container).setBackgroundResource(R.drawable.guide_error_shape);
                findViewById(R.id.adb_guide_error_text).clearAnimation();
                findViewById(R.id.adb_guide_error_text).setVisibility(VISIBLE);
            }
        });
    }

    private void initLinkListener() {
        // With Bluetooth off, the dialog's confirm calls this method again and its cancel closes
        // the screen.
        if (!BluetoothUtil.checkBluetoothEnable()) {
            showPermissionDeniedDialog(mContext);
            return;
        }
        // Disconnecting first makes a reconnect start from a fresh link, and the listener is
        // registered before scanTarget so that callbacks from this scan reach this view.
        mBleManager.disconnect();
        registerListener();
        connectBleMD(mVin);
        // The connecting dialog stays until sendBaseCmd closes it after a takeover, or until an
        // error or timeout replaces or refreshes it.
        showConnectingDialog(mContext);
    }

    private void registerListener() {
        mBleManager.setListener(new MDListener() {
            @Override
            public void onDevice() {
                LogNUtils.i(TAG, "onDevice :");
            }

            @Override
            public void onConnected() {
                LogNUtils.i(TAG, "onConnected :");
                // The low-power flag is passed only on the first connection; clearing it makes
                // later reconnects pass false.
                mBleManager.initMessageLink(isLowPower);
                isLowPower = false;
            }

            @Override
            public void onVState(BluetoothVehicleStatus bluetoothVehicleStatus) {
                mVehicleState = bluetoothVehicleStatus;
                handleVehicleState(bluetoothVehicleStatus);
                // The manager's isFirstConnect flag limits the takeover attempt to the first
                // status report after a connection. For example, a speed signal of 1300 (above
                // 1280) shows the toast and the failure dialog, while 1000 sends takeOver and
                // starts a 3000 ms timeout.
                if (mBleManager.isFirstConnect){
                    mBleManager.isFirstConnect = false;
                    if (mVehicleState.vcuSpeedSignal > 1280){
                        ToastUtils.showCenterToast(mContext, R.string.fast_can_not_take_over);
                        showTakeOverFailureDialog(mContext);
                    }else {
                        mBleManager.takeOver();
                        startTakeOverTimeout(3000);
                    }
                }
            }

            @Override
            public void onTakeOver(String deviceName) {
                LogNUtils.i(TAG, "onTakeOver: " + deviceName);
                // Takeover succeeded: the pending timeout is dropped, the idle countdown starts,
                // and the base commands leave the vehicle braked in D or R.
                cancelTakeOverTimeout();
                startNoDriveTimer();
                sendBaseCmd();
                showReconnectBtn(false);
            }

            @Override
            public void onLostTakeOver(String deviceName) {
                LogNUtils.i(TAG, "onLostTakeOver :" + deviceName);
                // Control was taken away: the idle timer stops, the vehicle is put in P and a
                // retry is scheduled 800 ms later.
                cancelNoDriveTimer();
                mBleManager.turnGearP();
                reTakeOver(800);
            }

            @Override
            public void onLostDevice(String deviceName) {
                LogNUtils.i(TAG, "onLostDevice :" + deviceName);
                // All three timers are cancelled and the listener is detached before
                // disconnecting, so nothing reaches this view until initLinkListener registers
                // again.
                refreshControlModelUI(mLogic.DISCONNECTED);
                cancelTakeOverTimeout();
                cancelNoDriveTimer();
                cancelReTakeOver();
                mBleManager.setListener(null);
                mBleManager.disconnect();
                showReconnectBtn(true);
            }

            @Override
            public void onError(BLEError error) {
                LogNUtils.i(TAG, "onError: " + error);
                // Timers stop before the disconnect, and handlerErrorCase then decides how the
                // error is shown.
                cancelTakeOverTimeout();
                cancelNoDriveTimer();
                mBleManager.disconnect();
                handlerErrorCase(error);
            }
        });
    }

    /**
     * 启动接管行为操作的超时
     */
    private void startTakeOverTimeout(long after) {
        // Cancelling first keeps at most one timeout pending; if it fires, the takeover-failure
        // dialog opens.
        cancelTakeOverTimeout();
        mHandler.sendEmptyMessageDelayed(MSG_TAKEOVER_TIMEOUT, after);
    }

    /**
     * 取消接管行为操作的超时
     */
    private void cancelTakeOverTimeout() {
        mHandler.removeMessages(MSG_TAKEOVER_TIMEOUT);
    }

    /**
     * 取消重新接管
     */
    private void cancelReTakeOver() {
        mHandler.removeMessages(MSG_RE_TAKEOVER);
    }

    /**
     * 取消无操作超时
     */
    private void cancelNoDriveTimer() {
        mHandler.removeMessages(MSG_NO_OPERATION);
    }

    /**
     * 启动无操作超时
     */
    private void startNoDriveTimer() {
        cancelNoDriveTimer();
        // 20000 ms without a press, release or power change triggers handleNoOperation.
        mHandler.sendEmptyMessageDelayed(MSG_NO_OPERATION, 20000);
    }

    /**
     *  显示或隐藏重连按钮
     */
    private void showReconnectBtn(boolean isShow) {
        // Also records the reconnect state, which showGuideUIAndHintMsg checks; the hint box is
        // hidden while reconnecting or while the guide is off.
        isReconnect = isShow;
        if (mTvReconnectBtn != null) {
            mTvReconnectBtn.clearAnimation();
            mTvReconnectBtn.setVisibility(isShow ? VISIBLE : GONE);
        }

        // 重连时或指引UI关闭时隐藏提示信息
        if (mHintMsgView != null) {
            mHintMsgView.clearAnimation();
            mHintMsgView.setVisibility(isShow || !isShowGuideUI ? GONE : VISIBLE);
        }
    }

    /**
     * 转换指引UI
     */
    private void showGuideUIAndHintMsg(boolean isShowGuideUI) {
        // The parameter shadows the field, and callers pass the field's new value; both the hint
        // and the web container stay GONE while isReconnect is true.
        if (mHintMsgView != null) {
            mHintMsgView.clearAnimation();
            mHintMsgView.setVisibility(isShowGuideUI && !isReconnect ? VISIBLE : GONE);
        }

        if (mIvGuideChange != null ) {
            mIvGuideChange.clearAnimation();
            mIvGuideChange.setImageResource(isShowGuideUI ? R.mipmap.img_guide_on : R.mipmap.img_guide_off);
        }

        if (mWebContainer != null) {
            mWebContainer.clearAnimation();
            mWebContainer.startAnimation(isShowGuideUI ? mAnimationTopIn : mAnimationTopOut);
            mWebContainer.setVisibility(isShowGuideUI && !isReconnect ? VISIBLE : GONE);
        }
    }

    /**
     * 根据错误，选择行为显示重连
     */
    private void handlerErrorCase(BLEError error) {
        LogNUtils.i(TAG, "handlerErrorCase: " + error);
        // While a connect dialog is open, it shows the error itself; otherwise only the three
        // listed connection errors mark the mode as DISCONNECTED and show the reconnect button,
        // and any other error changes nothing here.
        if (mConnectDialog != null) {
            mConnectDialog.refreshByError(error);
        } else {
            switch (error) {
                case CONNECT_FAIL:
                case NOT_FOUND_DEVICES:
                case NOT_FOUND_SERVICES:
                    refreshControlModelUI(mLogic.DISCONNECTED);
                    showReconnectBtn(true);
                    break;
            }
        }
    }

    @Override
    public void onDown(View v) {
        LogNUtils.i(TAG, "onDown: " + v.getId());
        handleDownEventById(v);
    }

    @Override
    public void onUp(View v) {
        LogNUtils.i(TAG, "onUp: " + v.getId());
        handleUpEventById(v);
    }

    @Override
    public void aebCanClose(boolean aebCanClose) {
        super.aebCanClose(aebCanClose);
        // When closing AEB is not allowed, the toggle row is hidden.
        if (mLlAeb != null) {
            mLlAeb.setVisibility(aebCanClose ? VISIBLE : GONE);
        }
    }

    /**
     * 处理按下时的事件
     */
    private void handleDownEventById(View v) {
        // Every press cancels the idle countdown; handleUpEventById restarts it only once no
        // button is held.
        cancelNoDriveTimer();
        if (R.id.ard_press_go == v.getId()) {
            startGoFront(true);
        } else if (R.id.ard_press_back == v.getId()) {
            startGoBack(true);
        } else if (R.id.ard_press_left == v.getId()) {
            startTurnLeft(true);
        } else if (R.id.ard_press_right == v.getId()) {
            startTurnRight(true);
        }
    }

    private void handleNoOperation() {
        // The dialog opens first, then the vehicle is parked and the listener detached;
        // exitTakeOver is posted to a later main-loop turn after the park commands have been
        // issued.
        showReTakeOverDialog(mContext);
        parkVehicle();
        mBleManager.setListener(null);
        mHandler.postDelayed(() -> mBleManager.exitTakeOver(),1);
    }

    /**
     *  发送基础动作指令
     */
    private  void sendBaseCmd() {
        // Runs the manager calls on a new thread in the order release speed, brake, then gear;
        // closing the dialog is posted back to the main thread.
        new Thread(() -> {
            mBleManager.releaseSpeed();
            mBleManager.setBrake();
            if (isPressingBack) {
                mBleManager.turnGearR();
            } else {
                mBleManager.turnGearD();
            }
            mHandler.post(this::closeConnectDialog);
        }).start();
    }

    private void exitBleDrive() {
        // The listener is detached first so no callback reopens dialogs or timers during the exit.
        // Timeline: park and loading dialog at 0 ms, exitTakeOver at 1500 ms, disconnect at 1900
        // ms, dialog closed and close listener called at 1950 ms.
        mBleManager.setListener(null);
        closeConnectDialog();

        cancelNoDriveTimer();
        cancelTakeOverTimeout();
        cancelReTakeOver();

        parkVehicle();
        showLoadingDialog();
        mHandler.postDelayed(() -> {
            mBleManager.exitTakeOver();
            mHandler.postDelayed(() -> {
                mBleManager.disconnect();
                mHandler.postDelayed(() -> {
                    closeLoadingDialog();
                    callClose();
                }, 50);
            }, 400);
        },1500);
    }

    private void showLoadingDialog() {
        // Closing first keeps at most one loading dialog open.
        closeLoadingDialog();
        mLoadingDialog = DialogUtils.getLoadingDialog(mContext, "", "");
        mLoadingDialog.show();
    }

    private void closeLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * True while the loading dialog of an exit is up; onPause uses it so a second exit is not
     * started.
     */
    private boolean showExitLoading() {
        return mLoadingDialog != null;
    }

    public void reconnectBLEMD() {
        initLinkListener();
    }


    /**
     * 停车操作
     */
    private void parkVehicle() {
        // Order is brake, release speed, then gear P.
        mBleManager.setBrake();
        mBleManager.releaseSpeed();
        mBleManager.turnGearP();
    }

    /**
     * 按钮抬起事件处理
     */
    private void handleUpEventById(View v) {
        if (R.id.ard_press_go == v.getId()) {
            startGoFront(false);
        } else if (R.id.ard_press_back == v.getId()) {
            startGoBack(false);
        } else if (R.id.ard_press_left == v.getId()) {
            startTurnLeft(false);
        } else if (R.id.ard_press_right == v.getId()) {
            startTurnRight(false);
        }

        // With both flags false, the 20 s idle countdown starts again.
        if (!isPowerPressing && !isSteerPressing) startNoDriveTimer();
    }

    /**
     * 松开时重置速度并刹车
     */
    private void clearSpeed() {
        LogNUtils.d(TAG, "Current Value: " + "close ");
        // Disposing first cancels any queued releaseBrake or setSpeed, so the vehicle cannot start
        // moving after the button is released.
        powerDisposables.clear();
        mBleManager.releaseSpeed();
        mBleManager.setBrake();
    }

    /**
     * 设置前进的时候根据gear的档位区分,指令是否需要延时
     *  gear为D, 则不需延时
     *  gear为P, 则延时500毫秒
     * 指令顺序: 档位,刹车, 速度
     */
    private void setSpeedToFront() {
        // Gears other than D and P (for example R or N) are stopped and braked first, then shifted
        // to D at 200 ms, and the brake is released with speed applied at 300 ms. In P nothing is
        // sent unless the manager reports takeover. The delayed steps run on RxJava's default
        // computation scheduler, not on the main thread.
        LogNUtils.i(TAG, "setSpeedToFront isSport: " + isSport);
        powerDisposables.clear();

        if (mVehicleState.gear == VehicleGear.D) {
            mBleManager.turnGearD();
            mBleManager.releaseBrake();
            mBleManager.setSpeed(isSport);
        } else if (mVehicleState.gear == VehicleGear.P) {
            if (!mBleManager.isTakeOver()) {
                return;
            }
            mBleManager.turnGearD();
            Disposable s = Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(aLong -> {
                mBleManager.releaseBrake();
                mBleManager.setSpeed(isSport);
            });
            powerDisposables.add(s);
        } else {
            mBleManager.releaseSpeed();
            mBleManager.setBrake();
            Disposable s = Observable.timer(200, TimeUnit.MILLISECONDS).subscribe(aLong -> mBleManager.turnGearD());
            Disposable s1 = Observable.timer(300, TimeUnit.MILLISECONDS).subscribe(aLong -> {
                mBleManager.releaseBrake();
                mBleManager.setSpeed(isSport);
            });
            powerDisposables.add(s);
            powerDisposables.add(s1);
        }

    }

    /**
     * 设置后退的时候根据gear的档位区分,指令是否需要延时
     *  gear为R, 则不需延时
     *  gear为P, 则延时1100毫秒
     * 指令顺序: 档位,刹车, 速度
     */
    private void setSpeedToBack() {
        // R runs without delay. From P, R is sent and speed follows after 1100 ms. From any other
        // gear, the vehicle is braked, R is sent at 200 ms, and the brake is released with speed
        // applied at 500 ms. In P nothing is sent without takeover.
        LogNUtils.i(TAG, "setSpeedToBack isSport: " + isSport);

        powerDisposables.clear();

        if (mVehicleState.gear == VehicleGear.R) {
            mBleManager.turnGearR();
            mBleManager.releaseBrake();
            mBleManager.setSpeed(isSport);
        } else if (mVehicleState.gear == VehicleGear.P) {
            if (!mBleManager.isTakeOver()) {
                return;
            }
            mBleManager.turnGearR();
            Disposable s = Observable.timer(1100, TimeUnit.MILLISECONDS).subscribe(aLong -> {
                mBleManager.releaseBrake();
                mBleManager.setSpeed(isSport);
            });
            powerDisposables.add(s);
        } else {
            mBleManager.releaseSpeed();
            mBleManager.setBrake();
            Disposable s = Observable.timer(200, TimeUnit.MILLISECONDS).subscribe(aLong -> mBleManager.turnGearR());
            Disposable s1 = Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(aLong -> {
                mBleManager.releaseBrake();
                mBleManager.setSpeed(isSport);
            });
            powerDisposables.add(s);
            powerDisposables.add(s1);
        }

    }

    /**
     * 解锁驻车
     */
    private void unlockParking() {
        // Shifts to N; called from onResume once a status report has been received.
        mBleManager.turnGearN();
    }

    /**
     * 发送前进,后退各自的控制指令
     * @param isPress true:按下,false: 抬起
     */
    private void startGoFront(boolean isPress) {
        // The flag is set before any command, so clicks and the idle restart see the held state at
        // once.
        isPowerPressing = isPress;
        LogNUtils.i(TAG, "startGoFront" + " isPress: " + isPress);
        if (isPress) {
            setSpeedToFront();
        } else {
            clearSpeed();
        }
    }

    private void startGoBack(boolean isPress) {
        isPowerPressing = isPress;
        // Also drives isPressingBack, so a takeover that completes while this button is held
        // selects R in sendBaseCmd.
        isPressingBack = isPress;
        LogNUtils.i(TAG, "startGoBack" + " isPress: " + isPress);
        if (isPress) {
            setSpeedToBack();
        } else {
            clearSpeed();
        }
    }

    private void startTurnLeft(boolean isPress) {
        // Left and right share one steering flag; releasing either one clears it and sends
        // releaseSteeringAngle.
        isSteerPressing = isPress;
        LogNUtils.i(TAG, "startTurnLeft" + " isPress: " + isPress);
        if (isPress) {
            mBleManager.turnLeft();
        } else {
            mBleManager.releaseSteeringAngle();
        }
    }

    private void startTurnRight(boolean isPress) {
        isSteerPressing = isPress;
        LogNUtils.i(TAG, "startTurnRight" + " isPress: " + isPress);
        if (isPress) {
            mBleManager.turnRight();
        } else {
            mBleManager.releaseSteeringAngle();
        }
    }

    private void changePowerModel() {
        // Flips the mode and sends it; later setSpeed calls, including queued timer steps, read
        // the new value when they fire.
        isSport = !isSport;
        LogNUtils.i(TAG, "changePowerModel isSport: " + isSport);
        mBleManager.changePowerMode(isSport);
        refreshPowerModel();
    }

    /**
     *  重新接管
     */
    private void handlerReTakeover() {
        LogNUtils.i(TAG, "handlerReTakeover");
        // Resends the takeover and arms a 2999 ms timeout, which onTakeOver cancels on success.
        mBleManager.resendTakeOver();
        startTakeOverTimeout(2999);
    }

    /**
     * 接管超时处理
     */
    private void handleTakeOverTimeout() {
        LogNUtils.i(TAG, "handleTakeOverTimeout");
        // The failure dialog's confirm retries after 10 ms through reTakeOver, and its cancel runs
        // the exit sequence.
        showTakeOverFailureDialog(mContext);
    }

    /**
     * Bound to the main looper, so all three timer actions run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NO_OPERATION:
                    cancelNoDriveTimer();
                    handleNoOperation();
                    break;
                case MSG_RE_TAKEOVER:
                    handlerReTakeover();
                    break;
                case MSG_TAKEOVER_TIMEOUT:
                    handleTakeOverTimeout();
                    break;
                default: break;
            }
        }
    };

    private void handleVehicleState(BluetoothVehicleStatus vehicleState) {
        // Reports without parkingFeedback are ignored; AEB counts as on only when aebOnOff equals
        // 2.
        if (vehicleState != null && vehicleState.parkingFeedback != null) {
            refreshLightAdStateUI(vehicleState);
            handleControlModelLogic(vehicleState);
            refreshAebBtn(vehicleState.aebOnOff == 2);
        }
    }

    /**
     * 根据接口模式拿到UI显示的模式
     */
    private void handleControlModelLogic(BluetoothVehicleStatus vehicleState) {
        // Repaints only when the mapped mode differs from the last shown code, including codes set
        // directly by the DISCONNECTED and RECONNECTING paths.
        mLogic.modelCode = mLogic.getModelCode(vehicleState.parkingFeedback.controlMode);
        if (mLogic.modelCode == mLogic.lastModelCode) return;
        refreshControlModelUI(mLogic.modelCode);
    }

    /**
     * 刷新大灯显示
     */
    private void refreshLightAdStateUI(BluetoothVehicleStatus vehicleState) {
        if (vehicleState != null && vehicleState.lightStatus != null) {
            // Skips the repaint when the headlight state matches the last one stored.
            if (vehicleState.lightStatus.isAdLight() == mLogic.lastAdState) return;
            mLogic.lastAdState = vehicleState.lightStatus.isAdLight();
            int bg = mLogic.getHintAdColors(vehicleState.lightStatus.isAdLight());
            mCvHintAdLight.setBackgroundResource(bg);
        }
    }

    /**
     * 刷新模式的描述
     */
    private void refreshControlModelUI(int modelCode) {
        // Storing the code lets handleControlModelLogic skip duplicates; after DISCONNECTED or
        // RECONNECTING is shown, the next status report repaints from the vehicle's mode if it
        // differs.
        mLogic.lastModelCode = modelCode;
        String tip = mLogic.getHintString(modelCode);
        LogNUtils.i(TAG, "refreshControlModelUI: " + tip);
        mTvHintView.setText(tip);
        int hintColor = mLogic.getHintColor(modelCode);
        mCvHintLight.setBackgroundResource(hintColor);
    }

    private void connectBleMD(String vin) {
        LogNUtils.i(TAG, "connectBleMD :" + vin);
        // Each new connection starts in comfort mode and repaints the power button to match.
        isSport = false;
        refreshPowerModel();
        mBleManager.scanTarget(vin, mContext);
    }

    private void refreshPowerModel() {
        mTvPowerModel.setBackgroundResource(isSport ? R.drawable.shape_bg_power_stoke_able : R.drawable.shape_bg_power_stoke);
    }


    private void closeConnectDialog() {
        LogNUtils.i(TAG, "closeConnectDialog ");
        // Setting the field to null marks that no dialog is open, which handlerErrorCase checks.
        if (mConnectDialog != null) {
            mConnectDialog.dismiss();
            mConnectDialog = null;
        }
    }

    /**
     * 权限确认弹框
     */
    private void showPermissionDeniedDialog(Context context) {
        // Confirm reruns the Bluetooth check and link setup; cancel closes the screen without the
        // exit sequence.
        closeConnectDialog();
        LogNUtils.i(TAG, "showPermissionDeniedDialog ");
        mConnectDialog = DialogUtils.getConnectDialog(context, "提示", "请检查蓝牙开关，请重试", 1);
        mConnectDialog.setMyListener(new ConnectDialog.MyListener() {
            @Override
            public void onCancel() {
                callClose();
            }

            @Override
            public void onConfirm() {
                initLinkListener();
            }
        });
        mConnectDialog.show();
    }

    /**
     * 显示接管失败弹框
     */
    private void showTakeOverFailureDialog(Context context) {
        // Replaces any open dialog; used when the speed is too high at first status or when a
        // takeover timeout fires.
        closeConnectDialog();
        LogNUtils.i(TAG, "showTakeOverFailureDialog ");
        mConnectDialog = DialogUtils.getConnectDialog(context, "提示", "接管失败，请重试", ACTION_CODE_TAKEOVER_OT);
        mConnectDialog.setMyListener(new ConnectDialog.MyListener() {
            @Override
            public void onCancel() {
                exitBleDrive();
            }

            @Override
            public void onConfirm() {
                closeConnectDialog();
                reTakeOver(10);
            }
        });
        mConnectDialog.show();
    }

    /**
     * 刚进连接中弹框
     */
    private void showConnectingDialog(Context context) {
        // Confirm restarts the whole link; cancel runs the exit sequence.
        closeConnectDialog();
        LogNUtils.i(TAG, "showConnectingDialog ");
        mConnectDialog = DialogUtils.getConnectDialog(context, "提示", "连接中...", ACTION_CODE_LOADING);

        mConnectDialog.setMyListener(new ConnectDialog.MyListener() {
            @Override
            public void onCancel() {
                exitBleDrive();
            }

            @Override
            public void onConfirm() {
                initLinkListener();
            }
        });
        mConnectDialog.show();
    }

    /**
     * 显示重新接管弹框
     */
    private void showReTakeOverDialog(Context context) {
        // Confirm re-registers the listener that handleNoOperation detached and retries after 800
        // ms if the link is still up; otherwise it rebuilds the link.
        closeConnectDialog();
        LogNUtils.i(TAG, "showReTakeOverDialog ");
        mConnectDialog = DialogUtils.getConnectDialog(context, "提示", "长时间未操作，请重新连接", ACTION_CODE_RE_TAKEOVER);

        mConnectDialog.setMyListener(new ConnectDialog.MyListener() {
            @Override
            public void onCancel() {
                exitBleDrive();
            }

            @Override
            public void onConfirm() {
                closeConnectDialog();
                if (isConnected()) {
                    registerListener();
                    reTakeOver(800);
                } else {
                    initLinkListener();
                }
            }
        });
        mConnectDialog.show();
    }

    /**
     * 延时重新接管
     * @param mSecond 延时毫秒数
     */
    private void reTakeOver(long mSecond) {
        // Returns while a retry is already pending, so repeated losses or confirms do not stack;
        // with a speed signal above 1280, it only shows a toast and schedules nothing.
        if (mHandler.hasMessages(MSG_RE_TAKEOVER)) {
            return;
        }
        if (mVehicleState.vcuSpeedSignal > 1280){
            ToastUtils.showCenterToast(mContext, R.string.fast_can_not_take_over);
        }else {
            // RECONNECTING is shown while the retry is pending; onLostDevice and the error
            // path show DISCONNECTED instead.
            refreshControlModelUI(mLogic.RECONNECTING);
            LogNUtils.i(TAG, "reTakeOver after : " + mSecond);
            mHandler.sendEmptyMessageDelayed(MSG_RE_TAKEOVER, mSecond);
        }
    }

    // AEB开关状态
    private boolean isAebOn = false;
    /**
     * Stores the reported AEB state that the AEB click uses to choose the command.
     */
    private void refreshAebBtn(boolean isOn) {
        mIvAeb.setImageResource(isOn ? R.mipmap.img_md_aeb_on : R.mipmap.img_md_aeb_off);
        isAebOn = isOn;
    }

    private boolean isConnected() {
        return mBleManager != null && mBleManager.isConnected();
    }

    @Override
    public void onResume() {
        if (mVehicleState != null) {
            unlockParking();
        }
    }

    @Override
    public void onPause() {
        // Skipped while an exit is already showing its loading dialog; otherwise motion is stopped
        // and the exit sequence starts.
        if (showExitLoading()) return;
        clearSpeed();
        exitBleDrive();
    }

    @Override
    public void onDestroy() {
        // Removing all callbacks and messages also drops any pending exit steps, so the loading
        // dialog is closed here directly.
        mBleManager.setListener(null);
        closeConnectDialog();
        // Clears the takeover, re-takeover and idle timers and any queued exit step.
        mHandler.removeCallbacksAndMessages(null);
        closeLoadingDialog();
        if (null != mWebView) mWebView.destroy();
        mBleManager.disconnect();
    }

    /**
     * 关闭Activity
     */
    private void callClose() {
        // Notifies the close listener, then steps the guide page back one entry if it has history.
        closeConnectDialog();
        LogNUtils.i(TAG, "callClose ");
        if (mCloseListener != null) mCloseListener.onClose();
        if (mWebView != null && mWebView.canGoBack())
            mWebView.goBack();
    }

}
