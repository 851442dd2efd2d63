/*
 * Full-screen Bluetooth connection prompt built through its Builder, which collects layout, title,
 * content, action code, cancel flag and an optional theme. onCreate sizes and flags the window.
 * initView then binds views by id, fills the title and content, wires both buttons and, for action
 * code 0, shows the loading view. refreshByError switches the dialog to a failure state: a message
 * chosen per BLEError, the loading view hidden, and cancel and retry buttons shown. Button taps go
 * to MyListener's onCancel or onConfirm.
 */
package com.mivabex.md.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mivabex.md.entity.BLEError;
import com.mivabex.md_lib.R;

/**
 * 连接蓝牙的弹框
 */
public class ConnectDialog extends CommonDialog implements View.OnClickListener {
    private static final String TAG = "ConnectDialog";
    private Builder builder;
    private View mLoadingView;
    private View mBottomBtnLayout;
    private Context context;
    private MyListener mListener;
    private TextView mTvTipsContent, mTvTipsConfirm, mTvTipsCancel;
    private String titleTips, contentTips;
    private View mTitleView;
    /**
     * If either flag is true, refreshTitleState shows the button container instead of the loading
     * view; both are reset to false in onCreate.
     */
    private boolean mShowScan = false;
    private boolean mConnectFailure = false;


