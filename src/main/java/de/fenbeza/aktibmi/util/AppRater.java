/*
 * Each call to app_launched counts one launch in the "apprater" preferences and checks both
 * thresholds; once the dontshowagain flag is set it returns before counting. The dialog's buttons
 * either set that flag or reset the counters.
 */
package de.fenbeza.aktibmi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import de.fenbeza.aktibmi.R;

/**
 * Asks for a rating once the app has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch.
 */
public class AppRater {
    /**
     * Package name used to build the store page link.
     */
    private final static String APP_PNAME = "de.fenbeza.aktibmi";

    public final static int DAYS_UNTIL_PROMPT = 3;
    public final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero marks an unset first-launch date, so the first counted launch stores the current
        // time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        // The count and the date are written before the check, so a launch that shows the prompt
        // is counted too.
        editor.commit();

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Both thresholds must hold: seven launches within two days wait until day three. From
            // then on, every launch prompts until one of the buttons is pressed.
            if (System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS) {
                showRateDialog(mContext, prefs);
            }
        }
    }

    private static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.text_rate_title)
                .setMessage(R.string.text_rate_message)
                .setPositiveButton(R.string.text_rate_button_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        // Opens the market details page for APP_PNAME; the flag is stored before
                        // the link is opened, so it is set whether or not the link opens.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    }
                })
                .setNeutralButton(R.string.text_rate_button_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Start counting again; the next launch sets a new first-launch date.
                        prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", 0).commit();
                    }
                })
                .setNegativeButton(R.string.text_rate_button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }
}
