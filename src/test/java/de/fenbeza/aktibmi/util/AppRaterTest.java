/*
 * Tests the rating prompt by calling AppRater.app_launched on one activity and watching which
 * AlertDialog Robolectric saw last. A prompt is expected only once both LAUNCHES_UNTIL_PROMPT
 * launches and DAYS_UNTIL_PROMPT days have passed. Days are simulated by moving the stored
 * first-launch time back in the apprater preferences. The neutral button is expected to start both
 * counts again, while the positive and negative buttons end further prompts.
 */
package de.fenbeza.aktibmi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // Launches the app the given number of times; returns the rating dialog if one showed.
    private AlertDialog launch(int times) {
        // Dialogs are compared by identity, so a dialog left over from an earlier launch is not
        // taken for a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < times; i++) {
            AppRater.app_launched(activity);
        }
        // Idling lets a dialog that is shown through posted work appear before the check.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == before ? null : latest;
    }

    private void press(AlertDialog dialog, int button) {
        // Idling after the click lets the button's effects, such as a started activity, settle
        // before the test checks them.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The app reads the real clock, so the stored first launch moves back instead.
    private void daysPass() {
        SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Moves the stored time back by DAYS_UNTIL_PROMPT days in milliseconds; 24L makes the
        // product a long so the multiplication cannot overflow int.
        prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - AppRater.DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000).commit();
    }

    @Test
    public void asksOnceBothLaunchesAndDaysHavePassedAndLaterStartsAgain() {
        // Enough launches, too few days.
        assertNull(launch(AppRater.LAUNCHES_UNTIL_PROMPT));
        daysPass();
        // The launch count has already reached the threshold, so one launch after the days pass is
        // enough.
        AlertDialog dialog = launch(1);
        assertTrue(dialog.isShowing());

        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        // After the neutral button the next launch shows nothing.
        assertNull(launch(1));
        // Enough days, one launch too few.
        daysPass();
        // Together with the launch after the neutral button, LAUNCHES_UNTIL_PROMPT − 2 plus the
        // next single launch reach the threshold again.
        assertNull(launch(AppRater.LAUNCHES_UNTIL_PROMPT - 2));
        dialog = launch(1);
        assertNotNull(dialog);

        // The positive button is expected to open the app's store page with ACTION_VIEW.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=de.fenbeza.aktibmi", rate.getDataString());
        assertNull(launch(1));
    }

    @Test
    public void noThanksStopsAskingForGood() {
        // The first launch stores a first-launch time for daysPass to move back; with
        // LAUNCHES_UNTIL_PROMPT − 1 more launches the count reaches the threshold.
        launch(1);
        daysPass();
        AlertDialog dialog = launch(AppRater.LAUNCHES_UNTIL_PROMPT - 1);
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertNull(launch(AppRater.LAUNCHES_UNTIL_PROMPT));
    }
}
