/*
 * Confirmation sheet shown at the bottom of the screen with a cancel button and a confirm button,
 * built only through the nested Builder. The Builder collects the layout, an optional theme, the
 * outside-touch setting and the title. onCreate inflates that layout and puts the title into
 * tips_tv. Clicks on either button go through onClick to whichever listener was set, so callers
 * decide what cancel or confirm does, including whether the dialog closes.
 */
package net.mivabex.opmsdk.detail.switchvehicle;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.dialog.CommonDialog;

public class PowerOnSureDialog extends CommonDialog implements View.OnClickListener {

    private final static String TAG = "PowerOnSureDialog";

    private final Builder builder;
    private final Context context;

    private CancelListener cancelListener;
    private SureListener sureListener;

    /**
     * Used when no theme was set on the Builder; both constructors are private, so Builder.build
     * is the only way to create the dialog.
     */
    private PowerOnSureDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.context = builder.context;
    }

    private PowerOnSureDialog(Builder builder, int style) {
        super(builder.context, style);
        this.builder = builder;
        this.context = builder.context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public CancelListener getCancelListener() {
        return cancelListener;
    }

    public SureListener getSureListener() {
        return sureListener;
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view are ignored, and a button with no listener set does nothing;
        // the dialog never closes itself here. Cancel passes the click time in epoch milliseconds.
        if (view.getId() == R.ViewIds.cancel_btn) {
            if (cancelListener != null) {
                cancelListener.cancel(System.currentTimeMillis());
            }
        } else if (view.getId() == R.ViewIds.sure_btn) {
            if (sureListener != null) {
                sureListener.sure();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById results below are used without null checks, so the layout given to
        // Builder.layout must contain cancel_btn, sure_btn and tips_tv, and tips_tv must be a
        // TextView.
        setContentView(builder.layout_resId, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        applyCompat();
        setGravity(Gravity.BOTTOM);
        // The flag comes from Builder.cancelTouchout and is false unless that was called.
        setCanceledOnTouchOutside(builder.cancelTouchout);

        findViewById(R.ViewIds.cancel_btn).setOnClickListener(this);
        findViewById(R.ViewIds.sure_btn).setOnClickListener(this);
        ((TextView) findViewById(R.ViewIds.tips_tv)).setText(builder.title);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
    }

    public final static class Builder {
        private CharSequence title;
        private CharSequence content;
        private int layout_resId;
        /**
         * Theme resource passed to the dialog; it stays at -1 unless style is called.
         */
        private int resStyle = -1;
        private boolean cancelTouchout;
        private final Context context;
        private String vin;
        private List<SwitchStateBean> checkList;

        public Builder(Context context) {
            this.context = context;
        }

        public PowerOnSureDialog build() {
            // -1 is the Builder's default and means no theme was chosen, so the one-argument
            // constructor is used.
            if (resStyle != -1) {
                return new PowerOnSureDialog(this, resStyle);
            } else {
                return new PowerOnSureDialog(this);
            }
        }


        public Builder cancelTouchout(boolean cancelTouchout) {
            this.cancelTouchout = cancelTouchout;
            return this;
        }

        public List<SwitchStateBean> getCheckList() {
            return checkList;
        }

        public String getVin() {
            return vin;
        }

        public Builder layout(int res) {
            layout_resId = res;
            return this;
        }

        public Builder setCheckList(List<SwitchStateBean> checkList) {
            this.checkList = checkList;
            return this;
        }


        public Builder setContent(String msg) {
            this.content = msg;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setVin(String vin) {
            this.vin = vin;
            return this;
        }

        public Builder style(int resStyle) {
            this.resStyle = resStyle;
            return this;
        }
    }

    public interface SureListener {
        void sure();
    }

    public interface CancelListener {
        void cancel(long time);
    }
}
