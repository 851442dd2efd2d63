/*
 * Bottom dialog offered while choosing an end point, with three rows: search for the vehicle,
 * navigate to the end, or cancel. It follows the same pattern as the map-navigation dialog.
 * onCreate sets dialog_bottom_search_end and attaches this object as click handler, and onClick
 * routes each row id to an optional listener set through the setters. A row whose listener is null
 * does nothing. The layout reuses the row ids baidu_rl and amap_rl, here bound to vehicle search
 * and navigation to the end point.
 */
package net.mivabex.opmsdk.detail.gotomap;

import android.content.Context;
import android.view.View;

import net.mivabex.opmsdk.R;

/**
 * 搜索终点 弹窗
 */
public class BottomSearchEndPointDialog extends BottomDialogBase implements View.OnClickListener {
    private SearchVehicleListener searchVehicleListener;
    private NavToEndListener navToEndListener;
    private CancelListener cancelListener;

    public BottomSearchEndPointDialog(Context context) {
        super(context);
    }

    public CancelListener getCancelListener() {
        return cancelListener;
    }

    public NavToEndListener getNavToEndListener() {
        return navToEndListener;
    }

    public SearchVehicleListener getSearchVehicleListener() {
        return searchVehicleListener;
    }

    /**
     * The baidu_rl row fires the vehicle search and amap_rl the navigation to the end point, so
     * the ids in dialog_bottom_search_end must match this mapping.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.ViewIds.baidu_rl) {
            if (null != searchVehicleListener) {
                searchVehicleListener.gotoSearchVehicle();
            }
        } else if (viewId == R.ViewIds.amap_rl) {
            if (null != navToEndListener) {
                navToEndListener.gotoNavToEnd();
            }
        } else if (viewId == R.ViewIds.cancel_rl) {
            if (null != cancelListener) {
                cancelListener.cancel();
            }
        }
    }

    @Override
    public void onCreate() {
        // Listeners are attached only after setContentView, since findViewById needs the inflated
        // layout.
        setContentView(R.layout.dialog_bottom_search_end);
        findViewById(R.ViewIds.cancel_rl).setOnClickListener(this);
        findViewById(R.ViewIds.baidu_rl).setOnClickListener(this);
        findViewById(R.ViewIds.amap_rl).setOnClickListener(this);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setNavToEndListener(NavToEndListener navToEndListener) {
        this.navToEndListener = navToEndListener;
    }

    public void setSearchVehicleListener(SearchVehicleListener searchVehicleListener) {
        this.searchVehicleListener = searchVehicleListener;
    }

    public interface SearchVehicleListener {
        void gotoSearchVehicle();
    }

    public interface NavToEndListener {
        void gotoNavToEnd();
    }

    public interface CancelListener {
        void cancel();
    }
}
