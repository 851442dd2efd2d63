/*
 * An image view that reports touch presses and releases to one optional listener: a down event
 * calls onDown, and an up or cancel calls onUp, each passing this view. The listener sits in a
 * field that setJoyListener can replace at any time, and each touch event reads it afresh, so
 * setting null stops the callbacks.
 */
package com.mivabex.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class JoyImageView extends AppCompatImageView {

    private String TAG = "JoyImageView";

    public JoyImageView(Context context) {
        super(context);
    }

    public JoyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 抬起
     */
    boolean isUp = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "ACTION_DOWN: ");
                if (null != mListener) {
                    mListener.onDown(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            // A cancel, as when a parent takes over the gesture, is treated like a lift.
            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "ACTION_UP: ");
                if (isUp && null != mListener) {
                    mListener.onUp(this);
                }
                break;
        }
        // With a joy listener the gesture is consumed even when this view is not clickable, so
        // later UP or CANCEL events reach it and onUp is called.
        return super.onTouchEvent(event) || null != mListener;
    }

    private MyJoyListener mListener;

    public void setJoyListener(MyJoyListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Callbacks receive the touched view, so one listener can serve several views.
     */
    public interface MyJoyListener {
        public void onDown(View view);

        public void onUp(View view);

    }

}
