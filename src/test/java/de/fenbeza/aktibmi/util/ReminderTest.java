/*
 * Checks what happens when the reminder alarm fires. Functions.setAlarm schedules the alarm, and
 * the test takes the intent saved in the scheduled PendingIntent and hands it straight to
 * Reminder.onReceive instead of waiting for the alarm. Exactly one notification is expected, with
 * the reminder text and a content intent that opens StartActivity.
 */
package de.fenbeza.aktibmi.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.activities.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    // The scheduling itself (weekly, after a new reading) is checked in AddActivityTest.
    @Test
    public void firedAlarmPostsNotificationOpeningTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // An activity that is built but not set up serves as the context for scheduling.
        Functions.setAlarm(Robolectric.buildActivity(Activity.class).get());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent's saved intent is what the system would deliver, so passing it to
        // onReceive stands for a real firing.
        Intent fired = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();

        new Reminder().onReceive(app, fired);

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        // Exactly one notification is expected from a single firing.
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(app.getString(R.string.text_reminder),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(StartActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
