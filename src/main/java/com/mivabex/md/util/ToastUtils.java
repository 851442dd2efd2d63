/*
 * Shows a long, centred toast with a custom layout, and cancels any previous toast before showing
 * the new one so that only the latest stays up.
 */
package com.mivabex.md.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivabex.md_lib.R;

public class ToastUtils {

    /**
     * Static reference to the last toast shown, kept so that the next call can cancel it.
     */
    private static Toast mCenterToast;

    public static void showCenterToast(Context context, int msgResId) {
        // Resolves the string resource, then delegates to the String overload.
        showCenterToast(context, context.getString(msgResId));
    }

    public static void showCenterToast(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the toast supplies the window that holds it.
        View layout = inflater.inflate(R.layout.layout_center_toast, null);

        TextView textView = layout.findViewById(R.id.tv_toast_message);
        textView.setText(msg);

        if (mCenterToast != null) {
            mCenterToast.cancel();
            mCenterToast = null;
        }

        mCenterToast = new Toast(context);
        mCenterToast.setView(layout);
        mCenterToast.setGravity(Gravity.CENTER, 0, 0);
        mCenterToast.setDuration(Toast.LENGTH_LONG);
        mCenterToast.show();
    }
}
