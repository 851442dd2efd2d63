/*
 * Asks for any missing runtime permissions on Android 6.0 and later. It does nothing below that
 * level, for a null array, or when every permission is already granted.
 */
package net.mivabex.opmsdk.utils;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class PermissionsUtils {
    public static void requestPermissions(AppCompatActivity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        // 一次请求全部权限即可
                        activity.requestPermissions(permissions, 1);
                        break;
                    }
                }
            }
        }
    }
}
