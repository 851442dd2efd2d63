/*
 * Entry screen that takes the user from a vehicle check to a drive screen. initParam requests
 * Bluetooth, network and location permissions and reads the vin, vinId and canCloseAeb extras;
 * initData checks isOtaUpgrade and, when it is false, shows a picker for Bluetooth (type 0) or 5G
 * (type 1). Each connect dialog either asks for a QR scan, whose result comes back through
 * onActivityResult and resumes the chosen dialog, or starts MDPlayActivity or RTPDriveActivity for
 * a result. When a drive screen returns, log capture ends, the log file and pushes are uploaded,
 * and the activity finishes. Tapping the background, cancelling a connect dialog or dismissing the
 * picker also finishes it.
 */
package net.mivabex.opmsdk.drive;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.hms.ml.scan.HmsScan;
import com.mivabex.md.util.FileIOUtils;
import com.mivabex.md.util.LogNUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.base.BaseActivity;
import net.mivabex.opmsdk.detail.gotomap.BottomSelectMDDialog;
import net.mivabex.opmsdk.detail.open_cabinetdoor.OpenBatteryDoorDialog;
import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.ResponseResult;
import net.mivabex.opmsdk.models.VDRequest;
import net.mivabex.opmsdk.models.VehicleDetail;
import net.mivabex.opmsdk.scan.ScanMivabexActivity;
import net.mivabex.opmsdk.utils.MDEventUtils;
import net.mivabex.opmsdk.utils.MivabexToastUtils;
import net.mivabex.opmsdk.utils.ZOSUploadUtil;

public class MdTransparentViewActivity extends BaseActivity {

    private final static String TAG = "MdTransparentViewActivity";

    /**
     * Holds the picker only while it is showing; closeChooseMDDialog dismisses it and sets it back
     * to null.
     */
    private BottomSelectMDDialog chooseMDDialog;
    private DialogConnectingMD connectMDDialog;
    private DialogConnectingRTP connectRtpDialog;
    private OpenBatteryDoorDialog openBatteryDoorDialog;

    /**
     * REQUEST_CODE_SCAN is used both as the permission request code and as the scan activity
     * request code.
     */
    private final int REQUEST_CODE_SCAN = 0x01;
    /**
     * Shared by both drive screens; any return with this code ends the whole flow.
     */
    private final int REQUEST_CODE_MD = 0x02;

