/*
 * Base for DialogFragment dialogs whose subclass supplies a layout and binds its views.
 * onCreateView removes the title, applies getCancelOutside, inflates getLayoutRes() and passes the
 * result to bindView. Subclasses override the getters to change the tag, dim, outside-cancel and
 * height. This class reads only the tag and outside-cancel values itself; dim and height are
 * applied by subclasses. Both the cancel and dismiss callbacks lead to cancelBack.
 */
package net.mivabex.opmsdk.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseDialog extends DialogFragment {

    private static final float DEFAULT_DIM = 0.2f;

    private static final String TAG = "base_bottom_dialog";

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // A window feature has to be requested before content is attached, so it is done here
        // before the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(getCancelOutside());
        View view = inflater.inflate(getLayoutRes(), container, false);
        bindView(view);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        cancelBack();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @LayoutRes
    public abstract int getLayoutRes();

    /**
     * 绑定控件
     * @param v
     */
    public abstract void bindView(View v);

    /**
     * 点击其他区域或者 dialog 消失时的回调
     */
    public abstract void cancelBack();

    /**
     * Uses getFragmentTag so that a subclass can supply its own tag, which findFragmentByTag can
     * later match.
     */
    public void show(FragmentManager manager) {
        show(manager, getFragmentTag());
    }

    public String getFragmentTag() {
        return TAG;
    }

    public boolean getCancelOutside() {
        return true;
    }

    public float getDimAmount() {
        return DEFAULT_DIM;
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

}
