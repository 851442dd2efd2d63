/*
 * Drives a vehicle detail screen: it polls vehicle detail from the backend, sends door, cage,
 * power-save and QR-code commands, computes riding routes between two points, and maps detail
 * fields to drawable, color and image resources. A private worker thread with its own Handler runs
 * a repeating refresh tick and the route calculations one at a time. The request methods store the
 * start and end points in shared fields, and the queued message reads them when it runs. Network
 * calls use RxJava on the io scheduler and are observed on the main thread, while route results
 * are posted to a main-looper Handler, so the listener hears back on the main thread. After
 * onDestroy, every request that goes through the worker handler is skipped.
 */
package net.mivabex.opmsdk.detail;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.mivabex.md.util.LogNUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.commondata.SwitchVehicleData;
import net.mivabex.opmsdk.detail.switchvehicle.SwitchStateBean;
import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.ADPoint;
import net.mivabex.opmsdk.models.ADPolylineRequest;
import net.mivabex.opmsdk.models.CageControlRequest;
import net.mivabex.opmsdk.models.OpenDoorRequest;
import net.mivabex.opmsdk.models.OpenTopDoorRequest;
import net.mivabex.opmsdk.models.VDRequest;
import net.mivabex.opmsdk.models.VehicleCabinetDoorInfos;
import net.mivabex.opmsdk.models.VehicleCabinetInfoRequest;
import net.mivabex.opmsdk.models.VehicleDetail;
import net.mivabex.opmsdk.utils.CabinTypeUtils;
import net.mivabex.opmsdk.utils.LocationManager;
import net.mivabex.opmsdk.utils.MivabexToastUtils;

/**
 * Only the ride callback has a body; every query this class builds is a ride query.
 */
public class VehicleDetailLogic implements RouteSearch.OnRouteSearchListener {

    private static final String TAG = "VehicleDetailLogic";

    /**
     * Callbacks caused by this class's own requests arrive on the main thread, either through the
     * main-looper handler or through observeOn(AndroidSchedulers.mainThread()).
     */
    public interface MyListener {
        /**
         * Filled by the travel-data request with the first ride path's distance and duration, or 0
         * and 0 when no path is found.
         */
        void onADTravelData(float distance, long duration);

        /**
         * Called with the backend's autopilot points; distance and duration are always passed as
         * 0, and data is null when the response fails or holds no points.
         */
        void onAutoPilotPolyline(List<LatLng> data,
                                 float distance,
                                 long duration);

        /**
         * Called instead of a toast when the cage command returns code "0116", with the same
         * control value and detail that were sent.
         */
        void onCageDistance(int control, VehicleDetail vd);

        void onData(VehicleDetail data);

        /**
         * Carries the server's message and code when a detail refresh returns a response that is
         * not a success.
         */
        void onError(String error, String code);

        /**
         * Result of the asynchronous ride search started by requestRoutePath; null and zeros on
         * any failure.
         */
        void onPolyline(List<LatLng> data,
                        float distance,
                        long duration);

        void onShowToastMsg(String msg);

        /**
         * @param type 1 SD 类型
         *             2 AD 类型
         */
        void onUpdateTravelData(List<LatLng> data,
                                float distance,
                                long duration,
                                int type);

        void onVehicleRoofLockType(VehicleCabinetDoorInfos vcd);
    }

    private final int REFRESH_MSG = 1;
    private final int REQUEST_ROUTE_PATH_MSG = 2;
    private final int REQUEST_TRAVEL_DATA_MSG = 3;
    /**
     * Derived values: UPDATE_SD is 4 and UPDATE_AD is 5, so all five message codes are distinct;
     * both the handler switch and onDestroy rely on that.
     */
    private final int UPDATE_SD_TRAVEL_DATA_MSG = REQUEST_TRAVEL_DATA_MSG + 1;
    private final int UPDATE_AD_TRAVEL_DATA_MSG = UPDATE_SD_TRAVEL_DATA_MSG + 1;
    /**
     * Worker-thread handler; it becomes null in onDestroy, and that is how the public request
     * methods know to do nothing.
     */
    private Handler mHandler;
    private final MyListener mListener;
    /**
     * Read only by refreshVehicleDetail on the worker thread and written by setPause from any
     * caller.
     */
    private boolean mPause = false;
    private RouteSearch mRouteSearch;
    private final VDRequest mVDRequest;
    /**
     * Shared by all four route messages: each request method overwrites both points before
     * queueing its message, so if any of them is called again before that message runs, the
     * message uses the newer points.
     */
    private LatLng mStartPoint;
    private LatLng mEndPoint;
    public int actualSteerType = 0;
    public int missionStatus = 0;
    public boolean vehicleBusy = false;
    public int handleTypeId = 0;

