/*
 * Hosts the app's main screen: a ViewPager whose pages come from SectionsPagerAdapter, mirrored by
 * action bar tabs so that swiping and tapping a tab keep each other in step. onCreate builds the
 * custom action bar, the tabs and the add and settings buttons, runs AppRater, and jumps to page 1
 * when the launching intent carries any extras. Three click handlers redraw the shared line chart
 * through a new Charting instance, swap the background drawables of the three range buttons, and
 * store the chosen range under one SharedPreferences key.
 */
package de.fenbeza.aktibmi.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.db.chart.view.LineChartView;
import com.squareup.picasso.Picasso;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.adapters.SectionsPagerAdapter;
import de.fenbeza.aktibmi.classes.Charting;
import de.fenbeza.aktibmi.util.AppRater;

public class MainActivity extends ActionBarActivity implements
        ActionBar.TabListener {

    /**
     * Built in onCreate; its getCount and getPageTitle also decide how many tabs are created and
     * what each tab reads.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * The three range buttons are looked up again in every click handler, so these fields only
     * hold the latest lookup and stay null until a handler runs.
     */
    Button buttonMonth;
    Button buttonYear;
    Button buttonLastDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final ActionBar actionBar = getSupportActionBar();
        // With DISPLAY_SHOW_CUSTOM as the only option set, the default title and home icon are
        // hidden and custom_title is shown in their place.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_title);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ImageView fenbezaLogo = (ImageView) findViewById(R.id.fenbezaLogoButton);
        Picasso.with(getApplicationContext()).load(R.drawable.logo_aktibmi_weiss).into(fenbezaLogo);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager(), getApplicationContext());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Paired with onTabSelected: a swipe selects the tab at the same index and a tab tap moves
        // the pager, so tab index and page index must stay one to one.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {

            // Tabs are added in adapter order, so tab i maps to page i.
            actionBar.addTab(actionBar.newTab()
                    .setText(mSectionsPagerAdapter.getPageTitle(i))
                    .setTabListener(this));

        }

        initAddButton();
        initSettingsButton();
        AppRater.app_launched(this);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Any extras at all, whatever their keys, open page 1, the second section; with no extras
        // the pager's current item is left as it is.
        if (b != null) {
            mViewPager.setCurrentItem(1);
        }
    }

    private void initAddButton() {
        ImageButton addButton = (ImageButton) findViewById(R.id.addButton);
        Picasso.with(getApplicationContext()).load(R.drawable.ic_add).into(addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AddActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initSettingsButton() {
        ImageButton settingsButton = (ImageButton) findViewById(R.id.settingsButton);
        Picasso.with(getApplicationContext()).load(R.drawable.ic_settings_white).into(settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * tab.getPosition is used directly as the page index, which relies on the one-to-one tab order
     * set up in onCreate.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * Has the public single-View signature that a layout onClick attribute needs, and opens
     * AddActivity just as the add button's listener does.
     */
    public void add(View v) {
        Intent intent = new Intent(this, AddActivity.class);
        startActivity(intent);
    }

    /**
     * Redraws the shared linechart_month view with Charting.setDataYear and records "year" as the
     * chosen range; open tooltips are dismissed before the data is replaced.
     */
    public void monthClicked(View view) {
        LineChartView chartMonth = (LineChartView) findViewById(R.id.linechart_month);
        chartMonth.dismissAllTooltips();
        Charting charts = new Charting(this, getApplicationContext());
        charts.setDataYear(chartMonth);

        buttonYear = (Button) findViewById(R.id.buttonYear);
        buttonMonth = (Button) findViewById(R.id.buttonMonth);
        buttonLastDays = (Button) findViewById(R.id.buttonLastDays);

        // The tapped button gets custom_button_small while the other two get
        // custom_button_small_active; here the year button is the one set apart.
        buttonYear.setBackgroundResource(R.drawable.custom_button_small);
        buttonMonth.setBackgroundResource(R.drawable.custom_button_small_active);
        buttonLastDays.setBackgroundResource(R.drawable.custom_button_small_active);

        // commit saves synchronously and its boolean result is ignored; the same key is written by
        // all three handlers with "year", "all" or "month".
        SharedPreferences sharedPref = getSharedPreferences("de.fenbeza.aktibmi", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("de.fenbeza.aktibmi.chart", "year");
        editor.commit();
    }

    /**
     * Redraws the same chart with Charting.setDataFlexible and records "all" as the chosen range.
     */
    public void yearClicked(View view) {
        LineChartView chartMonth = (LineChartView) findViewById(R.id.linechart_month);
        chartMonth.dismissAllTooltips();
        Charting charts = new Charting(this, getApplicationContext());
        charts.setDataFlexible(chartMonth);

        buttonYear = (Button) findViewById(R.id.buttonYear);
        buttonMonth = (Button) findViewById(R.id.buttonMonth);
        buttonLastDays = (Button) findViewById(R.id.buttonLastDays);

        // Here the month button alone gets custom_button_small.
        buttonMonth.setBackgroundResource(R.drawable.custom_button_small);
        buttonYear.setBackgroundResource(R.drawable.custom_button_small_active);
        buttonLastDays.setBackgroundResource(R.drawable.custom_button_small_active);

        SharedPreferences sharedPref = getSharedPreferences("de.fenbeza.aktibmi", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("de.fenbeza.aktibmi.chart", "all");
        editor.commit();
    }

    /**
     * Redraws the same chart with setDataFlexibleMonth over a span of 30 and records "month" as
     * the chosen range.
     */
    public void lastDaysClicked(View view) {
        LineChartView chartMonth = (LineChartView) findViewById(R.id.linechart_month);
        chartMonth.dismissAllTooltips();
        Charting charts = new Charting(this, getApplicationContext());
        charts.setDataFlexibleMonth(chartMonth, 30);

        buttonYear = (Button) findViewById(R.id.buttonYear);
        buttonMonth = (Button) findViewById(R.id.buttonMonth);
        buttonLastDays = (Button) findViewById(R.id.buttonLastDays);

        // Here the last-days button alone gets custom_button_small.
        buttonYear.setBackgroundResource(R.drawable.custom_button_small_active);
        buttonMonth.setBackgroundResource(R.drawable.custom_button_small_active);
        buttonLastDays.setBackgroundResource(R.drawable.custom_button_small);

        SharedPreferences sharedPref = getSharedPreferences("de.fenbeza.aktibmi", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("de.fenbeza.aktibmi.chart", "month");
        editor.commit();
    }
}
