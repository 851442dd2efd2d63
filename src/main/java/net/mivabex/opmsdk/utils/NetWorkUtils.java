/*
 * Answers questions about the device's current network from ConnectivityManager's active network.
 * getAPNType maps it to a small code by generation, getConnectedType returns the raw platform
 * type, and the three boolean checks test availability, two of them only for a Wi-Fi or mobile
 * active network. Each method looks up the system services on every call and keeps no state.
 */
package net.mivabex.opmsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtils {

    /**
     * Returns -1 when a needed system service is missing and 0 for no active network or a type
     * that is neither Wi-Fi nor mobile. Wi-Fi gives 1, and mobile gives 2, 3 or 4 by subtype.
     */
    public static int getAPNType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connMgr) {
            return  -1;
        }
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo == null) {
            return 0; // 无网络
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            return 1; // WIFI
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int subType = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null == telephonyManager) {
                return -1;
            }
            // Roaming disqualifies LTE, so roaming LTE falls through every check below and ends as
            // 2.
            if (subType == TelephonyManager.NETWORK_TYPE_LTE
                    && !telephonyManager.isNetworkRoaming()) {
                return 4; // 4G
            }
            // UMTS and HSDPA count as 3G even when roaming; only EVDO_0 needs a home network.
            if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && !telephonyManager.isNetworkRoaming())) {
                return 3; // 3G
            }
            if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE
                    || (subType == TelephonyManager.NETWORK_TYPE_CDMA
                    && !telephonyManager.isNetworkRoaming())) {
                return 2; // 2G
            }
            // 其余移动网络也按2G处理
            return 2;
        }

        // Other active types, such as Ethernet, also give 0, the same as no network.
        return 0;
    }

    /**
     * 获取当前的网络类型 -1：没有网络 1：WIFI网络 0：移动网络，其他为对应的网络类型值
     *
     * @param context
     *            the context
     * @return the int
     */
    public static int getConnectedType(Context context) {
        // A null context, a missing manager, or an active network that is not available all give
        // -1. Otherwise the result is the ConnectivityManager type constant, so types other than
        // Wi-Fi and mobile are returned as they are.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == mConnectivityManager) {
                return -1;
            }
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }

    /**
     * 判断移动网络是否已连接.
     *
     * @param context
     *            the context
     * @return true, if is mobile connected
     */
    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == mConnectivityManager) {
                return false;
            }
            NetworkInfo mMobileNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            // Only the active network is checked, so with Wi-Fi active this returns false even if
            // mobile data is also up.
            if (mMobileNetworkInfo != null
                    && mMobileNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return mMobileNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 检查网络连接
     * 
     * @param context
     * @return boolean
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == mConnectivityManager) {
            return false;
        }
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo == null) {
            return false;
        }
        // isAvailable reports whether connectivity is possible, not whether a connection is
        // already established.
        return mNetworkInfo.isAvailable();
    }

    /**
     * isWifiConnected:判断Wifi网络是否已连接.
     * 
     * @param context
     * @return boolean
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == mConnectivityManager) {
            return false;
        }
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                .getActiveNetworkInfo();
        // As in isMobileConnected, only the active network counts.
        if (mWiFiNetworkInfo != null
                && mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return mWiFiNetworkInfo.isAvailable();
        }
        return false;
    }
}
