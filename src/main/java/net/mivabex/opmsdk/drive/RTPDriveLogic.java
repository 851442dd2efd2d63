/*
 * Helper logic for the 5G drive screen. It maps control modes to hint colours and texts, fetches
 * the line station name, and checks that the phone is within the vehicle's allowed remote-control
 * distance. The network calls go through MivabexApiTask on io threads and deliver results on the
 * main thread. The distance check keeps its subscription in safeDisposable, so a new check or
 * onStop cancels the one still running, and the public fields hold display state that the caller
 * reads and writes.
 */
package net.mivabex.opmsdk.drive;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.VDRequest;
import net.mivabex.opmsdk.utils.LocationManager;

public class RTPDriveLogic {

    /**
     * SUCCESS means within range and TOO_FAR beyond it; FAILED covers a non-"10000" code, missing
     * data or a request error.
     */
    public enum SafeInfo {
        SUCCESS,
        TOO_FAR,
        FAILED
    }

    public interface SafeCallBack {
        void onSafeInfo(SafeInfo info);
    }

    /**
     * The one distance check in flight, or null when there is none.
     */
    private Disposable safeDisposable;
    /**
     * AD state last painted; -1 so the first state always paints.
     */
    public int lastAdState = -1;

    /**
     * The screen's context is not kept: the checks run against the backend and LocationManager.
     */
    public RTPDriveLogic(Context context) {
    }

    /**
     * 999 lies outside the control modes 0–7, so the hint methods can give it its own red colour
     * and reconnecting text.
     */
    public final int RECONNECTING = 999;
    public int modelCode = 2;
    public int lastModelCode = 0;
    /**
     * Stays empty until getVParkName receives a non-empty name.
     */
    public String mLineStationName = "";




    /**
     * Returns a colour resource id, not a colour value. Any code that is not listed falls to the
     * default red, including -1 from getModelCode; for example, 5 gives green and 2 gives grey.
     */
    public int getHintColor(int modelCode) {
        switch (modelCode) {
            case RECONNECTING:
                return R.color.color_FFFF391B;
            case 0:
                return R.color.color_FF567CFE;
            case 1:
                return R.color.color_FF85AFFE;
            case 2:
                return R.color.color_C9D3DB;
            case 3:
                return R.color.color_FFFE7413;
            case 4:
                return R.color.color_FFFFBD00;
            case 5:
                return R.color.color_2FC41E;
            case 6:
                return R.color.color_C9D3DB;
            case 7:
                return R.color.color_C9D3DB;
            default:
                return R.color.color_FFFF391B;
        }
    }


    /**
     * Only 5 reads as connected. 0–4, 6 and 7 all read as not taken over, and other values read as
     * not connected. Because getModelCode folds 6 and 7 into 5, they reach their own case only
     * when passed in raw.
     */
    public String getHintString(int modelCode) {
        switch (modelCode) {
            case RECONNECTING:
                return "连接断开，重连中...请稍候";
            case 0:
            case 1:
            case 2:
            case 6:
            case 7:
            case 3:
            case 4:
                return "未接管";
            case 5:
                return "已连接";
            default:
                return "未连接";
        }
    }

    /**
     * Values 0–4 pass through unchanged, while 5, 6 and 7 all collapse to 5. For example, 7
     * gives 5, which shows green and "connected". Anything else returns -1.
     */
    public int getModelCode(int controlMode) {
        switch (controlMode) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
            case 6:
            case 7:
                return 5;
            default:
                return -1;
        }
    }

    public void getVParkName(String vin, MyCallBack myCallBack) {
        VDRequest request = new VDRequest();
        request.vin = vin;
        MivabexApiTask.getInstance().getApiService()
                .getVinGroupLineInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(result -> {
                            // The callback runs only on success with a non-empty name; any failure
                            // leaves mLineStationName unchanged and never calls the callback.
                            if (null != result && "10000".equals(result.getCode()) && (null != result.getData()) && !TextUtils.isEmpty(result.getData().getLineStationName())) {
                                mLineStationName = result.getData().getLineStationName();
                                myCallBack.onData(mLineStationName);
                            }
                        }
                        , Throwable::printStackTrace);
    }


    public interface MyCallBack {
        void onData(String name);
    }


    /**
     * Reads the vehicle's place and compares it with the phone's: SUCCESS within the vehicle's
     * remoteControlMaxDistance, on the main thread.
     */
    public void checkSafeDistance(String vin, SafeCallBack callBack) {
        // Any earlier check is disposed first, so only the latest check can call back.
        onStop();
        VDRequest request = new VDRequest();
        request.vin = vin;
        safeDisposable = MivabexApiTask.getInstance().getApiService()
                .getVehicleDetail(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!"10000".equals(result.getCode()) || result.getData() == null) {
                        callBack.onSafeInfo(SafeInfo.FAILED);
                        return;
                    }
                    // AMapUtils gives the straight-line distance in metres between the vehicle's
                    // reported position and the phone's position from LocationManager. With a
                    // maximum of 50, a distance of 30 gives SUCCESS, 80 gives TOO_FAR, and exactly
                    // 50 still gives SUCCESS.
                    float distance = AMapUtils.calculateLineDistance(new LatLng(result.getData().getLat(), result.getData().getLng()),
                            new LatLng(LocationManager.getInstance().getLatitude(), LocationManager.getInstance().getLongitude()));
                    callBack.onSafeInfo(distance <= result.getData().getRemoteControlMaxDistance() ? SafeInfo.SUCCESS : SafeInfo.TOO_FAR);
                }, t -> callBack.onSafeInfo(SafeInfo.FAILED));
    }

    /**
     * AD open shows green, otherwise grey.
     */
    public int getHintAdColors(boolean isOpen) {
        return isOpen ? R.color.color_FF26C575 : R.color.color_FF797B8A;
    }

    /**
     * Disposing stops a pending check from calling back after the screen stops; a second call
     * finds null and does nothing.
     */
    public void onStop() {
        if (safeDisposable != null) {
            safeDisposable.dispose();
            safeDisposable = null;
        }
    }

}
