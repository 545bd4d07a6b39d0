/*
 * Robolectric tests of MainActivity and its two pages. They check that tabs and pager stay in
 * sync, which ad container each fragment fills for a given ad argument, that a purchased user sees
 * none, and which chart each button draws and stores. seed stores one reading and a user. show
 * hosts a fragment alone in a bare FragmentActivity, so each ad variant is checked without
 * MainActivity's pager.
 */
package de.fenbeza.aktibmi.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;

import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.Readings;
import de.fenbeza.aktibmi.classes.User;
import de.fenbeza.aktibmi.fragments.BMIFragment;
import de.fenbeza.aktibmi.fragments.ProtocolFragment;
import de.fenbeza.aktibmi.util.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tabsAndPagerFollowEachOther() {
        seed();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        // The action bar has one tab per pager page, with BMI first.
        assertEquals(2, bar.getTabCount());
        assertEquals(activity.getString(R.string.text_tab_bmi), bar.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.text_tab_protocol), bar.getTabAt(1).getText());
        assertEquals(0, pager.getCurrentItem());

        // Selecting a tab moves the pager, and moving the pager selects the tab; idle runs queued
        // main-looper work before each check.
        bar.getTabAt(1).select();
        idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idle();
        assertEquals(0, bar.getSelectedNavigationIndex());

        // The protocol extra opens the activity on the second page with its tab already selected.
        Intent withExtras = new Intent(app, MainActivity.class).putExtra("protocol", true);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, withExtras).setup().get();
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, opened.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void amazonFallsBackToAdSenseAndBannerLinksToAmazon() {
        seed();
        // With the "amazon" argument, both fragments end up with the AdSense adView inside the
        // visible adViewContainer.
        for (Fragment fragment : new Fragment[] {BMIFragment.newInstance("amazon"), ProtocolFragment.newInstance("amazon")}) {
            View view = show(fragment);
            LinearLayout adViewContainer = (LinearLayout) view.findViewById(R.id.adViewContainer);
            assertEquals(View.VISIBLE, adViewContainer.getVisibility());
            assertSame(adViewContainer, view.findViewById(R.id.adView).getParent());
        }

        // The "amazonBanner" variant fills its own container with one child, and clicking it
        // starts an ACTION_VIEW intent for an amazon URL.
        LinearLayout banner = (LinearLayout) show(ProtocolFragment.newInstance("amazonBanner"))
                .findViewById(R.id.adViewContainerAmazon_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        banner.getChildAt(0).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("http://www.amazon."));
    }

    @Test
    public void purchasedUserGetsNoAds() {
        seed();
        // Marks the stored user as purchased; after this, no variant adds an adView, the Amazon
        // and AdSense containers are GONE, and the banner stays empty.
        new DBHandler(app, null, null, 1).userPurchased();

        View adsense = show(BMIFragment.newInstance("adsense"));
        assertNull(adsense.findViewById(R.id.adViewContainer).findViewById(R.id.adView));

        View amazon = show(ProtocolFragment.newInstance("amazon"));
        assertEquals(View.GONE, amazon.findViewById(R.id.adViewContainerAmazon).getVisibility());
        assertEquals(View.GONE, amazon.findViewById(R.id.adViewContainer).getVisibility());

        LinearLayout banner = (LinearLayout) show(BMIFragment.newInstance("amazonBanner"))
                .findViewById(R.id.adViewContainerAmazon_banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void chartButtonsDrawStoreAndMarkTheirMode() {
        // Two readings, 20 and 2 days back, with no user stored.
        addReading(20, 80.0);
        addReading(2, 78.0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The whole history runs from the first reading, 20 days ago, padded by 2 days, to today.
        activity.findViewById(R.id.buttonMonth).performClick();
        // The button ids and the stored modes differ: buttonMonth stores "all", buttonLastDays
        // stores "month" with 31 slots, and buttonYear stores "year" with 12 slots.
        assertChart(activity, R.id.buttonMonth, 23, "all");
        activity.findViewById(R.id.buttonLastDays).performClick();
        assertChart(activity, R.id.buttonLastDays, 31, "month");
        activity.findViewById(R.id.buttonYear).performClick();
        assertChart(activity, R.id.buttonYear, 12, "year");

        // A fresh activity reads the stored "year" mode and draws that chart and button state at
        // once.
        assertChart(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.buttonYear, 12, "year");
    }

    /**
     * Checks the label count of the last LineSet, the mode stored in preferences, and the
     * backgrounds: custom_button_small on the chosen button and custom_button_small_active on the
     * other two.
     */
    private void assertChart(MainActivity activity, int chosenButton, int slots, String stored) {
        ArrayList<LineSet> sets = ((LineChartView) activity.findViewById(R.id.linechart_month)).getData();
        assertEquals(slots, sets.get(sets.size() - 1).getLabels().length);
        assertEquals(stored, app.getSharedPreferences("de.fenbeza.aktibmi", Context.MODE_PRIVATE)
                .getString("de.fenbeza.aktibmi.chart", null));
        for (int button : new int[] {R.id.buttonYear, R.id.buttonMonth, R.id.buttonLastDays}) {
            int background = button == chosenButton ? R.drawable.custom_button_small : R.drawable.custom_button_small_active;
            assertEquals(background, shadowOf(activity.findViewById(button).getBackground()).getCreatedFromResId());
        }
    }

    private View show(Fragment fragment) {
        // The fragment is added to the content frame of a bare host; commitNow ensures getView is
        // non-null on return.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private void seed() {
        addReading(1, 80.0);
        User user = new User();
        user.Birthday = new Date();
        new DBHandler(app, null, null, 1).addMain(user);
    }

    private void addReading(int daysAgo, double weight) {
        // Desired weight 75 and height 180 are fixed for every reading in this class.
        Readings.add(weight, 75, 180, Readings.daysAgo(daysAgo));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
