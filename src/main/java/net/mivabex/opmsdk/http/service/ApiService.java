package net.mivabex.opmsdk.http.service;

import net.mivabex.opmsdk.models.ADPoint;
import net.mivabex.opmsdk.models.ADPolylineRequest;
import net.mivabex.opmsdk.models.CageControlRequest;
import net.mivabex.opmsdk.models.OpenDoorRequest;
import net.mivabex.opmsdk.models.OpenTopDoorRequest;
import net.mivabex.opmsdk.models.PowerOnState;
import net.mivabex.opmsdk.models.PreSignJson;
import net.mivabex.opmsdk.models.ResponseResult;
import net.mivabex.opmsdk.models.SwitchVehicleRequest;
import net.mivabex.opmsdk.models.UploadJson;
import net.mivabex.opmsdk.models.VDRequest;
import net.mivabex.opmsdk.models.VParkGroup;
import net.mivabex.opmsdk.models.VehicleCabinetDoorInfos;
import net.mivabex.opmsdk.models.VehicleCabinetInfo;
import net.mivabex.opmsdk.models.VehicleCabinetInfoRequest;
import net.mivabex.opmsdk.models.VehicleDetail;
import net.mivabex.opmsdk.models.VehicleListRequest;
import net.mivabex.opmsdk.models.VehicleListResponseBody;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's calls. Paths are relative: MivabexApiTask puts the host in front of each request,
 * {@link MivabexApiTask#HOST} naming a host other than Domain.domain().
 */
public interface ApiService {
    @POST("vehicle/list")
    Observable<ResponseResult<VehicleListResponseBody>> getVehicleList(@Body VehicleListRequest request);

    @POST("vehicle/detail")
    Observable<ResponseResult<VehicleDetail>> getVehicleDetail(@Body VDRequest request);

    @POST("vehicle/door/open")
    Observable<ResponseResult<Object>> openDoor(@Body OpenDoorRequest request);

    @POST("vehicle/door/top")
    Observable<ResponseResult<Object>> openTopDoor(@Body OpenTopDoorRequest request);

    @GET("vehicle/powerSave/activate")
    Observable<ResponseResult<Boolean>> requestActivePowerSave(@Query("vin") String vin);

    @POST("vehicle/autopilot/path")
    Observable<ResponseResult<List<ADPoint>>> getAutoPilotPath(@Body ADPolylineRequest request);

    @POST("vehicle/cage/control")
    Observable<ResponseResult<Object>> sfCageControl(@Body CageControlRequest request);

    @POST("vehicle/qr/show")
    Observable<ResponseResult<Object>> remoteControlQR(@Body VDRequest request);

    @POST("vehicle/info")
    Observable<ResponseResult<VehicleCabinetDoorInfos>> getVinInfoForVideo(@Body VehicleCabinetInfoRequest request);

    @GET("vehicle/ota/upgrading")
    Observable<ResponseResult<Boolean>> isOtaUpgrade(@Query("vin") String vin);

    @Headers(MivabexApiTask.HOST + ": " + MivabexApiTask.HOST_BATTERY)
    @GET("pcu/command")
    Observable<ResponseResult<Object>> openBatteryDoor(@Query("command") String command, @Query("vin") String vin, @Query("vinId") String vinId);

    @POST("vehicle/cabinet/doors")
    Observable<ResponseResult<VehicleCabinetInfo>> getCabinetDoorList(@Body VehicleCabinetInfoRequest request);

    @GET("vehicle/power/selfCheck")
    Observable<ResponseResult<PowerOnState>> powerOnSelfCheck(@Query("vin") String vin);

    @POST("vehicle/power/switch")
    Observable<ResponseResult<Object>> powerOnAndOff(@Body SwitchVehicleRequest request);

    @POST("vehicle/group/line")
    Observable<ResponseResult<VParkGroup>> getVinGroupLineInfo(@Body VDRequest request);

    @POST("vehicle/mission/event")
    Observable<ResponseResult<Object>> saveVehicleMissionEvent(@Body VDRequest request);

    @Headers(MivabexApiTask.HOST + ": " + MivabexApiTask.HOST_LOG)
    @POST("log/push")
    Observable<ResponseResult<Object>> uploadPush(@Body UploadJson request);

    @POST("oss/preSign")
    Observable<ResponseResult<PreSignJson>> preSign(@Body PreSignJson request);
}
