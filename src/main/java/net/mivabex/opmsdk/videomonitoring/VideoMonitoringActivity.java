/*
 * Shows a landscape screen with four live video feeds, labelled front, back, left and right, drawn
 * by WebRTC SurfaceViewRenderers that share one EglBase context, along with speed, network delay
 * and battery readouts. initParam reads the "vin" and "vinId" extras and binds the views. initData
 * shows the loading overlay and creates VideoMonitorLogic, which starts the connection.
 * initViewObservable registers callbacks that swap overlay pages on connection results and refresh
 * the readouts on each vehicle-info update. onDestroy releases the EGL context, the renderers and
 * the stream logic.
 */
package net.mivabex.opmsdk.videomonitoring;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.base.BaseActivity;
import net.mivabex.opmsdk.models.VehicleCabinetDoorInfos;
import net.mivabex.opmsdk.utils.BarUtils;
import net.mivabex.opmsdk.widgets.BatteryView;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

public class VideoMonitoringActivity extends BaseActivity {

    /**
     * These page codes are only passed to loadUI, which maps each one to a set of overlay
     * visibilities; any other value matches no case and changes nothing.
     */
    private static final int LOADING_PAGE = 1;
    private static final int VIDEO_MONITOR_PAGE = 2;
    private static final int VIDEO_FAIL_PAGE = 3;
    private static final int SHUTDOWN_VEHICLE_PAGE = 4;

    private SurfaceViewRenderer mSurfaceViewRendererFront;
    private SurfaceViewRenderer mSurfaceViewRendererBack;
    private SurfaceViewRenderer mSurfaceViewRendererLeft;
    private SurfaceViewRenderer mSurfaceViewRendererRight;
    private ImageView mExitImg;
    private TextView mMonitorVinTv;
    /**
     * These defaults are overwritten in initParam by getStringExtra, which returns null when an
     * extra is absent, so both fields can end up null.
     */
    private String mVin = "LHTBY2B20PY6DA003";
    private String mVehicleId = "X3R05";
    private TextView mMonitorSpeedTv;
    private ImageView mDelaymsIcon;
    private TextView mDelaymsTv;
    private ImageView mBatteryFrontIcon;
    private TextView mBatteryFrontTv;
    private ImageView mBatteryBackIcon;
    private TextView mBatteryBackTv;
    private LinearLayout mDualBatteryLl;
    private LinearLayout mSingleBatteryLl;
    private TextView mSingleBatteryTv;
    private BatteryView mSingleBatteryView;
    private FrameLayout loadingViewFl;
    private LinearLayout loadFailViewLl;
    private TextView monitorVideoRetryTv;
    private LinearLayout shutdownVehicleViewLl;
    private LinearLayout videoLoadingViewLl;
    private ImageView loadingImg;
    /**
     * Created with the activity and shared by all four renderers through getEglBaseContext; it is
     * released in onDestroy.
     */
    private final EglBase mEglBase = EglBase.create();
    private VideoMonitorLogic mVideoMonitorLogic;
    /**
     * Holds only the latest spinner animator: startLoadingAnimator replaces it on each call, and
     * pauseLoadingAnimator acts on whichever one is current.
     */
    private ObjectAnimator mObjectAnimator;

    /**
     * 方法描述：创建视频画面显示窗口
     */
    private void createSurfaceView() {
        // The centre surface is stored as the front view; this id-to-direction mapping is passed
        // unchanged to VideoMonitorLogic.
        mSurfaceViewRendererLeft = findViewById(R.ViewIds.surfaceViewLeft);
        mSurfaceViewRendererRight = findViewById(R.ViewIds.surfaceViewRight);
        mSurfaceViewRendererBack = findViewById(R.ViewIds.surfaceViewBack);
        mSurfaceViewRendererFront = findViewById(R.ViewIds.surfaceViewCenter);

        // A renderer can draw frames only after it is initialised with an EGL context; the null
        // second argument registers no renderer-events listener.
        mSurfaceViewRendererFront.init(mEglBase.getEglBaseContext(), null);
        mSurfaceViewRendererBack.init(mEglBase.getEglBaseContext(), null);
        mSurfaceViewRendererLeft.init(mEglBase.getEglBaseContext(), null);
        mSurfaceViewRendererRight.init(mEglBase.getEglBaseContext(), null);

        // Only the back feed is flipped horizontally.
        mSurfaceViewRendererBack.setMirror(true);
    }

