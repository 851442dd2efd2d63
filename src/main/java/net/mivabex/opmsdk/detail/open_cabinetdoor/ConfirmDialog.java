/*
 * Shows a reusable bottom-sheet confirmation whose message and button labels come from the
 * setters. Those setters must be called before showConfirmViewDialog, because the texts are copied
 * into the views only when the dialog binds. The object passed to show is held by the confirm
 * listener and handed to the registered callback on confirm, after which the dialog closes.
 * Cancel, whether by the button or by the dialog's cancel listener, just closes it.
 */
package net.mivabex.opmsdk.detail.open_cabinetdoor;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.dialog.BottomDialog;

public class ConfirmDialog {
    private static final String TAG = "OpenRoofSideDoorView";
    private TextView tvTitle;   // 提示信息
    private String titleTips;
    private String confirmContent;
    private String cancelContent;
    private BottomDialog bottomDialog;
    /**
     * Stored as a raw type so that result accepts the plain Object passed to
     * showConfirmViewDialog.
     */
    private IConfirmCallBack iConfirmCallBack;

    public interface IConfirmCallBack<T> {
        void result(T object);
    }

    /**
     * Nulling the field after dismissing makes repeat calls no-ops and makes isShowDialog return
     * false.
     */
    public void bottomDismiss() {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
    }

    public String getCancelContent() {
        return cancelContent;
    }

    public String getConfirmContent() {
        return confirmContent;
    }

    public String getTitleTips() {
        return titleTips;
    }

    public boolean isShowDialog() {
        return bottomDialog != null && bottomDialog.getShowsDialog();
    }

    public void setCancelContent(String cancelContent) {
        this.cancelContent = cancelContent;
    }

    public void setConfirmContent(String confirmContent) {
        this.confirmContent = confirmContent;
    }

    public void setIConfirmCallBack(IConfirmCallBack iConfirmCallBack) {
        this.iConfirmCallBack = iConfirmCallBack;
    }

    public void setTextViewTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitleTips(String titleTips) {
        this.titleTips = titleTips;
    }

    public void showConfirmViewDialog(FragmentActivity fragmentActivity,  Object object) {
        // Closes any earlier dialog so the field tracks only the new one.
        bottomDismiss();
        bottomDialog = (BottomDialog) BottomDialog.create(fragmentActivity
                        .getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        initConfirmView(v,object);
                    }
                })

                .setCancelListener(new BottomDialog.CancelListener() {
                    @Override
                    public void cancel() {
                        bottomDismiss();
                    }
                })
                .setLayoutRes(R.layout.confirm_dialog)
                .setDimAmount(0.9f)
                .setTag("BottomDialog")
                .show();

    }

    private void initConfirmView(@NonNull View v, Object object) {
        TextView tvContentTips = v.findViewById(R.ViewIds.tv_content_tips);
        TextView tvCancel = v.findViewById(R.ViewIds.tv_cancel);
        TextView tvConfirm = v.findViewById(R.ViewIds.tv_confirm);

        // Each text replaces the layout default only when it is non-empty, so null and "" keep the
        // default.
        if (!TextUtils.isEmpty(titleTips)) {
            tvContentTips.setText(titleTips);
        }

        if (!TextUtils.isEmpty(cancelContent)) {
            tvCancel.setText(cancelContent);
        }

        if (!TextUtils.isEmpty(confirmContent)) {
            tvConfirm.setText(confirmContent);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The callback is optional, and with none set a confirm tap just closes the
                // dialog. The callback runs before the dismiss, so isShowDialog is still true
                // while it runs.
                if(iConfirmCallBack != null){
                    iConfirmCallBack.result(object);
                }
                bottomDismiss();
            }
        });
    }


}