    private ConnectDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.context = builder.context;
    }

    private ConnectDialog(Builder builder, int style) {
        super(builder.context, style);

        this.builder = builder;
        this.context = builder.context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three-argument form sets outside-touch cancel to true, so the builder's flag has to
        // be applied after it, as the next two lines do.
        setContentView(builder.layout_resId, CommonDialog.MATCH_PARENT, CommonDialog.MATCH_PARENT);
        setCancelable(builder.cancelTouchout);
        setCanceledOnTouchOutside(builder.cancelTouchout);
        // Both calls set the decor's system UI flags, and the later call replaces the earlier one,
        // so configFullScreen's set is the one that stays.
        applyCompat();
        configFullScreen();
        // Cleared on each creation so the dialog starts with neither the scan state nor the
        // failure state.
        mShowScan = false;
        mConnectFailure = false;
        setGravity(Gravity.CENTER);
        initView();
    }

    private void initView() {
        mTvTipsContent = findViewById(R.id.tv_content_tips);
        mTvTipsCancel = findViewById(R.id.tv_cancel);
        mTvTipsConfirm = findViewById(R.id.tv_confirm);
        mLoadingView = findViewById(R.id.dcr_loading);
        mTitleView = findViewById(R.id.tv_title_tips);
        mBottomBtnLayout = findViewById(R.id.dcm_btn_container);

        // The title goes into the title view and the content into the content view.
        if (!TextUtils.isEmpty(builder.title)) {
            ((TextView) mTitleView).setText(builder.title);
        }
        // Empty or null content, like an empty title above, keeps the text the layout already
        // defines.
        if (!TextUtils.isEmpty(builder.content)) {
            mTvTipsContent.setText(builder.content);
        }
        mTvTipsCancel.setOnClickListener(this);
        mTvTipsConfirm.setOnClickListener(this);
        showLayoutByAction(builder.actionCode);

    }

    /**
     * Only action code 0 changes anything here; any other code leaves the views as the layout
     * declares them.
     */
    private void showLayoutByAction(int actionCode) {
        if (actionCode == 0) {//显示加载中
            showLayoutLoading();
        }

    }

    /**
     * Uses GONE for the buttons, so they take no space while loading, whereas refreshTitleState
     * uses INVISIBLE, which keeps their space.
     */
    private void showLayoutLoading() {
        if (mLoadingView != null) {
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mBottomBtnLayout != null) {
            mBottomBtnLayout.clearAnimation();
            mBottomBtnLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick: ");
        // Only the two button ids are handled; with no listener set, a tap does nothing.
        if (view.getId() == R.id.tv_cancel) {
            if (mListener != null) {
                mListener.onCancel();
            }

        } else if (view.getId() == R.id.tv_confirm) {
            if (mListener != null) {
                mListener.onConfirm();
            }
        }
    }

    private void handlerErrorCase(BLEError error) {
        // Every case marks the failure and shows the same cancel and retry labels; only the
        // message differs, and default covers any BLEError not listed. For CONNECT_FAIL,
        // mConnectFailure becomes true, refreshTitleState hides the loading view and shows the
        // buttons, and the content text changes.
        switch (error) {
            case TAKEOVER_BUSY: {//接管被别的终端占用
                mConnectFailure = true;
                refreshTitleState();
                changeTips("车辆被其它终端接管占用");
                changeCancelTips("取消");
                changeConfirmTips("重试", View.VISIBLE);
            }
            break;
            case CONNECT_FAIL: {//连接失败
                mConnectFailure = true;
                refreshTitleState();
                changeTips("遥控模式进入失败，请重试");
                changeCancelTips("取消");
                changeConfirmTips("重试", View.VISIBLE);
            }
            break;
            case NOT_FOUND_DEVICES: {//未扫描到目标蓝牙
                mConnectFailure = true;
                refreshTitleState();
                changeTips("未扫描到目标蓝牙，请重试");
                changeCancelTips("取消");
                changeConfirmTips("重试", View.VISIBLE);
            }
            break;
            case NOT_FOUND_SERVICES: {//未发现蓝牙服务
                mConnectFailure = true;
                refreshTitleState();
                changeTips("连接蓝牙设备失败，请重试");
                changeCancelTips("取消");
                changeConfirmTips("重试", View.VISIBLE);
            }
            break;
            default: {//其它错误
                mConnectFailure = true;
                refreshTitleState();
                changeTips("请检查蓝牙开关，请重试");
                changeCancelTips("取消");
                changeConfirmTips("重试", View.VISIBLE);
            }
            break;
        }

    }

    /**
     * 刷新 状态
     */
    private void refreshTitleState() {
        // Example: after refreshByError, mConnectFailure is true, so the loading view becomes
        // INVISIBLE and the button container VISIBLE; with both flags false it is the reverse.
        if (mLoadingView != null) {
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(mShowScan || mConnectFailure ? View.INVISIBLE : View.VISIBLE);

        }

        if (mBottomBtnLayout != null) {
            mBottomBtnLayout.clearAnimation();
            mBottomBtnLayout.setVisibility(mShowScan || mConnectFailure ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * 修改取消的按钮文字
     *
     * @param text 文字
     */
    private void changeCancelTips(String text) {
        if (mTvTipsCancel != null) {
            mTvTipsCancel.clearAnimation();
            mTvTipsCancel.setVisibility(View.VISIBLE);
            mTvTipsCancel.setText(text);
        }
    }

    /**
     * 修改 对应的titletips
     *
     * @param text 文字
     */
    private void changeTips(String text) {
        if (mTvTipsContent != null) {
            mTvTipsContent.setText(text);
        }

    }

    /**
     * 修改确定的按钮文字
     *
     * @param text 文字
     * @param visibility 可见性
     */
    private void changeConfirmTips(String text, int visibility) {

        // Visibility follows the text: an empty string hides the button with GONE, and any other
        // text shows it.
        if (TextUtils.isEmpty(text)) {
            mTvTipsConfirm.clearAnimation();
            mTvTipsConfirm.setVisibility(View.GONE);
            mTvTipsConfirm.setText(text);
        } else if (mTvTipsConfirm != null) {
            mTvTipsConfirm.clearAnimation();
            mTvTipsConfirm.setVisibility(View.VISIBLE);
            mTvTipsConfirm.setText(text);
        }

    }

    //给外部的接口---------------------------------------------------------------------------------------------------------
    public void refreshByError(BLEError error) {
        // Views are bound in onCreate; if this runs earlier, the null checks skip every view
        // update and only mConnectFailure is set.
        handlerErrorCase(error);
    }

    //---------------------------------------------------------------------------------------------------------------------

    public void setMyListener(MyListener listener) {
        this.mListener = listener;
    }

    public interface MyListener {

        void onCancel();

        void onConfirm();
    }


    /**
     * A resStyle of -1 means no theme was given, so build falls back to CommonDialog's default
     * theme. The layout must be set because onCreate passes it straight to inflate.
     */
    public final static class Builder {
        private int actionCode;
        private CharSequence title;//title content
        private CharSequence content;//content content
        private Context context;//Context
        private int resStyle = -1;//dialog style
        private int layout_resId;//dialog layout
        private boolean cancelTouchout;
        private String vin;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder layout(int resId) {
            this.layout_resId = resId;
            return this;
        }

        public Builder setVin(String vin) {
            this.vin = vin;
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

        public ConnectDialog build() {
            if (resStyle != -1) {
                return new ConnectDialog(this, resStyle);
            } else {
                return new ConnectDialog(this);
            }
        }

    }
}
