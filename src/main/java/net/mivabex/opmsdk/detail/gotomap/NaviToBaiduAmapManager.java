/*
 * Launches navigation in one of two map apps and checks which of their packages are installed.
 * toBaidu and toGaodeNavi each build a deep-link URI from a MapNavigationBean and start it with
 * ACTION_VIEW. hasMap filters the fixed package list from mapsList through isAvailable. On
 * Android, startActivity throws ActivityNotFoundException when nothing handles the URI, so callers
 * can use hasMap to offer only the installed apps.
 */
package net.mivabex.opmsdk.detail.gotomap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.mivabex.opmsdk.detail.StringBuilderUtil;

public class NaviToBaiduAmapManager {
    private static final String TAG = NaviToBaiduAmapManager.class.getName();

    /**
     * The address is URI-encoded so characters such as | or & cannot break the query, and the
     * coordinates are declared gcj02. Example: lat 30.5, lng 114.3, address "A B", isKm false
     * gives name:A%20B|latlng:30.5,114.3&coord_type=gcj02&mode=walking.
     */
    public static void toBaidu(Context context, MapNavigationBean mapPointBean) {
        String mode;
        if (mapPointBean.isKm) {
            mode = "driving";
        } else {
            mode = "walking";
        }
        String url = "baidumap://map/direction?destination=name:" + Uri.encode(mapPointBean.getAddress()) + "|latlng:" + mapPointBean.getVehicleLat() + "," + mapPointBean.getVehicleLng() + "&coord_type=gcj02&mode=" + mode;
        Log.e(TAG, "toBaidu:" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Appends latitude, longitude and the encoded name, then t=0 when isKm is true and t=2
     * otherwise, with did left empty and dev fixed at 0.
     */
    public static void toGaodeNavi(Context context, MapNavigationBean mapPointBean) {
        int travelMode;
        if (mapPointBean.isKm) {
            travelMode = 0;
        } else {
            travelMode = 2;
        }
        String url = StringBuilderUtil.newStringBuilder("amapuri://route/plan/?did=&dlat=").append(mapPointBean.getVehicleLat()).append("&dlon=").append(mapPointBean.getVehicleLng()).append("&dname=").append(Uri.encode(mapPointBean.getAddress())).append("&dev=0&t=").append(travelMode).toString();
        Log.e(TAG, "toGaodeNavi:" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * From API 30 it queries the single package instead of listing all of them, using the
     * PackageInfoFlags overload from API 33. Any exception, including NameNotFoundException for a
     * missing package, leaves the result false. Below API 30 it collects every installed package
     * name and tests membership, and a null list yields false.
     */
    public static boolean isAvailable(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean available = false;
            try {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0)) : packageManager.getPackageInfo(packageName, 0)) != null) {
                    available = true;
                }
            } catch (Exception e) {
            }
            return available;
        }
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                packageNames.add(installedPackages.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * Keeps the order of mapsList, so the first available entry is the Baidu package when both are
     * installed.
     */
    public List<String> hasMap(Context context) {
        List<String> mapsList = mapsList();
        ArrayList<String> availableMaps = new ArrayList<>();
        for (int i = 0; i < mapsList.size(); i++) {
            if (isAvailable(context, mapsList.get(i))) {
                availableMaps.add(mapsList.get(i));
            }
        }
        return availableMaps;
    }

    /**
     * Builds a new mutable list on every call, so callers may modify it freely.
     */
    public List<String> mapsList() {
        ArrayList<String> packageNames = new ArrayList<>();
        packageNames.add("com.baidu.BaiduMap");
        packageNames.add("com.autonavi.minimap");
        return packageNames;
    }
}
