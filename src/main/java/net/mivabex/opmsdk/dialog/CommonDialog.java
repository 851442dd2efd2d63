/*
 * Plain Dialog with helpers that configure its window: immersive system UI flags, full-screen
 * centring, dim, animations, gravity, and content inflated from a layout at a given size. Its
 * default theme is R.style.BottomDialog. The helpers call getWindow directly, and the subclasses
 * in this package call them from onCreate after setting the content.
 */
package net.mivabex.opmsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import net.mivabex.opmsdk.R;

public class CommonDialog extends Dialog {
    /**
     * These mirror the WindowManager values so that callers of setContentView can pass sizes
     * without importing that class.
     */
    public static final int MATCH_PARENT = WindowManager.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = WindowManager.LayoutParams.WRAP_CONTENT;

    private LayoutInflater mInflater;

    public CommonDialog(@NonNull Context context) {
        this(context, R.style.BottomDialog);
    }

    public CommonDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 沉浸式,无顶部蓝条
     */
    public void applyCompat() {
        // Hides the status and navigation bars and lets the layout extend beneath them. With
        // IMMERSIVE_STICKY, bars revealed by a swipe appear briefly and then hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * 全屏并居中显示
     */
    public void configFullScreen() {
        Window window = getWindow();

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        window.setAttributes(wl);

        // The second argument is the mask, so only the FLAG_FULLSCREEN bit is changed.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // setSystemUiVisibility replaces the whole value, so when this follows applyCompat the
        // result has IMMERSIVE instead of IMMERSIVE_STICKY.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    /**
     * dim变暗效果
     * @param amount
     */
    public void setDimAmount(float amount) {
        getWindow().setDimAmount(amount);
    }

    /**
     * 设置窗口动画
     * @param animations
     */
    public void setAnimations(int animations) {
        getWindow().setWindowAnimations(animations);
    }

    public void setContentView(int layoutResId, int width, int height) {
        setContentView(layoutResId, width, height, true);
    }

    /**
     * 外部包含xml
     *
     * @param layoutResId 布局资源
     * @param width 宽
     * @param height 高
     * @param cancel 外部点击取消对话框
     */
    public void setContentView(int layoutResId, int width, int height, boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        // With a null root, the layout params of the XML root are dropped, so the window size
        // comes only from the setLayout call below.
        setContentView(mInflater.inflate(layoutResId, null));
        Window window = getWindow();
        window.setLayout(width, height);
    }

    /**
     * 设置对话框显示位置
     *
     * @param gravity 方向
     */
    public void setGravity(int gravity) {
        Window window = getWindow();
        window.setGravity(gravity);
    }
}
