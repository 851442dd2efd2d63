/*
 * Full-screen dialog that shows the layout given to its Builder, centred, with CommonDialog's
 * system bar flags. The Builder's optional theme decides which constructor build uses.
 */
package com.mivabex.md.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

/**
 * 加载中的弹框
 */
public class LoadingDialog extends CommonDialog implements View.OnClickListener {
    private static final String TAG = "QCodeDialog";
    private Builder builder;
    private Context context;
    private MyListener mListener;

    private LoadingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.context = builder.context;
    }

    /**
     * Used by build when a theme was given; otherwise the one-argument constructor applies
     * R.style.BottomDialog through CommonDialog.
     */
    private LoadingDialog(Builder builder, int style) {
        super(builder.context, style);
        this.builder = builder;
        this.context = builder.context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three-argument form always enables cancel on outside touch, and the window fills the
        // screen.
        setContentView(builder.layout_resId, CommonDialog.MATCH_PARENT, CommonDialog.MATCH_PARENT);

        // configFullScreen runs after applyCompat, so its system UI flags are the ones kept.
        applyCompat();
        configFullScreen();
        setGravity(Gravity.CENTER);
    }

    public void setMyListener(MyListener listener) {
        this.mListener = listener;
    }

    public interface MyListener {
        void onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * resStyle stays -1 unless style is called, and in that case build uses the default
     * CommonDialog theme. The layout is required because onCreate inflates it directly.
     */
    public final static class Builder {
        private CharSequence title;
        private CharSequence content;
        private Context context;//Context
        private int resStyle = -1;//dialog style
        private int layout_resId;//dialog layout
        private boolean cancelTouchout;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog.Builder layout(int resId) {
            this.layout_resId = resId;
            return this;
        }

        public LoadingDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public LoadingDialog.Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public LoadingDialog.Builder style(int resStyle) {
            this.resStyle = resStyle;
            return this;
        }

        public LoadingDialog.Builder cancelTouchout(boolean touchout) {
            cancelTouchout = touchout;
            return this;
        }

        public LoadingDialog build() {
            if (resStyle != -1) {
                return new LoadingDialog(this, resStyle);
            } else {
                return new LoadingDialog(this);
            }
        }

    }
}
