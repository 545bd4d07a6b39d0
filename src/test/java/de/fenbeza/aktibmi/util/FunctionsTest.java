/*
 * Tests the static helpers in Functions: BMI in either unit system, the degree value for a BMI,
 * rounding and left padding, normal weight bounds, height conversion, and the number picker
 * dialog. The unit is a stored setting written by saveUnitKilograms, so tests that depend on it
 * set it before each call.
 */
package de.fenbeza.aktibmi.util;

import android.app.Activity;
import android.content.Context;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.fenbeza.aktibmi.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void calculateBMIInKilogramsAndPounds() {
        Functions.saveUnitKilograms(context, true);
        // 70 / 1.75² = 70 / 3.0625 ≈ 22.86.
        assertEquals(22.86, Functions.CalculateBMI(context, 70, 175, 0, 0), 0.01);

        // Pounds take the height from feet and inches and ignore the centimetres.
        Functions.saveUnitKilograms(context, false);
        // 5 ft 10 in is 70 in; 703 × 154 / 70² = 108262 / 4900 ≈ 22.1.
        assertEquals(22.1, Functions.CalculateBMI(context, 154, 0, 5, 10), 0.05);
    }

    @Test
    public void degreesAtBandEdgesAndClamps() {
        // The band edges 16, 18.5, 25 and 40 map to −90, −30, 30 and 90, and a BMI inside a band
        // falls between its edges' angles.
        assertEquals(-90, Functions.Degrees(16), 0.001);
        assertEquals(-30, Functions.Degrees(18.5), 0.001);
        assertEquals(1.5, Functions.Degrees(22), 0.001);
        assertEquals(30, Functions.Degrees(25), 0.001);
        assertEquals(90, Functions.Degrees(40), 0.001);
        // Values outside 16 to 40 are clamped to −90 and 90.
        assertEquals(-90, Functions.Degrees(12.3), 0.001);
        assertEquals(90, Functions.Degrees(45.7), 0.001);
    }

    @Test
    public void roundAndRight() {
        // One decimal place turns 22.456 into 22.5.
        assertEquals(22.5, Functions.Round(22.456, 1), 0.0001);
        try {
            // A negative number of places must raise IllegalArgumentException.
            Functions.Round(22.456, -1);
            fail("negative places must throw");
        } catch (IllegalArgumentException expected) {
        }
        // Right pads a short string to the width with leading zeros and returns a longer string
        // whole, without cutting it.
        assertEquals("07", Functions.Right("7", 2));
        assertEquals("123", Functions.Right("123", 2));
    }

    @Test
    public void normalWeightBoundsAreKilogramsInBothUnits() {
        Functions.saveUnitKilograms(context, true);
        // The normal range at 1.78 m is 18.5 × 3.1684 ≈ 58.6 kg to 25 × 3.1684 ≈ 79.2 kg.
        assertEquals(58.6, Functions.getMinNormalWeight(context, 178, 0, 0), 0.05);
        assertEquals(79.2, Functions.getMaxNormalWeight(context, 178, 0, 0), 0.05);

        // 5 ft 10 in is 177.8 cm; the stored centimetres (0 after a switch to pounds) are ignored.
        Functions.saveUnitKilograms(context, false);
        // 1.778² ≈ 3.1613, so 18.5 × 3.1613 ≈ 58.5 and 25 × 3.1613 ≈ 79.0, still in kilograms.
        assertEquals(58.5, Functions.getMinNormalWeight(context, 0, 5, 10), 0.05);
        assertEquals(79.0, Functions.getMaxNormalWeight(context, 0, 5, 10), 0.05);
    }

    @Test
    public void heightBetweenCentimetresAndFeetInches() {
        // 70 in × 2.54 = 177.8, expected as 177 with the fraction dropped.
        assertEquals(177, Functions.feetInchToCentimeter(5, 10), 0.001);
        // The result is feet, a dot, then whole inches: 177 cm ≈ 69.7 in, which rounds to 70 = 5
        // ft 10 in.
        assertEquals("5.10", Functions.centimeterToFeet(177));
        // Inches round to the nearest: 178 cm is 70.08 in.
        assertEquals("5.10", Functions.centimeterToFeet(178));
        // 182 cm is 71.65 in, which rounds to a whole 6 ft, not 5 ft 12 in.
        assertEquals("6.0", Functions.centimeterToFeet(182));
    }

    @Test
    public void weightDialogOpensOnWholeNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the dialog with the range 20 to 200 and the starting text "70".
        new Functions().NumberDialog(activity, context, "title", 20, 200, "70", null, new TextView(activity), 9);
        // getLatestDialog returns the dialog just shown, so its picker can be read; the string
        // "70" must come out as the whole number 70.
        NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker1);
        assertEquals(70, picker.getValue());
    }
}
