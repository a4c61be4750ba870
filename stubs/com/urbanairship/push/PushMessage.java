package com.urbanairship.push;

/**
 * Stand-in for Urban Airship's PushMessage: the alert text of a push.
 */
public class PushMessage {
    private final String mAlert;

    public PushMessage(String alert) {
        mAlert = alert;
    }

    public String getAlert() {
        return mAlert;
    }

    @Override
    public String toString() {
        return mAlert;
    }
}
