/*
 * Builds three preconfigured dialogs (loading, disconnect and connect) that share the Dialog
 * style. Each factory sets the layout, the title and its extra fields through that dialog's
 * builder, then returns the built dialog.
 */
package com.mivabex.md.util;

import android.content.Context;

import com.mivabex.md.dialog.ConnectDialog;
import com.mivabex.md.dialog.DisconnectDialog;
import com.mivabex.md.dialog.LoadingDialog;
import com.mivabex.md_lib.R;

public class DialogUtils {

    /**
     * Touching outside the dialog cancels it.
     */
    public static LoadingDialog getLoadingDialog(Context context, String title, String msg) {
        return new LoadingDialog.Builder(context)
                .style(R.style.Dialog)
                .cancelTouchout(true)
                .layout(R.layout.dialog_loading_layout)
                .setTitle(title)
                .setContent(msg)
                .build();
    }

    /**
     * A touch outside cancels this dialog. actionCode is handed to the builder unchanged.
     */
    public static DisconnectDialog getDisconnectDialog(Context context, String title, int actionCode) {
        return new DisconnectDialog.Builder(context)
                .style(R.style.Dialog)
                .cancelTouchout(true)
                .layout(R.layout.dialog_disconnect_layout)
                .setTitle(title)
                .setActionCode(actionCode)
                .build();

    }

    /**
     * Unlike the loading and disconnect dialogs, this one is built with cancelTouchout(false), so
     * a touch outside does not cancel it.
     */
    public static ConnectDialog getConnectDialog(Context context, String title, String content, int actionCode) {
        return new ConnectDialog.Builder(context)
                .style(R.style.Dialog)
                .cancelTouchout(false)
                .layout(R.layout.dialog_connect_md)
                .setTitle(title)
                .setContent(content)
                .setActionCode(actionCode)
                .build();

    }

}
