/*
 * Bottom-anchored dialog configured through chained setters and then shown. The constructor copies
 * BaseDialog's defaults into fields, the setters overwrite them, and the overridden getters return
 * the fields, so BaseDialog.onCreateView and onStart here use the configured values. The layout,
 * height, dim and outside-cancel values are saved and restored across recreation. The listeners,
 * tag and fragment manager are not saved, so after recreation they are unset. onStart stretches
 * the window to full width and pins it to the bottom.
 */
package net.mivabex.opmsdk.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import net.mivabex.opmsdk.R;

public class BottomDialog extends BaseDialog {

    /**
     * The no-arg show() passes this on unchanged, so set it through create or setFragmentManager
     * before calling that method.
     */
    private FragmentManager mFragmentManager;

    /**
     * height
     */
    private int mHeight;

    /**
     * 背景昏暗度
     */
    private float mDimAmount;

    /**
     * 对话框外是否可以取消
     */
    private boolean mIsCancelOutside;

    /**
     * 缓存
     */
    private static final String KEY_LAYOUT_RES = "bottom_layout_res";
    private static final String KEY_DIM = "bottom_dim";
    private static final String KEY_CANCEL_OUTSIDE = "bottom_cancel_outside";
    private static final String KEY_HEIGHT = "bottom_height";

    /**
     * Zero until setLayoutRes is called; BaseDialog inflates it in onCreateView, so set it before
     * the dialog is shown.
     */
    private int mLayoutRes;
    private CancelListener mCancelListener;
    private String mTag;

    public static BottomDialog create(FragmentManager fragmentManager) {
        BottomDialog bottomDialog = new BottomDialog();
        bottomDialog.setFragmentManager(fragmentManager);
        return bottomDialog;
    }

    /**
     * Defaults from BaseDialog: outside-cancel true, tag "base_bottom_dialog", dim 0.2 and height
     * MATCH_PARENT, which onStart turns into WRAP_CONTENT.
     */
    public BottomDialog() {
        mIsCancelOutside = super.getCancelOutside();
        mTag = super.getFragmentTag();
        mDimAmount = super.getDimAmount();
        mHeight = super.getHeight();
    }

    @Override
    public int getLayoutRes() {
        return mLayoutRes;
    }

    @Override
    public boolean getCancelOutside() {
        return mIsCancelOutside;
    }

    @Override
    public float getDimAmount() {
        return mDimAmount;
    }

    @Override
    public String getFragmentTag() {
        return mTag;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    /**
     * Forwards to the ViewListener; if none is set, the inflated view is left as it is.
     */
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
        // The bundle is non-null only when the fragment is being recreated, and it then overrides
        // whatever the constructor set.
        if (savedInstanceState != null) {
            mLayoutRes = savedInstanceState.getInt(KEY_LAYOUT_RES);
            mHeight = savedInstanceState.getInt(KEY_HEIGHT);
            mDimAmount = savedInstanceState.getFloat(KEY_DIM);
            mIsCancelOutside = savedInstanceState.getBoolean(KEY_CANCEL_OUTSIDE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_LAYOUT_RES, mLayoutRes);
        outState.putInt(KEY_HEIGHT, mHeight);
        outState.putFloat(KEY_DIM, mDimAmount);
        outState.putBoolean(KEY_CANCEL_OUTSIDE, mIsCancelOutside);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        //背景昏暗度
        attributes.dimAmount = getDimAmount();
        //设置宽
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        //设置高
        int height = getHeight();
        // Only a positive height is used as given. For example, the default MATCH_PARENT (-1) is
        // not above 0, so the window wraps its content, while setHeight(600) gives a 600-pixel
        // window.
        attributes.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        //设置显示位置
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    /**
     * 布局文件
     *
     * @param res
     * @return
     */
    public BottomDialog setLayoutRes(@LayoutRes int res) {
        mLayoutRes = res;
        return this;
    }

    /**
     * 设置高
     *
     * @param height
     */
    public BottomDialog setHeight(int height) {
        mHeight = height;
        return this;
    }

    /**
     * 设置背景昏暗度
     *
     * @param dimAmount
     * @return
     */
    public BottomDialog setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    /**
     * 设置点击外部是否消失
     *
     * @param isCancel
     * @return
     */
    public BottomDialog setCancelOutside(boolean isCancel) {
        mIsCancelOutside = isCancel;
        return this;
    }

    public BottomDialog setTag(String tag) {
        mTag = tag;
        return this;
    }

    /**
     * Changes both touches outside the window and back-key cancelling, whereas setCancelOutside
     * alone changes only the outside touch, and only if it is called before onCreateView reads it.
     */
    public BottomDialog setMyCancelable(boolean isCancel) {
        setCancelOutside(isCancel);
        setCancelable(isCancel);
        return this;
    }

    /**
     * 设置取消回调
     *
     * @param cancelListener
     * @return
     */
    public BottomDialog setCancelListener(CancelListener cancelListener) {
        this.mCancelListener = cancelListener;
        return this;
    }

    public BottomDialog setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    /**
     * Returns this same instance typed as BaseDialog, so further BottomDialog setters cannot be
     * chained after it.
     */
    public BaseDialog show() {
        show(mFragmentManager);
        return this;
    }

    /**
     * 设置 view 接口
     */
    public interface ViewListener {
        void bindView(View v);
    }

    private ViewListener mViewListener;

    public BottomDialog setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
        return this;
    }

    public interface CancelListener {
        void cancel();
    }
}