    /**
     * 方法描述：初始化控件
     */
    private void initView() {
        // The renderers must be found and initialised before startPullVideoStream hands them to
        // VideoMonitorLogic.
        createSurfaceView();

        mExitImg = findViewById(R.ViewIds.monitor_exit_img);
        mMonitorVinTv = findViewById(R.ViewIds.monitor_vin_tv);
        mMonitorSpeedTv = findViewById(R.ViewIds.monitor_speed_tv);

        mSingleBatteryLl = findViewById(R.ViewIds.single_battery_ll);
        mSingleBatteryView = findViewById(R.ViewIds.single_battery_view);
        mSingleBatteryTv = findViewById(R.ViewIds.single_battery_tv);

        mDualBatteryLl = findViewById(R.ViewIds.dual_battery_ll);
        mBatteryFrontIcon = findViewById(R.ViewIds.battery_front_icon);
        mBatteryFrontTv = findViewById(R.ViewIds.battery_front_tv);

        mBatteryBackIcon = findViewById(R.ViewIds.battery_back_icon);
        mBatteryBackTv = findViewById(R.ViewIds.battery_back_tv);

        mDelaymsIcon = findViewById(R.ViewIds.delayms_icon);
        mDelaymsTv = findViewById(R.ViewIds.delayms_tv);

        loadingViewFl = findViewById(R.ViewIds.loading_view_fl);
        loadFailViewLl = findViewById(R.ViewIds.load_fail_view_ll);
        monitorVideoRetryTv = findViewById(R.ViewIds.monitor_video_retry_tv);
        shutdownVehicleViewLl = findViewById(R.ViewIds.shutdown_vehicle_view_ll);
        videoLoadingViewLl = findViewById(R.ViewIds.video_loading_view_ll);
        loadingImg = findViewById(R.ViewIds.loading_img);
    }

    /**
     * loadingViewFl is the outer overlay over the video, and inside it exactly one of the loading,
     * failure and shutdown panels is made visible. VIDEO_MONITOR_PAGE only hides the outer overlay
     * and leaves the inner panels as they were.
     */
    private void loadUI(int pageNum) {
        switch (pageNum) {
            case LOADING_PAGE:
                loadingViewFl.setVisibility(View.VISIBLE);
                videoLoadingViewLl.setVisibility(View.VISIBLE);
                loadFailViewLl.setVisibility(View.GONE);
                shutdownVehicleViewLl.setVisibility(View.GONE);
                startLoadingAnimator();
                break;
            case VIDEO_MONITOR_PAGE:
                loadingViewFl.setVisibility(View.GONE);
                pauseLoadingAnimator();
                break;
            case VIDEO_FAIL_PAGE:
                loadingViewFl.setVisibility(View.VISIBLE);
                videoLoadingViewLl.setVisibility(View.GONE);
                loadFailViewLl.setVisibility(View.VISIBLE);
                shutdownVehicleViewLl.setVisibility(View.GONE);
                pauseLoadingAnimator();
                break;
            case SHUTDOWN_VEHICLE_PAGE:
                loadingViewFl.setVisibility(View.VISIBLE);
                videoLoadingViewLl.setVisibility(View.GONE);
                loadFailViewLl.setVisibility(View.GONE);
                shutdownVehicleViewLl.setVisibility(View.VISIBLE);
                // Entering the shutdown page also stops the stream logic through its onDestroy;
                // the field itself is not cleared.
                if (mVideoMonitorLogic != null) {
                    mVideoMonitorLogic.onDestroy();
                }
                break;
        }
    }

    /**
     * Pausing keeps the animator's state instead of cancelling it; this does nothing before the
     * first startLoadingAnimator call.
     */
    private void pauseLoadingAnimator() {
        if (mObjectAnimator != null) {
            mObjectAnimator.pause();
        }
    }

