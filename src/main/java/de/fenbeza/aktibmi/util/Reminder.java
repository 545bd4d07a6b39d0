/*
 * Turns an alarm broadcast into a user notification. onReceive wraps a launch intent for
 * StartActivity in a PendingIntent, builds a notification from the app name and the reminder text
 * with that PendingIntent as its tap action, and posts it through the system NotificationManager.
 */
package de.fenbeza.aktibmi.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.activities.StartActivity;

/**
 * Receives the weekly alarm set by Functions.setAlarm and posts a notification that opens the
 * app at StartActivity.
 */
public class Reminder extends BroadcastReceiver {
    /**
     * A fixed ID, so a new reminder replaces one that is still showing instead of stacking beside
     * it.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(context, StartActivity.class);
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for request code 0 and refreshes
        // its extras instead of creating a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_add)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.text_reminder))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
