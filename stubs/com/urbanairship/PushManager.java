package com.urbanairship;

/**
 * Stand-in for Urban Airship's PushManager: the push channel id, null until an AirshipReceiver
 * gets a channel broadcast.
 */
public class PushManager {
    private volatile String mChannelId;

    public String getChannelId() {
        return mChannelId;
    }

    void setChannelId(String channelId) {
        mChannelId = channelId;
    }
}