    private String mVin;
    private String vinId;
    /**
     * Main-thread handler used for the delayed toasts and the delayed push upload.
     */
    private final Handler mHandler = new Handler();
    /**
     * Remembers the picker choice so that handleScanResult resumes the same dialog: 0 is
     * Bluetooth, 1 is 5G.
     */
    private int mChooseMDType;
    /**
     * Set once a type is picked, so that dismissing the picker after a selection does not finish
     * the activity.
     */
    private boolean hasChoose = false;
    /**
     * Both fields are overwritten by getLogCachePath each time a connect dialog starts log
     * capture, so the file uploaded in onActivityResult is the one from the latest startLoop.
     */
    private String mLogCacheFilePath;
    private String mLogCacheFileName;
    private boolean canCloseAeb = true;
    @Override
    public int getContentLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_md_transparent_view;
    }

    @Override
    public void initData() {
        super.initData();

        findViewById(R.ViewIds.clView).setOnClickListener(view -> {
            finish();
        });
        checkIsOta();
    }

    /**
     * 校验车辆是否处于升级状态
     */
    private void checkIsOta() {
        // The loading indicator is hidden in both the result handler and the error handler, so it
        // cannot stay on screen after the request ends.
        showLoading("加载中");
        MivabexApiTask.getInstance().getApiService()
                .isOtaUpgrade(mVin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe((ResponseResult<Boolean> result) -> {
                            hideLoading();
                            // The picker opens only on code "10000" with non-null data equal to
                            // false. True shows the upgrade toast, and anything else shows a retry
                            // toast. In these cases the activity stays open behind the toast.
                            if (result.getCode().equals("10000")) {
                                if (result.getCode().equals("10000") && null != result.getData()) {
                                    if (!result.getData()) {
                                        VehicleDetail vehicleDetail = new VehicleDetail();
                                        vehicleDetail.setVin(mVin);
                                        vehicleDetail.setVinId(vinId);
                                        showMDChannelDialog(vehicleDetail);
                                    } else {
                                        Toast.makeText(MdTransparentViewActivity.this, "车辆升级中，请稍后", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(MdTransparentViewActivity.this, "检查车辆失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(MdTransparentViewActivity.this, "检查车辆失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                        , (Throwable e) -> {
                            Toast.makeText(MdTransparentViewActivity.this, "检查车辆失败，请重试", Toast.LENGTH_SHORT).show();
                            hideLoading();
                        });
    }


    @Override
    public void initParam(Bundle savedInstanceState) {
        super.initParam(savedInstanceState);
        // The permission request does not block: the extras below are read, and the flow goes on,
        // whether or not the user grants them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String[] mStrings = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(mStrings, REQUEST_CODE_SCAN);
        }
        mVin = getIntent().getStringExtra("vin");
        vinId = getIntent().getStringExtra("vinId");
        canCloseAeb = getIntent().getBooleanExtra("canCloseAeb", true);
    }

    @Override
    public void refreshPage() {

    }

    private void showMDChannelDialog(VehicleDetail vehicleDetail) {
        // Any earlier picker is closed first, so only one picker is live at a time.
        closeChooseMDDialog();
        chooseMDDialog = new BottomSelectMDDialog(this);
        chooseMDDialog.setListener(new BottomSelectMDDialog.Listener() {
            @Override
            public void cancel() {
                closeChooseMDDialog();
                finish();
            }

            @Override
            public void selected(int type) {
                // The type is stored before connecting because a later scan result uses it to
                // choose which dialog to resume.
                mChooseMDType = type;
                if (type == 0) {
                    connectByBLEMD(vehicleDetail);
                } else if (type == 1) {
                    connectBy5GMD(vehicleDetail);
                }
                // The flag must be set before closeChooseMDDialog, because dismissing runs the
                // dismiss listener, which finishes the activity unless hasChoose is true.
                hasChoose = true;
                closeChooseMDDialog();
            }
        });
        // A dismissal without a selection finishes the screen.
        chooseMDDialog.setOnDismissListener(dialog -> {
            if (!hasChoose) {
                finish();
            }
        });
        chooseMDDialog.show();
    }

    private void closeChooseMDDialog() {
        if (chooseMDDialog != null) {
            chooseMDDialog.dismiss();
            chooseMDDialog = null;
        }
    }

    private void connectBy5GMD(VehicleDetail vehicleDetail) {
        // MDEventUtils.type is static and records the channel for later events: "2" here for 5G,
        // "1" in connectByBLEMD for Bluetooth.
        MDEventUtils.type = "2";
        // If the dialog is already showing, nothing is restarted, so no second log capture begins.
        if (connectRtpDialog != null && connectRtpDialog.isShowDialog()) {
            return;
        }
        connectRtpDialog = new DialogConnectingRTP();
        connectRtpDialog.setIConfirmCallBack(new DialogConnectingRTP.IMyCallBack() {
            @Override
            public void onCancel() {
                LogNUtils.endLoop();
                finish();
            }

            @Override
            public void onConfirm(int type) {
                // Type 1 asks for a QR scan and type 99 opens the drive screen; other values do
                // nothing.
                if (1 == type) {
                    openScanKitActivity();
                } else if (99 == type) {
                    Intent mIntent = new Intent(MdTransparentViewActivity.this, RTPDriveActivity.class);
                    mIntent.putExtra("vin", mVin);
                    mIntent.putExtra("vinId", vinId);
                    mIntent.putExtra("canCloseAeb", canCloseAeb);
                    startActivityForResult(mIntent, REQUEST_CODE_MD);
                    // The dialog is dismissed and cleared after launch, so the next connect builds
                    // a fresh one.
                    if (null != connectRtpDialog) {
                        connectRtpDialog.bottomDismiss();
                        connectRtpDialog = null;
                    }
                }
            }
        });
        // Log capture starts before the dialog appears and is tied to a new file. It is ended when
        // the dialog is cancelled, or ended and uploaded in onActivityResult when the drive screen
        // returns.
        LogNUtils.startLoop(getLogCachePath());
        connectRtpDialog.showConfirmViewDialog(this, vehicleDetail);
    }

    private void connectByBLEMD(VehicleDetail vehicleDetail) {
        MDEventUtils.type = "1";
        if (connectMDDialog != null && connectMDDialog.isShowDialog()) {
            return;
        }
        connectMDDialog = new DialogConnectingMD();
        connectMDDialog.setIConfirmCallBack(new DialogConnectingMD.IMyCallBack() {
            @Override
            public void onCancel() {
                LogNUtils.endLoop();
                finish();
            }

            @Override
            public void onConfirm(int type) {
                if (1 == type) {
                    openScanKitActivity();
                } else if (99 == type) {
                    Intent mIntent = new Intent(MdTransparentViewActivity.this, MDPlayActivity.class);
                    mIntent.putExtra("vin", mVin);
                    mIntent.putExtra("vinId", vinId);
                    // mdPV 1 makes MDPlayActivity build NewDriveView rather than BleDriveView.
                    mIntent.putExtra("mdPV", 1);
                    mIntent.putExtra("canCloseAeb", canCloseAeb);
                    startActivityForResult(mIntent, REQUEST_CODE_MD);
                    if (null != connectMDDialog) {
                        connectMDDialog.bottomDismiss();
                        connectMDDialog = null;
                    }
                }
            }
        });
        LogNUtils.startLoop(getLogCachePath());
        connectMDDialog.showConfirmViewDialog(this, vehicleDetail);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan results arrive here and resume the chosen connect, so the entry stays open; the flow
        // ends, and the activity finishes, when a drive screen returns.
        if (REQUEST_CODE_SCAN == requestCode) {
            // A scan that returns no data or no "scanResult" extra is ignored and leaves the
            // connect dialog waiting.
            if (null != data && (null != data.getParcelableExtra("scanResult"))) {
                HmsScan obj = data.getParcelableExtra("scanResult");
                handleScanResult(obj.getOriginalValue());
            }
        } else if (REQUEST_CODE_MD == requestCode) {
            // resultCode is not checked, so a cancelled drive screen also ends the flow. The
            // upload runs on a new thread, and uploadPush runs 1500 ms later on the main thread,
            // while finish is called straight away.
            LogNUtils.endLoop();
            new Thread(() -> {
                ZOSUploadUtil.getInstance().preSignPost(mLogCacheFilePath, mLogCacheFileName, mVin);
            }).start();
            mHandler.postDelayed(MDEventUtils::uploadPush, 1500);
            finish();
        }
    }

    private void handleScanResult(String originalValue) {
        LogNUtils.i(TAG, "handleScanResult:" + originalValue);
        // An empty scan and a code for another vehicle each show a toast after 500 ms. Only a
        // value equal to mVin moves the connection forward.
        if (TextUtils.isEmpty(originalValue)) {
            mHandler.postDelayed(() ->
                            MivabexToastUtils.showShortToast(MdTransparentViewActivity.this, "扫描结果为空")
                    , 500);
        } else if (originalValue.equals(mVin)) {
            // openScanKitActivity sends control 1 before scanning, and a matching scan sends
            // control 0 here. A failure with control 0 shows no toast, because
            // requestQRCodeOnVehicle only warns for control 1.
            requestQRCodeOnVehicle(this, 0, mVin);
            if (mChooseMDType == 0) {
                connectMDDialog.connectVehicleBle(new VehicleDetail());
            } else if (mChooseMDType == 1) {
                connectRtpDialog.connectVehicleRTP(new VehicleDetail());
            }

        } else {
            mHandler.postDelayed(() ->
                            MivabexToastUtils.showShortToast(MdTransparentViewActivity.this, "请扫描所选车辆二维码")
                    , 500);
        }
    }

    private void openScanKitActivity() {
        LogNUtils.i(TAG, "openScanKitActivity");
        VDRequest request = new VDRequest();
        request.vin = mVin;
        request.control = 1;
        // This request does not wait for a reply: the scanner opens right away, and only a failed
        // reply shows a toast.
        MivabexApiTask.getInstance().getApiService()
                .remoteControlQR(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(result -> {
                            if (null == result || !result.getCode().equals("10000")) {
                                MivabexToastUtils.showShortToast(MdTransparentViewActivity.this, "无人车展示二维码失败，请重试");
                            }
                        }
                        , Throwable::printStackTrace);

        Intent mIntent = new Intent(MdTransparentViewActivity.this, ScanMivabexActivity.class);
        startActivityForResult(mIntent, REQUEST_CODE_SCAN);
    }

    private void requestQRCodeOnVehicle(Context context, int control, String vin) {
        VDRequest request = new VDRequest();
        request.vin = vin;
        request.control = control;
        MivabexApiTask.getInstance().getApiService()
                .remoteControlQR(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(result -> {
                            // A missing result or any code other than "10000" counts as failure,
                            // but only control 1 shows a toast.
                            if (null == result || !result.getCode().equals("10000")) {
                                if (control == 1) {
                                    MivabexToastUtils.showShortToast(context, "无人车展示二维码失败，请重试");
                                }
                            }
                        }
                        , Throwable::printStackTrace);
    }

    private String getLogCachePath() {
        mLogCacheFileName = mVin + "@" + System.currentTimeMillis() + ".txt";
        mLogCacheFilePath = getLogCacheDirPath() + mLogCacheFileName;
        FileIOUtils.createOrExistsFile(new File(mLogCacheFilePath));
        return mLogCacheFilePath;
    }

    private String getLogCacheDirPath() {
        // The log folder sits under internal app storage at files/MivabexLog/md/, and the path ends
        // with "/" so the file name can be appended.
        return getFilesDir().getPath() + "/MivabexLog/md/";
    }

}