    /**
     * getBattery supplies the back (or only) pack and getFrontBattery the front one, and a null
     * front value selects the single-battery layout. Example: battery 80 with a null front battery
     * shows one gauge at 80 and the text "80%".
     */
    private void setBatteryUI(VehicleCabinetDoorInfos vehiclesInfo) {
        Integer backBattery = vehiclesInfo.getBattery();
        //当值为null时，前电池不显示
        Integer frontBattery = vehiclesInfo.getFrontBattery();
        if (frontBattery == null) {
            //单电池UI
            mSingleBatteryLl.setVisibility(View.VISIBLE);
            mDualBatteryLl.setVisibility(View.GONE);
            mSingleBatteryView.setPower(backBattery);
            mSingleBatteryTv.setText(backBattery + "%");
        } else {
            //双电池UI
            mSingleBatteryLl.setVisibility(View.GONE);
            mDualBatteryLl.setVisibility(View.VISIBLE);

            // A getUseBattery value of 1 marks the front pack as in use; any other value, 0
            // included, treats the back pack as in use. The pack in use gets the "use" icon and
            // white text, and the other pack gets the "unused" icon and color_66FFFFFF text.
            if (vehiclesInfo.getUseBattery() == 1) {
                //前电池为主电
                mBatteryBackIcon.setImageResource(R.mipmap.icon_battery_unused_back);
                mBatteryBackTv.setText(backBattery + "%");
                mBatteryBackTv.setTextColor(getResources().getColor(R.color.color_66FFFFFF));

                mBatteryFrontIcon.setImageResource(R.mipmap.icon_battery_use_front);
                mBatteryFrontTv.setText(frontBattery + "%");
                mBatteryFrontTv.setTextColor(getResources().getColor(R.color.white));
            } else {
                //后电池为主电
                mBatteryBackIcon.setImageResource(R.mipmap.icon_battery_use_back);
                mBatteryBackTv.setText(backBattery + "%");
                mBatteryBackTv.setTextColor(getResources().getColor(R.color.white));

                mBatteryFrontIcon.setImageResource(R.mipmap.icon_battery_unused_front);
                mBatteryFrontTv.setText(frontBattery + "%");
                mBatteryFrontTv.setTextColor(getResources().getColor(R.color.color_66FFFFFF));
            }
        }
    }

    /**
     * The delay falls into three bands: above 500 or negative is red (drawable level 0), 201 to
     * 500 is orange (level 1), and 0 to 200 is green (level 2). Example: 350 fails the first test
     * and passes "> 200", so it shows orange with "350 ms".
     */
    private void setNetworkDelay(int networkDelay) {
        //网络延迟
        int networkColorRes;
        if (networkDelay > 500 || networkDelay < 0) {
            //红色
            mDelaymsIcon.getDrawable().setLevel(0);
            // Despite its name, networkColorRes holds a resolved colour value, not a resource id.
            networkColorRes = getResources().getColor(R.color.color_FF5C5C);
        } else if (networkDelay > 200) {
            //橙色
            mDelaymsIcon.getDrawable().setLevel(1);
            networkColorRes = getResources().getColor(R.color.color_FFD33A);
        } else {
            //绿色
            mDelaymsIcon.getDrawable().setLevel(2);
            networkColorRes = getResources().getColor(R.color.color_1EF15B);
        }

        mDelaymsTv.setTextColor(networkColorRes);
        mDelaymsTv.setText(networkDelay + " ms");
    }

    private void startLoadingAnimator() {

        // A new animator is built on each call; it turns loadingImg through a full circle every
        // 500 ms and repeats until paused.
        mObjectAnimator = ObjectAnimator.ofFloat(loadingImg, "rotation", 0, 360);
        //旋转动画持续时间
        mObjectAnimator.setDuration(500);
        //旋转动画重复次数
        mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        //插值器，使得该动画均速旋转
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        //启动动画
        mObjectAnimator.start();
    }

    /**
     * 方法描述：开始拉取车上视频流
     */
    private void startPullVideoStream() {
        // The renderers are passed in front, back, left, right order; the connection's outcome
        // comes back through the listener registered in initViewObservable.
        mVideoMonitorLogic = new VideoMonitorLogic(mVin, mVehicleId, this,
                mSurfaceViewRendererFront, mSurfaceViewRendererBack, mSurfaceViewRendererLeft, mSurfaceViewRendererRight);

        //初始化视频流
        mVideoMonitorLogic.initWebRtcConnectManager();

    }

