/*
 * Base page for the SDK: subclasses supply a layout and a refreshPage action and may fill the
 * initParam, initData and initViewObservable hooks, which onCreate calls in that order. Each page
 * owns a titled loading dialog that does not close on an outside touch. Each page also registers
 * itself with the activity stack manager for its lifetime, so the SDK can reach the topmost page.
 * The class adds shortcuts for starting activities, or a ContainerActivity that hosts a fragment
 * by class name, and it logs when its permission request is not fully granted.
 */
package net.mivabex.opmsdk.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import me.goldze.mvvmhabit.base.ContainerActivity;

import net.mivabex.opmsdk.OpmActivityStackManager;
import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.utils.PreferenceData;

/**
 * 基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * This is the request code that onRequestPermissionsResult handles itself; any other code goes
     * to the superclass.
     */
    public static final int REQUEST_PERMISSION = 0;
    private static final String TAG = "BaseActivity";
    private Dialog loadingDialog;
    private TextView loadingTitle;

    /**
     * Must run before showLoading or hideLoading, which use loadingDialog and loadingTitle without
     * null checks.
     */
    private void initLoadingDialog() {
        loadingDialog = new Dialog(this);
        loadingDialog.setContentView(R.layout.dialog_loading_with_title);
        loadingDialog.getWindow().setBackgroundDrawableResource(R.drawable.gradient_progress_bar_white);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The title view lives in the dialog's own layout, so it is looked up on the dialog, not
        // on the activity.
        loadingTitle = loadingDialog.findViewById(R.ViewIds.tv_loading_title);
    }

    /**
     * 设置xml界面布局id
     */
    public abstract int getContentLayoutId(Bundle savedInstanceState);

    /**
     * 初始化参数
     */
    public void initParam(Bundle savedInstanceState) {
    }

    // 设置content层级UI可点击
    private void setContentParentClickable() {
        // A clickable content root consumes touches that no child view handles.
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.setClickable(true);
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
    }

    public boolean hasAgreedAgreement() {
        return PreferenceData.getInstance().hasAgreePrivacyAgreement();
    }

    /**
     * Sets the title even when the dialog is already open, so repeated calls only change the text.
     */
    public void showLoading(String title) {
        loadingTitle.setText(title);
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog.isShowing()) loadingDialog.dismiss();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId(savedInstanceState));
        // The dialog is built before the page is pushed, so any page the stack manager returns can
        // already show or hide loading.
        initLoadingDialog();
        // Pushing before initParam and initData makes this page the stack's current activity
        // during those hooks.
        OpmActivityStackManager.pushActivity(this);
        initParam(savedInstanceState);
        setContentParentClickable();
        initData();
        initViewObservable();
    }

    public void initViewObservable() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still open before the page leaves the stack.
        hideLoading();
        OpmActivityStackManager.popActivity(this);
    }

    public void startActivity(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public abstract void refreshPage();

    public void startContainerActivity(String canonicalName) {
        startContainerActivity(canonicalName, null);
    }

    public void startContainerActivity(String canonicalName, Bundle bundle) {
        Intent intent = new Intent(this, ContainerActivity.class);
        // The fragment class name and the optional arguments go under the extras keys fragment and
        // bundle.
        intent.putExtra("fragment", canonicalName);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 请求权限的回调
     * 授予: 0；拒绝:-1
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Expects exactly two permissions granted; any other count or a denial only logs, and
            // the flow still goes on.
            if (grantResults.length != 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED)
                Log.e(TAG, "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some functions will not work");
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
