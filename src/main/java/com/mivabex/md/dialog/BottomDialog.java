/*
 * Bottom-anchored dialog fragment configured through chained setters. create stores the
 * FragmentManager, and the setters fill fields that the overridden getters return. BaseDialog
 * therefore inflates mLayoutRes, passes the view to ViewListener and reports dismissal to
 * CancelListener. show() adds the fragment under mTag using the stored manager, and onStart then
 * stretches the window to full width at the bottom with the chosen height and dim. Layout, height,
 * dim and outside-cancel are written to the saved state and read back in onCreate.
 */
package com.mivabex.md.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.mivabex.md_lib.R;

public class BottomDialog extends BaseDialog {
    private static final String KEY_LAYOUT_RES = "bottom_layout_res";
    private static final String KEY_HEIGHT = "bottom_height";
    private static final String KEY_DIM = "bottom_dim";
    private static final String KEY_CANCEL_OUTSIDE = "bottom_cancel_outside";
    private FragmentManager mFragmentManager;
    private ViewListener mViewListener;
    private CancelListener mCancelListener;
    private int mLayoutRes;
    /**
     * super.getHeight() here calls BaseDialog's version, not the override, so the fields start at
     * MATCH_PARENT, 0.2 dim, cancel-on-outside true and the base tag.
     */
    private int mHeight = super.getHeight();
    private float mDimAmount = super.getDimAmount();
    private boolean mIsCancelOutside = super.getCancelOutside();
    private String mTag = super.getFragmentTag();

    public static BottomDialog create(FragmentManager fm) {
        BottomDialog dialog = new BottomDialog();
        dialog.setFragmentManager(fm);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the fragment builds its Dialog, which happens after onCreate,
        // so the style applies to the first window.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
        if (savedInstanceState != null) {
            mLayoutRes = savedInstanceState.getInt(KEY_LAYOUT_RES);
            // Missing keys would read as 0, 0f or false, but onSaveInstanceState writes all four
            // keys together.
            mHeight = savedInstanceState.getInt(KEY_HEIGHT);
            mDimAmount = savedInstanceState.getFloat(KEY_DIM);
            mIsCancelOutside = savedInstanceState.getBoolean(KEY_CANCEL_OUTSIDE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = getDimAmount();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Only a positive height is used as pixels, and MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // both fail the test. So the default -1 gives a wrap-content window, while setHeight(600)
        // gives one 600 px tall.
        if (getHeight() > 0) {
            layoutParams.height = getHeight();
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(KEY_LAYOUT_RES, mLayoutRes);
        outState.putInt(KEY_HEIGHT, mHeight);
        outState.putFloat(KEY_DIM, mDimAmount);
        outState.putBoolean(KEY_CANCEL_OUTSIDE, mIsCancelOutside);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void bindView(View v) {
        if (mViewListener != null) {
            mViewListener.bindView(v);
        }
    }

    @Override
    public void cancelBack() {
        if (mCancelListener != null) {
            mCancelListener.cancel();
        }
    }

    @Override
    public int getLayoutRes() {
        return mLayoutRes;
    }

    public BottomDialog setFragmentManager(FragmentManager mFragmentManager) {
        this.mFragmentManager = mFragmentManager;
        return this;
    }

    public BottomDialog setViewListener(ViewListener mViewListener) {
        this.mViewListener = mViewListener;
        return this;
    }

    public BottomDialog setCancelListener(CancelListener mCancelListener) {
        this.mCancelListener = mCancelListener;
        return this;
    }

    public BottomDialog setLayoutRes(int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public BottomDialog setCancelOutside(boolean mIsCancelOutside) {
        this.mIsCancelOutside = mIsCancelOutside;
        return this;
    }

    public BottomDialog setTag(String mTag) {
        this.mTag = mTag;
        return this;
    }

    /**
     * Sets both outside-touch cancel, which is read in onCreateView, and DialogFragment's
     * cancelable flag, which also governs the back key.
     */
    public BottomDialog setMyCancelable(boolean cancelable) {
        setCancelOutside(cancelable);
        setCancelable(cancelable);
        return this;
    }

    public BottomDialog setDimAmount(float mDimAmount) {
        this.mDimAmount = mDimAmount;
        return this;
    }

    public BottomDialog setHeight(int mHeight) {
        this.mHeight = mHeight;
        return this;
    }

    @Override
    public float getDimAmount() {
        return mDimAmount;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean getCancelOutside() {
        return mIsCancelOutside;
    }

    @Override
    public String getFragmentTag() {
        return mTag;
    }

    /**
     * Needs a FragmentManager from create or setFragmentManager first; it returns this so the
     * caller can keep a handle to the shown dialog.
     */
    public BaseDialog show() {
        show(mFragmentManager);
        return this;
    }

    public interface ViewListener {
        void bindView(View v);
    }

    public interface CancelListener {
        void cancel();
    }

}
