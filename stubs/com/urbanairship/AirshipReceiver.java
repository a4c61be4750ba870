/*
 * Maps each broadcast action to its callback and reports a channel as created only when no id was
 * stored before; any other action does nothing.
 */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushMessage;

/**
 * Stand-in for Urban Airship's AirshipReceiver: turns the broadcasts below into its callbacks.
 * ACTION_CHANNEL_UPDATED with EXTRA_CHANNEL_ID keeps the channel id (created the first time,
 * updated after; failed without an id); ACTION_PUSH_RECEIVED with EXTRA_ALERT (and
 * EXTRA_NOTIFICATION_ID when a notification was posted); ACTION_NOTIFICATION_OPENED with
 * EXTRA_ALERT (and EXTRA_BUTTON_ID for an action button).
 */
public abstract class AirshipReceiver extends BroadcastReceiver {
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_ALERT = "com.urbanairship.push.EXTRA_ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_ID";
    public static final String EXTRA_BUTTON_ID = "com.urbanairship.push.EXTRA_BUTTON_ID";

    public static class NotificationInfo {
        private final PushMessage mMessage;

        NotificationInfo(PushMessage message) {
            mMessage = message;
        }

        public PushMessage getMessage() {
            return mMessage;
        }
    }

    public static class ActionButtonInfo {
        private final String mButtonId;

        ActionButtonInfo(String buttonId) {
            mButtonId = buttonId;
        }

        public String getButtonId() {
            return mButtonId;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UAirship.setApplicationContext(context.getApplicationContext());
        PushMessage message = new PushMessage(intent.getStringExtra(EXTRA_ALERT));
        String action = String.valueOf(intent.getAction());

        if (action.equals(ACTION_CHANNEL_UPDATED)) {
            String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
            PushManager pushManager = UAirship.shared().getPushManager();
            boolean created = pushManager.getChannelId() == null;
            if (channelId == null) {
                onChannelRegistrationFailed(context);
                return;
            }
            pushManager.setChannelId(channelId);
            if (created) {
                onChannelCreated(context, channelId);
            } else {
                onChannelUpdated(context, channelId);
            }
        } else if (action.equals(ACTION_PUSH_RECEIVED)) {
            boolean posted = intent.hasExtra(EXTRA_NOTIFICATION_ID);
            onPushReceived(context, message, posted);
            if (posted) {
                onNotificationPosted(context, new NotificationInfo(message));
            }
        } else if (action.equals(ACTION_NOTIFICATION_OPENED)) {
            String buttonId = intent.getStringExtra(EXTRA_BUTTON_ID);
            if (buttonId == null) {
                // Whatever either handler returns is dropped here, while Urban Airship itself
                // launches the app's main activity when the handler returns false.
                onNotificationOpened(context, new NotificationInfo(message));
            } else {
                onNotificationOpened(context, new NotificationInfo(message), new ActionButtonInfo(buttonId));
            }
        }
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo,
                                           ActionButtonInfo actionButtonInfo) {
        return false;
    }
}
