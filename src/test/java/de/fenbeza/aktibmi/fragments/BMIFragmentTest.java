/*
 * Robolectric tests of the BMI page. Each test stores readings, opens MainActivity, finds the
 * BMIFragment among its fragments and reads that fragment's text views. They cover the BMI figure,
 * the weight class, the gap to the normal range, the range bounds in kilograms and pounds, the
 * empty state, a redraw after a unit switch, and the desired-weight box that edits the newest
 * reading.
 */
package de.fenbeza.aktibmi.fragments;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.Readings;
import de.fenbeza.aktibmi.activities.MainActivity;
import de.fenbeza.aktibmi.classes.BMI;
import de.fenbeza.aktibmi.util.DBHandler;
import de.fenbeza.aktibmi.util.Functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BMIFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void addReading(double weight, double desired, long created) {
        // Height 178 is fixed; only weight, desired weight and date vary.
        Readings.add(weight, desired, 178, new Date(created));
    }

    // MainActivity's pager shows BMIFragment on page 0; the protocol page shares some ids.
    private View bmiTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Lookups run on the fragment's own view, so shared ids cannot resolve to the protocol
        // page.
        return bmiFragment(activity).getView();
    }

    private BMIFragment bmiFragment(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BMIFragment) return (BMIFragment) f;
        }
        // Fails the test when the pager built no BMIFragment.
        throw new AssertionError("no BMIFragment");
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNewestReading() {
        addReading(90, 70, System.currentTimeMillis() - 86400000L * 10);
        addReading(80, 70, System.currentTimeMillis() - 86400000L);
        View view = bmiTab();

        // 80 kg at 1.78 m: 80 / 3.1684 = 25.25, shown as 25.2.
        assertEquals("25.2", text(view, R.id.currentBMI));
        assertEquals(app.getString(R.string.text_overweight_1), text(view, R.id.tvDifferenceText));
        // The gap is measured from the shown upper bound: 80 - 79 = 1.0 kg.
        assertEquals("1.0 kg", text(view, R.id.tvDifferenceKilogram));
        // These match BMI 18.5 and 25 at 1.78 m, that is 58.6 and 79.2 kg, cut to whole kilograms.
        assertEquals("58 kg", text(view, R.id.tvNormalWeightRangeMin));
        assertEquals("79 kg", text(view, R.id.tvNormalWeightRangeMax));
        // The change since the earlier reading is 90 - 80 = 10.0 kg.
        assertEquals(String.format(app.getString(R.string.text_difference), "10.0", "kg"),
                text(view, R.id.currentDifferenz));
        assertTrue(text(view, R.id.currentDate).startsWith(app.getString(R.string.text_status)));
    }

    @Test
    public void underweightShowsGapToNormalMinimum() {
        addReading(50, 60, System.currentTimeMillis());
        View view = bmiTab();

        assertEquals(app.getString(R.string.text_underWeight), text(view, R.id.tvDifferenceText));
        // 178 cm: normal weight starts at 58 kg, so 8 kg are missing.
        assertEquals("8.0 kg", text(view, R.id.tvDifferenceKilogram));
    }

    @Test
    public void redrawAfterSwitchBackToKilogramsOffersKilogramRange() {
        addReading(80, 70, System.currentTimeMillis());
        // The fragment first draws in pounds, so its ranges start out in pounds.
        Functions.saveUnitKilograms(app, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BMIFragment fragment = bmiFragment(activity);

        Functions.saveUnitKilograms(app, true);
        // Detaching and attaching rebuild the fragment's view after the switch back to kilograms;
        // that redraw is what the picker maximum of 200 checks.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();

        // The desired-weight picker offers the kilogram range again.
        fragment.getView().findViewById(R.id.boxCurrentDesiredWeight).performClick();
        assertEquals(200, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker1)).getMaxValue());
    }

    @Test
    public void showsPoundsAgainstBoundsInPounds() {
        // The reading is written directly in pounds, feet and inches, because Readings stores
        // kilograms.
        Functions.saveUnitKilograms(app, false);
        BMI b = new BMI();
        b.Weight = 160;
        b.DesiredWeight = 150;
        b.Height_ft = 5;
        b.Height_inch = 11;
        b.Created = new Date();
        new DBHandler(app, null, null, 1).addBMI(b);
        View view = bmiTab();

        // 160 lb at 5 ft 11 in (71 in): 703 x 160 / 5041 = 22.3.
        assertEquals("22.3", text(view, R.id.currentBMI));
        assertEquals(app.getString(R.string.text_normalWeight), text(view, R.id.tvDifferenceText));
        // 160 lb lies between these bounds, so the class is normal weight.
        assertEquals("132 lb", text(view, R.id.tvNormalWeightRangeMin));
        assertEquals("178 lb", text(view, R.id.tvNormalWeightRangeMax));
        assertNotEquals(Color.parseColor("#d22c27"), ((TextView) view.findViewById(R.id.currentWeight)).getCurrentTextColor());
    }

    @Test
    public void showsNothingWithoutReadings() {
        View view = bmiTab();
        // With no readings stored, only the empty-state layout is visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_nothing_to_show).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_top).getVisibility());
    }

    @Test
    public void desiredWeightBoxStoresValueOnNewestReading() {
        addReading(90, 70, System.currentTimeMillis() - 86400000L * 10);
        addReading(80, 70, System.currentTimeMillis() - 86400000L);
        View view = bmiTab();
        // The newest row's Created date serves as a marker: if it is unchanged after the first
        // Set, nothing was written.
        Date created = new DBHandler(app, null, null, 1).getLastRow().get(0).Created;

        // Set on the value shown ("70.0" in English) stores nothing and opens nothing.
        view.findViewById(R.id.boxCurrentDesiredWeight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(created, new DBHandler(app, null, null, 1).getLastRow().get(0).Created);
        assertNull(shadowOf(app).getNextStartedActivity());

        view.findViewById(R.id.boxCurrentDesiredWeight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker1)).setValue(68);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker2)).setValue(5);
        // Pickers set to 68 and 5 give 68.5 kg.
        dialog.findViewById(R.id.buttonSet).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BMI newest = new DBHandler(app, null, null, 1).getLastRow().get(0);
        // The weight stays 80 and only the desired weight changes; MainActivity is then started
        // anew.
        assertEquals(80, newest.Weight, 0.001);
        assertEquals(68.5, newest.DesiredWeight, 0.001);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
