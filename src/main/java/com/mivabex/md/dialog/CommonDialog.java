/*
 * Plain Dialog themed by default with R.style.BottomDialog, plus helpers for subclasses. They set
 * inflated content with an explicit window size and outside-touch rule, and adjust window
 * animation, gravity, dim and system bar flags. The size constants match the
 * ViewGroup.LayoutParams values, -2 and -1.
 */
package com.mivabex.md.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivabex.md_lib.R;

public class CommonDialog extends Dialog {
    private LayoutInflater mInflater;
    public static final int WRAP_CONTENT = -2;
    public static final int MATCH_PARENT = -1;


    public CommonDialog(Context context) {
        this(context, R.style.BottomDialog);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        mInflater = LayoutInflater.from(context);
    }

    public void setContentView(int layoutResID, int width, int height) {
        setContentView(layoutResID, width, height, true);
    }

    public void setContentView(int layoutResID, int width, int height, boolean cancelTouchOutside) {
        setCanceledOnTouchOutside(cancelTouchOutside);
        // Inflated with no parent, so the layout root's own width and height are not applied; the
        // window size is set by setLayout on the next line instead.
        setContentView(mInflater.inflate(layoutResID, null));
        getWindow().setLayout(width, height);
    }

    protected void setAnimations(int resId) {
        getWindow().setWindowAnimations(resId);
    }

    /**
     * set gravity
     *
     * @param gravity Gravity
     */
    protected void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    protected void setDimAmount(float amount) {
        getWindow().setDimAmount(amount);
    }

    /**
     * Centres the window, hides the status bar with FLAG_FULLSCREEN and hides the navigation bar.
     * setSystemUiVisibility replaces the whole flag set, so calling this after applyCompat drops
     * LAYOUT_FULLSCREEN and IMMERSIVE_STICKY in favour of these flags.
     */
    protected void configFullScreen() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /** soft nav avoid **/
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Lays the content out as if both bars were hidden, so showing or hiding them does not resize
     * it. With IMMERSIVE_STICKY, bars revealed by a swipe hide again by themselves.
     */
    protected void applyCompat() {
        /** no re-layout reduce jank **/
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
