/*
 * Robolectric tests of AddActivity in its new-reading and edit modes. Each test seeds the database
 * through Readings, starts the activity, drives it by clicking views, and then checks the stored
 * rows, the overlay texts, the created media players and the scheduled alarm. registerJingle runs
 * before each test so that ShadowMediaPlayer knows the jingle resource and every player created is
 * recorded in players. The click helper finds buttons by their visible label, and startAfter
 * clears the table so that each save is compared against exactly one earlier reading.
 */
package de.fenbeza.aktibmi.activities;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.Readings;
import de.fenbeza.aktibmi.classes.User;
import de.fenbeza.aktibmi.util.DBHandler;
import de.fenbeza.aktibmi.util.Reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DBHandler db = new DBHandler(app, null, null, 1);
    /**
     * Filled by the create listener; tests count it to see whether a save started the jingle.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void registerJingle() {
        // Registers the raw jingle resource URI with a duration of 1000 ms and no preparation
        // delay, so the shadow player can take it as a data source.
        Uri uri = Uri.parse("android.resource://de.fenbeza.aktibmi/" + R.raw.jingle_weightloss);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener sees every MediaPlayer constructed during the test, including those the
        // activity creates.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    private void addReading(double weight, long created) {
        // Desired weight 70 and height 178 are fixed; only the weight and the date vary.
        Readings.add(weight, 70, 178, new Date(created));
    }

    private AddActivity start(Intent intent) {
        // setup() runs create, start, resume and visible; idling the main looper then runs any
        // work the activity queued.
        AddActivity activity = Robolectric.buildActivity(AddActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // Starts a fresh AddActivity after exactly one stored reading of prevWeight kg.
    private AddActivity startAfter(double prevWeight) {
        db.deleteAllEntries();
        // Dated one day (86400000 ms) back, so the reading saved by the test is the newer one.
        addReading(prevWeight, System.currentTimeMillis() - 86400000L);
        return start(new Intent(app, AddActivity.class));
    }

    /**
     * Sets the weight button's text directly, skipping the picker dialog, then presses the button
     * labelled with the save text.
     */
    private void save(AddActivity activity, String weight) {
        ((Button) activity.findViewById(R.id.inputWeight)).setText(weight);
        click(activity.getWindow().getDecorView(), activity.getString(R.string.text_button_save));
    }

    /**
     * Depth-first search for the first Button whose text equals the label; returns performClick's
     * result, or false when no button carries it.
     */
    private boolean click(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private String text(AddActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addAfterEarlierReading() {
        AddActivity activity = startAfter(80);
        // The form is prefilled from the stored reading: weight 80, desired 70, height 178.
        assertEquals("80.0", text(activity, R.id.inputWeight));
        assertEquals("70.0", text(activity, R.id.inputDesiredWeight));
        assertEquals("178", text(activity, R.id.inputHeight));

        activity.findViewById(R.id.inputWeight).performClick();
        // The weight button opens a picker dialog; picker 1 holds the whole number and picker 2
        // the tenths, so 78 and 0 give "78.0".
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker1)).setValue(78);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker2)).setValue(0);
        dialog.findViewById(R.id.buttonSet).performClick();
        assertEquals("78.0", text(activity, R.id.inputWeight));
        click(activity.getWindow().getDecorView(), activity.getString(R.string.text_button_save));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, db.getAllRows().size());
        assertEquals(78.0, db.getLastRow().get(0).Weight, 0.001);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addOverlay).getVisibility());
        assertEquals(activity.getString(R.string.text_congratulations_headline), text(activity, R.id.addOverlayHeadline));
        String content = text(activity, R.id.addOverlayContent);
        // Going from 80 to 78 kg is a loss of 2.0 kg, and 8.0 kg remain above the desired 70 kg.
        assertTrue(content, content.contains("reduced") && content.contains("2.0 kg") && content.contains("8.0 kg"));
        // Exactly one player exists and it is playing, so this save started the jingle.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Saving also schedules a repeating alarm every seven days whose PendingIntent targets the
        // Reminder receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        assertEquals(Reminder.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void overlayFollowsRatioAndSounds() {
        // Each scenario calls startAfter, which clears the table, so every save is compared
        // against a single 80 kg reading.
        AddActivity same = startAfter(80);
        save(same, "80.0");
        assertEquals(same.getString(R.string.text_same_weight_headline), text(same, R.id.addOverlayHeadline));

        AddActivity worse = startAfter(80);
        // 82 kg is a gain of 2 kg; the overlay still appears, with the changed-weight headline.
        save(worse, "82.0");
        assertEquals(worse.getString(R.string.text_changed_weight), text(worse, R.id.addOverlayHeadline));
        assertEquals(View.VISIBLE, worse.findViewById(R.id.addOverlay).getVisibility());

        // players must still be empty at the end, so none of the three saves created a player: not
        // the unchanged weight, not the gain, and not the loss made with sounds turned off.
        app.getSharedPreferences("de.fenbeza.aktibmi", Context.MODE_PRIVATE).edit()
                .putBoolean("de.fenbeza.aktibmi.sounds", false).commit();
        AddActivity quiet = startAfter(80);
        save(quiet, "78.0");
        assertEquals(quiet.getString(R.string.text_congratulations_headline), text(quiet, R.id.addOverlayHeadline));
        assertEquals(0, players.size());
    }

    @Test
    public void editAndRemove() {
        // A user row is stored so the test can see that removing the last reading deletes it as
        // well.
        User user = new User();
        user.Birthday = new Date();
        db.addMain(user);
        addReading(80, System.currentTimeMillis() - 86400000L * 2);
        addReading(78, System.currentTimeMillis() - 86400000L);
        // The two readings differ in both date and insertion order, so newest and oldest resolve
        // to different IDs.
        int newest = db.getLastRow().get(0).ID;
        int oldest = db.getFirstRow().get(0).ID;

        // The id extra opens the activity on an existing row, where the remove button is visible
        // and the form is prefilled.
        AddActivity edit = start(new Intent(app, AddActivity.class).putExtra("id", newest));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.buttonRemove).getVisibility());
        assertEquals("78.0", text(edit, R.id.inputWeight));
        save(edit, "77.5");
        // Saving an edit rewrites that row in place and moves on to MainActivity.
        assertEquals(77.5, db.getBMI(newest).Weight, 0.001);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        start(new Intent(app, AddActivity.class).putExtra("id", newest)).findViewById(R.id.buttonRemove).performClick();
        assertNull(db.getBMI(newest));
        // One reading is still left, so MainActivity is the next screen.
        assertEquals(1, db.getAllRows().size());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Removing the last remaining reading also deletes the user and sends the app back to
        // StartActivity.
        start(new Intent(app, AddActivity.class).putExtra("id", oldest)).findViewById(R.id.buttonRemove).performClick();
        assertEquals(0, db.getAllRows().size());
        assertNull(db.getUser());
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
