/*
 * Reacts to Urban Airship channel and push events. Creating or updating the channel calls
 * Api.Methods.updateAPN on a new background thread, so the callback returns without waiting and
 * any failure is only logged. Push arrivals and posted notifications are only logged, and opening
 * a notification starts the Home activity.
 */
package com.fensalia.appointuit.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fensalia.appointuit.activity.Home;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.Logger;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

public class GCMReceiver extends AirshipReceiver {
	
	private static final String TAG = "GCMReceiver !!!!";
	
	@Override
	protected void onChannelCreated(Context context, String channelId) {
		Log.i(TAG, "Channel created. Channel Id:" + channelId + ".");
		// Each callback starts its own thread, so a quick create followed by an update can run two
		// updateAPN calls at once.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Api.Methods.updateAPN();
				} catch (Exception e) {
					Logger.e(e);
				}			
			}
		}).start();
	}

	@Override
	protected void onChannelUpdated(Context context, String channelId) {
		Log.i(TAG, "Channel updated. Channel Id:" + channelId + ".");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Api.Methods.updateAPN();
				} catch (Exception e) {
					Logger.e(e);
				}			
			}
		}).start();
	}

	@Override
	protected void onChannelRegistrationFailed(Context context) {
		Log.i(TAG, "Channel registration failed.");
	}

	@Override
	protected void onPushReceived(Context context, PushMessage message,
			boolean notificationPosted) {
		 
		Log.i(TAG, "Received push notification. Alert: "
                + message.getAlert() + ". notificationPosted: " + notificationPosted);
	}

	@Override
	protected void onNotificationPosted(Context context,
			NotificationInfo notificationInfo) {
		Log.i(TAG, "Notification posted: " + notificationInfo.getMessage());
	}

	@Override
	protected boolean onNotificationOpened(Context context,
			NotificationInfo notificationInfo) {

		Log.i(TAG, "User clicked notification. Alert: " + notificationInfo.getMessage());

		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.setClass(UAirship.getApplicationContext(), Home.class);
		// The activity is started from the application context, not an Activity, which Android
		// allows only with FLAG_ACTIVITY_NEW_TASK.
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		UAirship.getApplicationContext().startActivity(launch);
		
		// True tells Airship the launch was handled here.
		return true;
	}

	@Override
	protected boolean onNotificationOpened(Context context,
			NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
		Log.i(TAG, "User clicked notification button. Button: "
                + actionButtonInfo.getButtonId() + " Alert: "
                + notificationInfo.getMessage());
	        
		// Button taps get no custom handling; the superclass result decides.
		return super.onNotificationOpened(context, notificationInfo,
				actionButtonInfo);
	}

	
}
