/*
 * Abstract RelativeLayout base for drive views. It keeps an AEB close flag that callers set
 * through aebCanClose, and it builds the inspector page URL for a VIN. Subclasses must handle
 * destroy, pause and resume. The four constructors pass straight through to RelativeLayout.
 */
package com.mivabex.md.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import java.util.UUID;

public abstract class BaseDriveView extends RelativeLayout {
    protected boolean isCanCloseAeb = true;//初始为true，表示aeb可以设置为false

    public BaseDriveView(Context context) {
        super(context);
    }

    public BaseDriveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDriveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseDriveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Builds the inspector web page URL for the vehicle, on the production or test host.
     */
    public String getUrlWeb(String vin, boolean isProductHost) {
        String mUrl;
        // A new random UUID is appended on each call, so repeated calls for the same VIN yield
        // different URLs.
        String randomUUID = UUID.randomUUID().toString();

        if (isProductHost) {
            mUrl = "https://webapp.vendor.example/inspector/index.html?vin=" + vin + "&uuidWeb=" +randomUUID;
        } else {
            mUrl = "https://webapp.test.vendor.example/inspector/index.html?vin=" + vin + "&uuidWeb=" +randomUUID;
        }

        Log.i("BaseDriveView", "getUrlWeb: " + mUrl);

        return mUrl;
    }

    /**
     * Overwrites the flag that subclasses read; it starts as true.
     */
    public void aebCanClose(boolean isCanCloseAeb) {
        this.isCanCloseAeb = isCanCloseAeb;
    }

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();
}
