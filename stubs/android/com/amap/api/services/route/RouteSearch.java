/* Stand-in for the AMap search SDK (its route search is the vendor's server): computes a ride route
 * from its two points, a straight line of great-circle length ridden at RIDING_SPEED. */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    /** Metres per second (15 km/h). */
    public static final double RIDING_SPEED = 15 / 3.6;
    private static final int STEPS = 10;
    private OnRouteSearchListener listener;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {
        final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class RideRouteQuery {
        final FromAndTo fromAndTo;

        public RideRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }

    public RouteSearch(Context context) throws AMapException {
        if (context == null) throw new AMapException("context is null");
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public RideRouteResult calculateRideRoute(RideRouteQuery query) throws AMapException {
        if (query == null || query.fromAndTo == null || query.fromAndTo.from == null || query.fromAndTo.to == null) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
        List<LatLonPoint> points = new ArrayList<>();
        // STEPS + 1 = 11 evenly spaced points, both ends included, stand in for the road path that
        // AMap's server returns.
        for (int i = 0; i <= STEPS; i++) {
            points.add(new LatLonPoint(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * i / STEPS,
                    from.getLongitude() + (to.getLongitude() - from.getLongitude()) * i / STEPS));
        }
        float distance = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                new LatLng(to.getLatitude(), to.getLongitude()));
        // The duration is the distance over RIDING_SPEED, rounded: 1000 m gives 240 s, where
        // AMap's server gives its own estimate.
        return new RideRouteResult(Collections.singletonList(new RidePath(distance, Math.round(distance / RIDING_SPEED), points)));
    }

    public void calculateRideRouteAsyn(RideRouteQuery query) {
        new Thread(() -> {
            RideRouteResult result = null;
            int code = 1000;
            try {
                result = calculateRideRoute(query);
            } catch (AMapException e) {
                code = 1901;
            }
            RideRouteResult finalResult = result;
            int finalCode = code;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onRideRouteSearched(finalResult, finalCode);
            });
        }, "RouteSearch").start();
    }
}
