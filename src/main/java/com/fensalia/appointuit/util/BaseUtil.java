/*
 * Two device helpers: a connectivity check and a hand-off to the calendar app for a new event.
 */
package com.fensalia.appointuit.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CalendarContract;

public class BaseUtil {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and that counts as
        // offline.
        return info != null && info.isConnected();
    }

    /**
     * Opens the device calendar's new-event screen filled with these values; the event lasts
     * lengthMinutes from beginMillis.
     */
    public static void addEventToCalendar(Context context, String title, String description, String location,
                                          long beginMillis, int lengthMinutes) {
        // Times are in milliseconds. lengthMinutes * 60000L is computed in long arithmetic, so a
        // 20-minute length adds 1,200,000 to beginMillis, and large lengths cannot overflow an
        // int.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginMillis)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginMillis + lengthMinutes * 60000L);
        // Only opens the prefilled insert screen; the event is saved there by the user.
        context.startActivity(intent);
    }
}
