/*
 * Shows one vehicle's live state on an AMap map and in a bottom sheet, and runs the remote
 * operations offered for it. initParam builds the map and a VehicleDetailLogic for the intent's
 * vin and starts its refresh. Each onData result replaces mVehicleDetail and repaints every panel,
 * then redraws or moves the map overlays. Route results come back through onPolyline,
 * onUpdateTravelData, onADTravelData and onAutoPilotPolyline, which redraw the route line and the
 * vehicle marker's distance and time bubble. Remote driving goes through an upgrade check, a
 * channel choice, a connection dialog, an optional QR scan and a drive activity. When that
 * activity returns, the session log is uploaded. initData must run before initViewObservable,
 * because mBehavior is only set inside initData.
 */
package net.mivabex.opmsdk.detail;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.ml.scan.HmsScan;
import com.mivabex.md.util.FileIOUtils;
import com.mivabex.md.util.LogNUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.UUID;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.base.BaseActivity;
import net.mivabex.opmsdk.base.Domain;
import net.mivabex.opmsdk.detail.gotomap.BottomMapNavigationDialog;
import net.mivabex.opmsdk.detail.gotomap.BottomSearchEndPointDialog;
import net.mivabex.opmsdk.detail.gotomap.BottomSelectMDDialog;
import net.mivabex.opmsdk.detail.gotomap.MapNavigationBean;
import net.mivabex.opmsdk.detail.gotomap.NaviToBaiduAmapManager;
import net.mivabex.opmsdk.detail.h5manager.WebViewActivity;
import net.mivabex.opmsdk.detail.open_cabinetdoor.ConfirmDialog;
import net.mivabex.opmsdk.detail.open_cabinetdoor.OpenBackSideDoorDialog;
import net.mivabex.opmsdk.detail.open_cabinetdoor.OpenBatteryDoorDialog;
import net.mivabex.opmsdk.detail.open_cabinetdoor.OpenCageDialog;
import net.mivabex.opmsdk.detail.open_cabinetdoor.OpenRoofSideDoorDialog;
import net.mivabex.opmsdk.detail.switchvehicle.PowerOnSureDialog;
import net.mivabex.opmsdk.detail.switchvehicle.SwitchPowerOffDialog;
import net.mivabex.opmsdk.detail.switchvehicle.SwitchPowerOpenDialog;
import net.mivabex.opmsdk.drive.DialogConnectingMD;
import net.mivabex.opmsdk.drive.DialogConnectingRTP;
import net.mivabex.opmsdk.drive.MDPlayActivity;
import net.mivabex.opmsdk.drive.RTPDriveActivity;
import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.VehicleCabinetDoorInfos;
import net.mivabex.opmsdk.models.VehicleDetail;
import net.mivabex.opmsdk.scan.ScanMivabexActivity;
import net.mivabex.opmsdk.utils.AppUtils;
import net.mivabex.opmsdk.utils.BarUtils;
import net.mivabex.opmsdk.utils.DialogUtils;
import net.mivabex.opmsdk.utils.DistanceUtils;
import net.mivabex.opmsdk.utils.LocationManager;
import net.mivabex.opmsdk.utils.MDEventUtils;
import net.mivabex.opmsdk.utils.MivabexToastUtils;
import net.mivabex.opmsdk.utils.PermissionsUtils;
import net.mivabex.opmsdk.utils.PreferenceData;
import net.mivabex.opmsdk.utils.ZOSUploadUtil;
import net.mivabex.opmsdk.videomonitoring.VideoMonitoringActivity;

/**
 * Acts as the MyListener of its own VehicleDetailLogic, so data, error, route, cage-distance,
 * roof-lock and toast callbacks all land in the overrides below and update views and map objects
 * owned by this activity.
 */
public class VehicleDetailActivity extends BaseActivity implements VehicleDetailLogic.MyListener {

    /**
     * Request code for ScanMivabexActivity; onActivityResult reads the HmsScan parcel under
     * "scanResult" only for this code.
     */
    private static final int REQUEST_CODE_SCAN = 1;
    /**
     * Request code shared by both drive screens (RTPDriveActivity and MDPlayActivity); their
     * return ends the log loop and uploads the session log named in mLogCacheFilePath.
     */
    private static final int REQUEST_CODE_MD = 2;
    private static final String TAG = "VehicleDetailActivity";

    /**
     * Its measured height becomes the sheet's peek height, so a collapsed sheet shows just this
     * row; its alpha is also faded by the sheet's slide callback.
     */
    private RelativeLayout mSubTitleView;
    private MapView mMapView;
    /**
     * Sheet view and its behavior; dragging stays disabled until checkLoading hides the loading
     * overlay after the first data arrives.
     */
    private View mBottomSheetView;
    private BottomSheetBehavior<View> mBehavior;
    /**
     * Map controller taken from mMapView in initParam; every marker, polyline and camera call
     * below goes through it.
     */
    private AMap mAMap;

    /**
     * Close icon; layoutStateBarCase adds the status bar height to its top margin because
     * getContentLayoutId makes the status bar transparent.
     */
    private View mIvClose;
    // 面板顶部展开底部收起的状态边距
    private int mSheetTopMargin;
    // 底部面板顶部y值
    private float mSheetY;

    /**
     * The one route line on the map; it is replaced when a full route arrives and reshaped in
     * place by updateSDPolyline on later updates.
     */
    private Polyline mPolyline;
    /**
     * Inflated marker_vehicle layout that is filled with distance and time text, then turned into
     * a bitmap for the vehicle marker icon.
     */
    private View mVehicleMarkerView;
    /**
     * Whether this is null decides the map path. When null, drawMapByMissionType rebuilds the map
     * on the next data. When set, updateMapByMissionType only moves it and asks for fresh route
     * data.
     */
    private Marker mCurrVehicleMarker;
    /**
     * Station marker for mission mode; addCurrentStationMarker destroys the previous one before
     * adding a new one.
     */
    private Marker mCurrStationMarker;

    /**
     * Data source and command sender; its public state fields (steer type, mission status, busy
     * flag, handle type) also hold the previous vehicle state for change detection.
     */
    private VehicleDetailLogic mLogic;
    /**
     * Shared by the cage-distance prompt and the side-door prompt; each checks isShowDialog first
     * so a second prompt is not stacked on a visible one.
     */
    private ConfirmDialog confirmDialog;
    /**
     * bluetoothType:0
     * rtpType:1
     **/
    private int mChooseMDType;
    /**
     * Vehicle identifier from the intent extra "vin"; it seeds the logic, the scan requests and
     * the log file names.
     */
    private String mVin;
    /**
     * Path and name of the current remote-drive session log, set by getLogCachePath when a
     * connection dialog opens and read again when the drive screen returns.
     */
    private String mLogCacheFilePath;
    private String mLogCacheFileName;
    /**
     * Connection dialogs for the Bluetooth and RTP channels; handleScanResult continues through
     * whichever one mChooseMDType selects, and cleanOthers dismisses both on destroy.
     */
    private DialogConnectingMD connectMDDialog;
    private DialogConnectingRTP connectRtpDialog;
    private TextView mCabinetNameTv;
    private TextView mTopVehicleCodeTv;
    private TextView mTopVehicleVinIdTv;
    private TextView mTopParkNameTv;
    private TextView mTopVehicleSpeedZeroTv;
    private LinearLayout mTopShowSpeedLl;
    private TextView mTopSpeedIntTv;
    private TextView mTopSpeedDotTv;
    private LinearLayout mTopControlModeLl;
    private TextView mTopControlModeTv;
    private TextView mSpeedIntTv;
    private TextView mSpeedDotTv;
    private LinearLayout mShowSpeedLl;
    private TextView mVehicleCodeTv;
    private TextView mVehicleVinIdTv;
    private TextView mParkNameTv;
    private TextView mVehicleSpeedZeroTv;
    private LinearLayout mControlModeLl;
    private TextView mControlModeTv;
    private TextView mTaskHintTitleTv;
    private RelativeLayout mTaskBackgroundRl;
    private TextView mTaskStatusTv;
    private TextView mTaskAddressTv;
    private TextView mDistanceTv;
    private RelativeLayout mGotoMapRl;
    private TextView mFrontBatteryPowerTv;
    private ImageView mWifiIv;
    private TextView mWifiStrengthTv;
    private ImageView mBackBatteryIv;
    private TextView mBackBatteryPowerTv;
    private RelativeLayout mClickPressSwitchRl;
    private ImageView mPressSwitchIv;
    private TextView mVehicleIsOnlineTv;
    private View mLineView;
    private ImageView mVehicleImageGifIv;
    private LinearLayout mFrontLl;
    private LinearLayout mNoFrontLl;
    private LinearLayout mWifiLl;
    private LinearLayout mTemperatureLl;
    private TextView mTemperatureNumberTv;
    /**
     * Power dialogs live in fields so the close helpers can dismiss the previous instance before a
     * new one is built.
     */
    public PowerOnSureDialog powerOnSureDialog;
    public SwitchPowerOpenDialog switchOnVehicleDialog;
    public SwitchPowerOffDialog switchOffVehicleDialog;
    public BottomMapNavigationDialog mapNavigationDialog;
    public BottomSearchEndPointDialog searchDialog;
    /**
     * Cabin code and vehicle type captured in openCabinet; the door dialogs and the roof-lock
     * callback read them later, after asynchronous replies, rather than the vehicle data of that
     * moment.
     */
    private String cabinetCode;
    private String vType = "";
    /**
     * Bubble over the vehicle image that names the cabin type; toggled by tapping the image and
     * auto-hidden by mHideBubbleRunnable.
     */
    private RelativeLayout mCabinetShowRl;
    /**
     * Millisecond time of the last successful power-off, set by the power-off dialog callback.
     * Starting at 0 makes the elapsed value huge, so the first click is never blocked.
     */
    public long offTime = 0;
    /**
     * Read from the intent extra "canCloseAeb" with default true, and passed unchanged to both
     * drive screens.
     */
    private boolean canCloseAeb = true;
    private ImageView mBatteryFrontIv;

    private OpenCageDialog openCageDialog;
    private OpenBatteryDoorDialog openBatteryDoorDialog;
    private OpenBackSideDoorDialog openBackSideDoorDialog;
    private OpenRoofSideDoorDialog openRoofSideDoorDialog;
    private BottomSelectMDDialog chooseMDDialog;
    /**
     * Starts as an empty instance so click handlers that read it before the first onData get an
     * object, not null; each onData replaces it.
     */
    private VehicleDetail mVehicleDetail = new VehicleDetail();
    /**
     * Formatted route distance and arrival time from the latest route callback. Both stay empty
     * until one arrives, and task panels show the remaining-route row only when both are
     * non-empty.
     */
    public String distanceStr = "";
    public String durationStr = "";

    /**
     * Bottom action buttons; refreshBottomLayout may hide the battery one or relabel the door one
     * per vehicle.
     */
    private LinearLayout mControlDoorLl;
    private ImageView mControlDoorIv;
    private TextView mControlDoorTv;

    private LinearLayout mControlBatteryLl;

    private LinearLayout mControlRemoteLl;

    private LinearLayout mMonitorLl;

    private LinearLayout mTaskRecordLl;

