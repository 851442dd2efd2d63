/*
 * Gives the SDK one lazily created entry object that holds the application context and a
 * token-expiry listener. init must run first: it stores the context and switches every service
 * domain to the chosen environment, and initAMap later hands that stored context to the location
 * manager. The token and user id are written to persisted preferences, and updateToken also hides
 * the loading dialog and refreshes the topmost open page.
 */
package net.mivabex.opmsdk;

import android.content.Context;
import android.location.Location;

import net.mivabex.opmsdk.base.Domain;
import net.mivabex.opmsdk.commondata.OpmSDKEnv;
import net.mivabex.opmsdk.utils.LocationManager;
import net.mivabex.opmsdk.utils.PreferenceData;

/**
 * 此类为对外提供整个SDK的入口,引入SDK后,请从这里获取SDK的初始化及调用
 */
public class OpmSDK {

    public Context applicationContext;
    public OpmSDKStatusListener opmSDKStatusListener;

    public interface OpmSDKStatusListener {
        /**
         * token过期
         **/
        void onTokenExpired();
    }

    /**
     * 设置SDK状态的监听器
     **/
    public void setOnSDKStatusListener(OpmSDKStatusListener opmSDKStatusListener) {
        this.opmSDKStatusListener = opmSDKStatusListener;
    }

    private OpmSDK() {
    }

    /**
     * The holder class loads only on the first getInstance call, so the instance is built once,
     * lazily, and class initialisation makes that thread safe.
     */
    public static class SingletonHolder {
        private static final OpmSDK INSTANCE = new OpmSDK();

        private SingletonHolder() {
        }
    }

    public static OpmSDK getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化OpmSDK
     *
     * @param context     应用程序的ApplicationContext
     * @param environment SDK环境
     */
    public void init(Context context, OpmSDKEnv environment) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // retained here.
        applicationContext = context.getApplicationContext();
        Domain.changeApiDomain(environment);
    }

    /**
     * 初始化高德地图
     **/
    public void initAMap(String apiKey) {
        //初始化地图
        LocationManager.getInstance().initializeLocation(applicationContext, apiKey);
        LocationManager.getInstance().startLocation();
    }

    /**
     * 保存token和用户id
     **/
    public void setToken(String token, int userId) {
        PreferenceData.getInstance().setToken(token);
        PreferenceData.getInstance().setUserId(userId);
    }

    /**
     * 更新token和用户id,并刷新当前页面
     */
    public void updateToken(String token, int userId) {
        PreferenceData.getInstance().setToken(token);
        PreferenceData.getInstance().setUserId(userId);
        //刷新页面
        if(OpmActivityStackManager.currentActivity() != null){
            // A page is pushed only after onCreate has built its loading dialog, so hideLoading
            // here always has a dialog to act on.
            OpmActivityStackManager.currentActivity().hideLoading();
            OpmActivityStackManager.currentActivity().refreshPage();
        }
    }

    public void onTokenExpired() {
        if(opmSDKStatusListener != null) opmSDKStatusListener.onTokenExpired();
    }

    public Location getCurrentLocation(){
        // Builds a new Location with provider name OpmSDK from the location manager's latitude and
        // longitude; no time or accuracy is set.
        Location location = new Location("OpmSDK");
        location.setLatitude(LocationManager.getInstance().getLatitude());
        location.setLongitude(LocationManager.getInstance().getLongitude());
        return location;
    }


}
