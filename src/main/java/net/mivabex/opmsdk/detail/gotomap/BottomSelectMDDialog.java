/*
 * Bottom dialog with one shared listener that either cancels or reports the chosen row as an
 * integer index. onCreate sets the layout and registers the three rows, and onClick turns the
 * tapped row into a call on the listener. With no listener set, taps are ignored.
 */
package net.mivabex.opmsdk.detail.gotomap;

import android.content.Context;
import android.view.View;

import net.mivabex.opmsdk.R;

public class BottomSelectMDDialog extends BottomDialogBase implements View.OnClickListener {
    private Listener mListener;

    public BottomSelectMDDialog(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        // The net_md_rl row reports index 1 and ble_md_rl reports 0, so a caller switching on the
        // index must use this mapping.
        int viewId = v.getId();
        if (viewId == R.ViewIds.cancel_rl) {
            if (null != mListener) {
                mListener.cancel();
            }
        } else if (viewId == R.ViewIds.net_md_rl) {
            if (null == this.mListener) {
                return;
            }
            this.mListener.selected(1);
        } else if (viewId == R.ViewIds.ble_md_rl) {
            if (null == this.mListener) {
                return;
            }
            this.mListener.selected(0);
        }
    }

    @Override
    public void onCreate() {
        setContentView(R.layout.dialog_bottom_select_md);
        findViewById(R.ViewIds.cancel_rl).setOnClickListener(this);
        findViewById(R.ViewIds.net_md_rl).setOnClickListener(this);
        findViewById(R.ViewIds.ble_md_rl).setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public interface Listener {
        void cancel();

        void selected(int index);
    }
}
