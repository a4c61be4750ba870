package com.urbanairship;

import android.content.Context;

/**
 * Stand-in for Urban Airship's UAirship (push service not on this host): the one instance with
 * its PushManager; the application context is the one the AirshipReceiver last saw.
 */
public class UAirship {
    private static final UAirship sInstance = new UAirship();
    private static Context sContext;

    private final PushManager mPushManager = new PushManager();

    /**
     * Never throws here, unlike UAirship before takeOff.
     */
    public static UAirship shared() {
        return sInstance;
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    static void setApplicationContext(Context context) {
        sContext = context;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
