/*
 * Drives a vehicle over Bluetooth from an on-screen joystick and shows a web guide page next to
 * the controls. The main constructor inflates the layout, wires the buttons, loads the guide page
 * and starts the link: it checks Bluetooth, drops any old link, registers an MDListener, scans for
 * the VIN and shows a connecting dialog. The listener callbacks then walk through connect, first
 * vehicle status, takeover request, and takeover success or loss. Each of these steps starts or
 * cancels one of three timers posted to a main-looper Handler. Joystick presses become gear,
 * brake, throttle and steering commands chosen from the last received vehicle status. Exit is a
 * staged sequence that parks, releases control, disconnects and then tells the host to close.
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

import androidx.annotation.NonNull;

import com.mivabex.md.ble.BleManager;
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

/**
 * MD 驾驶View
 */
public class BleDriveView extends BaseDriveView implements JoyImageView.MyJoyListener {
    private final String TAG = "BleDriveView needlog";

    /**
     * Host callback invoked by callClose at the end of an exit or when the Bluetooth dialog is
     * cancelled; null is tolerated.
     */
    private MyListener mCloseListener;
    //蓝牙驾驶的控制逻辑
    private final BLEDriveLogic mLogic = new BLEDriveLogic();

    private Context mContext;
    private BleManager mBleManager;
    private ConnectDialog mConnectDialog;
    private LoadingDialog mLoadingDialog;


    /**
     * Latest status from onVState, null until the first status arrives; the gear branches in
     * setSpeedToFront/setSpeedToBack, the speed check in reTakeOver and onResume all read it.
     */
    private BluetoothVehicleStatus mVehicleState;
    private String mVin = "";
    //AEB 开关状态
    private boolean isAebOn;
    /**
     * Passed to initMessageLink on the first onConnected only, then cleared, so later reconnects
     * pass false.
     */
    private boolean isLowPower = false;
    /**
     * Only used to pick the guide page URL in initWebView.
     */
    private boolean isProduct = false;//判断 环境 是否是生产
    /**
     * Mirrors whether the reconnect button is shown; while true, showGuideUIAndHintMsg keeps the
     * hint bar and web guide hidden even if the guide is toggled on.
     */
    private boolean isReconnect = false;//判断是否可以重连

    /**
     * The Is show guide ui.
     * 默认是 显示标签指导
     */
    private boolean isShowGuideUI = true;

    /**
     * Played on the guide container when it is toggled in and out.
     */
    private Animation mAnimationTopIn;
    private Animation mAnimationTopOut;


    //Handler 中的 msg 消息類型
    private final int MSG_NO_OPERATION = 1;
    /**
     * The three codes are the message kinds handled by mHandler; each start method cancels or
     * checks first, so at most one message of each kind is pending.
     */
    private final int MSG_RE_TAKEOVER = 2;
    private final int MSG_TAKEOVER_TIMEOUT = 3;

    //关键控件
    private CircleView mCvHintLight;
    /**
     * Second status light, coloured from the AD light flag in the vehicle status; the other light
     * and hint text show the control mode code.
     */
    private CircleView mCvHintAdLight;
    private TextView mTvHintView;
    private TextView mTvPowerModel;
    private TextView mTvReconnectBtn;
    private LinearLayout mHintMsgView;//提示设置栏
    private ImageView mIvGuideChange;//引导显示与隐藏切换按钮
    private FrameLayout mWebContainer;//tag指导页容器
    private WebView mWebView;
    private ImageView mIvAeb;
    private LinearLayout mLlAeb;

    /**
     * Power mode sent with every setSpeed call; reset to false on each connect attempt and flipped
     * by the power button.
     */
    private boolean isSport = false;
    /**
     * True while forward or back is held; together with isSteerPressing it blocks the exit, power
     * and reconnect clicks and keeps the idle timer off until release.
     */
    private boolean isPowerPressing;
    private boolean isSteerPressing;
    /**
     * Set while back is held, so a takeover that completes during the press selects R instead of D
     * in sendBaseCmd.
     */
    private boolean isPressingBack;

    /**
     * Order matters: the layout must be inflated before initView looks up children, mVin and
     * isProduct must be set before initWebView builds the URL, and initLinkListener runs last
     * because it may open a dialog and start scanning.
     */
    public BleDriveView(Context context, String vin, boolean isLowPower, boolean isProduct, MyListener closeListener) {
        super(context);
        this.mCloseListener = closeListener;
        this.mContext = context;
        this.mVin = vin;
        this.isLowPower = isLowPower;
        this.isProduct = isProduct;
        inflate(mContext, R.layout.view_ble_drive, this);
        LogNUtils.i(TAG, "BleDriveView mVin: " + mVin);
        mBleManager = BleManager.getInstance();
        mAnimationTopIn = AnimationUtils.loadAnimation(mContext, R.anim.guide_top_in);
        mAnimationTopOut = AnimationUtils.loadAnimation(mContext, R.anim.guide_top_out);
        initView();
        initWebView();
        initLinkListener();
    }