    /**
     * Main-looper handler used to hand route results back to the listener.
     */
    private final Handler mUIHandler;


    public VehicleDetailLogic(Context context,
                              String vin,
                              MyListener listener) {
        mListener = listener;
        mVDRequest = new VDRequest();
        mVDRequest.vin = vin;
        mVDRequest.source = 1;
        // Route search is set up before the worker thread; an AMapException here surfaces as a
        // RuntimeException thrown from the constructor.
        initRouteSearch(context);
        mUIHandler = new Handler(Looper.getMainLooper());
        // The thread is started here and quit by onDestroy. Blocking route calculations run on it,
        // not on the main thread.
        HandlerThread thread = new HandlerThread("vdl-thread");
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.i(TAG, "handleMessage msg.what =" + msg.what);
                // Dispatch runs on the worker thread, one message at a time, in queue order.
                switch (msg.what) {
                    case REFRESH_MSG:
                        // Dropping any queued tick first keeps at most one pending refresh at a
                        // time.
                        removeMessages(REFRESH_MSG);
                        // The next tick is scheduled before the request is sent, on this handler
                        // (mHandler may be cleared by onDestroy meanwhile). The loop keeps
                        // running while paused and only the network call is skipped.
                        sendEmptyMessageDelayed(REFRESH_MSG, 5000L);
                        refreshVehicleDetail();
                        break;
                    // Each remaining case runs a route query. The three synchronous ones block
                    // this thread until the search returns, so messages behind them wait,
                    // including the refresh tick.
                    case REQUEST_ROUTE_PATH_MSG:
                        getRoutePath();
                        break;
                    case REQUEST_TRAVEL_DATA_MSG:
                        getBasicTravelData();
                        break;
                    case UPDATE_SD_TRAVEL_DATA_MSG:
                        updateSDTravelData();
                        break;
                    case UPDATE_AD_TRAVEL_DATA_MSG:
                        updateADTravelData();
                        break;
                }
            }
        };
    }

    /**
     * Builds a rectangle with fill, stroke and corner radius; if any setter throws, a default
     * GradientDrawable is returned instead, so the result is never null.
     */
    public static GradientDrawable createRectangleDrawable(int color,
                                                           int borderColor,
                                                           int strokeWidth,
                                                           float radius) {
        GradientDrawable gradientDrawable = null;
        try {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(color);
            gradientDrawable.setStroke(strokeWidth, borderColor);
            gradientDrawable.setCornerRadius(radius);
        } catch (Exception e) {
            gradientDrawable = new GradientDrawable();
        }
        return gradientDrawable;
    }

    /**
     * Runs on the worker thread for REQUEST_TRAVEL_DATA_MSG as a blocking ride search from start
     * to end, and sends the first path's distance and duration to onADTravelData. Both stored
     * points must be non-null. A thrown AMapException is only printed and is then reported like an
     * empty result, as 0 and 0.
     */
    private void getBasicTravelData() {
        LatLonPoint startPoint = new LatLonPoint(mStartPoint.latitude, mStartPoint.longitude);
        //起点
        LatLonPoint endPoint = new LatLonPoint(mEndPoint.latitude, mEndPoint.longitude);
        //终点
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

        RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo);

        //发送骑行请求。
        RideRouteResult result = null;
        try {
            result = mRouteSearch.calculateRideRoute(query);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        // Only the first path is used; a null result, a null path list or an empty list all end in
        // the zero callback.
        if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
            // Copied into an effectively final local so the lambda can capture it.
            RideRouteResult finalRsp = result;
            mUIHandler.post(() -> {
                float distance = finalRsp.getPaths().get(0).getDistance();
                long duration = finalRsp.getPaths().get(0).getDuration();
                mListener.onADTravelData(distance, duration);
            });
        } else {
            mUIHandler.post(() -> mListener.onADTravelData(0, 0L));
        }
    }

    /**
     * Unlike the travel-data query, this one runs from end to start and is asynchronous.
     */
    private void getRoutePath() {
        LatLonPoint startPoint = new LatLonPoint(mStartPoint.latitude, mStartPoint.longitude);
        //起点
        LatLonPoint endPoint = new LatLonPoint(mEndPoint.latitude, mEndPoint.longitude);
        //终点
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(endPoint, startPoint);

        // calculateRideRouteAsyn returns at once; the answer comes later through
        // onRideRouteSearched.
        RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo);

        //发送骑行请求。
        mRouteSearch.calculateRideRouteAsyn(query);
    }

    /**
     * Registers this object as route listener, which onDestroy later clears.
     */
    private void initRouteSearch(Context context) {
        try {
            mRouteSearch = new RouteSearch(context);
            mRouteSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Skipped while paused; otherwise fetches detail for the stored vin. A response counts as
     * success only with code "10000" and non-null data, which goes to onData. Any other non-null
     * response goes to onError with its message and code, and a network error is only printed.
     */
    private void refreshVehicleDetail() {
        if (mPause) {
            return;
        }
        MivabexApiTask.getInstance()
                .getApiService()
                .getVehicleDetail(mVDRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(res -> {
                    if (res != null && res.getCode().equals("10000") && res.getData() != null) {
                        VehicleDetail data = res.getData();
                        if (mListener != null && data != null) {
                            mListener.onData(data);
                        }
                    } else if (res != null && mListener != null) {
                        mListener.onError(res.getMsg(), res.getCode());
                    }
                }, Throwable::printStackTrace);

    }

    /**
     * Same blocking start-to-end ride search as getBasicTravelData, but it reports through
     * onUpdateTravelData with type 2 and no point list.
     */
    private void updateADTravelData() {
        //1.构造 RouteSeach(两个坐标点（起点）从高德地图里获取的经纬度)
        LatLonPoint startPoint = new LatLonPoint(mStartPoint.latitude, mStartPoint.longitude);

        //终点 2.构造 RouteSeach(两个坐标点（终点）从高德地图里获取的经纬度)
        LatLonPoint endPoint = new LatLonPoint(mEndPoint.latitude, mEndPoint.longitude);

        //3.构造 RouteSearch
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

        RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo);

        //4.发送骑行请求。
        RideRouteResult result = null;
        try {
            result = mRouteSearch.calculateRideRoute(query);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
            RideRouteResult finalRsp = result;
            mUIHandler.post(() -> {
                float distance = finalRsp.getPaths().get(0).getDistance();
                long duration = finalRsp.getPaths().get(0).getDuration();
                mListener.onUpdateTravelData(null, distance, duration, 2);
            });
        } else {
            mUIHandler.post(() -> mListener.onUpdateTravelData(null, 0, 0L, 2));
        }
    }

    /**
     * Blocking ride search from end to start. On success the first path's polyline is converted to
     * LatLng points on the main thread and sent with type 1; otherwise null and zeros are sent
     * with type 1.
     */
    private void updateSDTravelData() {
        //1.构造 RouteSeach(两个坐标点（起点）从高德地图里获取的经纬度)
        LatLonPoint startPoint = new LatLonPoint(mStartPoint.latitude, mStartPoint.longitude);

        //终点 2.构造 RouteSeach(两个坐标点（终点）从高德地图里获取的经纬度)
        LatLonPoint endPoint = new LatLonPoint(mEndPoint.latitude, mEndPoint.longitude);

        //3.构造 RouteSearch
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(endPoint, startPoint);

        RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo);

        //4.发送骑行请求。
        RideRouteResult result = null;
        try {
            result = mRouteSearch.calculateRideRoute(query);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
            RideRouteResult finalRsp = result;
            mUIHandler.post(() -> {
                List<LatLng> points = new ArrayList<>();
                float distance = finalRsp.getPaths().get(0).getDistance();
                long duration = finalRsp.getPaths().get(0).getDuration();
                List<LatLonPoint> polyline = finalRsp.getPaths().get(0).getPolyline();
                // Converts each LatLonPoint to a map LatLng, keeping the path's point order.
                for (int i = 0; i < polyline.size(); i++) {
                    LatLonPoint latLonPoint = polyline.get(i);
                    points.add(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
                }
                mListener.onUpdateTravelData(points, distance, duration, 1);
            });
        } else {
            mUIHandler.post(() -> mListener.onUpdateTravelData(null, 0, 0L, 1));
        }
    }

    /**
     * 构造临时数据
     */
    public List<SwitchStateBean> getCheckData() {
        // Always three entries in the order power, GPS, PDU, each with state 1, whatever the
        // vehicle.
        List<SwitchStateBean> checkList = new ArrayList<>();
        SwitchStateBean powerState = new SwitchStateBean();
        powerState.setCheckName(SwitchVehicleData.POWER);
        powerState.setState(1);
        SwitchStateBean gpsState = new SwitchStateBean();
        gpsState.setCheckName(SwitchVehicleData.GPS);
        gpsState.setState(1);
        SwitchStateBean pduState = new SwitchStateBean();
        pduState.setCheckName(SwitchVehicleData.PDU);
        pduState.setState(1);
        checkList.add(powerState);
        checkList.add(gpsState);
        checkList.add(pduState);

        return checkList;
    }

    /**
     * Maps detail to a mission state code, and only a busy vehicle can give a nonzero result.
     * Handle type 1 gives 2 when missionStatus is 1 and 1 otherwise; type 8 gives 8 when
     * missionStatus is 1 and 1 otherwise; type -1 gives -1. For example, busy with type 8 and
     * status 0 returns 1, and busy with type 5 returns 0.
     */
    public int getMissionState(VehicleDetail vd) {
        if (vd.isVinBusy()) {// 1: 当前车辆已绑定一个订单
            if (vd.getHandleTypeId() == 1) {//配送 MissionTypeId
                if (vd.getMissionStatus() == 1) {
                    return 2;
                } else {
                    return 1;
                }
            } else if (vd.getHandleTypeId() == 8) {//巡检
                if (vd.getMissionStatus() == 1) {
                    return 8;
                } else {
                    return 1;
                }
            } else if (vd.getHandleTypeId() == -1) {//自定义：指令卡采集
                return -1;
            }
        }
        return 0;
    }

    /**
     * 根据返回数据依次取目的地名称
     */
    public String getTargetStationName(VehicleDetail vd) {
        // Falls back from station name to station address to "-"; TextUtils.isEmpty treats null
        // and empty text the same.
        if (!TextUtils.isEmpty(vd.getStationName())) {
            return vd.getStationName();
        } else if (!TextUtils.isEmpty(vd.getStationAddress())) {
            return vd.getStationAddress();
        }
        return "-";
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    /**
     * Clears every queued message, quits the thread and drops mHandler, so all request and refresh
     * methods become no-ops afterwards. Detaching the listener stops later async route results from
     * reaching this object.
     */
    public void onDestroy() {
        // A second call skips this block because mHandler is already null.
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_MSG);
            mHandler.removeMessages(REQUEST_ROUTE_PATH_MSG);
            mHandler.removeMessages(REQUEST_TRAVEL_DATA_MSG);
            mHandler.removeMessages(UPDATE_SD_TRAVEL_DATA_MSG);
            mHandler.removeMessages(UPDATE_AD_TRAVEL_DATA_MSG);
            // quitSafely lets a message that is already being handled finish, and every code was
            // removed just above. Runnables already posted to mUIHandler are not removed, so they
            // still reach the listener.
            mHandler.getLooper().quitSafely();
            mHandler = null;
        }
        if (mRouteSearch != null) {
            mRouteSearch.setRouteSearchListener(null);
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        // Success needs errorCode 1000 and at least one path; anything else, including an AMap
        // failure code, posts null and zeros to onPolyline.
        if (errorCode == 1000 && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
            // Unlike updateSDTravelData, the points are converted here on the callback's thread,
            // and only the listener call is posted.
            List<LatLng> points = new ArrayList<>();
            List<LatLonPoint> polyline = result.getPaths().get(0).getPolyline();
            for (int j = 0; j < polyline.size(); j++) {
                LatLonPoint latLonPoint = polyline.get(j);
                points.add(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
            }
            mUIHandler.post(() -> {
                float distance = result.getPaths().get(0).getDistance();
                long duration = result.getPaths().get(0).getDuration();
                mListener.onPolyline(points, distance, duration);
            });
        } else {
            mUIHandler.post(() -> mListener.onPolyline(null, 0, 0L));
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

    /**
     * 打开侧边仓门
     */
    public void openSideDoor(String vin, String cabinCode) {
        // Side door requests always target side 1 and lock 1 with the given cabin code.
        int[] sides = {1};
        int[] lockIds = {1};
        OpenDoorRequest request = new OpenDoorRequest();
        request.setVin(vin);
        request.setSides(sides);
        request.setLockIds(lockIds);
        request.setCabinCode(cabinCode);
        MivabexApiTask.getInstance()
                .getApiService()
                .openDoor(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(rsp -> {
                    // A response missing its code or message shows nothing. Code "10000" shows the
                    // fixed sent text, and any other code shows the server message.
                    if (rsp == null || rsp.getCode() == null || rsp.getMsg() == null) {
                        return;
                    }
                    showToastMsg(rsp.getCode().equals("10000") ? "开锁指令已下发" : rsp.getMsg());
                }, Throwable::printStackTrace);

    }

    /**
     * open/closed 车顶仓
     *
     * @param control 1 open
     *                其他 close
     */
    public void openTopDoor(String vin, String cabinCode, int control) {
        // Top cabin uses side 3 and lock 3. Control is forwarded unchanged, and only the value 1
        // picks the open text over the close text in the success toast.
        int[] sides = {3};
        int[] lockIds = {3};
        OpenTopDoorRequest request = new OpenTopDoorRequest();
        request.setVin(vin);
        request.setSides(sides);
        request.setLockIds(lockIds);
        request.setCabinCode(cabinCode);
        request.setControl(control);
        MivabexApiTask.getInstance()
                .getApiService()
                .openTopDoor(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(res -> {
                    if (res == null || res.getCode() == null || res.getMsg() == null) {
                        return;
                    }
                    if (res.getCode().equals("10000")) {
                        showToastMsg(control == 1 ? "开锁指令已下发" : "关锁指令已下发");
                    } else {
                        showToastMsg(res.getMsg());
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * open Cabins
     */
    public void openX6Door(String vin, int[] sides, int[] lockIds) {
        // The caller chooses sides and lock ids, but the cabin code is fixed to "A".
        OpenDoorRequest request = new OpenDoorRequest();
        request.setVin(vin);
        request.setSides(sides);
        request.setLockIds(lockIds);
        request.setCabinCode("A");
        // Unlike the other door calls, a network error here shows a retry toast instead of only
        // printing the trace.
        MivabexApiTask.getInstance().getApiService().openDoor(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(rsp -> {
                    if (rsp == null || rsp.getCode() == null || rsp.getMsg() == null) {
                        return;
                    }
                    showToastMsg(rsp.getCode().equals("10000") ? "开锁指令已下发" : rsp.getMsg());
                }, throwable -> showToastMsg("网络异常，请检查网络后重试！"));
    }


    /**
     * Stores the points, then removes any pending AD update so only one runs, with the latest
     * points; it ends in onUpdateTravelData with type 2. Both points must be non-null because the
     * worker dereferences them.
     */
    public void requestADMissionRoutePath(LatLng startPoint,
                                          LatLng endPoint) {
        mStartPoint = startPoint;
        mEndPoint = endPoint;
        if (mHandler != null) {
            mHandler.removeMessages(UPDATE_AD_TRAVEL_DATA_MSG);
            mHandler.sendEmptyMessage(UPDATE_AD_TRAVEL_DATA_MSG);
        }
    }

    /**
     * Same pattern for the start-to-end travel query, which ends in onADTravelData.
     */
    public void requestADTravelData(LatLng startPoint,
                                    LatLng endPoint) {
        mStartPoint = startPoint;
        mEndPoint = endPoint;
        if (mHandler != null) {
            mHandler.removeMessages(REQUEST_TRAVEL_DATA_MSG);
            mHandler.sendEmptyMessage(REQUEST_TRAVEL_DATA_MSG);
        }
    }

    /**
     * The result is only logged and errors are printed; nothing reaches the listener.
     */
    public void requestActivatePowerSave(VehicleDetail vd){
        LogNUtils.i(TAG,"requestActivatePowerSave ");
        MivabexApiTask.getInstance().getApiService().requestActivePowerSave(vd.getVin())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> {
                    e.printStackTrace();
                })
                .subscribe(resultBaseModelHttpResult -> {
                    Log.d(TAG,"activate power result :" + resultBaseModelHttpResult);
                },e -> {
                    e.printStackTrace();
                });
    }

    /**
     * Fetches the autopilot path for the given order id and converts each returned point to a
     * LatLng in order.
     */
    public void requestAutoPolyLine(int id) {
        ADPolylineRequest adPolylineRequest = new ADPolylineRequest();
        adPolylineRequest.pilotOrderId = id;
        MivabexApiTask.getInstance()
                .getApiService()
                .getAutoPilotPath(adPolylineRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(res -> {
                    if (res != null && res.getCode().equals("10000") && res.getData() != null) {
                        if (!res.getData().isEmpty()) {
                            List<ADPoint> points = res.getData();
                            List<LatLng> data = new ArrayList<>();
                            for (int j = 0; j < points.size(); j++) {
                                ADPoint point = points.get(j);
                                data.add(new LatLng(point.getLat(), point.getLng()));
                            }
                            if (mListener != null) {
                                mListener.onAutoPilotPolyline(data, 0, 0L);
                            }
                        } else if (mListener != null) {
                            mListener.onAutoPilotPolyline(null, 0, 0L);
                        }
                    } else if (mListener != null) {
                        mListener.onAutoPilotPolyline(null, 0, 0L);
                    }
                }, Throwable::printStackTrace);
    }


    public void requestCageControl(int control, VehicleDetail vd, int forceOpen) {
        CageControlRequest request = new CageControlRequest();
        request.setControl(control);
        request.setVin(vd.getVin());
        request.setForceOpen(forceOpen);
        // The operator's current position is read when the command is built and is sent with it.
        request.setLat(LocationManager.getInstance().getLatitude());
        request.setLng(LocationManager.getInstance().getLongitude());
        MivabexApiTask.getInstance()
                .getApiService()
                .sfCageControl(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(res -> {
                    if (res == null || res.getCode() == null || res.getMsg() == null) {
                        return;
                    }
                    if (res.getCode().equals("10000")) {
                        showToastMsg("操作成功");
                    } else if (res.getCode().equals("0116")) {
                        if (mListener != null) {
                            mListener.onCageDistance(control, vd);
                        }
                    } else {
                        showToastMsg(res.getMsg());
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Reports nothing on success and nothing for control values other than 1. A failed request
     * with control 1 toasts directly through the given context, not through the listener.
     */
    public void requestQRCodeOnVehicle(Context context, int control, String vin) {
        VDRequest request = new VDRequest();
        request.vin = vin;
        request.control = control;
        MivabexApiTask.getInstance()
                .getApiService()
                .remoteControlQR(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(rsp -> {
                    if (rsp == null || !rsp.getCode().equals("10000")) {
                        if (control == 1) {
                            MivabexToastUtils.showShortToast(context, "无人车展示二维码失败，请重试");
                        }
                    }
                }, Throwable::printStackTrace);
    }


    /**
     * Removes any pending route request before queueing a new one; the result arrives later in
     * onRideRouteSearched, which calls onPolyline.
     */
    public void requestRoutePath(LatLng startPoint,
                                 LatLng endPoint) {
        mStartPoint = startPoint;
        mEndPoint = endPoint;
        if (mHandler != null) {
            mHandler.removeMessages(REQUEST_ROUTE_PATH_MSG);
            mHandler.sendEmptyMessage(REQUEST_ROUTE_PATH_MSG);
        }
    }

    /**
     * Ends in onUpdateTravelData with type 1 and the route points, searched from end to start.
     */
    public void requestSDMissionRoutePath(LatLng startPoint,
                                          LatLng endPoint) {
        mStartPoint = startPoint;
        mEndPoint = endPoint;
        if (mHandler != null) {
            mHandler.removeMessages(UPDATE_SD_TRAVEL_DATA_MSG);
            mHandler.sendEmptyMessage(UPDATE_SD_TRAVEL_DATA_MSG);
        }
    }

    public void requestVehicleRoofLockType(String vin) {
        VehicleCabinetInfoRequest request = new VehicleCabinetInfoRequest();
        request.setVin(vin);
        MivabexApiTask.getInstance()
                .getApiService()
                .getVinInfoForVideo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(res -> {
                    // Any non-success response is dropped, so the listener gets no call at all.
                    if (res != null && res.getCode().equals("10000") && res.getData() != null) {
                        VehicleCabinetDoorInfos data = res.getData();
                        if (mListener != null && data != null) {
                            mListener.onVehicleRoofLockType(data);
                        }
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Only the network call in refreshVehicleDetail checks this flag. The five-second tick keeps
     * being scheduled, so resuming takes effect on the next tick without calling startRefreshData.
     */
    public void setPause(boolean pause) {
        mPause = pause;
    }

    /**
     * 设置控制模式字体背景颜色
     */
    public int showControlModeBgColor(VehicleDetail vd) {
        // Offline vehicles, and online ones with a control mode outside 0 to 5, fall through to
        // the c8c9d5 background. In mode 1, a pcu power state of 4 gives the same background as
        // mode 0.
        if (vd.isOnline()) {
            switch (vd.getControlMode()) {
                case 0:
                    return R.drawable.shape_power_text_eef3ff_bg;
                case 1:
                    if (vd.getPcuPowerState() == 4) {
                        return R.drawable.shape_power_text_eef3ff_bg;
                    } else {
                        return R.drawable.shape_power_text_f2fbf3_bg;
                    }
                case 2:
                    return R.drawable.shape_power_text_f2fbf3_bg;
                case 3:
                case 4:
                case 5:
                    return R.drawable.shape_power_text_fff8ec_bg;
            }
        }
        return R.drawable.shape_power_text_c8c9d5_bg;
    }

    /**
     * 设置控制模式状态字体颜色
     */
    public int showControlModeTextColor(VehicleDetail vd) {
        // Mirrors showControlModeBgColor case by case. For example, mode 1 with a power state
        // other than 4 gives color_20B56B text to go with the f2fbf3 background.
        if (vd.isOnline()) {
            switch (vd.getControlMode()) {
                case 0:
                    return R.color.color_2C69FF;
                case 1:
                    if (vd.getPcuPowerState() == 4) {
                        return R.color.color_2C69FF;
                    } else {
                        return R.color.color_20B56B;
                    }
                case 2:
                    return R.color.color_20B56B;
                case 3:
                case 4:
                case 5:
                    return R.color.color_FF7100;
            }
        }
        return R.color.color_929FA9;
    }

    /**
     * 设置任务状态背景颜色
     */
    public int showTaskBgColor(VehicleDetail vd) {
        // Statuses 1 and 6 share one style, and 2, 3 and 7 to 10 share another. Statuses 4 and 5
        // each have their own, and any other value, including 0, gets the default.
        switch (vd.getShowStatus()) {
            case 1:
            case 6:
                return R.drawable.shape_task_status_f4b100_bg;
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
                return R.drawable.shape_task_status_ff6d24_bg;
            case 4:
                return R.drawable.shape_task_status_2fc41e_bg;
            case 5:
                return R.drawable.shape_task_status_596fff_bg;
            default:
                return R.drawable.shape_task_status_b7b7c5_bg;
        }
    }

    /**
     * 设置任务状态字体颜色
     */
    public int showTaskStatusColor(VehicleDetail vd) {
        // Uses the same status groups as showTaskBgColor, so text and background stay matched.
        switch (vd.getShowStatus()) {
            case 1:
            case 6:
                return R.color.color_F4B100;
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
                return R.color.color_FF6D24;
            case 4:
                return R.color.color_2FC41E;
            case 5:
                return R.color.color_596FFF;
            default:
                return R.color.color_B7B7C5;
        }
    }

    /**
     * 弹出toast提示
     *
     * @param msg 需要弹出的信息
     */
    public void showToastMsg(String msg) {
        // Null and empty messages are dropped before they reach the listener.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (mListener != null) {
            mListener.onShowToastMsg(msg);
        }
    }

    /**
     * Order matters: the four CabinTypeUtils checks run before the cabin-code switch, so a vehicle
     * they match never reaches the generic image for its code. An empty vin id skips all checks
     * and gives the other image.
     */
    public int showVehicleImage(VehicleDetail vd) {
        if (TextUtils.isEmpty(vd.getVinId())) {
            return R.mipmap.img_vehicle_other;
        }

        if (CabinTypeUtils.isX3R_G(vd.getVType(), vd.getCabinCode())) {
            return R.mipmap.img_vehicle_x3r;
        }

        if (CabinTypeUtils.isX3R_H(vd.getVType(), vd.getCabinCode())) {
            return R.mipmap.img_vehicle_x3r_h;
        }
        if (CabinTypeUtils.isX3R_C(vd.getVType(), vd.getCabinCode())) {
            return R.mipmap.img_vehicle_x3r_c;
        }

        if (CabinTypeUtils.isX3Max_G(vd.getVType(), vd.getCabinCode())) {
            return R.mipmap.img_vehicle_x6_large_box;
        }

        // A switch on a String throws NullPointerException when the value is null, so the cabin
        // code must be set once a vin id is present.
        switch (vd.getCabinCode()) {
            case "A":
                return R.mipmap.img_vehicle_a;
            case "M":
            case "O":
            case "U":
                return R.mipmap.img_vehicle_u;
            case "H":
                if (CabinTypeUtils.isX3PType(vd.getVType())) {
                    return R.mipmap.img_vehicle_x3ph;
                }
                return R.mipmap.img_vehicle_x3h;
            case "W":
                return R.mipmap.img_vehicle_cage;
            case "G":
                return R.mipmap.img_vehicle_g;
            case "D":
                return R.mipmap.img_vehicle_d;
            case "S":
                if (CabinTypeUtils.isX3PType(vd.getVType())) {
                    return R.mipmap.img_vehicle_s_x3p;
                }
                return R.mipmap.img_vehicle_s_x3;
            case "E":
                return R.mipmap.img_vehicle_e;
            case "F":
                return R.mipmap.img_vehicle_f;
            case "C":
                // The cabin count picks the image: for example, 36 gives 36c, 25 gives 29c, and 20
                // or fewer gives 20c.
                if (vd.getCabinNums() > 30) {
                    return R.mipmap.img_vehicle_36c;
                } else if (vd.getCabinNums() > 20) {
                    return R.mipmap.img_vehicle_29c;
                } else {
                    return R.mipmap.img_vehicle_20c;
                }
            default:
                break;
        }

        return R.mipmap.img_vehicle_other;

    }

    /**
     * The first refresh comes after 500 ms, then one every 5000 ms from the handler; calling again
     * restarts the short first delay. Does nothing after onDestroy.
     */
    public void startRefreshData() {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(REFRESH_MSG);
        mHandler.sendEmptyMessageDelayed(REFRESH_MSG, 500);
    }

}
