package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: logs each hit with the current screen name.
 */
public class Tracker {
    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Only logs here, where Google Analytics dispatches the hit.
     */
    public void send(Map<String, String> hit) {
        Log.d("Analytics", mScreenName + " " + hit);
    }
}
