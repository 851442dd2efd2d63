/*
 * Formats distances and remaining durations for display and picks a map zoom level from a
 * distance. It also computes great-circle distances between two coordinates with the haversine
 * formula on a sphere of radius 6378.137 km.
 */
package net.mivabex.opmsdk.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DistanceUtils {

    public static String formatDuration(long duration) {
        //先转换到ms
        duration = System.currentTimeMillis() + (duration * 1000);
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(duration));
    }

    public static String formatDistance(float distance) {/*格式化距离信息*/
        // Under 1000, the floored value keeps its double form, so 532.7 shows as 532.0米. Above
        // that, 1234.5 becomes 1.2345, which is cut rather than rounded to 1.2KM.
        return distance < 1000 ? Math.floor(distance) + "米" : new BigDecimal((distance / 1000f)).setScale(1, BigDecimal.ROUND_DOWN) + "KM";
    }

    /**
     * 获得地图缩放等级
     *
     * @param distance
     * @return
     */
    public static int getZoomLevel(float distance) {
        // Thresholds are checked from largest down. Anything at or above 7000 gets 10, and
        // anything under 500 jumps to 17, skipping 16.
        if (distance >= 8000 || distance >= 7000) {
            return 10;
        } else if (distance >= 6000) {
            return 11;
        } else if (distance >= 5000) {
            return 12;
        } else if (distance >= 3000) {
            return 13;
        } else if (distance >= 1800) {
            return 14;
        } else if (distance >= 500) {
            return 15;
        } else {
            return 17;
        }
    }

    /**
     * 根据经纬度，计算两点间的距离，返回结果单位是千米
     *
     * @param lat1
     * @param lat2
     * @param lng1
     * @param lng2
     * @return
     */
    public static double getDistance(double lat1, double lat2, double lng1, double lng2) {
        // Mind the argument order: both latitudes come first, then both longitudes.
        double radLat1 = lat1 * Math.PI / 180.0;
        double radLat2 = lat2 * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = lng1 * Math.PI / 180.0 - lng2 * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378.137;
        // Rounds kilometres to four decimals; for example, 1.234567 becomes 1.2346.
        s = Math.round(s * 10000d) / 10000d;
        return s;
    }

    /**
     * 根据经纬度，计算两点间的距离，返回结果单位是米
     *
     * @param lat1
     * @param lat2
     * @param lng1
     * @param lng2
     * @return
     */
    public static double getDistanceM(double lat1, double lat2, double lng1, double lng2) {
        double radLat1 = lat1 * Math.PI / 180.0;
        double radLat2 = lat2 * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = lng1 * Math.PI / 180.0 - lng2 * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378.137;
        // Multiplying by 10000 and dividing by 10 turns kilometres into metres rounded to 0.1 m;
        // for example, 1.234567 km gives 1234.6.
        s = Math.round(s * 10000d) / 10d;
        return s;
    }

    public static String formatDistanceToReadableString(double distanceInMeters) {
        String distanceString;
        if (distanceInMeters < 1000) {
            // Uses the default locale for the decimal mark. %.0f rounds, so 999.6 stays in this
            // branch but prints as 1000m.
            distanceString = String.format("%.0fm", distanceInMeters);
        } else {
            distanceString = String.format("%.1fkm", distanceInMeters / 1000);
        }
        return distanceString;
    }


}