    /**
     * Tapping the vehicle image toggles the cabin bubble. removeCallbacks runs first so a hide
     * queued by an earlier tap cannot cut a newly shown bubble short; opening it queues a hide
     * after 2000 ms.
     */
    private void vehicleImageClick() {
        mVehicleImageGifIv.setOnClickListener(v -> {
            mHandler.removeCallbacks(mHideBubbleRunnable);
            if (mCabinetShowRl.getVisibility() == View.GONE) {
                mHandler.postDelayed(mHideBubbleRunnable, 2000);
                showBubble();
            } else {
                mCabinetShowRl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the bubble with the cabin type name, then moves it to one of two margin pairs
     * depending on cabin code.
     */
    public void showBubble() {
        mCabinetShowRl.setVisibility(View.VISIBLE);
        mCabinetNameTv.setText(mVehicleDetail.getCabinTypeName());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCabinetShowRl.getLayoutParams();
        int topMargin;
        int leftMargin;
        // Cabin codes F, D, E, G, C with more than 30 cabins, or S with a vinId starting "x3p" in
        // any case, take the small margins. Example: code "C" with 35 cabins uses dp_8/dp_45,
        // while "C" with 30 uses dp_25/dp_75.
        if (mVehicleDetail.getCabinCode() != null &&
                ("F".equals(mVehicleDetail.getCabinCode()) ||
                        ("C".equals(mVehicleDetail.getCabinCode()) && mVehicleDetail.getCabinNums() > 30) ||
                        "D".equals(mVehicleDetail.getCabinCode()) ||
                        "E".equals(mVehicleDetail.getCabinCode()) ||
                        "G".equals(mVehicleDetail.getCabinCode()) ||
                        ("S".equals(mVehicleDetail.getCabinCode()) && mVehicleDetail.getVinId() != null && mVehicleDetail.getVinId().toLowerCase().startsWith("x3p"))
                )) {
            topMargin = (int) getResources().getDimension(R.dimen.dp_8);
            leftMargin = (int) getResources().getDimension(R.dimen.dp_45);
        } else {
            topMargin = (int) getResources().getDimension(R.dimen.dp_25);
            leftMargin = (int) getResources().getDimension(R.dimen.dp_75);
        }
        layoutParams.setMargins(leftMargin, topMargin, 0, 0);
        mCabinetShowRl.setLayoutParams(layoutParams);
    }

    /**
     * Binds the sheet and defers its sizing until after layout, because measured heights and the
     * sheet's Y are zero before the first layout pass.
     */
    private void initAvdRoot() {
        CoordinatorLayout avdRoot = findViewById(R.ViewIds.avd_root);
        findViewById(R.ViewIds.avd_topbar);
        mSubTitleView = findViewById(R.ViewIds.sub_title);

        mBottomSheetView = avdRoot.findViewById(R.ViewIds.standard_bottom_sheet);
        // Dragging is off here; checkLoading turns it on once data has arrived, so the sheet
        // cannot be moved over the loading overlay.
        mBehavior = BottomSheetBehavior.from(mBottomSheetView);
        mBehavior.setDraggable(false);

        mBottomSheetView.post(() -> {
            // Runs inside the posted block, so the status bar offset is added once, after the
            // window has a visible frame.
            layoutStateBarCase();
            int subTitleMeasuredHeight = mSubTitleView.getMeasuredHeight();
            // Peek height equals the subtitle row, so collapsing shows only that row; the sheet is
            // then expanded immediately.
            mBehavior.setPeekHeight(subTitleMeasuredHeight);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // The top margin and Y captured here after expanding feed the camera offset used by
            // scrollMapBySlidingState and by the collapse branch of the sheet callback.
            mSheetTopMargin = ((CoordinatorLayout.LayoutParams) mBottomSheetView.getLayoutParams()).topMargin;
            mSheetY = mBottomSheetView.getY();

            View avdPosition = findViewById(R.ViewIds.avd_position);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) avdPosition.getLayoutParams();
            // The position button sits 1.3 subtitle heights above the bottom; a 100 px subtitle
            // gives a 130 px bottom margin (the cast truncates fractions).
            layoutParams.bottomMargin = (int) (subTitleMeasuredHeight + subTitleMeasuredHeight * 0.3);
        });
    }

    // 顶部展示布局
    private void initView() {
        // Binds every view field; click setup and all refresh methods read these fields, so this
        // must run first. The mTop* views repeat the sheet's code, park, speed and control-mode
        // views, and showVinCode and showControlMode write both copies.
        mIvClose = findViewById(R.ViewIds.avd_close);
        //车柜
        mCabinetShowRl = findViewById(R.ViewIds.cabinet_show_rl);
        mCabinetNameTv = findViewById(R.ViewIds.cabinet_name_tv);
        mLineView = findViewById(R.ViewIds.line_view);
        //车辆码
        mTopVehicleCodeTv = findViewById(R.ViewIds.top_vehicle_code_tv);
        //uuid
        mTopVehicleVinIdTv = findViewById(R.ViewIds.top_vehicle_vin_id_tv);
        //停车场名字
        mTopParkNameTv = findViewById(R.ViewIds.top_park_name_tv);
        //车速为0显示
        mTopVehicleSpeedZeroTv = findViewById(R.ViewIds.top_vehicle_speed_zero_tv);
        mTopShowSpeedLl = findViewById(R.ViewIds.top_show_speed_ll);
        //车速整数
        mTopSpeedIntTv = findViewById(R.ViewIds.top_speed_int_tv);
        //车速小数
        mTopSpeedDotTv = findViewById(R.ViewIds.top_speed_dot_tv);
        //控车模式
        mTopControlModeLl = findViewById(R.ViewIds.top_control_mode_ll);
        //控车模式文字提示
        mTopControlModeTv = findViewById(R.ViewIds.top_control_mode_tv);
        //车辆图片
        mVehicleImageGifIv = findViewById(R.ViewIds.vehicle_image_iv);
        //车速整数
        mSpeedIntTv = findViewById(R.ViewIds.speed_int_tv);
        //车速小数
        mSpeedDotTv = findViewById(R.ViewIds.speed_dot_tv);
        mShowSpeedLl = findViewById(R.ViewIds.show_speed_ll);
        mWifiLl = findViewById(R.ViewIds.wifi_ll);
        mNoFrontLl = findViewById(R.ViewIds.no_front_ll);
        //车辆码
        mVehicleCodeTv = findViewById(R.ViewIds.vehicle_code_tv);
        //uuid
        mVehicleVinIdTv = findViewById(R.ViewIds.vehicle_vin_id_tv);
        //停车场名字
        mParkNameTv = findViewById(R.ViewIds.park_name_tv);
        //车速为0显示
        mVehicleSpeedZeroTv = findViewById(R.ViewIds.vehicle_speed_zero_tv);
        //控车模式
        mControlModeLl = findViewById(R.ViewIds.control_mode_ll);
        mControlModeTv = findViewById(R.ViewIds.control_mode_tv);

        //任务模块
        mTaskHintTitleTv = findViewById(R.ViewIds.task_hint_title_tv);
        //任务模块
        mTaskBackgroundRl = findViewById(R.ViewIds.task_background_rl);
        //任务模块
        mTaskStatusTv = findViewById(R.ViewIds.task_status_tv);
        //任务模块
        mTaskAddressTv = findViewById(R.ViewIds.task_address_tv);
        //任务模块
        mDistanceTv = findViewById(R.ViewIds.distance_tv);
        //任务模块
        mGotoMapRl = findViewById(R.ViewIds.goto_map_rl);
        //车辆信息模块
        mFrontLl = findViewById(R.ViewIds.front_ll);
        //前电池电量
        mBatteryFrontIv = findViewById(R.ViewIds.battery_front_iv);
        //前电池电量
        mFrontBatteryPowerTv = findViewById(R.ViewIds.front_battery_power_tv);
        //wifi信号
        mWifiIv = findViewById(R.ViewIds.wifi_iv);
        //wifi信号强度
        mWifiStrengthTv = findViewById(R.ViewIds.wifi_strength_tv);
        //后电池电量
        mBackBatteryIv = findViewById(R.ViewIds.back_battery_iv);
        //后电池电量
        mBackBatteryPowerTv = findViewById(R.ViewIds.back_battery_power_tv);
        //温度模块
        mTemperatureLl = findViewById(R.ViewIds.temperature_ll);
        //温度
        mTemperatureNumberTv = findViewById(R.ViewIds.temperature_number_tv);
        //开关机模块
        mClickPressSwitchRl = findViewById(R.ViewIds.click_press_switch_rl);
        mPressSwitchIv = findViewById(R.ViewIds.press_switch_iv);

        // 开关门、开放电仓、远程控制
        mControlDoorLl = findViewById(R.ViewIds.control_door_ll);
        mControlDoorIv = findViewById(R.ViewIds.control_door_iv);
        mControlDoorTv = findViewById(R.ViewIds.control_door_tv);
        mControlBatteryLl = findViewById(R.ViewIds.control_battery_ll);
        mControlRemoteLl = findViewById(R.ViewIds.control_remote_ll);

        //开关机文字
        mVehicleIsOnlineTv = findViewById(R.ViewIds.vehicle_is_online_tv);
        //监控
        mMonitorLl = findViewById(R.ViewIds.monitor_ll);
        //任务记录
        mTaskRecordLl = findViewById(R.ViewIds.task_record_ll);
    }

    /**
     * Takes the status bar height from the top of the window's visible frame and adds it to the
     * close icon's existing margin; each call adds it again.
     */
    private void layoutStateBarCase() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // With the transparent status bar, the frame top equals the bar height, for example 72 px
        // on a device whose bar is 72 px tall.
        int statusBarHeight = frame.top;
        CoordinatorLayout.LayoutParams iconParams = (CoordinatorLayout.LayoutParams) mIvClose.getLayoutParams();
        iconParams.topMargin = iconParams.topMargin + statusBarHeight;
    }

    /**
     * Adjusts the bottom buttons per vehicle. Types B or C hide the battery button, and cabin W
     * turns the door button into cage control. Nothing here makes the battery button visible
     * again.
     */
    private void refreshBottomLayout(VehicleDetail value) {
        // 电池仓
        if (mControlBatteryLl != null &&
                ("B".equalsIgnoreCase(value.getVType()) || "C".equalsIgnoreCase(value.getVType()))) {
            mControlBatteryLl.clearAnimation();
            mControlBatteryLl.setVisibility(View.GONE);
        }
        // Cabin W routes the door button into cageControl through openCabinet, so its icon and
        // text are swapped to match.
        if (mControlBatteryLl != null &&
                "W".equals(value.getCabinCode())) {
            mControlDoorIv.setImageResource(R.mipmap.cage_control_icon);
            mControlDoorTv.setText("笼箱控制");
        }
    }

    /**
     * Each tap goes through executeControl, so the shared fast-click filter applies to monitor,
     * task record and interaction.
     */
    private void middleClick() {
        mMonitorLl.setOnClickListener(v -> executeControl("gotoMonitor", mVehicleDetail));
        mTaskRecordLl.setOnClickListener(v -> executeControl("taskRecord", mVehicleDetail));

        View interactViewLl = findViewById(R.ViewIds.interact_ll);
        interactViewLl.setOnClickListener(v -> executeControl("interaction", mVehicleDetail));
    }

    /**
     * Power button handler. It asks to confirm, then opens a power-off dialog when the vehicle is
     * online or a power-on dialog when it is not.
     */
    private void switchVehicle() {
        mClickPressSwitchRl.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) return;
            // Seconds since the last power-off; under 75 the click is refused. Example: 60 s after
            // a power-off, off = 60, so a toast appears and no dialog opens.
            long off = (System.currentTimeMillis() - offTime) / 1000;
            if (off < 75) {
                Toast.makeText(this, "请在1分钟后再执行操作", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean isOnline = mVehicleDetail.isOnline();
            // Any earlier confirmation is dismissed first, so the field always refers to the one
            // dialog on screen.
            closePowerSureDialog();
            // Online means the action is power-off. On confirm, the power-off dialog's callback
            // stores the time it reports, which drives the 75-second lock above.
            if (isOnline) {
                powerOnSureDialog = DialogUtils.powerOnSureDialog(this, "确定执行关机指令吗？", mVehicleDetail.getVin());
                powerOnSureDialog.setCancelListener(view -> closePowerSureDialog());
                powerOnSureDialog.setSureListener(() -> {
                    closePowerSureDialog();
                    closeSwitchOffDialog();
                    switchOffVehicleDialog = DialogUtils.getSwitchVehicleOffDialog(this, "", mVehicleDetail.getVin());
                    switchOffVehicleDialog.setCancelListener(view -> closeSwitchOffDialog());
                    switchOffVehicleDialog.setCallBackListener(offTime -> {
                        Log.e(TAG, "close vehicle success");
                        this.offTime = offTime;
                    });
                    switchOffVehicleDialog.show();
                });
                powerOnSureDialog.show();
            } else {
                // Offline means the action is power-on. The power-on dialog also receives the
                // logic's check data; no time is recorded on this path.
                powerOnSureDialog = DialogUtils.powerOnSureDialog(this, "确定执行开机指令吗？", mVehicleDetail.getVin());
                powerOnSureDialog.setCancelListener(view -> closePowerSureDialog());
                powerOnSureDialog.setSureListener(() -> {
                    closePowerSureDialog();
                    closeSwitchOnDialog();
                    switchOnVehicleDialog = DialogUtils.getSwitchVehicleOnDialog(this, "", mLogic.getCheckData(), mVehicleDetail.getVin());
                    switchOnVehicleDialog.setCancelListener(view -> closeSwitchOnDialog());
                    switchOnVehicleDialog.show();
                });
                powerOnSureDialog.show();
            }
        });
    }

    /**
     * Door, battery bay, remote control and light buttons all dispatch through executeControl by a
     * string key.
     */
    private void bottomClick() {
        mControlDoorLl.setOnClickListener(v -> executeControl("openCabinet", mVehicleDetail));
        mControlBatteryLl.setOnClickListener(v -> executeControl("batteryControl", mVehicleDetail));
        mControlRemoteLl.setOnClickListener(v -> executeControl("remoteControl", mVehicleDetail));
        findViewById(R.ViewIds.control_light_ll).setOnClickListener(v -> executeControl("lightControl", mVehicleDetail));
    }

    /**
     * Central dispatcher: one fast-click check, then a switch on the key. A key that matches no
     * case does nothing.
     */
    private void executeControl(String type, VehicleDetail vehicleInfo) {
        if (AppUtils.isFastClick()) return;
        switch (type) {
            case "gotoMonitor":
                gotoMonitor(vehicleInfo);
                break;
            case "taskRecord":
                gotoH5("taskRecord", vehicleInfo);
                break;
            case "interaction":
                gotoH5("interaction", vehicleInfo);
                break;
            case "openCabinet":
                openCabinet(vehicleInfo);
                break;
            case "batteryControl":
                //换电舱开关
                batteryControl(vehicleInfo);
                break;
            case "remoteControl":
                remoteControl(vehicleInfo);
                break;
            case "moveCar":
                gotoH5("moveCar", vehicleInfo);
                break;
            case "lightControl":
                gotoH5("lightControl", vehicleInfo);
                break;
        }
    }

    /**
     * Remote driving needs an online vehicle; the upgrade check then runs asynchronously and, if
     * it passes, opens the channel choice.
     */
    private void remoteControl(VehicleDetail vehicleInfo) {
        if (!vehicleInfo.isOnline()) {
            Toast.makeText(this, "车辆未上电或不在线，请检查车辆状态", Toast.LENGTH_SHORT).show();
            return;
        }
        checkIsOta(vehicleInfo);
    }

    /**
     * The battery bay is offered only when vinId starts with "x3p", ignoring case, and the speed
     * is not above zero. Example: vinId "X3P0012" at speed 0 opens the dialog; at speed 1.5 a
     * moving-vehicle toast appears.
     */
    private void batteryControl(VehicleDetail vehicleInfo) {
        Log.e(TAG, "VehicleDetail:" + vehicleInfo.toString());
        if (vehicleInfo.getVinId() != null && vehicleInfo.getVinId().toLowerCase().startsWith("x3p")) {
            double speed = vehicleInfo.getVehicleSpeed();
            if (speed > 0) {
                Toast.makeText(this, "当前车辆移动中，请勿操作", Toast.LENGTH_SHORT).show();
            } else {
                showBatteryDoorDialog(vehicleInfo);
            }
        } else {
            Toast.makeText(this, "此功能仅对X3P以上车型开放，敬请谅解！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Door handling needs an online vehicle and a non-empty cabin code. vType "C" is checked
     * before the cabin code, so a type C vehicle always gets the back and side door dialog,
     * whatever its cabin.
     */
    private void openCabinet(VehicleDetail vehicleInfo) {
        if (!vehicleInfo.isOnline()) {
            Toast.makeText(this, "车辆未上电或未连接网络，请检查后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(vehicleInfo.getCabinCode())) {
            Toast.makeText(this, "货箱类型不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored for the door callbacks, which fire later from dialogs or from
        // onVehicleRoofLockType after the lock-type request returns.
        cabinetCode = vehicleInfo.getCabinCode();
        vType = vehicleInfo.getVType();
        // Cabin "G" asks the logic for the roof lock type; the reply arrives in
        // onVehicleRoofLockType, which picks the dialog. Cabin "W" goes to the cage; any other
        // code only shows a not-open toast.
        if (TextUtils.equals(vType, "C")) {
            sideDoorAndBackDoorDialog(vehicleInfo.getVin());
        } else if (TextUtils.equals(vehicleInfo.getCabinCode(), "G")) {
            if (mLogic != null) {
                mLogic.requestVehicleRoofLockType(vehicleInfo.getVin());
            }
        }else if (TextUtils.equals(vehicleInfo.getCabinCode(), "W")) {
            cageControl(vehicleInfo);
        } else {
            Toast.makeText(this, "暂未开放，敬请期待！", Toast.LENGTH_SHORT).show();
        }
    }

    // 笼箱控制
    private void cageControl(VehicleDetail vehicleDetail) {
        // Refuses while the vehicle moves, judged on the data passed in; the dialog callback
        // re-checks speed against the latest data.
        Log.e(TAG, "cageControl: " + vehicleDetail.toString());
        if (vehicleDetail.getVehicleSpeed() > 0) {
            Toast.makeText(this, "当前车辆移动中，请勿操作", Toast.LENGTH_SHORT).show();
        } else {
            showCageControlDialog(vehicleDetail);
        }
    }

    /**
     * Opens the cage dialog unless one is already showing. Its callback reads the newest
     * mVehicleDetail for speed and limit switches but sends the vehicle captured when the dialog
     * opened.
     */
    private void showCageControlDialog(VehicleDetail vehicleDetail) {
        if (openCageDialog != null && openCageDialog.isShowDialog()) {
            return;
        }
        openCageDialog = new OpenCageDialog();
        openCageDialog.setICageControlViewCallBack(state -> {
            // States 0 or 1 with the front limit at 1 report the cage as already closed; state 2
            // with the rear limit at 1 reports it open; no command is sent in these cases.
            if (mVehicleDetail.getVehicleSpeed() > 0) {
                Toast.makeText(this, "车辆行驶中，无法操作!", Toast.LENGTH_SHORT).show();
            }else if ((state == 1 ||state==0) && (mVehicleDetail.getFrontLimit() == 1)) {
                Toast.makeText(this, "笼箱已关闭", Toast.LENGTH_SHORT).show();
            } else if ((state == 2) && (mVehicleDetail.getRearLimit() == 1)) {
                Toast.makeText(this, "笼箱已打开", Toast.LENGTH_SHORT).show();
            } else {
                // For cage motor version "3.0", state 0 is sent as 3. Example: state 0 with
                // version "3.0" calls requestCageControl(3, …, 0).
                if (state == 0 && mVehicleDetail.getCageMotorVersion().equals("3.0")) {
                    state=3;
                }
                if (mLogic != null) {
                    // The last argument is 0 on this first attempt; onCageDistance resends with 1
                    // after the user confirms standing at the vehicle.
                    mLogic.requestCageControl(state, vehicleDetail,0);
                }
            }
        });
        openCageDialog.showCageControlViewDialog(this);
    }

    /**
     * Video monitoring needs an online vehicle with both vin and vinId non-empty; otherwise a
     * toast explains what is missing.
     */
    private void gotoMonitor(VehicleDetail itemValue) {
        if (!itemValue.isOnline()) {
            Toast.makeText(this, "车辆未上电或未连接网络，请检查后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(itemValue.getVin()) && !TextUtils.isEmpty(itemValue.getVinId())) {
            // When the PCU power state is 4, the logic is asked to activate power saving; the
            // monitor screen opens right after, without waiting for that request.
            if (4 == itemValue.getPcuPowerState()) {
                mLogic.requestActivatePowerSave(itemValue);
            }
            Intent monitorIntent = new Intent(this, VideoMonitoringActivity.class);
            monitorIntent.putExtra("vin", itemValue.getVin());
            monitorIntent.putExtra("vinId", itemValue.getVinId());
            startActivity(monitorIntent);
        } else {
            MivabexToastUtils.showShortToast(this, "无法获取到车辆vin或vinId");
        }
    }

    //跳转h5
    private void gotoH5(String pageType, VehicleDetail itemValue) {
        // Builds a URL on Domain.h5Domain() that carries vin, the stored token and userId, then
        // opens it in WebViewActivity under the extra "loadUrl".
        Log.e(TAG, "VehicleDetail:" + itemValue.toString());
        String requestUrl = Domain.h5Domain();
        //车辆唯一标识
        String vin = itemValue.getVin();
        //token值
        String token = PreferenceData.getInstance().getToken();
        //用户id
        int userId = PreferenceData.getInstance().getUserId();
        String url = "";
        switch (pageType) {
            case "taskRecord":
                url = requestUrl + "taskRecord?vin=" + vin + "&token=" + token + "&userId=" + userId;
                break;
            case "interaction":
                // Cabin "H" opens the SecurityVehicle page and any other cabin opens voice; both
                // add volume, cabin type, vehicle type and a fresh random UUID, so every visit
                // gets a new uuidWeb.
                String vehicleType = itemValue.getVType();
                if ("H".equals(itemValue.getCabinCode())) {
                    url = requestUrl + "SecurityVehicle?vin=" + vin + "&token=" + token
                            + "&userId=" + userId + "&volume=" + itemValue.getVolumeValue()
                            + "&cabinetType=" + itemValue.getCabinCode()+ "&VinType=" + vehicleType + "&uuidWeb=" + UUID.randomUUID().toString();
                } else {
                    url = requestUrl + "voice?vin=" + vin + "&token=" + token
                            + "&userId=" + userId + "&volume=" + itemValue.getVolumeValue()
                            + "&cabinetType=" + itemValue.getCabinCode() + "&VinType=" + vehicleType + "&uuidWeb=" + UUID.randomUUID().toString();
                }

                break;
            case "moveCar":
                // When the vehicle can be moved on site, a park code is required and added to the
                // onSiteParking page; otherwise the plain Parking page opens. A missing park code
                // stops with a toast before any page opens.
                if (itemValue.isCanMoveCar()) {
                    if (TextUtils.isEmpty(itemValue.getParkCode())) {
                        Toast.makeText(this, "当前车辆无区域码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    url = requestUrl + "onSiteParking?vin=" + vin + "&token=" + token + "&userId=" + userId + "&parkCode=" + itemValue.getParkCode();
                } else {
                    url = requestUrl + "Parking?vin=" + vin + "&token=" + token + "&userId=" + userId;
                }
                break;
            case "lightControl":
                url = requestUrl + "lightControl?vin=" + vin + "&token=" + token + "&userId=" + userId + "&vinId=" + itemValue.getVinId() + "&vType=" + itemValue.getVType();
                break;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("loadUrl", url);
        startActivity(intent);
    }

    /**
     * Redraws the task panel from cached route strings. Route callbacks call it so the remaining
     * distance and time show without waiting for the next data poll; unlike showTaskInfo, it
     * leaves the map button's listener alone.
     */
    private void refreshTaskInfo(VehicleDetail value) {
        mTaskHintTitleTv.setText(value.getShowStatus() == 3 || value.getShowStatus() == 7 ? "正在前往" : "当前位置");
        if (value.getShowStatus() != 0) {
            mTaskBackgroundRl.setVisibility(View.VISIBLE);
            mTaskBackgroundRl.setBackgroundResource(mLogic.showTaskBgColor(value));
            mTaskStatusTv.setTextColor(ContextCompat.getColor(this, mLogic.showTaskStatusColor(value)));
            mTaskStatusTv.setText(value.getShowStatusMessage());
        } else {
            mTaskBackgroundRl.setVisibility(View.GONE);
        }

        // needShowTitle gates the distance-from-user line and needShowRouteInfo gates the
        // remaining-route row; both start false and the fallback address text is the loading
        // message.
        boolean needShowTitle = false;
        boolean needShowRouteInfo = false;
        String addrMsg = "车辆地址获取中，请稍后…";
        String distance = "";
        // Status 3 or 7 means the vehicle is heading somewhere. Status 3 shows the station name
        // and 7 the short address, falling back to the loading message when that value is empty.
        if (value.getShowStatus() == 3 || value.getShowStatus() == 7) {
            needShowRouteInfo = !TextUtils.isEmpty(distanceStr) && !TextUtils.isEmpty(durationStr);
            addrMsg = value.getShowStatus() == 3 ? value.getStationName() : value.getShortAddress();
            if (addrMsg == null || addrMsg.isEmpty())
                addrMsg = "车辆地址获取中，请稍后…";
        } else {
            String addr = value.getShortAddress();
            if (addr != null && !addr.isEmpty())
                addrMsg = addr;

            // In other states, the straight-line distance from the user's location to the vehicle
            // is formatted for display.
            double distanceM = DistanceUtils.getDistanceM(LocationManager.getInstance().getLatitude(), value.getLat(),
                    LocationManager.getInstance().getLongitude(), value.getLng());
            distance = DistanceUtils.formatDistanceToReadableString(distanceM);

            // The distance line shows only when all four coordinates are non-zero; a 0 latitude or
            // longitude is treated as unknown.
            needShowTitle = ((LocationManager.getInstance().getLatitude() != 0
                    && LocationManager.getInstance().getLongitude() != 0
                    && value.getLat() != 0
                    && value.getLng() != 0));
        }
        mTaskAddressTv.setText(addrMsg);
        if (needShowTitle) {
            mDistanceTv.setVisibility(View.VISIBLE);
            mDistanceTv.setText(String.format("距你 %s", distance));
        } else {
            mDistanceTv.setVisibility(View.GONE);
        }

        // The route row is hidden first, so a previous frame's route text disappears whenever
        // route info is not ready.
        findViewById(R.ViewIds.show_distance_time).setVisibility(View.GONE);
        if (needShowRouteInfo) {
            findViewById(R.ViewIds.show_distance_time).setVisibility(View.VISIBLE);
            CharSequence distanceChar = "剩余 " + distanceStr;
            CharSequence durationChar = "预计 " + durationStr + " 抵达";
            SpannableString distanceSpan = new SpannableString(distanceChar);
            SpannableString durationSpan = new SpannableString(durationChar);
            // Both strings start with a two-character prefix, so colouring from index 2 covers the
            // value. The duration span stops two characters early to leave the suffix uncoloured.
            // Example: distance "1.2km" gives a prefix, space and value 8 characters long,
            // coloured from 2 to 8.
            distanceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#436EFF")), 2, distanceSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            durationSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#436EFF")), 2, durationSpan.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView plusTv = findViewById(R.ViewIds.plus_tv);
            TextView arriveTimeTv = findViewById(R.ViewIds.arrive_time_tv);
            plusTv.setText(distanceSpan);
            arriveTimeTv.setText(durationSpan);
        }
    }

    /**
     * Builds a navigation target at the vehicle's position with its short address. isKm is passed
     * through for the navigation helper's distance formatting.
     */
    private MapNavigationBean setNaviData(VehicleDetail value, boolean isKm) {
        MapNavigationBean mapNavigationBean = new MapNavigationBean();
        String shortAddress = value.getShortAddress();
        mapNavigationBean.setAddress(shortAddress);
        double lat = value.getLat();
        double lng = value.getLng();
        mapNavigationBean.setVehicleLat(lat);
        mapNavigationBean.setVehicleLng(lng);
        mapNavigationBean.setKm(isKm);
        return mapNavigationBean;
    }

    /**
     * Same bean shape as setNaviData but filled with the station's coordinates and the given
     * address; the vehicle-named setters hold the station position here.
     */
    private MapNavigationBean setHaveTaskNaviData(VehicleDetail value, String address, boolean isKm) {
        MapNavigationBean mapNavigationBean = new MapNavigationBean();
        String shortAddress = address;
        mapNavigationBean.setAddress(shortAddress);
        double lat = value.getStationLat();
        double lng = value.getStationLng();
        mapNavigationBean.setVehicleLat(lat);
        mapNavigationBean.setVehicleLng(lng);
        mapNavigationBean.setKm(isKm);
        return mapNavigationBean;
    }

    /**
     * When a front battery exists, useBattery 1 means the front pack is active: the back icon is
     * then dimmed to alpha 0.2 with faded text. Otherwise the back icon shows its level.
     */
    private void showBackBattery(VehicleDetail value) {
        if (value.getFrontBattery() != null) {
            int backBatteryIconResId;
            int backPowerTextColorResId = R.color.color_6D7B85;
            float backAlpha = 1.0f;
            if (value.getUseBattery() == 1) {
                backBatteryIconResId = R.mipmap.icon_battery_back_high;
                backPowerTextColorResId = R.color.color_336D7B85;
                backAlpha = 0.2f;
            } else {
                // Level icons: above 50 high, above 20 medium, else low. Example: 35 gives medium,
                // and exactly 20 gives low.
                backBatteryIconResId = value.getBattery() > 50 ? R.mipmap.icon_battery_back_high : value.getBattery() > 20 ? R.mipmap.icon_battery_back_medium : R.mipmap.icon_battery_back_low;
            }


            mBackBatteryIv.setImageResource(backBatteryIconResId);
            mBackBatteryIv.setAlpha(backAlpha);
            mBackBatteryPowerTv.setText(value.getBattery() + "%");
            mBackBatteryPowerTv.setTextColor(ContextCompat.getColor(this, backPowerTextColorResId));
        } else {
            // With no front battery only the back pack exists. That path sets only icon and text,
            // so the alpha and text colour keep whatever values were last set.
            showOnlyBackBattery(value);
        }
    }

    /**
     * Level icon and percentage for a vehicle with one pack, using the same 50/20 thresholds as
     * showBackBattery.
     */
    private void showOnlyBackBattery(VehicleDetail value) {
        int batteryIconResId = value.getBattery() > 50 ? R.mipmap.icon_battery_back_high : value.getBattery() > 20 ? R.mipmap.icon_battery_back_medium : R.mipmap.icon_battery_back_low;
        mBackBatteryIv.setImageResource(batteryIconResId);
        mBackBatteryPowerTv.setText(value.getBattery() + "%");
    }

    /**
     * Mirror of showBackBattery. useBattery 1 gives the front pack its level icon, and any other
     * value dims it. A null front battery swaps in the no-front layout instead.
     */
    private void showFrontBattery(VehicleDetail value) {
        if (value.getFrontBattery() != null) {
            int batteryFrontIconResId;
            float batteryFrontAlpha = 1.0f;
            int frontPowerTextColorResId = R.color.color_6D7B85;
            // Example: useBattery 1 with front battery 60 gives the high icon at full alpha;
            // useBattery 0 gives the high icon at alpha 0.2, whatever the level.
            if (value.getUseBattery() == 1) {
                batteryFrontIconResId = value.getFrontBattery() > 50 ? R.mipmap.icon_battery_front_high
                        : value.getFrontBattery() > 20 ? R.mipmap.icon_battery_front_medium : R.mipmap.icon_battery_front_low;
            } else {
                batteryFrontIconResId = R.mipmap.icon_battery_front_high;
                batteryFrontAlpha = 0.2f;
                frontPowerTextColorResId = R.color.color_336D7B85;
            }
            // INVISIBLE rather than GONE keeps the swapped layout's space, so the row does not
            // shift between the two states.
            mFrontLl.setVisibility(View.VISIBLE);
            mNoFrontLl.setVisibility(View.INVISIBLE);
            mBatteryFrontIv.setImageResource(batteryFrontIconResId);
            mBatteryFrontIv.setAlpha(batteryFrontAlpha);
            mFrontBatteryPowerTv.setText(value.getFrontBattery() + "%");
            mFrontBatteryPowerTv.setTextColor(ContextCompat.getColor(this, frontPowerTextColorResId));
        } else {
            mNoFrontLl.setVisibility(View.VISIBLE);
            mFrontLl.setVisibility(View.INVISIBLE);
        }
    }

    private void showBatteryWifiTemp(VehicleDetail value) {
        //前电池电量
        showFrontBattery(value);
        //后电池电量
        showBackBattery(value);
        //Wifi连接/断开
        showWifi(value);
        //温度
        showTemp(value);
    }

    /**
     * Temperature is hidden when it is null, when the vehicle is offline, or for cabin codes G, C,
     * D and F; otherwise it shows with a degree sign.
     */
    private void showTemp(VehicleDetail value) {
        if (value.getTemperature() == null || !value.isOnline() ||
                "G".equals(value.getCabinCode()) ||
                "C".equals(value.getCabinCode()) ||
                "D".equals(value.getCabinCode()) ||
                "F".equals(value.getCabinCode())) {
            mTemperatureLl.setVisibility(View.INVISIBLE);
        } else {
            mTemperatureLl.setVisibility(View.VISIBLE);
            if (value.getTemperature() != null) {
                mTemperatureNumberTv.setText(value.getTemperature() + "℃");
            }
        }
    }

    /**
     * A null network delay hides the whole block; otherwise the icon follows the delay and the
     * millisecond text shows only for a positive delay.
     */
    private void showWifi(VehicleDetail value) {
        if (value.getNetworkDelay() == null) {
            mWifiLl.setVisibility(View.INVISIBLE);
        } else {
            mWifiLl.setVisibility(View.VISIBLE);
            // Delay thresholds: above 500 bad, above 200 normal, above 0 fine, else disconnected.
            // Example: 350 ms gives normal; 0 gives the disconnected icon with no text.
            int wifiIconResId = value.getNetworkDelay() > 500 ? R.mipmap.icon_wifi_status_bad : value.getNetworkDelay() > 200 ? R.mipmap.icon_wifi_status_normal : value.getNetworkDelay() > 0 ? R.mipmap.icon_wifi_status_fine : R.mipmap.icon_wifi_status_disconnected;
            if (value.isOnline()) {
                mWifiIv.setVisibility(View.VISIBLE);
                mWifiIv.setImageResource(wifiIconResId);
            } else {
                mWifiIv.setVisibility(View.INVISIBLE);
            }
            // The icon depends on online state, the text only on the delay, so an offline vehicle
            // can show a delay value with no icon.
            if (value.getNetworkDelay() > 0) {
                mWifiStrengthTv.setVisibility(View.VISIBLE);
                mWifiStrengthTv.setText(value.getNetworkDelay() + "ms");
            } else {
                mWifiStrengthTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The button shows the action, not the state: an online vehicle gets the power-off label and
     * open-style background, an offline one the power-on label.
     */
    private void showSwitchVehicle(VehicleDetail value) {
        if (value.isOnline()) {
            mVehicleIsOnlineTv.setText("关机");
            mClickPressSwitchRl.setBackgroundResource(R.drawable.shape_switch_vehicle_open_bg);
            mPressSwitchIv.setImageResource(R.mipmap.icon_open_vehicle_online);
        } else {
            mVehicleIsOnlineTv.setText("开机");
            mClickPressSwitchRl.setBackgroundResource(R.drawable.shape_switch_vehicle_close_bg);
            mPressSwitchIv.setImageResource(R.mipmap.icon_close_vehicle_online);
        }
    }

    /**
     * Same task panel logic as refreshTaskInfo, plus it rebinds the map button on every data
     * refresh, so the button always acts on the latest vehicle data.
     */
    private void showTaskInfo(VehicleDetail value) {
        mTaskHintTitleTv.setText(value.getShowStatus() == 3 || value.getShowStatus() == 7 ? "正在前往" : "当前位置");
        if (value.getShowStatus() != 0) {
            mTaskBackgroundRl.setVisibility(View.VISIBLE);
            mTaskBackgroundRl.setBackgroundResource(mLogic.showTaskBgColor(value));
            mTaskStatusTv.setTextColor(ContextCompat.getColor(this, mLogic.showTaskStatusColor(value)));
            mTaskStatusTv.setText(value.getShowStatusMessage());
        } else {
            mTaskBackgroundRl.setVisibility(View.GONE);
        }
        boolean needShowTitle = false;
        boolean needShowRouteInfo = false;
        String addrMsg = "车辆地址获取中，请稍后…";
        String distance = "";
        if (value.getShowStatus() == 3 || value.getShowStatus() == 7) {
            needShowRouteInfo = !TextUtils.isEmpty(distanceStr) && !TextUtils.isEmpty(durationStr);
            addrMsg = value.getShowStatus() == 3 ? value.getStationName() : value.getShortAddress();
            if (addrMsg == null || addrMsg.isEmpty())
                addrMsg = "车辆地址获取中，请稍后…";
        } else {
            String addr = value.getShortAddress();
            if (addr != null && !addr.isEmpty())
                addrMsg = addr;

            double distanceM = DistanceUtils.getDistanceM(LocationManager.getInstance().getLatitude(), value.getLat(),
                    LocationManager.getInstance().getLongitude(), value.getLng());
            distance = DistanceUtils.formatDistanceToReadableString(distanceM);

            needShowTitle = ((LocationManager.getInstance().getLatitude() != 0
                    && LocationManager.getInstance().getLongitude() != 0
                    && value.getLat() != 0
                    && value.getLng() != 0));
        }
        mTaskAddressTv.setText(addrMsg);
        if (needShowTitle) {
            mDistanceTv.setVisibility(View.VISIBLE);
            mDistanceTv.setText("距你 " + distance);
        } else {
            mDistanceTv.setVisibility(View.GONE);
        }

        findViewById(R.ViewIds.show_distance_time).setVisibility(View.GONE);
        if (needShowRouteInfo) {
            findViewById(R.ViewIds.show_distance_time).setVisibility(View.VISIBLE);
            CharSequence distanceChar = "剩余 " + distanceStr;
            CharSequence durationChar = "预计 " + durationStr + " 抵达";
            SpannableString distanceSpan = new SpannableString(distanceChar);
            SpannableString durationSpan = new SpannableString(durationChar);
            distanceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#436EFF")), 2, distanceSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            durationSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#436EFF")), 2, durationSpan.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView plusTv = findViewById(R.ViewIds.plus_tv);
            TextView arriveTimeTv = findViewById(R.ViewIds.arrive_time_tv);
            plusTv.setText(distanceSpan);
            arriveTimeTv.setText(durationSpan);
        }
        //底部地图
        mGotoMapRl.setOnClickListener(v -> {
            // State 2 (busy, handle type 1, mission status 1) opens the search dialog, which
            // offers the vehicle or the mission end point; every other state goes straight to
            // navigating to the vehicle.
            int missionState = getRealMissionState(value);
            Dialog dialogMap;
            if (missionState != 2) {
                closeMapNavigationDialog();
                mapNavigationDialog = new BottomMapNavigationDialog(VehicleDetailActivity.this);
                mapNavigationDialog.setBaiduMapListener(() -> {
                    // isKm comes from the formatted distance string: it is true when the text
                    // contains "km", for example "2.3km", and false for "850m".
                    boolean isKm = getDistance(value).contains("km");
                    // The address is only used to refuse while it is empty: the station name while
                    // busy, the short address when idle. The navigation target is always the
                    // vehicle's coordinates.
                    String address = value.isVinBusy() ? value.getStationName() : value.getShortAddress();
                    if (TextUtils.isEmpty(address)) {
                        Toast.makeText(VehicleDetailActivity.this, "车辆地址获取中，请稍候", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The map app is launched only if its package is installed and neither
                    // coordinate is 0.0; each listener closes the chooser afterwards, and the
                    // empty-address case returns early, leaving it open.
                    if (NaviToBaiduAmapManager.isAvailable(VehicleDetailActivity.this, "com.baidu.BaiduMap")) {
                        if (setNaviData(value, isKm).getVehicleLng() != 0.0 && setNaviData(value, isKm).getVehicleLat() != 0.0) {
                            NaviToBaiduAmapManager.toBaidu(VehicleDetailActivity.this, setNaviData(value, isKm));
                        } else {
                            Toast.makeText(VehicleDetailActivity.this, "车辆经纬度无效", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VehicleDetailActivity.this, "未安装百度地图，请下载后使用", Toast.LENGTH_SHORT).show();
                    }
                    closeMapNavigationDialog();
                });
                mapNavigationDialog.setAmapMapListener(() -> {
                    boolean isKm = getDistance(value).contains("km");
                    String address = value.isVinBusy() ? value.getStationName() : value.getShortAddress();
                    if (TextUtils.isEmpty(address)) {
                        Toast.makeText(VehicleDetailActivity.this, "车辆地址获取中，请稍候", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (NaviToBaiduAmapManager.isAvailable(VehicleDetailActivity.this, "com.autonavi.minimap")) {
                        if (setNaviData(value, isKm).getVehicleLng() != 0.0 && setNaviData(value, isKm).getVehicleLat() != 0.0) {
                            NaviToBaiduAmapManager.toGaodeNavi(VehicleDetailActivity.this, setNaviData(value, isKm));
                        } else {
                            Toast.makeText(VehicleDetailActivity.this, "车辆经纬度无效", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VehicleDetailActivity.this, "未安装高德地图，请下载后使用", Toast.LENGTH_SHORT).show();
                    }
                    closeMapNavigationDialog();
                });
                mapNavigationDialog.setCancelListener(this::closeMapNavigationDialog);
                dialogMap = mapNavigationDialog;
            } else {
                // Mission path: the search dialog closes itself and opens a fresh navigation
                // chooser, targeting either the vehicle or the station.
                closeSearchVehicleDialog();
                searchDialog = new BottomSearchEndPointDialog(VehicleDetailActivity.this);
                // Navigating to the vehicle repeats the direct-path logic above inside a new
                // chooser.
                searchDialog.setSearchVehicleListener(() -> {
                    closeSearchVehicleDialog();
                    closeMapNavigationDialog();
                    mapNavigationDialog = new BottomMapNavigationDialog(VehicleDetailActivity.this);
                    mapNavigationDialog.setBaiduMapListener(() -> {
                        boolean isKm = getDistance(value).contains("km");
                        String address = value.isVinBusy() ? value.getStationName() : value.getShortAddress();
                        if (TextUtils.isEmpty(address)) {
                            Toast.makeText(VehicleDetailActivity.this, "车辆地址获取中，请稍候", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (NaviToBaiduAmapManager.isAvailable(VehicleDetailActivity.this, "com.baidu.BaiduMap")) {
                            if (setNaviData(value, isKm).getVehicleLng() != 0.0 && setNaviData(value, isKm).getVehicleLat() != 0.0) {
                                NaviToBaiduAmapManager.toBaidu(VehicleDetailActivity.this, setNaviData(value, isKm));
                            } else {
                                Toast.makeText(VehicleDetailActivity.this, "车辆经纬度无效", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(VehicleDetailActivity.this, "未安装百度地图，请下载后使用", Toast.LENGTH_SHORT).show();
                        }
                        closeMapNavigationDialog();
                    });
                    mapNavigationDialog.setAmapMapListener(() -> {
                        boolean isKm = getDistance(value).contains("km");
                        String address = value.isVinBusy() ? value.getStationName() : value.getShortAddress();
                        if (TextUtils.isEmpty(address)) {
                            Toast.makeText(VehicleDetailActivity.this, "车辆地址获取中，请稍候", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (NaviToBaiduAmapManager.isAvailable(VehicleDetailActivity.this, "com.autonavi.minimap")) {
                            if (setNaviData(value, isKm).getVehicleLng() != 0.0 && setNaviData(value, isKm).getVehicleLat() != 0.0) {
                                NaviToBaiduAmapManager.toGaodeNavi(VehicleDetailActivity.this, setNaviData(value, isKm));
                            } else {
                                Toast.makeText(VehicleDetailActivity.this, "车辆经纬度无效", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(VehicleDetailActivity.this, "未安装高德地图，请下载后使用", Toast.LENGTH_SHORT).show();
                        }
                        closeMapNavigationDialog();
                    });
                    mapNavigationDialog.setCancelListener(this::closeMapNavigationDialog);
                    mapNavigationDialog.show();
                });
                // Navigating to the end point targets the station coordinates and the name from
                // getTargetStationName.
                searchDialog.setNavToEndListener(() -> {//导航到终点
                    closeSearchVehicleDialog();
                    closeMapNavigationDialog();
                    mapNavigationDialog = new BottomMapNavigationDialog(VehicleDetailActivity.this);
                    mapNavigationDialog.setBaiduMapListener(() -> {
                        boolean isKm;
                        // Here isKm is true when DistanceUtils.getDistance between station and
                        // user returns above 1, not from the formatted string; the argument order
                        // is latitude, latitude, longitude, longitude.
                        isKm = DistanceUtils.getDistance(value.getStationLat(), LocationManager.getInstance().getLatitude(), value.getStationLng(), LocationManager.getInstance().getLongitude()) > 1;
                        String address = value.isVinBusy() ? value.getStationName() : value.getShortAddress();
                        if (TextUtils.isEmpty(address)) {
                            Toast.makeText(VehicleDetailActivity.this, "车辆地址获取中，请稍候", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (NaviToBaiduAmapManager.isAvailable(VehicleDetailActivity.this, "com.baidu.BaiduMap")) {
                            // Refuses when either station coordinate is 0.0, because the bean is
                            // filled from the station fields.
                            if (setHaveTaskNaviData(value, getTargetStationName(value), isKm).getVehicleLng() != 0.0 && setHaveTaskNaviData(value, getTargetStationName(value), isKm).getVehicleLat() != 0.0) {
                                NaviToBaiduAmapManager.toBaidu(VehicleDetailActivity.this, setHaveTaskNaviData(value, getTargetStationName(value), isKm));
                            } else {
                                Toast.makeText(VehicleDetailActivity.this, "车辆经纬度无效", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(VehicleDetailActivity.this, "未安装百度地图，请下载后使用", Toast.LENGTH_SHORT).show();
                        }
                        closeMapNavigationDialog();
                    });
                    mapNavigationDialog.setAmapMapListener(() -> {
                        boolean isKm;
                        isKm = DistanceUtils.getDistance(value.getStationLat(), LocationManager.getInstance().getLatitude(), value.getStationLng(), LocationManager.getInstance().getLongitude()) > 1;
                        // The AMap branch checks the station address when the vehicle is idle,
                        // where the Baidu branch above checks the short address.
                        String address = value.isVinBusy() ? value.getStationName() : value.getStationAddress();
                        if (TextUtils.isEmpty(address)) {
                            Toast.makeText(VehicleDetailActivity.this, "车辆地址获取中，请稍候", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (NaviToBaiduAmapManager.isAvailable(VehicleDetailActivity.this, "com.autonavi.minimap")) {
                            if (setHaveTaskNaviData(value, getTargetStationName(value), isKm).getVehicleLng() != 0.0 && setHaveTaskNaviData(value, getTargetStationName(value), isKm).getVehicleLat() != 0.0) {
                                NaviToBaiduAmapManager.toGaodeNavi(VehicleDetailActivity.this, setHaveTaskNaviData(value, getTargetStationName(value), isKm));
                            } else {
                                Toast.makeText(VehicleDetailActivity.this, "车辆经纬度无效", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(VehicleDetailActivity.this, "未安装高德地图，请下载后使用", Toast.LENGTH_SHORT).show();
                        }
                        closeMapNavigationDialog();
                    });
                    mapNavigationDialog.setCancelListener(this::closeMapNavigationDialog);
                    mapNavigationDialog.show();
                });
                searchDialog.setCancelListener(this::closeSearchVehicleDialog);
                dialogMap = searchDialog;
            }
            // Shows whichever dialog was built, either the direct chooser or the search dialog.
            dialogMap.show();
        });
    }

    /**
     * Dismisses and clears the field so the next open builds a new dialog; calling it when nothing
     * is open does nothing.
     */
    private void closeSearchVehicleDialog() {
        if (searchDialog != null) {
            searchDialog.dismiss();
            searchDialog = null;
        }
    }

    /**
     * Same dismiss-and-clear pattern, used before each new navigation chooser and by every map-app
     * listener.
     */
    private void closeMapNavigationDialog() {
        if (mapNavigationDialog != null) {
            mapNavigationDialog.dismiss();
            mapNavigationDialog = null;
        }
    }

    /**
     * Maps busy state, handle type and mission status to a navigation state. Not busy gives 0.
     * When busy, handle type 1 gives 2 if mission status is 1, else 1; handle type 8 gives 8 or 1
     * the same way; -1 gives -1; any other type gives 0.
     */
    private int getRealMissionState(VehicleDetail value) {
        if (value.isVinBusy()) {
            if (value.getHandleTypeId() == 1) {
                if (value.getMissionStatus() == 1) {
                    return 2;
                } else {
                    return 1;
                }
            } else if (value.getHandleTypeId() == 8) {
                if (value.getMissionStatus() == 1) {
                    return 8;
                } else {
                    return 1;
                }
            } else if (value.getHandleTypeId() == -1) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * With a vin code, the code is the main text and vinId the secondary line, in both views.
     * Without one, the divider hides and vinId becomes the main text when present; nothing here
     * makes the divider visible again.
     */
    private void showVinCode(VehicleDetail value) {
        if (value.getVinCode() != null && !"".equals(value.getVinCode())) {
            mVehicleCodeTv.setText(value.getVinCode());

            mVehicleVinIdTv.setVisibility(View.VISIBLE);
            mVehicleVinIdTv.setText(value.getVinId());

            mTopVehicleCodeTv.setText(value.getVinCode());

            mTopVehicleVinIdTv.setVisibility(View.VISIBLE);
            mTopVehicleVinIdTv.setText(value.getVinId());
        } else {
            // When both the vin code and vinId are empty, the code views keep their previous text.
            mLineView.setVisibility(View.GONE);
            if (value.getVinId() != null && !"".equals(value.getVinId())) {
                mVehicleCodeTv.setText(value.getVinId());
                mVehicleVinIdTv.setVisibility(View.GONE);
                mTopVehicleVinIdTv.setVisibility(View.GONE);
                mTopVehicleCodeTv.setText(value.getVinId());
            }
        }
        mParkNameTv.setText(value.getParkName());
        mTopParkNameTv.setText(value.getParkName());
    }

    /**
     * Keeps the current width, fixes the height at dp_200 with fresh FrameLayout params, then sets
     * the image the logic picks for this vehicle.
     */
    private void vehicleImageOrGif(VehicleDetail value) {
        int vehicleGifWidth = mVehicleImageGifIv.getLayoutParams().width;
        // New FrameLayout params replace any margins or gravity set by the layout file on this
        // view.
        FrameLayout.LayoutParams vehicleGifIvLayoutParams = new FrameLayout.LayoutParams(vehicleGifWidth, (int) (getResources().getDimension(R.dimen.dp_200)));
        mVehicleImageGifIv.setLayoutParams(vehicleGifIvLayoutParams);
        mVehicleImageGifIv.setImageResource(mLogic.showVehicleImage(value));
    }

    /**
     * Writes speed and control mode to both the sheet and top copies; a speed not above zero shows
     * the zero label instead of digits.
     */
    private void showControlMode(VehicleDetail value) {
        if (value.getVehicleSpeed() > 0) {
            mVehicleSpeedZeroTv.setVisibility(View.GONE);
            mTopVehicleSpeedZeroTv.setVisibility(View.GONE);
            mShowSpeedLl.setVisibility(View.VISIBLE);
            mTopShowSpeedLl.setVisibility(View.VISIBLE);

            // Splits speed into the integer part and the text from the decimal point on. Example:
            // 12.34 shows "12" and ".34"; 12.0 shows "12" and ".0".
            mSpeedIntTv.setText(((int) value.getVehicleSpeed()) + "");
            mTopSpeedIntTv.setText(((int) value.getVehicleSpeed()) + "");
            if (String.valueOf(value.getVehicleSpeed()).contains(".")) {
                mSpeedDotTv.setText(String.valueOf(value.getVehicleSpeed()).substring(String.valueOf(value.getVehicleSpeed()).indexOf(".")));
                mTopSpeedDotTv.setText(String.valueOf(value.getVehicleSpeed()).substring(String.valueOf(value.getVehicleSpeed()).indexOf(".")));
            } else {
                mSpeedDotTv.setText(".0");
                mTopSpeedDotTv.setText(".0");
            }
        } else {
            mVehicleSpeedZeroTv.setVisibility(View.VISIBLE);
            mShowSpeedLl.setVisibility(View.GONE);

            mTopVehicleSpeedZeroTv.setVisibility(View.VISIBLE);
            mTopShowSpeedLl.setVisibility(View.GONE);
        }

        // Background colour, text colour and label for the control mode come from the logic, and
        // the same values go to both copies.
        mControlModeLl.setBackgroundResource(mLogic.showControlModeBgColor(value));
        mControlModeTv.setTextColor(ContextCompat.getColor(this, mLogic.showControlModeTextColor(value)));
        mControlModeTv.setText(value.getControlModeMsg());


        mTopControlModeLl.setBackgroundResource(mLogic.showControlModeBgColor(value));
        mTopControlModeTv.setTextColor(ContextCompat.getColor(this, mLogic.showControlModeTextColor(value)));
        mTopControlModeTv.setText(value.getControlModeMsg());
    }

    @Override
    public int getContentLayoutId(Bundle savedInstanceState) {
        // The status bar is made transparent before the layout is set, which is why
        // layoutStateBarCase must push the close icon down.
        BarUtils.transparentStatusBar(this);
        return R.layout.activity_vehicle_detail;
    }

    @Override
    public void initParam(Bundle savedInstanceState) {
        super.initParam(savedInstanceState);
        // Requests Bluetooth, network and location permissions without waiting for the result; the
        // map's location layer and the Bluetooth connection depend on them.
        PermissionsUtils.requestPermissions(this,
                new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION});
        mVin = getIntent().getStringExtra("vin");
        // Both intent extras are read once here; later screens get the same values.
        canCloseAeb = getIntent().getBooleanExtra("canCloseAeb", true);
        mMapView = findViewById(R.ViewIds.avd_mapview);
        // MapView requires onCreate with the saved state before getMap; the lifecycle overrides
        // below forward resume, pause, save and destroy for the same reason.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        // Location layer: refreshes every 5000 ms, uses the custom current-location icon, and
        // hides the accuracy circle with transparent stroke and fill.
        final MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(5000);
        myLocationStyle.showMyLocation(true);
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.myLocationType(5);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_current_location));
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);
        // Created after the map exists because its callbacks draw on mAMap; startRefreshData
        // begins the data flow that reaches onData.
        mLogic = new VehicleDetailLogic(this, mVin, this);
        mLogic.startRefreshData();
    }

    @Override
    public void initData() {
        // initView must run first, since every later setup call reads the view fields it binds;
        // initAvdRoot's sizing happens later, in a posted runnable.
        super.initData();
        initView();
        middleClick();
        vehicleImageClick();
        bottomClick();
        switchVehicle();
        initAvdRoot();
        // Uploads session logs left in the log folder, on a background thread.
        checkUploadLogFile();
    }

    @Override
    public void refreshPage() {

    }

    @Override
    public void initViewObservable() {
        // Needs mBehavior, which initAvdRoot sets during initData.
        super.initViewObservable();
        mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (mAMap != null && mVehicleDetail != null) {
                    // Expanding scrolls the camera by the sheet offset, and collapsing scrolls by
                    // the negative of the same value, so an expand-collapse pair returns the map
                    // to where it was.
                    if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                        scrollMapBySlidingState();
                    } else if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                        // Offset is the sheet's Y minus half its top margin. Example: Y 600 px and
                        // margin 200 px give 500 px.
                        float offset = mSheetY - mSheetTopMargin * 1.0f / 2;
                        mAMap.animateCamera(CameraUpdateFactory.scrollBy(0, -offset));
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, so the subtitle is
                // fully shown collapsed (alpha 1) and hidden expanded (alpha 0).
                mSubTitleView.setAlpha(Math.abs(1.0f - slideOffset));
            }
        });

        mIvClose.setOnClickListener(v -> finish());

        // Jumps, without animation, to the user's current location at zoom 17.
        findViewById(R.ViewIds.avd_position).setOnClickListener(v -> {
            changeCameraPosition(LocationManager.getInstance().getLatitude(),
                    LocationManager.getInstance().getLongitude(),
                    17);
        });
    }

    /**
     * Repaints every panel from one data object; the map runs last, and refreshMapDatas compares
     * against the previous state held in the logic.
     */
    private void refreshUI(VehicleDetail value) {
        //车辆编码
        showVinCode(value);
        //车辆图片
        vehicleImageOrGif(value);
        //控车模式
        showControlMode(value);
        //任务模块
        showTaskInfo(value);
        //车辆信息模块
        showBatteryWifiTemp(value);
        //开关机模块
        showSwitchVehicle(value);
        // 底部按钮
        refreshBottomLayout(value);
        //地图更新
        refreshMapDatas(value);

    }

    private void refreshMapDatas(VehicleDetail value) {
        // Must run before the next four assignments; once the logic's fields hold the new values,
        // the comparison can no longer see a change.
        checkVehicleStateChange(value);
        mLogic.actualSteerType = value.getActualSteerType();
        mLogic.missionStatus = value.getMissionStatus();
        mLogic.vehicleBusy = value.isVinBusy();
        mLogic.handleTypeId = value.getHandleTypeId();
        // Draw acts only when no vehicle marker exists and update only when one does. In free
        // mode, draw creates the marker, so update moves it in the same pass. In mission mode, the
        // marker appears only after a route callback, so draw repeats on each data until then.
        drawMapByMissionType(value);
        updateMapByMissionType(value);
    }

    private void checkVehicleStateChange(VehicleDetail value) {
        // Any change in steer type, mission status, busy flag or handle type drops the vehicle
        // marker. drawMapByMissionType then rebuilds the whole map for the new state, because it
        // returns early while a marker exists.
        if (mLogic.actualSteerType != value.getActualSteerType() ||
                mLogic.missionStatus != value.getMissionStatus() ||
                mLogic.vehicleBusy != value.isVinBusy() ||
                mLogic.handleTypeId != value.getHandleTypeId()) {
            if (mCurrVehicleMarker != null) {
                mCurrVehicleMarker.destroy();
                mCurrVehicleMarker = null;
            }
        }
    }

    /**
     * Full rebuild, skipped while a vehicle marker exists: mission state 2 from the logic draws
     * vehicle, station and route; any other state draws only the vehicle.
     */
    private void drawMapByMissionType(VehicleDetail vehicleDetail) {
        if (mCurrVehicleMarker != null) {
            return;
        }
        // The logic's getMissionState decides here, not the local getRealMissionState used by the
        // map button.
        int missionType = mLogic.getMissionState(vehicleDetail);
        boolean isMission = missionType == 2;
        if (isMission) {
            showSingleVehicleByMission(vehicleDetail);
        } else {
            LatLng vehiclePoint = new LatLng(vehicleDetail.getLat(), vehicleDetail.getLng());
            showSingleVehicleByFree(vehiclePoint);
        }
    }

    /**
     * Incremental path: moves the existing marker and, during a mission, asks for new route data
     * by steer type (1 for AD, otherwise SD).
     */
    private void updateMapByMissionType(VehicleDetail vehicleDetail) {
        Marker vCurrVehicleMarker = mCurrVehicleMarker;
        if (vCurrVehicleMarker == null) {
            return;
        }
        boolean isMission = mLogic.getMissionState(vehicleDetail) == 2;
        if (isMission) {
            LatLng stationPoint = new LatLng(vehicleDetail.getStationLat(), vehicleDetail.getStationLng());
            LatLng vehiclePoint = new LatLng(vehicleDetail.getLat(), vehicleDetail.getLng());
            if (vehicleDetail.getActualSteerType() == 1) {
                updateSingleVehicleByADMission(vehiclePoint, stationPoint);
            } else {
                updateSingleVehicleBySDMission(vehiclePoint, stationPoint);
            }
        } else {
            updateSingleVehicleByFree(new LatLng(vehicleDetail.getLat(), vehicleDetail.getLng()));
        }
    }

    @Override
    public void onData(VehicleDetail value) {
        // Runs before the field is replaced. Because mVehicleDetail starts non-null, the first
        // data always passes the check and hides the overlay.
        checkLoading();
        mVehicleDetail = value;
        refreshUI(value);
    }

    /**
     * 关闭loading页
     */
    private void checkLoading() {
        // Hides the loading overlay 10 ms later and enables sheet dragging; once the overlay is
        // GONE, later calls do nothing.
        if (mVehicleDetail != null && findViewById(R.ViewIds.avd_loading_show).getVisibility() == View.VISIBLE) {
            final View runningView = findViewById(R.ViewIds.avd_loading_show);
            runningView.postDelayed(() -> {
                mBehavior.setDraggable(true);
                findViewById(R.ViewIds.avd_loading_show).clearAnimation();
                findViewById(R.ViewIds.avd_loading_show).setVisibility(View.GONE);
            }, 10);
        }
    }

    /**
     * Formatted straight-line distance from the user to the vehicle; callers test it for "km" and
     * pass it to the battery bay dialog.
     */
    public String getDistance(VehicleDetail value) {
        double distanceM = DistanceUtils.getDistanceM(LocationManager.getInstance().getLatitude(), value.getLat(),
                LocationManager.getInstance().getLongitude(), value.getLng());
        return DistanceUtils.formatDistanceToReadableString(distanceM);
    }

    /**
     * Station name if non-empty, else station address, else "-".
     */
    public String getTargetStationName(VehicleDetail item) {
        return !TextUtils.isEmpty(item.getStationName()) ? item.getStationName() : (!TextUtils.isEmpty(item.getStationAddress()) ? item.getStationAddress() : "-");
    }

    /**
     * Stops the spinner and shows the failure icon with the message and code; the loading overlay
     * stays up, so the sheet stays non-draggable.
     */
    private void showErrorUI(String message, String code) {
        final View rotateView = findViewById(R.ViewIds.lbc_progress_bar);
        rotateView.clearAnimation();
        rotateView.setVisibility(View.GONE);

        final ImageView stateIcon = findViewById(R.ViewIds.lbc_hint_image);
        stateIcon.clearAnimation();
        stateIcon.setVisibility(View.VISIBLE);
        stateIcon.setImageResource(R.mipmap.icon_check_failure);

        TextView stateText = findViewById(R.ViewIds.lbc__hingt_text);
        // Example: message "timeout" and code "500" show "timeout,code=500".
        stateText.setText(String.format("%s,code=%s", message, code));
    }

    @Override
    public void onError(String message, String code) {
        showErrorUI(message, code);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pausing the logic tells it to hold its refresh while the screen is hidden; resume
        // releases it. The map view gets the matching lifecycle call.
        if (mLogic != null) {
            mLogic.setPause(false);
        }
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLogic != null) {
            mLogic.setPause(true);
        }
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's state into the same bundle that initParam gives to mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Stops the logic before destroying the map, then dismisses any connection dialog still
        // held.
        super.onDestroy();
        if (mLogic != null) {
            mLogic.onDestroy();
        }
        mMapView.onDestroy();
        cleanOthers();
    }

    /**
     * Dismisses the RTP and Bluetooth connection dialogs if they still exist and clears both
     * fields.
     */
    private void cleanOthers() {
        if (null != connectRtpDialog) {
            connectRtpDialog.bottomDismiss();
            connectRtpDialog = null;
        }
        if (null != connectMDDialog) {
            connectMDDialog.bottomDismiss();
            connectMDDialog = null;
        }
    }

    /**
     * Shifts the camera by the sheet offset, so the vehicle centred by changeCameraPosition ends
     * up clear of the expanded sheet; the collapse callback applies the negative amount.
     */
    private void scrollMapBySlidingState() {
        float offset = mSheetY - mSheetTopMargin * 1.0f / 2;
        mAMap.animateCamera(CameraUpdateFactory.scrollBy(0, offset));
    }

    @Override
    public void onPolyline(List<LatLng> points, float polDistance, long polDuration) {
        Log.i(TAG, "onPolyline: ");
        // SD route result. An empty list is ignored and leaves the old line in place. Otherwise
        // the line is redrawn, the distance and time strings are cached, and the vehicle marker is
        // rebuilt with them.
        if (points == null || points.isEmpty()) return;
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
        drawAMapPolyline(points);
        LatLng vPos = new LatLng(mVehicleDetail.getLat(), mVehicleDetail.getLng());
        distanceStr = DistanceUtils.formatDistance(polDistance);
        durationStr = DistanceUtils.formatDuration(polDuration);
        addSingleVehicleMarkerByMission(vPos, "距离站点", distanceStr, durationStr);
        refreshTaskInfo(mVehicleDetail);
    }

    @Override
    public void onUpdateTravelData(List<LatLng> points, float polDistance, long polDuration, int travelType) {
        Log.i(TAG, "onUpdateTravelData: ");
        // travelType 1 carries new route points and reshapes the line; an empty list then stops
        // before the marker is updated. Any other type only refreshes the marker text.
        if (travelType == 1) {
            if (points == null || points.isEmpty()) {
                Log.i(TAG, "onUpdateTravelData: by SD mission failure");
                return;
            }
            updateSDPolyline(points);
        }
        updateVehicleMarkerIcon(polDistance, polDuration);
    }

    @Override
    public void onADTravelData(float polDistance, long polDuration) {
        Log.i(TAG, "onADTravelData: ");
        // AD mode supplies only distance and time; the route line comes separately through
        // onAutoPilotPolyline.
        LatLng vPos = new LatLng(mVehicleDetail.getLat(), mVehicleDetail.getLng());
        distanceStr = DistanceUtils.formatDistance(polDistance);
        durationStr = DistanceUtils.formatDuration(polDuration);
        addSingleVehicleMarkerByMission(vPos, "距离站点", distanceStr, durationStr);
        refreshTaskInfo(mVehicleDetail);
    }

    @Override
    public void onAutoPilotPolyline(List<LatLng> points, float polDistance, long polDuration) {
        Log.i(TAG, "onAutoPilotPolyline: ");
        // With no autopilot points, it falls back to asking the logic for a route path between the
        // vehicle and the station.
        if (points == null || points.isEmpty()) {
            LatLng vPos = new LatLng(mVehicleDetail.getLat(), mVehicleDetail.getLng());
            LatLng sPos = new LatLng(mVehicleDetail.getStationLat(), mVehicleDetail.getStationLng());
            mLogic.requestRoutePath(vPos, sPos);
            return;
        }
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
        mPolyline = mAMap.addPolyline(new PolylineOptions().
                addAll(points).
                width(getResources().getDimension(R.dimen.dp_18)).
                setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.texture_green)));
    }

    @Override
    public void onCageDistance(int state, VehicleDetail vehicleDetail) {
        // The logic reports the user too far from the vehicle for cage control; one prompt is
        // shown at a time.
        if (confirmDialog != null && confirmDialog.isShowDialog()) {
            return;
        }
        confirmDialog = new ConfirmDialog();
        confirmDialog.setTitleTips("距离过远(超过10米)\n请离近车辆后继续操作");
        confirmDialog.setCancelContent("取消操作");
        confirmDialog.setConfirmContent("已在车前");
        // Confirming closes both the prompt and any open cage dialog, then resends the same state
        // and vehicle with flag 1.
        confirmDialog.setIConfirmCallBack(value -> {
            confirmDialog.bottomDismiss();
            if (openCageDialog != null && openCageDialog.isShowDialog()) {
                openCageDialog.bottomDismiss();
            }
            if (null != mLogic) {
                mLogic.requestCageControl(state, vehicleDetail, 1);
            }
        });
        confirmDialog.showConfirmViewDialog(VehicleDetailActivity.this, null);
    }

    /**
     * Reuses the existing line by replacing its points, avoiding a remove and re-add; with no line
     * yet it draws a new one.
     */
    private void updateSDPolyline(List<LatLng> points) {
        if (mPolyline != null) {
            mPolyline.setPoints(points);
        } else {
            drawAMapPolyline(points);
        }
    }

    /**
     * Removes any previous line, then adds one dp_18 wide with the green texture, so at most one
     * route line exists.
     */
    private void drawAMapPolyline(List<LatLng> points) {
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
        mPolyline = mAMap.addPolyline(new PolylineOptions().
                addAll(points).
                width(getResources().getDimension(R.dimen.dp_18)).
                setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.texture_green)));
    }

    /**
     * Moves the camera immediately, without animation, to a target and integer zoom.
     */
    private void changeCameraPosition(double latitude, double longitude, int zoom) {
        Log.i(TAG, "changeCameraPosition: latitude : " + " longitude : " + longitude + " zoom: " + zoom);
        LatLng target = new LatLng(latitude, longitude);
        CameraPosition translatePosition = CameraPosition.fromLatLngZoom(target, zoom);
        mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(translatePosition));
    }

    /**
     * Free mode: clears every overlay on the map, adds a plain vehicle marker, centres on it at
     * zoom 16 and then offsets for the sheet.
     */
    public void showSingleVehicleByFree(LatLng vPos) {
        Log.i(TAG, "showSingleVehicleByFree: " + vPos.toString());
        mAMap.clear();

        View stationView = View.inflate(mMapView.getContext(), R.layout.map_bubble, null);
        FrameLayout popView = stationView.findViewById(R.ViewIds.pop_window_layout);
        // The pop window is INVISIBLE rather than GONE, so the bubble layout keeps its size and
        // the icon sits where it does in the station marker.
        popView.setVisibility(View.INVISIBLE);

        ImageView imgMark = stationView.findViewById(R.ViewIds.img_mark);
        imgMark.setImageResource(R.mipmap.img_vehicle_single);
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(stationView);
        MarkerOptions markerOptions = new MarkerOptions().
                icon(markerIcon).
                position(vPos);
        mCurrVehicleMarker = mAMap.addMarker(markerOptions);
        changeCameraPosition(vPos.latitude, vPos.longitude, 16);
        scrollMapBySlidingState();
    }

    /**
     * Steer type 1 selects the AD path; any other value uses the SD route path.
     */
    private void showSingleVehicleByMission(VehicleDetail vehicleDetail) {
        Log.i(TAG, "showSingleVehicleByMission: " + vehicleDetail.toString());
        LatLng sPos = new LatLng(vehicleDetail.getStationLat(), vehicleDetail.getStationLng());
        LatLng vPos = new LatLng(vehicleDetail.getLat(), vehicleDetail.getLng());

        if (vehicleDetail.getActualSteerType() == 1) {
            //AD模式
            showSingleVehicleByAPMission(vehicleDetail, vPos, sPos);
        } else {
            //SD模式
            showSingleVehicleBySDMission(vehicleDetail, vPos, sPos);
        }
    }

    /**
     * AD mission: clears the map, then requests the autopilot polyline by pilot order id and the
     * AD travel data; results arrive in onAutoPilotPolyline and onADTravelData.
     */
    private void showSingleVehicleByAPMission(VehicleDetail vehicleDetail, LatLng vPos, LatLng sPos) {
        Log.i(TAG, "showSingleVehicleByAPMission vehicle: " + vPos.toString() + " station: " + sPos.toString());
        mAMap.clear();
        int pilotOrderId = vehicleDetail.getPilotOrderId();
        mLogic.requestAutoPolyLine(pilotOrderId);
        mLogic.requestADTravelData(vPos, sPos);
        String stationName = mLogic.getTargetStationName(vehicleDetail);
        addCurrentStationMarker(sPos, stationName);
        changeCameraAround(vPos, sPos);
    }

    /**
     * SD mission: clears the map and requests a route from vehicle to station, drawn by a later
     * route callback.
     */
    private void showSingleVehicleBySDMission(VehicleDetail vehicleDetail, LatLng vPos, LatLng sPos) {
        Log.i(TAG, "showSingleVehicleBySDMission vehicle: " + vPos.toString() + " station: " + sPos.toString());
        mAMap.clear();
        mLogic.requestRoutePath(vPos, sPos);
        String stationName = mLogic.getTargetStationName(vehicleDetail);
        addCurrentStationMarker(sPos, stationName);
        changeCameraAround(vPos, sPos);
    }

    /**
     * Replaces the station marker with a bubble showing the station name over the common station
     * icon.
     */
    private void addCurrentStationMarker(LatLng sPos, final String stationName) {
        if (mCurrStationMarker != null) {
            mCurrStationMarker.destroy();
            mCurrStationMarker = null;
        }

        View stationView = View.inflate(mMapView.getContext(), R.layout.map_bubble, null);
        FrameLayout popView = stationView.findViewById(R.ViewIds.pop_window_layout);
        popView.setVisibility(View.VISIBLE);
        TextView title = stationView.findViewById(R.ViewIds.title);
        title.setText(stationName);
        ImageView imgMark = stationView.findViewById(R.ViewIds.img_mark);
        imgMark.setImageResource(R.mipmap.img_station_common);
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(stationView);
        MarkerOptions markerOptions = new MarkerOptions().
                icon(markerIcon).
                position(sPos);
        mCurrStationMarker = mAMap.addMarker(markerOptions);
    }

    /**
     * Replaces the vehicle marker with one whose bubble shows the title with the distance and the
     * estimated arrival; the marker view is inflated once and reused.
     */
    private void addSingleVehicleMarkerByMission(LatLng vPos, String title, String distanceStr, String durationStr) {
        Log.i(TAG, "addSingleVehicleMarkerByMission: ");
        if (mCurrVehicleMarker != null) {
            mCurrVehicleMarker.destroy();
            mCurrVehicleMarker = null;
        }
        initMarkerViewLayout();
        CharSequence distanceChar = title + " " + distanceStr;
        CharSequence durationChar = "预计 " + durationStr + " 抵达";

        SpannableString distanceSpan = new SpannableString(distanceChar);
        // Colour starts at the title's length, covering the space and the value. Example: a
        // four-character title with "850m" gives 9 characters, coloured from 4 to 9.
        distanceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#436EFF")), title.length(), distanceSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString durationSpan = new SpannableString(durationChar);
        durationSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#436EFF")), 2, durationSpan.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvSMaker = mVehicleMarkerView.findViewById(R.ViewIds.tv_line1);
        tvSMaker.setText(distanceSpan);
        TextView tvEMaker = mVehicleMarkerView.findViewById(R.ViewIds.tv_line2);
        tvEMaker.setText(durationSpan);
        ImageView imgMark = mVehicleMarkerView.findViewById(R.ViewIds.img_mark);
        imgMark.setImageResource(R.mipmap.img_vehicle_single);
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(mVehicleMarkerView);
        MarkerOptions markerOptions = new MarkerOptions().
                icon(markerIcon).
                position(vPos);
        mCurrVehicleMarker = mAMap.addMarker(markerOptions);
    }

    /**
     * Caches new distance and time strings, then updates the existing marker's position and icon
     * in place, or creates the marker when none exists, and always refreshes the task panel.
     */
    private void updateVehicleMarkerIcon(float polDistance, long polDuration) {
        Log.i(TAG, "updateVehicleMarkerIcon distance: " + polDistance);
        LatLng vPos = new LatLng(mVehicleDetail.getLat(), mVehicleDetail.getLng());
        distanceStr = DistanceUtils.formatDistance(polDistance);
        Log.i(TAG, "updateVehicleMarkerIcon distanceStr: " + distanceStr);
        durationStr = DistanceUtils.formatDuration(polDuration);
        if (mCurrVehicleMarker != null) {
            initMarkerViewLayout();

            final String title = "距离站点";
            CharSequence distanceChar = title + " " + distanceStr;
            CharSequence durationChar = "预计 " + durationStr + " 抵达";

            SpannableString distanceSpan = new SpannableString(distanceChar);
            distanceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#436EFF")), title.length(), distanceSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString durationSpan = new SpannableString(durationChar);
            durationSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#436EFF")), 2, durationSpan.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A freshly inflated view replaces mVehicleMarkerView before the bitmap is made, so
            // each icon is drawn from a new layout.
            mVehicleMarkerView = View.inflate(mMapView.getContext(), R.layout.marker_vehicle, null);
            TextView tvSMaker = mVehicleMarkerView.findViewById(R.ViewIds.tv_line1);
            tvSMaker.setText(distanceSpan);
            TextView tvEMaker = mVehicleMarkerView.findViewById(R.ViewIds.tv_line2);
            tvEMaker.setText(durationSpan);
            ImageView markerView = mVehicleMarkerView.findViewById(R.ViewIds.img_mark);
            markerView.setImageResource(R.mipmap.img_vehicle_single);
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(mVehicleMarkerView);
            Log.i(TAG, "updateVehicleMarkerIcon markerIcon: " + markerIcon);
            mCurrVehicleMarker.setPosition(vPos);
            mCurrVehicleMarker.setIcon(markerIcon);
        } else {
            addSingleVehicleMarkerByMission(vPos, "距离站点", distanceStr, durationStr);
        }
        refreshTaskInfo(mVehicleDetail);
    }

    /**
     * Inflates the marker layout lazily, once, and only when the field is still null.
     */
    private void initMarkerViewLayout() {
        if (mVehicleMarkerView == null) {
            mVehicleMarkerView = View.inflate(mMapView.getContext(), R.layout.marker_vehicle, null);
        }
    }

    /**
     * AD mission update: moves the marker if present and asks the logic for the AD mission route
     * from the current position.
     */
    private void updateSingleVehicleByADMission(LatLng vPos, LatLng sPos) {
        if (mCurrVehicleMarker != null) {
            mCurrVehicleMarker.setPosition(vPos);
        }
        mLogic.requestADMissionRoutePath(vPos, sPos);
    }

    /**
     * SD mission update: moves the marker if present and asks the logic for the SD mission route
     * from the current position.
     */
    private void updateSingleVehicleBySDMission(LatLng vPos, LatLng sPos) {
        if (mCurrVehicleMarker != null) {
            mCurrVehicleMarker.setPosition(vPos);
        }
        mLogic.requestSDMissionRoutePath(vPos, sPos);
    }

    /**
     * Free mode: only moves the existing marker; nothing new is requested.
     */
    private void updateSingleVehicleByFree(LatLng vPos) {
        Log.i(TAG, "updateSingleVehicleByFree: ");
        if (mCurrVehicleMarker != null) {
            mCurrVehicleMarker.setPosition(vPos);
        }
    }

    /**
     * Frames vehicle and station together: centres on the midpoint of their bounding box and picks
     * a zoom from the straight-line distance through DistanceUtils.getZoomLevel.
     */
    private void changeCameraAround(LatLng vehiclePoint, LatLng stationPoint) {
        double minLat = Math.min(vehiclePoint.latitude, stationPoint.latitude);
        double minLong = Math.min(vehiclePoint.longitude, stationPoint.longitude);
        double maxLat = Math.max(vehiclePoint.latitude, stationPoint.latitude);
        double maxLong = Math.max(vehiclePoint.longitude, stationPoint.longitude);

        // Example: vehicle (30.0, 120.0) and station (30.2, 120.4) give centre (30.1, 120.2).
        LatLng centerPoint = new LatLng((maxLat + minLat) / 2.0f, (maxLong + minLong) / 2.0f);
        float distance = AMapUtils.calculateLineDistance(vehiclePoint, stationPoint);
        float zoomLevel = DistanceUtils.getZoomLevel(distance);
        mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(centerPoint, zoomLevel)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result needs both the data intent and the HmsScan parcel; the raw original value
        // is then checked against the vehicle.
        if (REQUEST_CODE_SCAN == requestCode) {
            if (data == null) {
                return;
            }
            if (data.getParcelableExtra("scanResult") == null) {
                return;
            }
            HmsScan obj = data.getParcelableExtra("scanResult");
            String result = obj.getOriginalValue();
            handleScanResult(result);
        } else if (REQUEST_CODE_MD == requestCode) {
            LogNUtils.endLoop();
            new Thread(() -> ZOSUploadUtil.getInstance().preSignPost(mLogCacheFilePath, mLogCacheFileName, mVin)).start();
            mHandler.postDelayed(MDEventUtils::uploadPush, 1500);
        }
    }

    private void openScanKitActivity() {
        LogNUtils.i(TAG, "openScanKitActivity");
        // Flag 1 tells the logic a scan has started; handleScanResult sends flag 0 once the
        // scanned value matches.
        mLogic.requestQRCodeOnVehicle(this, 1, mVin);
        startActivityForResult(new Intent(this, ScanMivabexActivity.class), REQUEST_CODE_SCAN);
    }

    /**
     * An empty scan or a value other than this vehicle's vin only shows a toast after 500 ms. A
     * match continues the connection through the dialog chosen earlier.
     */
    private void handleScanResult(String scanResult) {
        LogNUtils.i(TAG, "handleScanResult:" + scanResult);
        if (TextUtils.isEmpty(scanResult)) {
            mMapView.postDelayed(() -> MivabexToastUtils.showShortToast(this, "扫描结果为空"), 500);
        } else {
            if (scanResult.equals(mVehicleDetail.getVin())) {
                mLogic.requestQRCodeOnVehicle(this, 0, mVin);
                // mChooseMDType was set in showMDChannelDialog: 0 continues the Bluetooth dialog,
                // 1 the RTP dialog; other values do nothing.
                if (mChooseMDType == 0) {
                    connectMDDialog.connectVehicleBle(mVehicleDetail);
                } else if (mChooseMDType == 1) {
                    connectRtpDialog.connectVehicleRTP(mVehicleDetail);
                }
            } else {
                mMapView.postDelayed(() -> MivabexToastUtils.showShortToast(this, "请扫描所选车辆二维码"), 500);
            }
        }
    }

    @Override
    public void onShowToastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    //遥控前检查车辆状态是否ota
    private void checkIsOta(final VehicleDetail item) {
        // Asks the server whether the vehicle is upgrading, on the io scheduler, with the result
        // handled on the main thread.
        MivabexApiTask.getInstance().getApiService().isOtaUpgrade(item.getVin()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                doOnError(Throwable::printStackTrace).
                subscribe(result -> {
                    // Code "10000" with data false opens the channel choice, and true shows an
                    // upgrading toast. Any other code, null data or a thrown error shows the
                    // check-failed toast.
                    if (result.getCode().equals("10000")) {
                        if (result.getCode().equals("10000") && result.getData() != null) {
                            if (!result.getData()) {
                                showMDChannelDialog(item);
                            } else {
                                Toast.makeText(this, "车辆升级中，请稍后", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "检查车辆失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "检查车辆失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> Toast.makeText(this, "检查车辆失败，请重试", Toast.LENGTH_SHORT).show());
    }

    //遥控前检查MD连接模式
    private void showMDChannelDialog(VehicleDetail item) {
        // Replaces any open chooser; the picked type is stored before connecting so a later scan
        // result knows which dialog to continue.
        closeChooseMDDialog();
        chooseMDDialog = new BottomSelectMDDialog(this);
        chooseMDDialog.setListener(new BottomSelectMDDialog.Listener() {
            @Override
            public void cancel() {
                closeChooseMDDialog();
            }

            @Override
            public void selected(int type) {
                mChooseMDType = type;
                if (type == 0) {
                    connectByBLEMD(item);
                } else if (type == 1) {
                    connectBy5GMD(item);
                }
                closeChooseMDDialog();
            }
        });
        chooseMDDialog.show();
    }

    private void connectBy5GMD(VehicleDetail item) {
        // Tags MD events as type "2" and builds the RTP connection dialog unless one is already
        // showing.
        MDEventUtils.type = "2";
        if (connectRtpDialog != null && connectRtpDialog.isShowDialog()) {
            return;
        }
        connectRtpDialog = new DialogConnectingRTP();
        connectRtpDialog.setIConfirmCallBack(new DialogConnectingRTP.IMyCallBack() {
            @Override
            public void onConfirm(int type) {
                // 1: 扫码, 99: 进入遥控页面
                if (1 == type) {
                    openScanKitActivity();
                } else if (99 == type) {
                    // Code 99 opens RTPDriveActivity for a result with vin, code, vinId and the
                    // AEB flag, then dismisses and clears this dialog.
                    Intent timeOutIntent = new Intent(VehicleDetailActivity.this, RTPDriveActivity.class);
                    timeOutIntent.putExtra("vin", mVehicleDetail.getVin());
                    timeOutIntent.putExtra("vinCode", mVehicleDetail.getVinCode());
                    timeOutIntent.putExtra("vinId", mVehicleDetail.getVinId());
                    timeOutIntent.putExtra("canCloseAeb", canCloseAeb);
                    startActivityForResult(timeOutIntent, REQUEST_CODE_MD);
                    if (connectRtpDialog != null) {
                        connectRtpDialog.bottomDismiss();
                        connectRtpDialog = null;
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // Starts a new session log file before the dialog shows, so the drive screen's return can
        // upload it.
        LogNUtils.startLoop(getLogCachePath());
        connectRtpDialog.showConfirmViewDialog(this, item);
    }

    /**
     * Bluetooth variant of connectBy5GMD: events tagged type "1", the same reuse guard and
     * callback codes, and the same log session start.
     */
    private void connectByBLEMD(VehicleDetail item) {
        MDEventUtils.type = "1";
        if (connectMDDialog != null && connectMDDialog.isShowDialog()) {
            return;
        }
        connectMDDialog = new DialogConnectingMD();
        connectMDDialog.setIConfirmCallBack(new DialogConnectingMD.IMyCallBack() {
            @Override
            public void onConfirm(int type) {
                // 1: 扫码, 99: 进入遥控页面
                if (1 == type) {
                    openScanKitActivity();
                } else if (99 == type) {
                    Intent timeOutIntent = new Intent(VehicleDetailActivity.this, MDPlayActivity.class);
                    timeOutIntent.putExtra("vin", mVehicleDetail.getVin());
                    timeOutIntent.putExtra("vinCode", mVehicleDetail.getVinCode());
                    timeOutIntent.putExtra("vinId", mVehicleDetail.getVinId());
                    // The Bluetooth drive screen also receives the vehicle's MD protocol version.
                    timeOutIntent.putExtra("mdPV", mVehicleDetail.getMdProtocolVersion());
                    timeOutIntent.putExtra("canCloseAeb", canCloseAeb);
                    startActivityForResult(timeOutIntent, REQUEST_CODE_MD);
                    if (connectMDDialog != null) {
                        connectMDDialog.bottomDismiss();
                        connectMDDialog = null;
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        LogNUtils.startLoop(getLogCachePath());
        connectMDDialog.showConfirmViewDialog(this, item);
    }

    /**
     * Dismisses and clears the channel chooser; it is called both before a new chooser opens and
     * after a pick.
     */
    private void closeChooseMDDialog() {
        if (chooseMDDialog != null) {
            chooseMDDialog.dismiss();
            chooseMDDialog = null;
        }
    }

    /**
     * Created when the activity is constructed; used for the bubble auto-hide and the delayed
     * event push.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onVehicleRoofLockType(VehicleCabinetDoorInfos infos) {
        // Lock type 2 on a type "A" vehicle gets the side-and-top dialog; any other combination
        // gets a plain side-door confirmation.
        if (infos.getLockType() == 2&&TextUtils.equals(vType, "A")) {
            sideDoorAndTopDoorDialog(infos);
        }else {
            onlyTheSideDoorDialog(infos);
        }
    }
    /**
     * One-step confirmation; on confirm it opens the side door using the reply's vin and the cabin
     * code stored in openCabinet.
     */
    private void onlyTheSideDoorDialog(VehicleCabinetDoorInfos doorInfos) {
        if (confirmDialog != null && confirmDialog.isShowDialog()) {
            return;
        }
        confirmDialog = new ConfirmDialog();
        confirmDialog.setTitleTips("确定打开柜门吗？");
        confirmDialog.setIConfirmCallBack(value -> {
            confirmDialog.bottomDismiss();
            if (null != mLogic) {
                mLogic.openSideDoor(doorInfos.getVin(),cabinetCode);
            }
        });
        confirmDialog.showConfirmViewDialog(VehicleDetailActivity.this, null);
    }
    /**
     * Side value 1 opens the side door; side 4 opens or closes the top door as the dialog reports;
     * other side values send nothing.
     */
    private void sideDoorAndTopDoorDialog(VehicleCabinetDoorInfos doorInfos) {
        if (openRoofSideDoorDialog != null && openRoofSideDoorDialog.isShowDialog()) {
            return;
        }
        openRoofSideDoorDialog = new OpenRoofSideDoorDialog();
        openRoofSideDoorDialog.init(VehicleDetailActivity.this, doorInfos.getVin());
        openRoofSideDoorDialog.setIOpenRoofSideDoorViewCallBack((infos, open) -> {
            if (infos.getSide() == 1) {
                if (null != mLogic) {
                    mLogic.openSideDoor(doorInfos.getVin(),cabinetCode);
                }
            } else if (infos.getSide() == 4) {
                if (null != mLogic) {
                    mLogic.openTopDoor(doorInfos.getVin(),cabinetCode,open);
                }
            }
        });
    }
    /**
     * Back and side door dialog for type C vehicles; the chosen door numbers are sent for the
     * given vin.
     */
    private void sideDoorAndBackDoorDialog(String vin) {
        if (openBackSideDoorDialog != null && openBackSideDoorDialog.isShowDialog()) {
            return;
        }
        openBackSideDoorDialog = new OpenBackSideDoorDialog();
        openBackSideDoorDialog.init(VehicleDetailActivity.this, vin);
        openBackSideDoorDialog.setIOpenBackSideDoorViewCallBack((infos, open) -> {
            // Side -1 means every door, sent as {0, 1, 2}; any other value sends just that door.
            // The same array fills both door arguments.
            if (infos.getSide() == -1) {
                if (null != mLogic) {
                    int[] doors = {0, 1, 2};
                    mLogic.openX6Door(vin, doors, doors);
                }
            } else {
                if (null != mLogic) {
                    int[] doors = {infos.getSide()};
                    mLogic.openX6Door(vin, doors, doors);
                }
            }
        });
    }
    // 换电仓控制
    private void showBatteryDoorDialog(VehicleDetail vehicleDetail) {
        // Opens the battery bay dialog once, giving it the formatted user-to-vehicle distance, vin
        // and vinId; its callback here takes no action.
        if (openBatteryDoorDialog != null && openBatteryDoorDialog.isShowDialog()) {
            return;
        }
        openBatteryDoorDialog = new OpenBatteryDoorDialog();
        openBatteryDoorDialog.setDistance(getDistance(vehicleDetail));
        openBatteryDoorDialog.setVin(vehicleDetail.getVin());
        openBatteryDoorDialog.setVinId(vehicleDetail.getVinId());
        openBatteryDoorDialog.setIOpenBatteryDoorViewCallBack((state, action) -> {
        });
        openBatteryDoorDialog.showOpenBatteryDoorViewDialog(VehicleDetailActivity.this);
    }

    /**
     * Dismiss-and-clear helpers for the power dialogs; each does nothing when its field is already
     * null.
     */
    private void closeSwitchOnDialog() {
        if (switchOnVehicleDialog != null) {
            switchOnVehicleDialog.dismiss();
            switchOnVehicleDialog = null;
        }
    }

    private void closePowerSureDialog() {
        if (powerOnSureDialog != null) {
            powerOnSureDialog.dismiss();
            powerOnSureDialog = null;
        }
    }

    private void closeSwitchOffDialog() {
        if (switchOffVehicleDialog != null) {
            switchOffVehicleDialog.dismiss();
            switchOffVehicleDialog = null;
        }
    }

    /**
     * Background pass over the log folder: empty files are deleted and every other file is handed
     * to the uploader, with the vin taken from its name.
     */
    private void checkUploadLogFile() {
        new Thread(() -> {
            String filePath = getLogCacheDirPath();
            File fileDir = new File(filePath);
            if (fileDir.exists() && fileDir.isDirectory()) {
                File[] zipFiles = fileDir.listFiles();
                if (zipFiles != null) {
                    for (File file : zipFiles) {
                        if (file != null) {
                            if (!file.isDirectory()) {
                                if (file.exists() && file.length() <= 0) {
                                    file.delete();
                                } else {
                                    String[] filePaths = file.getAbsolutePath().split("/");
                                    String fileName = filePaths[filePaths.length - 1];
                                    if (!TextUtils.isEmpty(fileName)) {
                                        String[] fileNameSplit = fileName.split("@");
                                        if (fileNameSplit.length > 0) {
                                            ZOSUploadUtil.getInstance().preSignPost(file.getAbsolutePath(), fileName, fileNameSplit[0]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    private String getLogCachePath() {
        mLogCacheFileName = mVin + "@" + System.currentTimeMillis() + ".txt";
        mLogCacheFilePath = getLogCacheDirPath() + mLogCacheFileName;
        FileIOUtils.createOrExistsFile(new File(mLogCacheFilePath));
        return mLogCacheFilePath;
    }

    /**
     * Log folder under the app's private files directory; the path ends with "/" so a file name
     * can be appended directly.
     */
    private String getLogCacheDirPath() {
        return getFilesDir().getPath() + "/MivabexLog/md/";
    }

    /**
     * Hides the cabin bubble if it is still visible; posted 2000 ms after the bubble opens.
     */
    private final Runnable mHideBubbleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCabinetShowRl.getVisibility() == View.VISIBLE) {
                mCabinetShowRl.setVisibility(View.GONE);
            }
        }
    };
}
