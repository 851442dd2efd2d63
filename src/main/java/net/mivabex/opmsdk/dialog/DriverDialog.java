/*
 * Full-screen centred prompt whose message, confirm label and extra controls depend on an action
 * code. The Builder collects the layout, theme, title and code, and build picks a constructor by
 * whether a theme was set. onCreate inflates the layout, fills in the texts, wires the clicks and,
 * for code 2, starts a countdown. Confirm, cancel and the end of the countdown each report the
 * code to MyListener, and any dismissal stops the timer. Set the listener with setMyListener after
 * build.
 */
package net.mivabex.opmsdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import net.mivabex.opmsdk.R;

public class DriverDialog extends CommonDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private static final String TAG = "QCodeDialog";

    /**
     * Kept and read in onCreate, which runs at the first show, so changes made to the Builder
     * before then still take effect.
     */
    private Builder builder;
    private Context context;

    private TextView mCountDownTv;
    /**
     * Null when no countdown is running; startCountDown cancels any earlier timer, so at most one
     * runs at a time.
     */
    private CountDownTimer mCountDownTimer;
    private MyListener mListener;

    private DriverDialog(@NonNull Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.context = builder.context;
    }

    private DriverDialog(@NonNull Builder builder, int themeResId) {
        super(builder.context, themeResId);
        this.builder = builder;
        this.context = builder.context;
    }

    @Override
    public void onClick(View v) {
        // Confirm restarts the 10-second countdown for every action code, although the countdown
        // text is visible only for code 2.
        if (v.getId() == R.ViewIds.tv_confirm) {
            startCountDown();
            if (null != mListener) {
                mListener.onConfirmCall(builder.actionCode);
            }
        } else if (v.getId() == R.ViewIds.tv_cancel) {
            // Stopping the timer first keeps onFinish from sending a second onCancelCall later.
            cancelCountDown();
            if (null != mListener) {
                mListener.onCancelCall(builder.actionCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three-argument overload also enables cancelling by an outside touch, but
        // setCancelable(false) below stops both outside touches and the back key from cancelling.
        setContentView(builder.layout_resId, MATCH_PARENT, MATCH_PARENT);
        //传入我们的布局
        applyCompat();
        configFullScreen();
        setGravity(Gravity.CENTER);

        TextView dllTitleTv = findViewById(R.ViewIds.dll_title);
        TextView dllContentTv = findViewById(R.ViewIds.dll_content);
        TextView dllConfirmTv = findViewById(R.ViewIds.tv_confirm);
        TextView tvCancel = findViewById(R.ViewIds.tv_cancel);
        mCountDownTv = findViewById(R.ViewIds.dll_count_down);

        mCountDownTv.clearAnimation();
        // The countdown text and cancel button are shown only for action code 2 and are gone for
        // every other code.
        mCountDownTv.setVisibility((builder.actionCode == 2) ? View.VISIBLE : View.GONE);
        tvCancel.clearAnimation();
        tvCancel.setVisibility((builder.actionCode == 2) ? View.VISIBLE : View.GONE);

        if (null != dllTitleTv) {
            dllTitleTv.setText(builder.title);
        }

        if (null != dllContentTv) {
            dllContentTv.setText(getContentTextByState(builder.actionCode));
        }

        if (null != dllConfirmTv) {
            dllConfirmTv.setText(getConfirmTextByState(builder.actionCode));
        }

        if (null != dllConfirmTv) {
            dllConfirmTv.setOnClickListener(this);
        }

        // Unlike the other views, tvCancel and mCountDownTv are used without a null check, so the
        // layout must contain both.
        tvCancel.setOnClickListener(this);
        //dialog 消失时取消倒计时
        this.setOnDismissListener(this);
        this.setCancelable(false);

        this.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 拦截搜索键
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true; // 已处理
                }
                return false; // 未处理
            }
        });

        checkNeedCountDown(builder.actionCode);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal stops the timer, so onFinish cannot call the listener after the dialog has
        // closed.
        cancelCountDown();
    }

    private void cancelCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void checkNeedCountDown(int actionCode) {
        if (actionCode == 2) {
            startCountDown();
        }
    }

    /**
     * Codes 0, 1 and 2 each have their own message; every other value, including negatives, gets
     * the generic network message.
     */
    private String getContentTextByState(int actionCode) {
        if (0 == actionCode) {
            return  "车辆未上电或不在线，请检查车辆状态";
        } else if (1 == actionCode) {
            return "网络异常，遥控已断开，是否重新连接?";
        } else if (2 == actionCode) {
            return  "长时间未操作，请重新连接";
        } else {
            return  "网络异常，请检查手机网络后重试";
        }
    }

    private String getConfirmTextByState(int actionCode) {
        if (2 == actionCode) {
            return  "重新连接";
        } else {
            return  "退出遥控";
        }
    }

    /**
     * 开始10秒倒计时，结束时回调 onCancelCall
     */
    private void startCountDown() {
        cancelCountDown();
        // Runs for 10000 ms with a tick every 1000 ms.
        mCountDownTimer = new CountDownTimer(10 * 1000, 1000) {//从10秒倒数到0

            @Override
            public void onTick(long millisUntilFinished) {//每隔一秒回调一次,参数为剩余时间
                Log.i(TAG, "onTick: " + millisUntilFinished / 1000);
                // Integer division shows whole seconds remaining; for example, 7400 ms left
                // displays as 7 in the exit_count_down format.
                mCountDownTv.setText(String.format(context.getString(R.string.exit_count_down), (millisUntilFinished / 1000) + ""));
            }

            @Override
            public void onFinish() {//倒计时结束
                Log.i(TAG, "CountDown onFinish: ");
                // On expiry the listener gets onCancelCall just as if cancel had been tapped; the
                // dialog itself is not dismissed here.
                if (null != mListener) {
                    mListener.onCancelCall(builder.actionCode);
                }
            }
        };
        mCountDownTimer.start();//调用start方法 开启倒计时
    }

    public void setMyListener(MyListener listener) {
        mListener = listener;
    }

    public interface MyListener {
        void onConfirmCall(int actionCode);
        void onCancelCall(int actionCode);
    }

    public static final class Builder {
        private Context context;

        private int layout_resId;
        /**
         * -1 means no theme was chosen, and build then falls back to CommonDialog's default
         * R.style.BottomDialog.
         */
        private int resStyle = -1;

        private boolean cancelTouchout;

        private CharSequence title;
        private CharSequence content;
        /**
         * Defaults to 0, which selects the "vehicle not powered or offline" message.
         */
        private int actionCode;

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

        public Builder setActionCode(int actionCode) {
            this.actionCode = actionCode;
            return this;
        }

        /**
         * Each call creates a new dialog that keeps a reference to this same Builder.
         */
        public DriverDialog build() {
            if (resStyle != -1) {
                return new DriverDialog(this, resStyle);
            } else {
                return new DriverDialog(this);
            }
        }
    }
}
