/*
 * Robolectric test of StartActivity's first-run form. Choosing a unit, a gender and a weight, then
 * saving, stores a user and one reading and moves on to MainActivity. A second start with that
 * data in the database skips the form entirely.
 */
package de.fenbeza.aktibmi.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.classes.BMI;
import de.fenbeza.aktibmi.classes.User;
import de.fenbeza.aktibmi.util.DBHandler;
import de.fenbeza.aktibmi.util.Functions;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void formStoresUserAndFirstReadingThenStartGoesStraightToMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        // The user picks pounds, changes their mind twice, and ends on pounds: values stay put.
        start.findViewById(R.id.radioLb).performClick();
        start.findViewById(R.id.radioKg).performClick();
        start.findViewById(R.id.radioLb).performClick();
        start.findViewById(R.id.radioMale).performClick();

        start.findViewById(R.id.inputWeight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker1)).setValue(180);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker2)).setValue(5);
        // Pickers set to 180 and 5 give "180.5", read in pounds because pounds is the chosen unit.
        dialog.findViewById(R.id.buttonSet).performClick();
        assertEquals("180.5", ((Button) start.findViewById(R.id.inputWeight)).getText().toString());

        start.findViewById(R.id.buttonSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A DBHandler on the activity reads back what the form stored.
        DBHandler dbHandler = new DBHandler(start, null, null, 1);
        User user = dbHandler.getUser();
        assertEquals(0, user.Purchased);
        // radioMale is stored as gender 1, and a new user starts with Purchased set to 0.
        assertEquals(1, user.Gender);
        ArrayList<BMI> rows = dbHandler.getAllRows();
        assertEquals(1, rows.size());
        assertEquals(180.5, rows.get(0).Weight, 0.001);
        // Desired weight and height were never picked, so these are the form's own starting
        // values, left in pounds and feet by the unit flips.
        assertEquals(143.3, rows.get(0).DesiredWeight, 0.001);
        assertEquals(5, rows.get(0).Height_ft);
        assertEquals(7, rows.get(0).Height_inch);
        assertFalse(Functions.useUnitKilograms(start));
        assertNextStarted(MainActivity.class);
        assertTrue(start.isFinishing());

        // Started again with that reading stored: no form, straight on to MainActivity.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // No save button can be found, so the form was not shown.
        assertNull(again.findViewById(R.id.buttonSave));
        assertNextStarted(MainActivity.class);
        assertTrue(again.isFinishing());
    }

    private static void assertNextStarted(Class<?> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
    }
}
