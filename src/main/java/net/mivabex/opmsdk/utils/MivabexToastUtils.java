package net.mivabex.opmsdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * showLongToast shows a long toast and showShortToast a short one; both must be called on a thread with a Looper, usually
 * the main thread.
 */
public class MivabexToastUtils {
    public static void showLongToast(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
    public static void showShortToast(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
