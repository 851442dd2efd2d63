/*
 * Builds the two package dialogs with the R.style.Dialog theme and their own layouts; callers
 * attach listeners and show the returned dialog.
 */
package net.mivabex.opmsdk.dialog;

import android.app.Activity;

import net.mivabex.opmsdk.R;

public class DialogUtils {
    /**
     * actionCode picks the message and confirm label, and code 2 also shows the cancel button and
     * starts a 10-second countdown.
     */
    public static DriverDialog getDisconnectDialog(Activity activity, String title, int actionCode) {
        DriverDialog dialog = new DriverDialog.Builder(activity)
                .style(R.style.Dialog)
                .cancelTouchout(true)
                .layout(R.layout.dialog_disconnect_layout)
                .setTitle(title)
                .setActionCode(actionCode)
                .build();

        return dialog;
    }

    public static LoadingDialog getLoadingDialog(Activity activity, String titleStr, String contentStr) {
        LoadingDialog dialog = new LoadingDialog.Builder(activity)
                .style(R.style.Dialog)
                .cancelTouchout(true)
                .layout(R.layout.dialog_loading_layout)
                .setTitle(titleStr)
                .setContent(contentStr)
                .build();

        return dialog;
    }
}
