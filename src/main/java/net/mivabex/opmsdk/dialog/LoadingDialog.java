/*
 * Full-screen, centred dialog that shows a given layout and is built through a Builder like
 * DriverDialog's. onCreate inflates the layout to fill the window, applies the immersive flags,
 * switches to full screen and centres the window. The Builder stores the layout, theme and other
 * values, and build chooses a constructor by whether a theme was set.
 */
package net.mivabex.opmsdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public class LoadingDialog extends CommonDialog implements View.OnClickListener {
    private static final String TAG = "QCodeDialog";

    private Builder builder;
    private Context context;

    private MyListener mListener;

    private LoadingDialog(@NonNull Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.context = builder.context;
    }

    private LoadingDialog(@NonNull Builder builder, int themeResId) {
        super(builder.context, themeResId);
        this.builder = builder;
        this.context = builder.context;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the window in both directions; the three-argument overload also turns on
        // cancelling by an outside touch.
        setContentView(builder.layout_resId, MATCH_PARENT, MATCH_PARENT);
        //传入我们的布局
        applyCompat();
        // Following applyCompat, this replaces its system UI flags with the non-sticky IMMERSIVE
        // set.
        configFullScreen();
        setGravity(Gravity.CENTER);
    }

    public void setMyListener(MyListener listener) {
        mListener = listener;
    }

    public interface MyListener {
        void onDestroy();
    }


    public static final class Builder {
        private Context context;

        private int layout_resId;
        /**
         * -1 means no theme was chosen, so build uses the constructor that applies CommonDialog's
         * default R.style.BottomDialog.
         */
        private int resStyle = -1;

        private boolean cancelTouchout;

        private CharSequence title;
        private CharSequence content;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder cancelTouchout(boolean val) {
            cancelTouchout = val;
            return this;
        }

        public Builder layout(@LayoutRes int resId) {
            layout_resId = resId;
            return this;
        }

        public Builder style(int styleId) {
            resStyle = styleId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Each call makes a new dialog that reads layout_resId from this Builder when its onCreate
         * runs.
         */
        public LoadingDialog build() {
            if (resStyle != -1) {
                return new LoadingDialog(this, resStyle);
            } else {
                return new LoadingDialog(this);
            }
        }
    }
}