    /**
     * The label named for the VIN shows the vehicle id. Speed is printed as a raw double, so 12
     * becomes "12.0 KM/H".
     */
    private void updateUI(VehicleCabinetDoorInfos vehiclesInfo) {

        mMonitorVinTv.setText(mVehicleId);
        double vehicleSpeed = vehiclesInfo.getVehicleSpeed();
        mMonitorSpeedTv.setText(vehicleSpeed + " KM/H");

        setNetworkDelay(vehiclesInfo.getNetworkDelay());
        setBatteryUI(vehiclesInfo);
    }

    @Override
    public void initParam(Bundle savedInstanceState) {
        super.initParam(savedInstanceState);
        //横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // These extras replace the field defaults before the view lookup and before any stream is
        // created.
        mVin = getIntent().getStringExtra("vin");
        mVehicleId = getIntent().getStringExtra("vinId");
        initView();
    }

    @Override
    public void initData() {
        super.initData();

        // The loading overlay and spinner are shown before the connection attempt, so they stay up
        // until a connect callback switches pages.
        loadUI(LOADING_PAGE);

        startPullVideoStream();
    }


    @Override
    public void initViewObservable() {
        super.initViewObservable();


        mExitImg.setOnClickListener(v -> {
            finish();
        });

        // Retry reuses the existing VideoMonitorLogic and its listeners, showing the loading page
        // again before reconnecting.
        monitorVideoRetryTv.setOnClickListener(v -> {
            if (mVideoMonitorLogic != null) {
                loadUI(LOADING_PAGE);
                mVideoMonitorLogic.initWebRtcConnectManager();
            }
        });


        // Listeners and polling are registered only when VideoMonitorLogic already exists; if it
        // is null, none of the callbacks below are set up.
        if (mVideoMonitorLogic != null) {

            mVideoMonitorLogic.setOnVideoStreamConnectListener(new VideoMonitorLogic.OnVideoStreamConnectListener() {
                @Override
                public void allChannelConnSuccess() {
                    // The connection callbacks switch pages through runOnUiThread because loadUI
                    // changes view visibility.
                    runOnUiThread(() -> {
                        loadUI(VIDEO_MONITOR_PAGE);
                    });
                }

                @Override
                public void allChannelConnFailure() {
                    runOnUiThread(() -> {
                        loadUI(VIDEO_FAIL_PAGE);
                    });
                }
            });

            mVideoMonitorLogic.setOnVehicleInfoListener(vehiclesInfo -> {
                // An offline vehicle switches to the shutdown page, and updateUI still runs, so
                // the latest speed, delay and battery figures stay current.
                if (!vehiclesInfo.isVehicleOnline()) {
                    loadUI(SHUTDOWN_VEHICLE_PAGE);
                }
                updateUI(vehiclesInfo);
            });

            // Starts the vehicle-info requests that feed the listener above, passing 3000 as a
            // long millisecond-style argument.
            mVideoMonitorLogic.requestVinInfoHandle(3000L);
        }

    }

    @Override
    public int getContentLayoutId(Bundle savedInstanceState) {
        // The system bars are hidden both later and immediately, before the layout id is returned.
        BarUtils.hideSystemUiByLater(this);
        BarUtils.hideSystemUi(this);
        return R.layout.activity_video_monitoring;
    }

    @Override
    public void refreshPage() {

    }

    @Override
    public void onDestroy() {
        // Releases the shared EGL context and each of the four renderers, pauses the spinner, and
        // stops the stream logic if it was created.
        super.onDestroy();
        mEglBase.release();
        mSurfaceViewRendererFront.release();
        mSurfaceViewRendererBack.release();
        mSurfaceViewRendererLeft.release();
        mSurfaceViewRendererRight.release();
        pauseLoadingAnimator();

        if (mVideoMonitorLogic != null) {
            mVideoMonitorLogic.onDestroy();
        }
    }
}
