/*
 * Converts density-independent pixels to physical pixels from the display density, without
 * rounding; at density 2.0, 16 dp gives 32.0 px.
 */
package net.mivabex.opmsdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * metrics.density;
    }
}
