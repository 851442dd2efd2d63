/*
 * Base for fragment-hosted dialogs whose subclasses supply a layout resource and a view binder.
 * onCreateView turns off the window title, applies getCancelOutside, inflates getLayoutRes and
 * hands the view to bindView before returning it. When the dialog goes away, cancelBack is called
 * from onDismiss. getHeight, getDimAmount, getCancelOutside and getFragmentTag give defaults that
 * subclasses may override, and show(fm) adds the fragment under getFragmentTag.
 */
package com.mivabex.md.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseDialog extends DialogFragment
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private static final String TAG = "base_bottom_dialog";
    private static final float DEFAULT_DIM = 0.2f;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature must run before the window gets its content, and the fragment attaches
        // the view returned here only after this method, so this call sits at the top.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(getCancelOutside());
        View v = inflater.inflate(getLayoutRes(), container, false);
        bindView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //弹窗被取消
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
    }

    //弹窗关闭
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Android also calls onDismiss after a cancel, so a back press or an outside touch reaches
        // cancelBack once, from here.
        super.onDismiss(dialog);
        cancelBack();
    }

    public abstract int getLayoutRes();

    public abstract void bindView(View v);

    /**
     * The default height is MATCH_PARENT; BottomDialog.onStart treats any value not above zero as
     * wrap content.
     */
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public boolean getCancelOutside() {
        return true;
    }

    public abstract void cancelBack();

    public float getDimAmount() {
        return DEFAULT_DIM;
    }

    public String getFragmentTag() {
        return TAG;
    }

    public void show(FragmentManager fm) {
        show(fm, getFragmentTag());
    }

}
