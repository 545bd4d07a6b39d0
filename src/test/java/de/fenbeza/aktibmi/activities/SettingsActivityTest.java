/*
 * Robolectric tests of SettingsActivity. Switching units rewrites every stored reading once per
 * switch, the sounds checkbox writes its preference, and export followed by import brings the
 * readings back through a file. Readings are stored in kilograms, so the first switch to pounds is
 * a real conversion.
 */
package de.fenbeza.aktibmi.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.Readings;
import de.fenbeza.aktibmi.classes.BMI;
import de.fenbeza.aktibmi.util.DBHandler;
import de.fenbeza.aktibmi.util.Functions;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final DBHandler dbHandler = new DBHandler(RuntimeEnvironment.getApplication(), null, null, 1);

    private void addReading(double weight, int height) {
        // Desired weight 65 is fixed and the reading is dated now.
        Readings.add(weight, 65, height, new Date());
    }

    @Test
    public void unitSwitchConvertsEveryReadingOnce() {
        addReading(70, 178);

        // Opening the screen only shows the stored unit.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(70.0, dbHandler.getLastRow().get(0).Weight, 0.001);

        settings.findViewById(R.id.radioLb).performClick();
        BMI lb = dbHandler.getLastRow().get(0);
        // 70 kg becomes 154.3 lb at one decimal, and 178 cm (70.08 in) becomes 5 ft 10 in.
        assertEquals(154.3, lb.Weight, 0.001);
        assertEquals(5, lb.Height_ft);
        assertEquals(10, lb.Height_inch);
        assertFalse(Functions.useUnitKilograms(settings));

        // Opened again in pounds it converts nothing; back to kilograms it converts once.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(154.3, dbHandler.getLastRow().get(0).Weight, 0.001);
        settings.findViewById(R.id.radioKg).performClick();
        BMI kg = dbHandler.getLastRow().get(0);
        assertEquals(70.0, kg.Weight, 0.001);
        // 5 ft 10 in is 70 in, or 177.8 cm, stored as 177, so the height does not return to 178.
        assertEquals(177, kg.Height, 0.001);
        assertTrue(Functions.useUnitKilograms(settings));

        // Back opens the main screen anew, in the chosen unit.
        settings.findViewById(R.id.backButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void soundsSwitchIsStored() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The check reads with true as its default, so it passes only if the click stored false.
        settings.findViewById(R.id.checkSounds).performClick();
        assertFalse(settings.getSharedPreferences("de.fenbeza.aktibmi", Activity.MODE_PRIVATE).getBoolean("de.fenbeza.aktibmi.sounds", true));
    }

    @Test
    public void exportThenImportBringsTheReadingsBack() {
        addReading(70, 178);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Export writes a file and shows its path in textExportPath.
        settings.findViewById(R.id.buttonExport).performClick();
        File exported = new File(((TextView) settings.findViewById(R.id.textExportPath)).getText().toString());
        assertTrue(exported.exists());

        // Deleting the only row empties the table, so any row found after the import came from the
        // file.
        dbHandler.deleteBMI(dbHandler.getLastRow().get(0).ID);
        assertEquals(0, dbHandler.getAllRows().size());

        settings.findViewById(R.id.buttonImport).performClick();
        // Import asks for a file through ACTION_GET_CONTENT; the test answers with the exported
        // file's URI, as if the user had picked it.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(70.0, dbHandler.getAllRows().get(0).Weight, 0.001);
        // After a successful import, the app starts again at StartActivity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }
}
