/* Stand-in for the AMap map SDK (its map engine is native): privacy consent and the key. */
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private static boolean privacyShown, privacyAgreed;
    private static String apiKey;

    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }
}
