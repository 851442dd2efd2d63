package net.mivabex.opmsdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏/导航栏
 */
public class BarUtils {
    /**
     * The LAYOUT flags keep content drawn behind the bars. IMMERSIVE_STICKY lets a swipe show the
     * bars briefly without clearing the hide flags.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * The content is laid out under a transparent status bar.
     */
    public static void transparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // A transparent status bar colour only takes effect with FLAG_TRANSLUCENT_STATUS cleared
        // and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // OR keeps flags already on the decor view instead of replacing them.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Hides the status and navigation bars; a swipe shows them for a moment.
     */
    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE);
    }

    /**
     * Hides the bars again whenever they come back, after a second.
     */
    public static void hideSystemUiByLater(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The main looper makes the delayed hide run on the UI thread, whatever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        // A view holds one such listener, so this replaces any earlier one.
        decor.setOnSystemUiVisibilityChangeListener(visibility -> {
            // Only reacts when the fullscreen bit is cleared, meaning the bars came back.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                handler.postDelayed(() -> hideSystemUi(activity), 1000);
            }
        });
    }
}
