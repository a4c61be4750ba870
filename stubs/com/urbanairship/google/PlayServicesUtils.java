package com.urbanairship.google;

import android.content.Context;

/**
 * Stand-in for Urban Airship's PlayServicesUtils: this host has no Play Store.
 */
public class PlayServicesUtils {

    /**
     * Always false here, unlike the library's installed-store check.
     */
    public static boolean isGooglePlayStoreAvailable(Context context) {
        return false;
    }

    public static void handleAnyPlayServicesError(Context context) {
    }
}
