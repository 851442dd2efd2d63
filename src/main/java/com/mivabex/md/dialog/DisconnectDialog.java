/*
 * Full-screen notice whose content and confirm texts are chosen from an action code, built through
 * its Builder. onCreate sizes and flags the window with the builder's outside-touch rule, then
 * sets the title from the builder and picks both texts from the code. Tapping confirm hands the
 * same action code back to MyListener, which decides what to do.
 */
package com.mivabex.md.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mivabex.md_lib.R;

/**
 * 遥控断开的弹框
 */
public class DisconnectDialog extends CommonDialog implements View.OnClickListener {
    private static final String TAG = "QCodeDialog";
    private Builder builder;
    private Context context;
    private MyListener mListener;

    private DisconnectDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.context = builder.context;
    }

    private DisconnectDialog(Builder builder, int style) {
        super(builder.context, style);
        this.builder = builder;
        this.context = builder.context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The four-argument form applies the builder's outside-touch flag; back-key cancel keeps
        // the Dialog default.
        setContentView(builder.layout_resId, CommonDialog.MATCH_PARENT, CommonDialog.MATCH_PARENT, builder.cancelTouchout);

        applyCompat();
        configFullScreen();
        setGravity(Gravity.CENTER);
        TextView title = findViewById(R.id.dll_title);
        TextView content = findViewById(R.id.dll_content);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        if (title != null) {
            // A title never set on the builder is null, which clears any text the layout gave this
            // view.
            title.setText(builder.title);
        }
        if (content != null) {
            content.setText(getContentTextByState(builder.actionCode));
        }
        if (tvConfirm != null) {
            tvConfirm.setText(getConfirmTextByState(builder.actionCode));
        }

        if (tvConfirm != null) {
            tvConfirm.setOnClickListener(this);
        }
    }

    /**
     * Codes 0 and 1 and every value other than 2 share one label; only 2 gets a different one.
     * Example: code 2 yields its own label, while code 5 yields the same label as code 0.
     */
    private String getConfirmTextByState(int actionCode) {
        if (actionCode == 0) {
            return "推出遥控";
        } else if (actionCode == 1) {
            return "推出遥控";
        } else if (actionCode == 2) {
            return "重新连接";
        } else {
            return "推出遥控";
        }
    }

    /**
     * Codes 0, 1 and 2 each have their own message; any other value, negative included, gets the
     * last one.
     */
    private String getContentTextByState(int actionCode) {
        if (actionCode == 0) {
            return "车辆未上电或不在线，请检查车辆状态";
        } else if (actionCode == 1) {
            return "网络异常，遥控已断开，是否重新连接?";
        } else if (actionCode == 2) {
            return "长时间未操作，请重新连接";
        } else {
            return "网络异常，请检查手机网络后重试";
        }
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button has a click listener, so this is the one path to MyListener.
        if (view.getId() == R.id.tv_confirm) {
            if (mListener != null) {
                mListener.onActionCall(builder.actionCode);
            }
        }
    }

    public void setMyListener(MyListener listener) {
        this.mListener = listener;
    }

    public interface MyListener {
        void onActionCall(int actionCode);
    }


    /**
     * Same rules as ConnectDialog.Builder: a style of -1 means the default theme is used, and the
     * layout must be set before build.
     */
    public final static class Builder {
        private int actionCode;
        private CharSequence title;
        private CharSequence content;
        private Context context;
        private int resStyle = -1;
        private int layout_resId;
        private boolean cancelTouchout;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder layout(int resId) {
            this.layout_resId = resId;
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

        public Builder setActionCode(int actionCode) {
            this.actionCode = actionCode;
            return this;
        }

        public Builder style(int resStyle) {
            this.resStyle = resStyle;
            return this;
        }

        public Builder cancelTouchout(boolean touchout) {
            cancelTouchout = touchout;
            return this;
        }

        public DisconnectDialog build() {
            if (resStyle != -1) {
                return new DisconnectDialog(this, resStyle);
            } else {
                return new DisconnectDialog(this);
            }
        }

    }
}
