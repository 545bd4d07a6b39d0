/*
 * Robolectric tests that drive the protocol fragment end to end. Each test stores readings through
 * Readings.add, dated a number of days back, then calls show() to attach a new fragment and read
 * its views. The tests check the list rows and their change text, the overall difference label,
 * and which panels are visible for zero, one or several readings. They also check the edit intent
 * a row tap starts and the month chart's points and tap popup. Readings stay stored across show()
 * calls within one test, which the second test relies on.
 */
package de.fenbeza.aktibmi.fragments;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.db.chart.model.LineSet;
import com.db.chart.model.Point;
import com.db.chart.view.LineChartView;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.Readings;
import de.fenbeza.aktibmi.activities.AddActivity;
import de.fenbeza.aktibmi.util.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProtocolFragmentTest {

    /**
     * Application whose shadow records started activities; the tap test reads the edit intent from
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsEveryReadingWithItsChangeAndTheDevelopment() {
        // Readings oldest first: 80.0, then 78.5, then 79.0. The list is expected newest first, so
        // row 0 shows 78.5 to 79.0 (+0.5), row 1 shows 80.0 to 78.5 (-1.5) and the oldest row has
        // nothing to compare with.
        addReading(20, 80.0);
        addReading(10, 78.5);
        addReading(2, 79.0);
        View view = show();

        ListView list = (ListView) view.findViewById(R.id.listProtocol);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("+0.5", tendenz(list, 0));
        assertEquals("-1.5", tendenz(list, 1));
        assertEquals("", tendenz(list, 2));
        // Overall difference is newest minus oldest, 79.0 − 80.0 = −1.0, expected with one
        // decimal, a decimal comma and the kg unit.
        assertEquals("-1,0 kg", ((TextView) view.findViewById(R.id.tvDifferenceKilogram)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_weight_development).getVisibility());
    }

    @Test
    public void hidesDevelopmentForOneReadingAndShowsNothingPanelForNone() {
        // With no readings at all, the nothing-to-show panel is expected in place of the chart.
        View none = show();
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout_nothing_to_show).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.layout_chart).getVisibility());

        // One reading brings the chart back but leaves the development panel hidden.
        addReading(2, 80.0);
        View one = show();
        assertEquals(View.GONE, one.findViewById(R.id.layout_weight_development).getVisibility());
        assertEquals(View.VISIBLE, one.findViewById(R.id.layout_chart).getVisibility());
    }

    @Test
    public void tappingAReadingOpensItForEditing() {
        addReading(10, 78.5);
        addReading(2, 79.0);
        ListView list = (ListView) show().findViewById(R.id.listProtocol);

        // Row 0 is the newest reading, so the edit intent must carry the ID that getLastRow
        // returns.
        shadowOf(list).performItemClick(0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), edit.getComponent().getClassName());
        // A second DBHandler on the same application sees the same rows; the default −1 makes a
        // missing extra fail the comparison.
        assertEquals(new DBHandler(app, null, null, 1).getLastRow().get(0).ID, edit.getIntExtra("id", -1));
    }

    @Test
    public void monthChartPlacesReadingsAtTheirDaysAndTapShowsTheWeight() {
        // commit() writes synchronously, so the month setting is stored before show() builds the
        // fragment that reads it.
        app.getSharedPreferences("de.fenbeza.aktibmi", Context.MODE_PRIVATE).edit()
                .putString("de.fenbeza.aktibmi.chart", "month").commit();
        addReading(20, 75.0);
        addReading(12, 74.0);
        addReading(5, 72.5);
        LineChartView chart = (LineChartView) show().findViewById(R.id.linechart_month);

        // Slot 30 is today, filled in with the last weight and no dot.
        ArrayList<LineSet> sets = chart.getData();
        // The last data set holds the weight line. Readings 20, 12 and 5 days ago sit at slots 30
        // − 20 = 10, 30 − 12 = 18 and 30 − 5 = 25.
        ArrayList<Point> points = sets.get(sets.size() - 1).getPoints();
        int[] slots = {10, 18, 25, 30};
        float[] weights = {75.0f, 74.0f, 72.5f, 72.5f};
        assertEquals(slots.length, points.size());
        for (int i = 0; i < slots.length; i++) {
            assertEquals(slots[i], points.get(i).getLocation());
            assertEquals(weights[i], points.get(i).getValue(), 0);
            // i < 3 is true for the three stored readings, which draw dots, and false for the
            // filled-in point at slot 30.
            assertEquals(i < 3, points.get(i).isDrawDot());
        }

        // A tap at the third point's drawn position is expected to add one TextView to the chart
        // with its weight, 72.5 shown as "72,5".
        tap(chart, points.get(2).getX(), points.get(2).getY());
        assertEquals(1, chart.getChildCount());
        assertEquals("72,5", ((TextView) chart.getChildAt(0)).getText().toString());

        // A tap at (1, 1) plus one second of looper time is expected to remove the popup again.
        tap(chart, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, chart.getChildCount());
    }

    private View show() {
        // A new activity and fragment on each call, so the view reflects the readings stored so
        // far.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProtocolFragment fragment = ProtocolFragment.newInstance("");
        // commitNow attaches the fragment synchronously; idling the main looper then runs any
        // posted work before the view is inspected.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static String tendenz(ListView list, int position) {
        // getChildAt indexes the rows the ListView has laid out as children, not adapter positions
        // beyond them.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tendenz)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time make up one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void addReading(int daysAgo, double weight) {
        // The two fixed arguments are the same for every reading; only the weight and the date
        // from Readings.daysAgo vary.
        Readings.add(weight, 75, 180, Readings.daysAgo(daysAgo));
    }
}
