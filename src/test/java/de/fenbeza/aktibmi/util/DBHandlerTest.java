/*
 * Tests DBHandler's chart queries, newest and oldest lookups, unit conversion and database import
 * in the Robolectric application context. setUp opens a new DBHandler for each test, and add()
 * stores BMI rows whose created time is built from calendar fields with a one-based month. seed()
 * inserts six readings from December 2022 to December 2023 in scrambled order, two of them on
 * 2023-03-25. The assertions show how each query orders the rows and picks one row per month or
 * per day.
 */
package de.fenbeza.aktibmi.util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Environment;

import de.fenbeza.aktibmi.classes.BMI;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    private DBHandler db;

    @Before
    public void setUp() {
        db = new DBHandler(RuntimeEnvironment.getApplication(), null, null, 1);
    }

    private void add(int year, int month, int day, int hour, double weight) {
        Calendar c = Calendar.getInstance();
        // clear() wipes the current time from every field, so the created time is exactly the
        // given hour; Calendar months count from zero, hence month − 1.
        c.clear();
        c.set(year, month - 1, day, hour, 0, 0);
        BMI b = new BMI();
        b.Created = c.getTime();
        b.Weight = weight;
        // Desired weight 65 and height 175 are the same for every row; the conversion test checks
        // both values.
        b.DesiredWeight = 65;
        b.Height = 175;
        db.addBMI(b);
    }

    // Stored out of date order, so every query must order by created.
    private void seed() {
        add(2023, 3, 25, 20, 76.5);
        add(2023, 1, 10, 12, 79.0);
        add(2023, 12, 31, 23, 76.0);
        add(2023, 3, 5, 8, 78.0);
        add(2022, 12, 20, 12, 80.0);
        add(2023, 3, 25, 8, 77.0);
    }

    @Test
    public void yearChartHasOneWeightPerMonthOfThatYearAndTheReadingBefore() {
        seed();
        // 2023 has readings in January, March (three) and December; one row per month is expected,
        // newest month first, and December's only reading is 76.0.
        ArrayList<BMI> year = db.getRowsForCharting_Year(2023);
        assertEquals(3, year.size());
        assertEquals(12, year.get(0).Month);
        assertEquals(76.0, year.get(0).Weight, 0.001);
        assertEquals(3, year.get(1).Month);
        assertEquals(1, year.get(2).Month);
        // January's single reading is 79.0 from 2023-01-10.
        assertEquals(79.0, year.get(2).Weight, 0.001);

        // Before 2023 lies only the 2022-12-20 reading, 80.0 in month 12; nothing lies before
        // 2022, so that query comes back empty.
        ArrayList<BMI> prev = db.getRowsForCharting_Year_Prev(2023);
        assertEquals(1, prev.size());
        assertEquals(80.0, prev.get(0).Weight, 0.001);
        assertEquals(12, prev.get(0).Month);
        assertTrue(db.getRowsForCharting_Year_Prev(2022).isEmpty());
    }

    @Test
    public void lastDaysChartAndNewestAndOldestReadings() {
        seed();
        // One reading per day, newest first; the limit counts days that have readings.
        ArrayList<BMI> days = db.getRowsForCharting_MonthFlexible(null, 3);
        // The days with readings, newest first, are 2023-12-31, 2023-03-25 (two readings, one row)
        // and 2023-03-05; the limit of 3 drops January and 2022.
        assertEquals(3, days.size());
        assertEquals(31, days.get(0).Day);
        assertEquals(12, days.get(0).Month);
        assertEquals(2023, days.get(0).Year);
        assertEquals(25, days.get(1).Day);
        assertEquals(5, days.get(2).Day);
        assertEquals(3, days.get(2).Month);
        // 78.0 is the only reading on 2023-03-05.
        assertEquals(78.0, days.get(2).Weight, 0.001);

        // Strictly before the day: the reading on 2023-03-05 08:00 does not count.
        ArrayList<BMI> prev = db.getRowsForCharting_Month_Prev(2023, 3, 5);
        assertEquals(1, prev.size());
        // The newest reading strictly before 2023-03-05 is 79.0 from 2023-01-10, returned as one
        // row.
        assertEquals(79.0, prev.get(0).Weight, 0.001);
        assertEquals(1, prev.get(0).Month);
        assertEquals(10, prev.get(0).Day);

        // Both lookups go by created time, not insert order: 76.0 (2023-12-31) was inserted third
        // and 80.0 (2022-12-20) fifth.
        assertEquals(76.0, db.getLastRow().get(0).Weight, 0.001);
        assertEquals(80.0, db.getFirstRow().get(0).Weight, 0.001);
    }

    @Test
    public void updateAllEntriesConvertsBothWaysOnlyWhenChosen() {
        add(2023, 3, 5, 8, 70.0);

        // With the first flag false nothing is converted, whatever the other arguments say.
        db.updateAllEntries(false, false, 0, 5, 9);
        assertEquals(70.0, db.getLastRow().get(0).Weight, 0.001);

        // Kilograms to pounds at about 2.2046 lb per kg: 70 becomes 154.3 and 65 becomes 143.3;
        // the height in centimetres becomes 0 and the given 5 ft 9 in are stored.
        db.updateAllEntries(true, false, 0, 5, 9);
        BMI lb = db.getLastRow().get(0);
        assertEquals(154.3, lb.Weight, 0.001);
        assertEquals(143.3, lb.DesiredWeight, 0.001);
        assertEquals(0, lb.Height, 0.001);
        assertEquals(5, lb.Height_ft);
        assertEquals(9, lb.Height_inch);

        // With the second flag true the values convert back to 70.0 and 65.0, and the height takes
        // the 175 passed in.
        db.updateAllEntries(true, true, 175, 0, 0);
        BMI kg = db.getLastRow().get(0);
        assertEquals(70.0, kg.Weight, 0.001);
        assertEquals(65.0, kg.DesiredWeight, 0.001);
        assertEquals(175, kg.Height, 0.001);
    }

    @Test
    public void importFromExternalStorageReplacesTheLiveDatabase() throws Exception {
        add(2023, 3, 5, 8, 70.0);
        // The only row is deleted after the export, so finding it again proves that the import
        // restored it.
        File backup = DBHandler.exportDatabase();
        db.deleteBMI(db.getLastRow().get(0).ID);

        File sd = Environment.getExternalStorageDirectory();
        sd.mkdirs();
        // The import looks up the name in the external storage directory, so the backup is copied
        // there first; mkdirs makes sure the directory exists.
        Files.copy(backup.toPath(), new File(sd, "backup.db").toPath());
        assertTrue(db.importDatabaseSD("backup.db"));
        assertEquals(70.0, db.getLastRow().get(0).Weight, 0.001);
        // A name with no file behind it returns false.
        assertFalse(db.importDatabaseSD("missing.db"));
    }
}