    /**
     * These constructors only call the base constructor; they do not inflate the layout, wire
     * listeners or start a connection.
     */
    public BleDriveView(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BleDriveView(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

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
        // AEB toggle starts visible; aebCanClose may hide it later.
        mLlAeb.setVisibility(VISIBLE);//AEB 默认显示
        JoyImageView joyImageViewUp = findViewById(R.id.ard_press_go);
        JoyImageView joyImageViewDown = findViewById(R.id.ard_press_back);
        JoyImageView joyImageViewLeft = findViewById(R.id.ard_press_left);
        JoyImageView joyImageViewRight = findViewById(R.id.ard_press_right);

        // All four direction buttons report to this view; onDown/onUp tell them apart by view id.
        joyImageViewUp.setJoyListener(this);
        joyImageViewDown.setJoyListener(this);
        joyImageViewLeft.setJoyListener(this);
        joyImageViewRight.setJoyListener(this);

        findViewById(R.id.ard_press_exit)
                .setOnClickListener(view -> {
                    // Exit is ignored while any drive or steer button is held; the power and
                    // reconnect clicks use the same guard.
                    if (isPowerPressing || isSteerPressing) {
                        return;
                    }
                    // The idle timer is cancelled first so it cannot open the re-takeover dialog
                    // during the 1950 ms exit sequence.
                    cancelNoDriveTimer();
                    exitBleDrive();
                });
        findViewById(R.id.ard_power_type)
                .setOnClickListener(view -> {
                    if (isPowerPressing || isSteerPressing) {
                        return;
                    }
                    // A power mode change counts as activity and restarts the 20 s idle countdown.
                    startNoDriveTimer();
                    changePowerModel();
                });
        // 关闭 引导
        findViewById(R.id.adb_guide_close).setOnClickListener(v -> {
            // Clearing the flag also keeps the hint bar hidden on later showReconnectBtn(false)
            // calls, which read isShowGuideUI.
            isShowGuideUI = false;
            showGuideUIAndHintMsg(false);
        });

        //重連按鈕
        mTvReconnectBtn.setOnClickListener(view -> {
            if (isPowerPressing || isSteerPressing) {
                return;
            }
            reconnectBLEMD();
        });

        //切换 引导 显示与隐藏
        mIvGuideChange.setOnClickListener(v -> {
            // Each tap flips the flag; the flag drives both the icon and the container animation
            // in showGuideUIAndHintMsg.
            isShowGuideUI = !isShowGuideUI;
            showGuideUIAndHintMsg(isShowGuideUI);
        });

        //点击 切换 AEB 开关
        findViewById(R.id.ll_aeb).setOnClickListener(v -> mBleManager.controlAEB(isAebOn ? 2 : 1));
    }

    //    初始化瀏覽器 需要自定義 腳本
    private void initWebView() {
        // JavaScript is enabled because onPageFinished calls the page's callJS function.
        mWebView = findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允許 js 執行彈窗

        // The guide URL comes from getUrlWeb using the VIN and the production flag; the client
        // below is attached right after the load starts.
        mWebView.loadUrl(getUrlWeb(mVin, isProduct));

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                Log.e(TAG, "shouldOverrideUrlLoading---------");
                Log.e(TAG, "uri.toString()---------" + uri.toString());
                // The match uses contains, so a URL carrying any of these three scheme strings
                // anywhere is consumed (return true) and the WebView does not navigate; every
                // other URL gets default handling.
                if (uri.toString().contains("mivabex://more")
                        || uri.toString().contains("mivabex://interaction")
                        || uri.toString().contains("mivabex://parking_trim")) {
                    Log.e(TAG, "onBackPressed--finish");
                    return true;//表示此事件在此處被處理，不需要再廣播
                }
                return super.shouldOverrideUrlLoading(view, request);//在繼續打开链接中去打开网页
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //開始加載
                Log.i(TAG, "onPageStarted: 正在拼命加载");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "onPageFinished: " );
                // callJS runs after each finished page load and its result is ignored.
                view.evaluateJavascript("javascript:callJS()", value -> {

                });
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
                // Only failures of the main page show the error banner; failed sub-resources such
                // as images are only logged.
                if (!request.isForMainFrame()) return;
                //網頁有錯
                findViewById(R.id.adb_guide_error_container).setBackgroundResource(R.drawable.guide_error_shape);
                // Clearing any running animation first lets the VISIBLE change show at once.
                findViewById(R.id.adb_guide_error_text).clearAnimation();
                findViewById(R.id.adb_guide_error_text).setVisibility(VISIBLE);
            }
        });
    }


    /**
     * Also the retry path for the reconnect button, the Bluetooth and connecting dialogs, and the
     * idle dialog when the link is gone. If Bluetooth is off, only the prompt is shown, and its
     * confirm calls this method again.
     */
    private void initLinkListener() {
        if (!BluetoothUtil.checkBluetoothEnable()) {
            //1.蓝牙未开启 则弹框提示
            showPermissionDeniedDialog(mContext);
            return;
        }
        // Drops any earlier link before the fresh listener is registered and a new scan starts, so
        // each retry begins from a disconnected state.
        mBleManager.disconnect();
        registerListener();
        connectBleMD(mVin);//2.初始化连接
        // The connecting dialog stays until sendBaseCmd closes it after takeover; while it is
        // open, errors are routed to it by handlerErrorCase.
        showConnectingDialog(mContext);
    }

    private void registerListener() {
        // Replaces any earlier listener; exit, lost device and idle handling set it to null to
        // stop further callbacks.
        mBleManager.setListener(new MDListener() {

            @Override
            public void onDevice() {
                LogNUtils.i(TAG, "onDevice :");
            }

            @Override
            public void onConnected() {//3.连接状态
                LogNUtils.i(TAG, "onConnected :");
                BleManager.getInstance().initMessageLink(isLowPower);
                isLowPower = false;
            }

            @Override
            public void onVState(BluetoothVehicleStatus state) {//4.车辆状态
                // Every status is stored and drives the UI; only the first one after
                // isFirstConnect was set also triggers a takeover.
                mVehicleState = state;
                handleVehicleState(state);
                if (BleManager.getInstance().isFirstConnect) {//首次接收消息 去调用接管
                    BleManager.getInstance().isFirstConnect = false;
                    // Example: a signal of 1281 shows the toast and the failure dialog with no
                    // takeover request, while 1280 goes on to takeOver.
                    if (mVehicleState.vcuSpeedSignal > 1280) {//车速过快 不能接管
                        ToastUtils.showCenterToast(mContext, R.string.fast_can_not_take_over);
                        showTakeOverFailureDialog(mContext);
                        return;
                    }
                    BleManager.getInstance().takeOver();
                    // If onTakeOver does not arrive within 3000 ms, MSG_TAKEOVER_TIMEOUT opens the
                    // failure dialog with retry and exit choices.
                    startTakeOverTimeout(3000);//接管超时计时器
                }
            }

            @Override
            public void onTakeOver(String deviceName) {//6.接管成功
                LogNUtils.i(TAG, "onTakeOver: " + deviceName);

                cancelTakeOverTimeout();//接管超时计时器 取消
                // From here the 20 s idle countdown runs whenever no button is held.
                startNoDriveTimer();//不操作超时计时器
                // Runs off the main thread and closes the connecting dialog when done.
                sendBaseCmd();
                showReconnectBtn(false);//运行期间不能有断开连接动作
            }

            @Override
            public void onLostTakeOver(String deviceName) {//接管被抢
                LogNUtils.i(TAG, "onLostTakeOver :" + deviceName);
                //被抢接管 重新接管
                cancelNoDriveTimer();
                reTakeOver(800);

            }

            @Override
            public void onLostDevice(String deviceName) {
                LogNUtils.i(TAG, "onLostDevice :" + deviceName);
                // All three timers are cleared and the listener is detached before disconnecting,
                // so no stale timeout or callback acts on the dead link.
                refreshControlModelUI(mLogic.DISCONNECTED);
                cancelTakeOverTimeout();
                cancelNoDriveTimer();
                cancelReTakeOver();
                mBleManager.setListener(null);
                mBleManager.disconnect();
                showReconnectBtn(true);//显示重连按钮
            }

            @Override
            public void onError(BLEError error) {
                LogNUtils.i(TAG, "onError: " + error);
                //连接出错
                cancelTakeOverTimeout();
                cancelNoDriveTimer();
                mBleManager.disconnect();
                handlerErrorCase(error);
            }
        });
    }
    //接管超时计时器相关

    private void startTakeOverTimeout(long delayMillis) {
        // Cancelling first restarts the countdown rather than stacking a second timeout.
        cancelTakeOverTimeout();
        mHandler.sendEmptyMessageDelayed(MSG_TAKEOVER_TIMEOUT, delayMillis);
    }

    private void cancelTakeOverTimeout() {
        mHandler.removeMessages(MSG_TAKEOVER_TIMEOUT);
    }

    private void cancelReTakeOver() {
        mHandler.removeMessages(MSG_RE_TAKEOVER);
    }

    //不操作超时计时器相关
    private void cancelNoDriveTimer() {
        mHandler.removeMessages(MSG_NO_OPERATION);
    }

    private void startNoDriveTimer() {
        cancelNoDriveTimer();
        // 20000 ms without presses ends in handleNoOperation, which parks the vehicle and releases
        // control.
        mHandler.sendEmptyMessageDelayed(MSG_NO_OPERATION, 20000);
    }

    private void showReconnectBtn(boolean isShow) {
        // Example: isShow false with isShowGuideUI true shows the hint bar; isShow true hides it
        // whatever the guide flag says.
        isReconnect = isShow;
        if (null != mTvReconnectBtn) {
            mTvReconnectBtn.clearAnimation();
            mTvReconnectBtn.setVisibility(isShow ? VISIBLE : GONE);
        }
        if (null != mHintMsgView) {
            mHintMsgView.clearAnimation();
            mHintMsgView.setVisibility((isShow || !isShowGuideUI) ? GONE : VISIBLE);
        }
    }

    private void showGuideUIAndHintMsg(boolean isShow) {
        if (null != mHintMsgView) {
            mHintMsgView.clearAnimation();
            mHintMsgView.setVisibility((isShow && !isReconnect) ? VISIBLE : GONE);
        }
        if (null != mIvGuideChange) {
            mIvGuideChange.clearAnimation();
            mIvGuideChange.setImageResource(isShow ? R.mipmap.img_guide_on : R.mipmap.img_guide_off);
        }

        if (null != mWebContainer) {
            mWebContainer.clearAnimation();
            // The in or out animation is started even when the container ends up GONE because the
            // reconnect button is showing.
            mWebContainer.startAnimation(isShow ? mAnimationTopIn : mAnimationTopOut);
            mWebContainer.setVisibility(isShow && !isReconnect ? VISIBLE : GONE);
        }


    }
    //处理特别的错误case

    private void handlerErrorCase(BLEError bleError) {
        LogNUtils.i(TAG, "handlerErrorCase: " + bleError);
        // With a dialog open, the error is only passed to that dialog; otherwise only these three
        // error kinds switch the UI to disconnected and offer reconnect, and any other error is
        // just logged.
        if (null != mConnectDialog) {
            mConnectDialog.refreshByError(bleError);
        } else {
            switch (bleError) {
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
    public void onDown(View view) {
        LogNUtils.i(TAG, "onDown: " + view.getId());
        handleDownEventById(view);
    }

    @Override
    public void onUp(View view) {
        LogNUtils.i(TAG, "onUp: " + view.getId());
        handleUpEventById(view);
    }

    //处理按下的逻辑
    private void handleDownEventById(View view) {
        // Any press stops the idle countdown; handleUpEventById restarts it only once no drive or
        // steer flag is set.
        cancelNoDriveTimer();
        if (R.id.ard_press_go == view.getId()) {
            startGoFront(true);
        } else if (R.id.ard_press_back == view.getId()) {
            startGoBack(true);
        } else if (R.id.ard_press_left == view.getId()) {
            startTurnLeft(true);
        } else if (R.id.ard_press_right == view.getId()) {
            startTurnRight(true);
        }
    }

    //长时间未操作 主动停车
    private void handleNoOperation() {
        // The dialog is shown first, then the park commands go out, and the listener is detached
        // so later status updates do not change the UI. exitTakeOver is posted to run on a later
        // pass of the main looper, after the park commands.
        showReTakeOverDialog(mContext);
        parkVehicle();//1.停车
        mBleManager.setListener(null);
        mHandler.postDelayed(() -> mBleManager.exitTakeOver(), 1);//2.放权
    }

    //发送基础命令
    private void sendBaseCmd() {
        // The BleManager calls run on a separate thread; closing the dialog is posted back through
        // mHandler because dialogs must be touched on the main thread.
        new Thread(() -> {
            mBleManager.releaseSpeed();
            mBleManager.setBrake();
            // Gear is chosen from the back button state at the moment of takeover: held back gives
            // R, otherwise D.
            if (isPressingBack) {
                //倒档
                mBleManager.turnGearR();
            } else {
                //前進档
                mBleManager.turnGearD();
            }
            mHandler.post(this::closeConnectDialog);
        }).start();
    }

    /**
     * Staged shutdown: detach, close dialog, clear timers, park and show the loading dialog at
     * once, then exitTakeOver at 1500 ms, disconnect 400 ms later and close plus callClose 50 ms
     * after that (1950 ms in total). While the loading dialog exists, onPause will not start a
     * second exit.
     */
    private void exitBleDrive() {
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
        }, 1500);
    }

    private void showLoadingDialog() {
        // Any earlier loading dialog is dismissed first, so only one is ever held in the field.
        closeLoadingDialog();
        mLoadingDialog = DialogUtils.getLoadingDialog(mContext, "", "");
        mLoadingDialog.show();
    }

    private void closeLoadingDialog() {
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * True from the start of an exit sequence until its last step or onDestroy closes the loading
     * dialog, since exitBleDrive is the only caller of showLoadingDialog.
     */
    private boolean showExitLoading() {
        return null != mLoadingDialog;
    }

    //重连MD
    public void reconnectBLEMD() {
        // Reruns the full link setup, including the Bluetooth check and a fresh scan.
        initLinkListener();
    }

    private void parkVehicle() {
        // Brake and throttle release are sent before the shift to P, following the note that
        // parking comes after the vehicle stops.
        mBleManager.setBrake();
        mBleManager.releaseSpeed();
        mBleManager.turnGearP();//车辆停止后 再停车
    }


    //处理抬起的逻辑
    private void handleUpEventById(View view) {
        if (R.id.ard_press_go == view.getId()) {
            startGoFront(false);
        } else if (R.id.ard_press_back == view.getId()) {
            startGoBack(false);
        } else if (R.id.ard_press_left == view.getId()) {
            startTurnLeft(false);
        } else if (R.id.ard_press_right == view.getId()) {
            startTurnRight(false);
        }
        // Turn releases clear isSteerPressing and drive releases clear isPowerPressing, so the
        // idle timer restarts only when the last of those flags goes false.
        if (!isPowerPressing && !isSteerPressing) {
            startNoDriveTimer();
        }
    }


    //速度控制
    private void clearSpeed() {
        LogNUtils.d(TAG, "Current Value: close ");
        // Clearing the composite disposes pending timer steps from setSpeedToFront/setSpeedToBack,
        // so a delayed releaseBrake and setSpeed cannot fire after the button is released.
        powerDisposables.clear();//处理下控制 防止有没有执行的命令干扰下一次操作
        mBleManager.releaseSpeed();
        mBleManager.setBrake();
    }

    /**
     * Holds the delayed gear and throttle steps of the current press; each new press or release
     * clears it before acting.
     */
    private final CompositeDisposable powerDisposables = new CompositeDisposable();//管理异步 消息接力

    /**
     * Three cases by current gear. In D, throttle starts at once. In P, nothing is sent unless
     * control is held, then D is selected and brake release plus throttle follow 500 ms later. In
     * any other gear, the vehicle brakes, D follows at 200 ms and throttle at 300 ms.
     * Observable.timer emits on RxJava's computation scheduler, so the delayed BleManager calls
     * run off the main thread.
     */
    private void setSpeedToFront() {
        LogNUtils.i(TAG, "setSpeedToFront isSport: " + isSport);
        powerDisposables.clear();//处理下控制 防止有没有执行的命令干扰下一次操作
        if (mVehicleState.gear == VehicleGear.D) {
            mBleManager.turnGearD();
            mBleManager.releaseBrake();
            mBleManager.setSpeed(isSport);
        } else if (mVehicleState.gear == VehicleGear.P) {
            if (!mBleManager.isTakeOver()) {
                return;
            }
            mBleManager.turnGearD();
            Disposable d = Observable.timer(500, TimeUnit.MILLISECONDS)
                    .subscribe(aLong -> {
                        mBleManager.releaseBrake();
                        mBleManager.setSpeed(isSport);
                    });
            powerDisposables.add(d);
        } else {
            mBleManager.releaseSpeed();
            mBleManager.setBrake();
            Disposable d1 = Observable.timer(200, TimeUnit.MILLISECONDS)
                    .subscribe(aLong -> mBleManager.turnGearD());
            Disposable d2 = Observable.timer(300, TimeUnit.MILLISECONDS)
                    .subscribe(aLong -> {
                        mBleManager.releaseBrake();
                        mBleManager.setSpeed(isSport);
                    });
            powerDisposables.add(d1);
            powerDisposables.add(d2);

        }
    }

    /**
     * Mirror of setSpeedToFront for reverse with longer waits: from P, brake release and throttle
     * follow R after 1100 ms; from any other non-R gear, R is sent at 200 ms and throttle at 500
     * ms.
     */
    private void setSpeedToBack() {
        LogNUtils.i(TAG, "setSpeedToBack isSport: " + isSport);
        powerDisposables.clear();//处理下控制 防止有没有执行的命令干扰下一次操作
        if (mVehicleState.gear == VehicleGear.R) {
            mBleManager.turnGearR();
            mBleManager.releaseBrake();
            mBleManager.setSpeed(isSport);
        } else if (mVehicleState.gear == VehicleGear.P) {
            if (!mBleManager.isTakeOver()) {
                return;
            }
            mBleManager.turnGearR();
            Disposable d = Observable.timer(1100, TimeUnit.MILLISECONDS)
                    .subscribe(aLong -> {
                        mBleManager.releaseBrake();
                        mBleManager.setSpeed(isSport);
                    });
            powerDisposables.add(d);
        } else {
            mBleManager.releaseSpeed();
            mBleManager.setBrake();
            Disposable d1 = Observable.timer(200, TimeUnit.MILLISECONDS)
                    .subscribe(aLong -> mBleManager.turnGearR());
            Disposable d2 = Observable.timer(500, TimeUnit.MILLISECONDS)
                    .subscribe(aLong -> {
                        mBleManager.releaseBrake();
                        mBleManager.setSpeed(isSport);
                    });
            powerDisposables.add(d1);
            powerDisposables.add(d2);
        }
    }

    private void unlockParking() {
        // Neutral lets the next forward or back press take the branch for non-P, non-target gears.
        mBleManager.turnGearN();
    }

    //前進
    private void startGoFront(boolean isPress) {
        // Shared with startGoBack; releasing either drive button clears it.
        this.isPowerPressing = isPress;
        LogNUtils.i(TAG, "startGoFront isPress: " + isPress);
        if (isPress) {
            setSpeedToFront();
        } else {
            clearSpeed();
        }
    }

    //倒車處理
    private void startGoBack(boolean isPress) {
        this.isPowerPressing = isPress;
        // Reset on release, so only a back press still held when takeover completes selects R in
        // sendBaseCmd.
        this.isPressingBack = isPress;
        LogNUtils.i(TAG, "startGoBack isPress: " + isPress);
        if (isPress) {
            setSpeedToBack();
        } else {
            clearSpeed();
        }
    }

    //左轉處理
    private void startTurnLeft(boolean isPress) {
        // Release sends releaseSteeringAngle, centring control rather than steering the other way.
        this.isSteerPressing = isPress;
        LogNUtils.i(TAG, "startTurnLeft isPress: " + isPress);
        if (isPress) {
            mBleManager.turnLeft();
        } else {
            mBleManager.releaseSteeringAngle();
        }
    }

    //右轉處理
    private void startTurnRight(boolean isPress) {
        this.isSteerPressing = isPress;
        LogNUtils.i(TAG, "startTurnRight isPress: " + isPress);
        if (isPress) {
            mBleManager.turnRight();
        } else {
            mBleManager.releaseSteeringAngle();
        }
    }

    //切换动力模式
    private void changePowerModel() {
        // Example: false becomes true, the sport flag goes to the vehicle, and the button
        // background switches to the active shape.
        isSport = !isSport;//运动模式 或节能模式
        LogNUtils.i(TAG, "changePowerModel isSport: " + isSport);
        mBleManager.changePowerMode(isSport);
        refreshPowerModel();
    }

    //重新接管
    private void handlerReTakeover() {
        // Re-sends the takeover request and arms a 2999 ms timeout; onTakeOver cancels it on
        // success.
        LogNUtils.i(TAG, "handlerReTakeover");
        mBleManager.resendTakeOver();
        startTakeOverTimeout(2999);
    }
    //处理接管超时

    private void handleTakeOverTimeout() {
        // Reached when MSG_TAKEOVER_TIMEOUT fires without a prior cancelTakeOverTimeout from
        // onTakeOver or an exit.
        LogNUtils.i(TAG, "handleTakeOverTimeout");
        //接管超时后 弹框提示 退出或重新接管
        showTakeOverFailureDialog(mContext);
    }

    //处理车辆接收的状态信息
    private void handleVehicleState(BluetoothVehicleStatus state) {

        // A status without parking feedback skips the whole UI update, including the AEB icon; the
        // light status is null-checked separately inside.
        if (null != state && null != state.parkingFeedback) {
            refreshLightAdStateUI(state);//灯光信息

            handleControlModelLogic(state);//刷新全局信息
            // An aebOnOff of 2 is treated as on; any other value shows off.
            refreshAebBtn(state.aebOnOff == 2);
        }
    }

    /**
     * Refresh aeb btn.
     * 刷新 AEB 开关信息
     * <p>
     * 2  打开
     *
     * @param aebOn the aeb on
     */
    private void refreshAebBtn(boolean aebOn) {
        // The stored flag feeds the AEB click: on sends controlAEB(2), off sends controlAEB(1).
        Log.e(TAG, "refreshAebBtn: " + aebOn);
        mIvAeb.setImageResource(aebOn ? R.mipmap.img_md_aeb_on : R.mipmap.img_md_aeb_off);
        this.isAebOn = aebOn;
    }

    //控制模式变化时 刷新控制模式信息
    private void handleControlModelLogic(BluetoothVehicleStatus state) {
        // Redraws only when the mapped code differs from the last one drawn. refreshControlModelUI
        // also records DISCONNECTED and RECONNECTING, so the next real status after those is
        // always redrawn.
        mLogic.modelCode = mLogic.getModelCode(state.parkingFeedback.controlMode);
        if (mLogic.modelCode == mLogic.lastModelCode) {
            return;
        }
        //更新UI
        refreshControlModelUI(mLogic.modelCode);
    }

    //刷新灯光状态信息
    private void refreshLightAdStateUI(BluetoothVehicleStatus state) {
        if (null == state || null == state.lightStatus) {
            return;
        }
        // Same de-duplication for the AD light: the background is set only when the flag changes.
        if (state.lightStatus.isAdLight() == mLogic.lastAdState) {
            return;
        }
        mLogic.lastAdState = state.lightStatus.isAdLight();
        int colorId = mLogic.getHintAdColors(state.lightStatus.isAdLight());
        mCvHintAdLight.setBackgroundResource(colorId);
    }

    //更新UI
    private void refreshControlModelUI(int modelCode) {
        // Recording the code here covers both status-driven updates and the forced
        // DISCONNECTED/RECONNECTING states.
        mLogic.lastModelCode = modelCode;
        String hintContent = mLogic.getHintString(modelCode);
        LogNUtils.i(TAG, "refreshControlModelUI: " + hintContent);
        mTvHintView.setText(hintContent);
        int colorId = mLogic.getHintColor(modelCode);
        mCvHintLight.setBackgroundResource(colorId);
    }

    private void connectBleMD(String vin) {
        LogNUtils.i(TAG, "connectBleMD :" + vin);
        // Each connect attempt starts in the non-sport mode and redraws the power button before
        // scanning.
        isSport = false;
        refreshPowerModel();

        BleManager.getInstance().scanTarget(vin, mContext);
    }

    private void refreshPowerModel() {
        mTvPowerModel.setBackgroundResource(isSport ? R.drawable.shape_bg_power_stoke_able : R.drawable.shape_bg_power_stoke);
    }

    //关闭MD连接中的Dialog
    private void closeConnectDialog() {
        LogNUtils.i(TAG, "closeConnectDialog ");
        // One dialog slot is shared by the Bluetooth, connecting, takeover-failure and idle
        // dialogs; each show method closes the previous one first.
        if (null != mConnectDialog) {
            mConnectDialog.dismiss();
            mConnectDialog = null;
        }
    }

    //     蓝牙未开启
    private void showPermissionDeniedDialog(Context context) {
        closeConnectDialog();
        LogNUtils.i(TAG, "showPermissionDeniedDialog ");
        mConnectDialog = DialogUtils.getConnectDialog(context, "提示", "请检查蓝牙开关，请重试", 1);
        mConnectDialog.setMyListener(new ConnectDialog.MyListener() {
            @Override
            public void onCancel() {
                // Cancelling the Bluetooth prompt closes the host directly without the exit
                // sequence, since no link was started.
                callClose();
            }

            @Override
            public void onConfirm() {
                initLinkListener();
            }
        });
        mConnectDialog.show();
    }

    //     接管失败弹框
    private void showTakeOverFailureDialog(Context context) {
        closeConnectDialog();
        LogNUtils.i(TAG, "showTakeOverFailureDialog ");
        mConnectDialog = DialogUtils.getConnectDialog(context, "提示", "接管失败，请重试", 2);
        mConnectDialog.setMyListener(new ConnectDialog.MyListener() {
            @Override
            public void onCancel() {
                // Declining a retry after a failed takeover runs the full exit sequence.
                exitBleDrive();
            }

            @Override
            public void onConfirm() {
                closeConnectDialog();
                // Retries after 10 ms through reTakeOver, so the speed limit and the
                // pending-message guard still apply.
                reTakeOver(10);
            }
        });
        mConnectDialog.show();
    }

    private void showConnectingDialog(Context context) {
        closeConnectDialog();
        LogNUtils.i(TAG, "showConnectingDialog ");
        mConnectDialog = DialogUtils.getConnectDialog(context, "提示", "连接中...", 0);
        mConnectDialog.setMyListener(new ConnectDialog.MyListener() {
            @Override
            public void onCancel() {
                // Cancelling while connecting runs the full exit sequence, which parks and
                // disconnects even if the link came up meanwhile.
                exitBleDrive();
            }

            @Override
            public void onConfirm() {
                initLinkListener();
            }
        });
        mConnectDialog.show();
    }

    private void showReTakeOverDialog(Context context) {
        closeConnectDialog();
        LogNUtils.i(TAG, "showReTakeOverDialog ");
        mConnectDialog = DialogUtils.getConnectDialog(context, "提示", "长时间未操作，请重新连接", 1);
        mConnectDialog.setMyListener(new ConnectDialog.MyListener() {
            @Override
            public void onCancel() {
                exitBleDrive();
            }

            @Override
            public void onConfirm() {
                closeConnectDialog();
                // handleNoOperation detached the listener, so a live link needs it re-registered
                // before retaking control after 800 ms; without a link, the whole connection is
                // rebuilt.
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

    private void reTakeOver(long millisTime) {
        // Only one re-takeover can be pending; repeated calls, such as several lost-takeover
        // callbacks, are ignored until it fires.
        if (mHandler.hasMessages(MSG_RE_TAKEOVER)) {
            return;
        }
        //车速过快 不能接管
        if (mVehicleState.vcuSpeedSignal > 1280) {
            // Uses the same 1280 limit as the first takeover in onVState.
            ToastUtils.showCenterToast(mContext, R.string.fast_can_not_take_over);
            return;
        }
        // RECONNECTING is shown while re-takeover is pending and DISCONNECTED after a lost link;
        // their text and colour come from BLEDriveLogic.
        refreshControlModelUI(mLogic.RECONNECTING);
        LogNUtils.i(TAG, "reTakeOver after : " + millisTime);
        // When it fires, handlerReTakeover resends the request and arms its own timeout.
        mHandler.sendEmptyMessageDelayed(MSG_RE_TAKEOVER, millisTime);
    }

    private boolean isConnected() {
        // Guards against a null manager before asking for the link state.
        return null != mBleManager && mBleManager.isConnected();
    }

    @Override
    public void onResume() {
        // Nothing is sent before the first status has arrived.
        if (null != mVehicleState) {
            unlockParking();//已有车辆状态 则切到N档
        }

    }

    @Override
    public void onPause() {
        // Skips when an exit sequence is already running, so pausing during exit does not start a
        // second overlapping one.
        if (showExitLoading()) {
            return;
        }
        // Pending gear and throttle steps are cleared and the brake set before the exit sequence
        // parks and disconnects.
        clearSpeed();//防止退出 还在动
        exitBleDrive();
    }

    @Override
    public void onDestroy() {
        //销毁全部信息
        BleManager.getInstance().setListener(null);
        // The listener is removed before anything else so no callback runs during teardown; the
        // WebView and link go last.
        closeConnectDialog();
        // Clears the takeover, re-takeover and idle timers and any queued exit step.
        mHandler.removeCallbacksAndMessages(null);
        closeLoadingDialog();
        if (null != mWebView) mWebView.destroy();
        BleManager.getInstance().disconnect();
    }

    //回调 关闭Activity
    private void callClose() {
        // Also steps the guide page back one entry if it has history, so a later view shows an
        // earlier page.
        closeConnectDialog();
        LogNUtils.i(TAG, "callClose ");
        if (null != mCloseListener) {
            mCloseListener.onClose();
        }
        if (null != mWebView && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    /**
     * Built on the main looper, so every timer and staged exit step runs on the UI thread. As a
     * field initialiser it already exists when the constructor body calls initLinkListener.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TAKEOVER_TIMEOUT:
                    handleTakeOverTimeout();
                    break;
                case MSG_RE_TAKEOVER:
                    handlerReTakeover();
                    break;
                case MSG_NO_OPERATION:
                    // The idle message clears its own kind before acting so no duplicate stays
                    // queued.
                    cancelNoDriveTimer();
                    handleNoOperation();
                    break;
            }
        }
    };

    @Override
    public void aebCanClose(boolean canAEBClose) {
        // Overrides the default VISIBLE set in initView: the AEB toggle stays only when the
        // vehicle allows AEB to be switched off.
        super.aebCanClose(canAEBClose);//調用 是不是需要 显示 AEB 开关按钮
        if (null != mLlAeb) {
            mLlAeb.setVisibility(canAEBClose ? VISIBLE : GONE);
        }
    }
}
