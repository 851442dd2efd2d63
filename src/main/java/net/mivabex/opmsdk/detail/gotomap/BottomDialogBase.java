package net.mivabex.opmsdk.detail.gotomap;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import net.mivabex.opmsdk.dialog.CommonDialog;

/**
 * 底部弹窗: shown at the bottom, full width, in the BottomDialog theme; a subclass sets its content
 * in onCreate().
 */
public abstract class BottomDialogBase extends CommonDialog {
    public BottomDialogBase(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        onCreate();
        setGravity(Gravity.BOTTOM);
        getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
    }

    public abstract void onCreate();
}
