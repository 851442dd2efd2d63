/*
 * Wraps one AMap location client in a lazily created singleton that keeps the latest successful
 * fix. initializeLocation must run first: it records privacy consent and the key, builds the
 * client and a high-accuracy option, and attaches the listener. startLocation then begins updates,
 * and the listener stores each error-free latitude and longitude. Callers poll getLatitude and
 * getLongitude, and end updates with stopLocation or destroy.
 */
package net.mivabex.opmsdk.utils;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.MapsInitializer;

import net.mivabex.opmsdk.detail.StringBuilderUtil;

/**
 * <pre>
 *     desc   : 定位工具类
 * </pre>
 */
public class LocationManager {
    private static LocationManager instance;

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * Both stay 0.0 until the first fix with error code 0, and they keep the last good fix after
     * any errors.
     */
    private double latitude = 0.0, longitude = 0.0;

    /**
     * synchronized so that two threads cannot both see null and create two instances.
     */
    public static synchronized LocationManager getInstance() {
        if (null == instance) {
            instance = new LocationManager();
        }
        return instance;
    }


    private LocationManager() {
    }


    /**
     * 初始化定位服务，需要autenkey
     *
     * @param context
     * @param apiKey
     */
    public void initializeLocation(Context context, String apiKey) {
        // 更新隐私合规接口
        MapsInitializer.updatePrivacyShow(context, true, true);
        // Consent is recorded before the client is constructed below.
        MapsInitializer.updatePrivacyAgree(context, true);
        /*
         * 设置高德KEY
         */
        AMapLocationClient.setApiKey(apiKey);
        MapsInitializer.setApiKey(apiKey);
        // The constructor declares a checked exception, which is rethrown unchecked, so a failed
        // setup propagates to the caller of initializeLocation.
        try {
            mLocationClient = new AMapLocationClient(context.getApplicationContext());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        mLocationClient.setLocationOption(mLocationOption);
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        // These two settings are made after setLocationOption above. startLocation passes the
        // option again, so they are part of the option handed over at start.
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
        mLocationOption.setInterval(5 * 1000);

    }

    /**
     * 定位监听
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        // Field initializers run at construction, so this listener already exists when
        // initializeLocation attaches it.
        @Override
        public void onLocationChanged(AMapLocation location) {

            // Null updates are ignored, and nonzero error codes are only logged, leaving the
            // stored fix unchanged.
            if (null != location) {
                //errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
                if (location.getErrorCode() == 0) {
                    latitude = location.getLatitude();//获取纬度
                    longitude = location.getLongitude();//获取经度
                    Log.d("LocationManager", "onLocationChanged: " + latitude + "," + longitude);
                } else {
                    Log.e("AmapError",
                            StringBuilderUtil.newStringBuilder("location Error, ErrCode:")
                                    .append(location.getErrorCode())
                                    .append(", errInfo:")
                                    .append(location.getErrorInfo()).toString());

                }
            }
        }
    };

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Needs initializeLocation to have run, because the client is used here without a null check.
     */
    public void stopLocation(){
        mLocationClient.stopLocation();
    }

    public void startLocation() {
        // Before initializeLocation has run, this method does nothing.
        if (null != mLocationClient) {
            // Re-applies the option, then stops and starts the client, so an already running
            // client restarts with the current option.
            mLocationClient.setLocationOption(mLocationOption);
            //停止定位后，本地定位服务并不会被销毁
            mLocationClient.stopLocation();
            //开始定位
            mLocationClient.startLocation();

        }
    }

    /**
     * Like stopLocation, this requires initializeLocation first. The field still refers to this
     * client afterwards.
     */
    public void destroy() {
        mLocationClient.onDestroy();
    }


}
