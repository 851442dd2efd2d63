/*
 * Bottom dialog that lets the user pick one of two map apps for navigation, or cancel. onCreate
 * sets the layout and registers this object as the click handler on the three rows. onClick then
 * maps the tapped view id to the listener stored through the matching setter. Each listener is
 * optional: tapping a row whose listener is null does nothing. onClick never dismisses the dialog,
 * so closing it is left to the listener.
 */
package net.mivabex.opmsdk.detail.gotomap;

import android.content.Context;
import android.view.View;

import net.mivabex.opmsdk.R;

/**
 * 地图导航 弹窗
 */
public class BottomMapNavigationDialog extends BottomDialogBase implements View.OnClickListener {
    private BaiduMapListener baiduMapListener;
    private AmapMapListener amapMapListener;
    private CancelListener cancelListener;

    public BottomMapNavigationDialog(Context context) {
        super(context);
    }

    public AmapMapListener getAmapMapListener() {
        return amapMapListener;
    }

    public BaiduMapListener getBaiduMapListener() {
        return baiduMapListener;
    }

    public CancelListener getCancelListener() {
        return cancelListener;
    }

    /**
     * Dispatches only on the three row ids; a click from any other view falls through every branch
     * and is ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.ViewIds.baidu_rl) {
            if (null != baiduMapListener) {
                baiduMapListener.gotoBaidu();
            }
        } else if (viewId == R.ViewIds.amap_rl) {
            if (null != amapMapListener) {
                amapMapListener.gotoAmap();
            }
        } else if (viewId == R.ViewIds.cancel_rl) {
            if (null != cancelListener) {
                cancelListener.cancel();
            }
        }
    }

    @Override
    public void onCreate() {
        // The layout must be set first, because the rows can only be found once it is inflated.
        setContentView(R.layout.dialog_bottom_map_navi);
        findViewById(R.ViewIds.cancel_rl).setOnClickListener(this);
        findViewById(R.ViewIds.baidu_rl).setOnClickListener(this);
        findViewById(R.ViewIds.amap_rl).setOnClickListener(this);
    }

    public void setAmapMapListener(AmapMapListener amapMapListener) {
        this.amapMapListener = amapMapListener;
    }

    public void setBaiduMapListener(BaiduMapListener baiduMapListener) {
        this.baiduMapListener = baiduMapListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface BaiduMapListener {
        void gotoBaidu();
    }

    public interface AmapMapListener {
        void gotoAmap();
    }

    public interface CancelListener {
        void cancel();
    }
}
