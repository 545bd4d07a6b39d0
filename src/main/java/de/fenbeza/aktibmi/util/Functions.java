/*
 * Static helpers for a BMI app. A preferences flag (useUnitKilograms, default true) selects metric
 * or imperial handling in CalculateBMI, kilogramsToPound and the normal-weight bounds. Heights
 * move between centimetres and feet-inch strings: centimeterToFeet gives "5.10", displayFtInch
 * shows it as 5' 10", and displayFtInchToDouble and getHeight parse it back. Other helpers map a
 * BMI to a gauge angle, schedule a weekly reminder broadcast, and open a number-picker dialog.
 * That dialog, the only instance method, writes the chosen value back to a view and may update the
 * newest database row.
 */
package de.fenbeza.aktibmi.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.activities.MainActivity;
import de.fenbeza.aktibmi.classes.BMI;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Functions {
    /**
     * Uses US formatting when the default locale's language contains "en", otherwise German. Whole
     * values print without decimals (72.0 gives "72"). With %s a double prints through
     * Double.toString, so 72.5 gives "72.5" in both branches.
     */
    public static String ConvertNumber(double d) {
        String converted = "";
        if (Locale.getDefault().getLanguage().indexOf("en") > -1) {
            if (d == (long)d) {
                converted = String.format(Locale.US, "%d", (long)d);
            } else {
                converted = String.format(Locale.US, "%s", d);
            }
        } else {
            if (d == (long)d) {
                converted = String.format(Locale.GERMAN, "%d", (long)d);
            } else {
                converted = String.format(Locale.GERMAN, "%s", d);
            }
        }
        return converted;
    }

    /**
     * Imperial mode reads pounds and ft/inch and ignores height; metric reads kg and cm and
     * ignores ft/inch. Example: 5 ft 10 in gives (152.4 + 25.4) / 100 = 1.778 m, and 160 lb ×
     * 0.453592 = 72.57 kg, so BMI ≈ 22.96. Metric 70 kg at 175 cm gives 70 / 3.0625 ≈ 22.86. A
     * zero height yields Infinity or NaN.
     */
    public static double CalculateBMI(Context context, double weight, double height, double height_ft, double height_inch) {
        double bmiValue = 0;
        if (!useUnitKilograms(context)) {
            double tmpHeight = 0;
            tmpHeight = ((12.0 * height_ft * 2.54) + (2.54 * height_inch)) / 100;
            // Pound
            bmiValue = (weight * 0.453592) / ((tmpHeight * tmpHeight));
        } else {
            // Kilogram
            bmiValue = (weight) / ((height / 100) * (height / 100));
        }
        return bmiValue;
    }

    public static boolean useUnitKilograms(Context context) {
        // A missing key, on first run or after deleteUnitKilograms, reads as true, meaning metric.
        SharedPreferences prefs = context.getSharedPreferences("de.aktiBMI.app", Context.MODE_PRIVATE);
        return prefs.getBoolean("de.aktiBMI.app.useUnitKilograms", true);
    }

    public static void saveUnitKilograms(Context context, boolean value) {
        SharedPreferences.Editor prefs2 = context.getSharedPreferences("de.aktiBMI.app", Context.MODE_PRIVATE).edit();
        prefs2.putBoolean("de.aktiBMI.app.useUnitKilograms", value);
        // commit writes synchronously; its success result is ignored.
        prefs2.commit();
    }

    public static void deleteUnitKilograms(Context context) {
        SharedPreferences.Editor prefs2 = context.getSharedPreferences("de.aktiBMI.app", Context.MODE_PRIVATE).edit();
        prefs2.remove("de.aktiBMI.app.useUnitKilograms").commit();
    }

    /**
     * Scales, rounds half up, then scales back: Round(22.857, 1) gives round(228.57) = 229, so
     * 22.9. Negative places throw.
     */
    public static double Round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);

        long tmp = Math.round(value * factor);
        return (double) tmp / factor;
    }

    /**
     * Maps a BMI to an angle in three linear segments. [16, 18.5) spans -90 to -35, [18.5, 25)
     * spans -30 to 28.5, and [25, 40] spans 30 to 90. Example: BMI 22 gives -30 + 3.5 × 9 = 1.5.
     * Values above 40 pin to 90, values below 16 pin to -90, and NaN matches no branch and returns
     * 0.
     */
    public static double Degrees(double bmi) {
        double grad = 0;
        double rangeFrom1 = 16;
        double rangeFrom2 = 18.5;
        double rangeFrom3 = 25;
        double rangeTill3 = 40;
        double degreeFrom1 = -90;

        double degreeFrom2 = -30;
        double degreeFrom3 = 30;
        double degreeFrom4 = 90;

        double degreePerRange = 0;

        if (bmi >= rangeFrom1 && bmi < rangeFrom2) {
            degreePerRange = 22;
            grad = degreeFrom1 + ((bmi - rangeFrom1) * (degreePerRange));
        } else if (bmi >= rangeFrom2 && bmi < rangeFrom3) {
            degreePerRange = 9;
            grad = degreeFrom2 + ((bmi - rangeFrom2) * (degreePerRange));
        } else if(bmi >= rangeFrom3 && bmi <= rangeTill3) {
            degreePerRange = 4;
            grad = degreeFrom3 + ((bmi - rangeFrom3) * (degreePerRange));
        } else if(bmi >= rangeTill3) {
            grad = degreeFrom4;
        } else if (bmi <= rangeFrom1)  {
            grad = degreeFrom1;
        }

        if (grad > 90) grad = 90;
        if (grad < -90) grad = -90;

        return grad;
    }

    public static String Right(String text, int digits) {
        // Zero-pads the parsed integer to the given width, so Right("7", 2) gives "07".
        // Non-numeric text throws NumberFormatException.
        return String.format("%0" + digits + "d", Integer.parseInt(text));
    }

    public static String GetUniquePsuedoID() {
        // Pseudo-unique ID built from the lengths of several build properties
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

        String serial = null;
        try
        {
            // Read via reflection, so a missing field or a null value lands in the catch block.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            // Each int hash code is sign-extended into one 64-bit half of the UUID.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
        catch (Exception e)
        {
            // Fall back to a fixed value when the serial is unavailable
            serial = "serial";
        }

        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // Masking turns the signed byte into 0..255. toHexString adds no leading zero, so
                // a byte below 0x10 contributes a single hex digit. The method returns "" if MD5
                // is unavailable.
                sb.append(Integer.toHexString(array[i] & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getBase64AppKey() {
        return "YOUR_BASE64_PUBLIC_KEY";
    }

    public static double kilogramsToPound(Context context, double kilograms) {
        // Converts only in pound mode: 70 kg becomes 154.32 lb.
        if (!useUnitKilograms(context)) {
            // Kilograms to Pound
            return kilograms * 2.2046;
        } else {
            // keep Kilogram
            return kilograms;
        }
    }

    public static double kilogramsToPound(double kilograms) {
        // Kilograms to Pound
        return kilograms * 2.2046;

    }

    public static double poundToKilograms(double pound) {
        // Pound to Kilograms
        return pound * 0.453592;
    }

    public static String centimeterToFeet(double centimeter) {
        double feet = 0;
        double inch = 0;
        if (String.valueOf(centimeter) != null && String.valueOf(centimeter).trim().length() != 0) {
            // For example, 178 cm is 70.08 in, rounded to 70, so feet = 5 and inch = 10,
            // giving "5.10".
            long inches = Math.round(centimeter / 2.54);
            // inches / 12 is long division, so feet is whole and inch falls in 0..11.
            feet = inches / 12;
            inch = inches - (feet * 12);
        }
        // The result is not a decimal number: 5 ft 1 in gives "5.1" and 5 ft 10 in gives "5.10",
        // and callers split it on the point.
        String result = String.format("%d.%d", (int)feet, (int)inch);
        return result;
    }

    public static double feetInchToCentimeter(int ft, int inch) {
        // Floors the result, so 5 ft 10 in = 177.8 cm becomes 177, and 178 cm round-trips through
        // "5.10" to 177.
        double result = Math.floor(((ft * 12) * 2.54) + (inch * 2.54));
        return result;
    }

    public static String displayFtInch(double ftinch, boolean useUnitKilograms) {
        String display = "";
        if (useUnitKilograms) {
            display = ConvertNumber(ftinch);
        } else {
            // Feet & Inches
            String[] splitter = String.valueOf(ftinch).split("\\.");
            display = (splitter[0] + "' " + splitter[1] + "\"");
        }
        return display;
    }

    public static String displayFtInch(String ftinch, boolean useUnitKilograms) {
        String display = "";
        if (useUnitKilograms) {
            display = ftinch;
        } else {
            // Feet & Inches
            String[] splitter = ftinch.split("\\.");
            display = (splitter[0] + "' " + splitter[1] + "\"");
        }
        return display;
    }

    public static String displayFtInchToDouble(String ftinch) {
        String display = "";
        // Turns 5' 10" into "5,10": the apostrophe becomes a comma, and the inch mark and all
        // whitespace are removed.
        display = ftinch.replace("'", ",").replace( "\"", "" ).trim().replaceAll( "\\s", "");
        return display;
    }

    /**
     * Metric parses the whole string as centimetres, e.g. "178". Imperial accepts 5' 10", "5.10"
     * or "5,10" and returns feet for index 0 and inches for index 1.
     */
    public static int getHeight(boolean useUnitKilograms, String _ftinch, int index) {
        int result = 0;
        if (useUnitKilograms) {
            // Centimeter
            result = Integer.parseInt(_ftinch);
        } else {
            // Feet & Inches
            String ftinch = displayFtInchToDouble(_ftinch);
            String rmv = ftinch.replace(",", ".");
            String[] splitter = rmv.split("\\.");
            result = Integer.parseInt(splitter[index]);
        }
        return result;
    }

    public static void setAlarm(Activity activity) {
        // First reminder in 7 days, then weekly
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.DATE, 7);
        AlarmManager alarmMgr = (AlarmManager)activity.getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(activity, Reminder.class);
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling again
        // replaces the earlier alarm instead of adding another.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, alarmIntent);
    }

    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        // Positive when date2 is later; convert truncates, so 36 hours in DAYS gives 1.
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }

    public static String displayHeight(boolean useUnitKilograms, double centimeter, int ft, int inch) {
        String display = "";
        if (useUnitKilograms) {
            display = ConvertNumber(centimeter);
        } else {
            // The imperial branch ignores centimeter and shows 5' 10" from the two ints.
            display = (ft + "' " + inch + "\"");
        }
        return display;
    }

    public static String FormatNumber(Activity activity, double d) {
        String converted = "";
        // Reads the language from the application resources' configuration rather than
        // Locale.getDefault. One decimal, so 22.857 gives "22.9" in US format or "22,9" in German.
        if (activity.getApplicationContext().getResources().getConfiguration().locale.getLanguage().indexOf("en") > -1) {
            converted = String.format(Locale.US, "%.1f", d);
        } else {
            converted = String.format(Locale.GERMAN, "%.1f", d);
        }
        return converted;
    }

    public static String FormatNumber(Activity activity, double d, boolean useUnitKilograms) {
        if (useUnitKilograms) {
            // Both branches truncate toward zero: 72.9 gives "72".
            return String.valueOf((int)d);
        } else {
            return String.valueOf((int)d);
        }
    }

    // Shows custom_title_sub with the given title as the action bar of a sub screen; the caller
    // sets up its back button.
    public static ActionBar initActionBar(AppCompatActivity activity, int title) {
        ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // DISPLAY_SHOW_CUSTOM alone clears the other display flags, hiding the default title and
        // home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setCustomView(R.layout.custom_title_sub);

        actionBar.setDisplayHomeAsUpEnabled(false);

        // Works only after setCustomView has put R.id.title into the activity's view hierarchy.
        // getSupportActionBar returns null when the theme has no action bar.
        TextView tvTitle = (TextView) activity.findViewById(R.id.title);
        tvTitle.setText(activity.getString(title));
        return actionBar;
    }

    /**
     * The layout and initial values come from active. A comma or point selects the weight dialog
     * with whole and fraction parts; both quote marks select the ft-inch dialog; otherwise a given
     * inp2 selects the weight dialog and anything else a single-picker height dialog. On Set, a
     * null inp sends the value to inp2 and the database, a second picker formats both values into
     * inp, and otherwise inp gets the single value.
     */
    public void NumberDialog(final Activity activity, final Context context, String title, int min, int max, String active, final Button inp, final TextView inp2, int maxInput2) {
        final Dialog d = new Dialog(activity);
        d.setTitle(title);
        int int_1 = 0;
        int int_2 = 0;
        String splitter = "\\,";
        // "72,5" and "72.5" both split into 72 and 5.
        if (active.indexOf(".") > -1) splitter = "\\.";
        if(active.indexOf(",") > -1 || active.indexOf(".") > -1) {
            d.setContentView(R.layout.choose_weight_dialog);
            int_1 = Integer.parseInt(active.split(splitter)[0]);
            int_2 = Integer.parseInt(active.split(splitter)[1]);
        } else if(active.indexOf("\"") > -1 && active.indexOf("'") > -1) {
            d.setContentView(R.layout.choose_height_ft_inch_dialog);
            // 5' 10" becomes "5,10", and since it has no point the comma splitter yields 5 and 10.
            String newActive = Functions.displayFtInchToDouble(active);
            int_1 = Integer.parseInt(newActive.split(splitter)[0].trim());
            int_2 = Integer.parseInt(newActive.split(splitter)[1].trim());
        } else if(inp2 != null) {
            d.setContentView(R.layout.choose_weight_dialog);
            if(active.indexOf(",") > -1 || active.indexOf(".") > -1) {
                int_1 = Integer.parseInt(active.split(splitter)[0]);
                int_2 = Integer.parseInt(active.split(splitter)[1]);
            } else {
                int_1 = Integer.parseInt(active);
            }
        } else {
            // Height
            d.setContentView(R.layout.choose_height_dialog);
            int_1 = Integer.parseInt(active);
        }
        final NumberPicker np1 = (NumberPicker) d.findViewById(R.id.numberPicker1);
        final NumberPicker np2 = (NumberPicker) d.findViewById(R.id.numberPicker2);
        if (np2 != null) {
            np2.setWrapSelectorWheel(false);
            np2.setMinValue(0);
            // Range is set before the value so setValue clamps an out-of-range start into [0,
            // maxInput2].
            np2.setMaxValue(maxInput2);
            np2.setValue(int_2);
        }
        np1.setWrapSelectorWheel(false);
        np1.setMinValue(min);
        np1.setMaxValue(max);
        np1.setValue(int_1);
        Button buttonSet = (Button) d.findViewById(R.id.buttonSet);
        buttonSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            if (inp == null) {
                String splitter = ",";
                if (active.indexOf(".") > -1) splitter = ".";
                // clearFocus commits any number typed into a picker before getValue reads it.
                np1.clearFocus();
                np2.clearFocus();
                inp2.setText(np1.getValue() + splitter + np2.getValue());
                DBHandler dbHandler = new DBHandler(context, null, null, 1);
                ArrayList<BMI> bmiList = dbHandler.getLastRow();
                // Requires at least one stored row; an empty list throws here.
                BMI bmi = bmiList.get(0);

                if (!(np1.getValue() + splitter + np2.getValue()).equals(active)) {
                    BMI b = new BMI();
                    b.ID = bmi.ID;
                    b.UID = 0;
                    // Always joins with "." so parseDouble works even when the display uses a
                    // comma: 72 and 5 give 72.5.
                    b.DesiredWeight = Double.parseDouble(np1.getValue() + "." + np2.getValue());
                    b.Height = bmi.Height;
                    b.Height_ft = bmi.Height_ft;
                    b.Height_inch = bmi.Height_inch;
                    b.Weight = bmi.Weight;

                    b.Created = Calendar.getInstance().getTime();

                    // Keeps the row's ID so the existing row is updated; Created is reset to now.
                    dbHandler.updateBMI(b);

                    Intent intent = new Intent(context, MainActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else if (np2 != null) {
                if(active.indexOf("\"") > -1 && active.indexOf("'") > -1) {
                    np1.clearFocus();
                    np2.clearFocus();
                    // Picker values 5 and 10 give "5.10", which is shown as 5' 10".
                    String tmp = np1.getValue() + "." + np2.getValue();
                    String newFtInch = Functions.displayFtInch(tmp, false);
                    inp.setText(newFtInch);
                } else {
                    String splitter = ",";
                    if (active.indexOf(".") > -1) splitter = ".";
                    np1.clearFocus();
                    np2.clearFocus();
                    inp.setText(np1.getValue() + splitter + np2.getValue());
                }
            } else {
                    np1.clearFocus();
                    inp.setText(np1.getValue() + "");
                }
                // hide keeps the dialog object alive instead of dismissing it.
                d.hide();
            }
        });
        d.show();
    }

    /**
     * Returns kilograms in both unit modes; imperial only derives the centimetres from ft/inch.
     * Example: 175 cm gives 18.5 × 1.75² ≈ 56.66 kg.
     */
    public static double getMinNormalWeight(Context context, double centimeter, double height_ft, double height_inch) {
        double result = 0;
        if (!Functions.useUnitKilograms(context))
            centimeter = (12.0 * height_ft * 2.54) + (height_inch * 2.54);
        result = 18.5 * (centimeter / 100) * (centimeter / 100);
        return result;
    }

    public static double getMaxNormalWeight(Context context, double centimeter, double height_ft, double height_inch) {
        double result = 0;
        if (!Functions.useUnitKilograms(context))
            centimeter = (12.0 * height_ft * 2.54) + (height_inch * 2.54);
        // At 175 cm, 25 × 3.0625 ≈ 76.56 kg.
        result = 25 * (centimeter / 100) * (centimeter / 100);
        return result;
    }
}
