/*
 * Provides a process-wide click debouncer, whose last-click time and interval are static and
 * shared by all callers, and a plain-text clipboard writer.
 */
package net.mivabex.opmsdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class AppUtils {

    private static long lastClickTime;
    //定义多次点击的间隔
    private static int MIN_DELAY_TIME = 1000;

    /**
     * The first call sees lastClickTime 0 and returns false. The time is stored even when true is
     * returned, so taps 600 ms apart under the 1000 ms default keep returning true.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        //true 上次点击与当前点击时间间隔小于超时间间隔（过快）
        //false 上次点击与当前点击时间间隔大于超时间间隔
        return flag;
    }

    public static void putTextIntoClip(Context context, String text) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("HSFAppDemoClip", text);
        clip.setPrimaryClip(clipData);
    }

    /**
     * 设置间隔时间
     *
     * @param delay
     */
    public static void setDelayTime(int delay) {
        // Changes the interval for every later isFastClick call, across all callers.
        MIN_DELAY_TIME = delay;
    }

}
