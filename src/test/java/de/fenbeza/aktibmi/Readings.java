package de.fenbeza.aktibmi;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import de.fenbeza.aktibmi.classes.BMI;
import de.fenbeza.aktibmi.util.DBHandler;

/**
 * Stores readings for the tests through the app's own DBHandler, in kilograms: the height goes
 * into Height and Height_ft, as AddActivity.insert stores it.
 */
public class Readings {

    public static void add(double weight, double desiredWeight, int height, Date created) {
        BMI b = new BMI();
        b.Weight = weight;
        b.DesiredWeight = desiredWeight;
        b.Height = height;
        b.Height_ft = height;
        b.Created = created;
        new DBHandler(RuntimeEnvironment.getApplication(), null, null, 1).addBMI(b);
    }

    public static Date daysAgo(int days) {
        Calendar created = Calendar.getInstance();
        created.add(Calendar.DATE, -days);
        return created.getTime();
    }
}
