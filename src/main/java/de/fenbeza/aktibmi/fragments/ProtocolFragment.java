/*
 * Shows the stored BMI records as a list, a line chart and a first-to-last weight change, with an
 * optional banner ad chosen by an ad-type string passed through newInstance. onCreate reads that
 * string from the arguments. onCreateView inflates the layout, sets the weight unit label, starts
 * the matching ad path and then calls load. load pulls every row through DBHandler and fills the
 * list, chart and summary. Tapping a row opens AddActivity for editing with request code 1, and
 * onActivityResult calls load again when that activity returns result code 2. The root view, unit
 * label and application context are kept in fields so load and the ad listener can reach them
 * later.
 */
package de.fenbeza.aktibmi.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.db.chart.view.LineChartView;
import com.google.android.gms.ads.AdView;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.activities.AddActivity;
import de.fenbeza.aktibmi.adapters.BMIAdapter;
import de.fenbeza.aktibmi.classes.BMI;
import de.fenbeza.aktibmi.classes.Charting;
import de.fenbeza.aktibmi.util.AdHelper;
import de.fenbeza.aktibmi.util.DBHandler;
import de.fenbeza.aktibmi.util.Functions;
import de.fenbeza.aktibmi.util.NonScrollableListView;

import java.util.ArrayList;

public class ProtocolFragment extends Fragment {

    // Constants for Amazon Ads
    private static final String APP_KEY = "YOUR_AMAZON_APP_KEY";
    private static final String LOG_TAG = "aktiBMI";
    /**
     * Amazon ad view from the layout; it is set only on the "amazon" path and given a
     * SampleAdListener so that a failed load can fall back to AdSense.
     */
    private AdLayout adView_amazon;

    NonScrollableListView listView;
    BMIAdapter adapter;
    /**
     * Unit suffix appended to the weight difference; each onCreateView sets it from
     * Functions.useUnitKilograms before load reads it.
     */
    String kgOrLb = "kg";
    /**
     * Application context, not the activity; load reads shared preferences through it, so
     * onCreateView must assign it before calling load.
     */
    Context context;
    /**
     * Root view inflated in onCreateView; load and the ad listener find child views through it,
     * and it stays null until the first onCreateView.
     */
    View view;
    /**
     * The values "adsense", "amazon" and "amazonBanner" each select an ad path in onCreateView;
     * any other value sets up no ad.
     */
    private String ProtocolFragmentAdType = "";

    // Static "constructor"
    public static ProtocolFragment newInstance(String adType) {
        // The ad type travels in the arguments bundle, so it is still there when the framework
        // recreates the fragment through its no-argument constructor.
        ProtocolFragment fragment = new ProtocolFragment();
        Bundle args = new Bundle();
        args.putString("adType", adType);
        fragment.setArguments(args);
        return fragment;
    }

    // Charting - used variables
    LineChartView mLineChartMonth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment came from newInstance; creating it any
        // other way makes this line throw a NullPointerException.
        ProtocolFragmentAdType = getArguments().getString("adType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_protocol, container, false);

        if (Functions.useUnitKilograms(getActivity().getApplicationContext())) {
            kgOrLb = "kg";
        } else {
            kgOrLb = "lb";
        }

        context = getActivity().getApplicationContext();

        // Initiate Banner AdSense

        if ("adsense".equals(ProtocolFragmentAdType)) {
            // AdSense path: AdHelper shows or removes this banner depending on the stored user's
            // purchase flag.
            AdView adView = (AdView) view.findViewById(R.id.adView);
            LinearLayout adViewContainer = (LinearLayout) view.findViewById(R.id.adViewContainer);
            new AdHelper().init(getActivity().getApplicationContext(), adViewContainer, adView);
        }
        else
        // Initiate Banner AmazonAds
        if ("amazon".equals(ProtocolFragmentAdType)) {
            /**
             * This call enables logging of debug messages
             * Always disable logging when you publish your application
             * this is just for debug purposes
             */
            AdRegistration.enableLogging(false);
            /**
             * This call enables testing of AdRegistration
             * Disable testing whenever you are getting real ads
             */
            AdRegistration.enableTesting(false);
            // The listener is attached before loading starts, so onAdFailedToLoad can swap in the
            // AdSense banner from the same layout.
            adView_amazon = (AdLayout) view.findViewById(R.id.adView_amazon);
            adView_amazon.setListener(new SampleAdListener());
            LinearLayout adViewContainerAmazon = (LinearLayout) view.findViewById(R.id.adViewContainerAmazon);
            // setAppKey reports a rejected key with IllegalArgumentException; the exception is
            // only logged, and initAmazonAd still runs.
            try {
                AdRegistration.setAppKey(APP_KEY);
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "IllegalArgumentException thrown: " + e.toString());
            }
            new AdHelper().initAmazonAd(context, adView_amazon, adViewContainerAmazon);
        }
        else
        if ("amazonBanner".equals(ProtocolFragmentAdType)) {
            // Banner path: a locally built image banner is drawn in this container instead of a
            // network ad.
            LinearLayout adViewContainerAmazon_banner = (LinearLayout) view.findViewById(R.id.adViewContainerAmazon_banner);
            new AdHelper().initAmazonBanner(context, adViewContainerAmazon_banner, getActivity());
        }

        // Data is loaded after the ad setup, on every view creation.
        load(view);
        return view;
    }

    /* Load the Data into the List */
    public void load(View v) {
        // A new DBHandler is created on each call; getAllRows supplies the list, and getFirstRow
        // and getLastRow later supply the two weights compared in the summary.
        DBHandler dbHandler = new DBHandler(getActivity(), null, null, 1);

        ArrayList<BMI> bmiList = dbHandler.getAllRows();

        // Find the ListView resource.
        listView = (NonScrollableListView) view.findViewById(R.id.listProtocol);

        // Bind to our new adapter.
        if (bmiList.size() > 0) {
            // The adapter is rebuilt on each load, so a reload after an edit shows the current
            // database rows.
            adapter = new BMIAdapter(getActivity(), bmiList);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item at the tapped position is the BMI object from the adapter; its ID
                    // is what AddActivity receives as the "id" extra.
                    BMI selectedBMIObject = (BMI) listView.getItemAtPosition(position);

                    Intent editIntent = new Intent(getActivity(), AddActivity.class);
                    editIntent.putExtra("id", selectedBMIObject.ID);
                    int requestCode = 1;
                    // Request code 1 is the value onActivityResult checks before reloading.
                    startActivityForResult(editIntent, requestCode);
                }
            });
            listView.setAdapter(adapter);

            mLineChartMonth = (LineChartView) view.findViewById(R.id.linechart_month);
            // Clears data left on the chart by a previous load before the new values are set.
            mLineChartMonth.reset();

            Charting charting = new Charting(getActivity(), getActivity().getApplicationContext());

            // Get Selected Chart
            SharedPreferences sharedPref = context.getSharedPreferences("de.fenbeza.aktibmi", Context.MODE_PRIVATE);
            // Saved chart choice, which defaults to "all" when nothing is stored; "all" and "year"
            // have their own branches, and every other value falls through to the 30-day chart.
            String chartState = sharedPref.getString("de.fenbeza.aktibmi.chart", "all");

            if ("all".equals(chartState)) {
                // Chart Flexible
                charting.setDataFlexible(mLineChartMonth);

                Button buttonYear = (Button) view.findViewById(R.id.buttonYear);
                Button buttonMonth = (Button) view.findViewById(R.id.buttonMonth);
                Button buttonLastDays = (Button) view.findViewById(R.id.buttonLastDays);
                // In each branch exactly one of the three buttons gets custom_button_small and the
                // other two get custom_button_small_active; here that is the month button.
                buttonMonth.setBackgroundResource(R.drawable.custom_button_small);
                buttonYear.setBackgroundResource(R.drawable.custom_button_small_active);
                buttonLastDays.setBackgroundResource(R.drawable.custom_button_small_active);
            } else if ("year".equals(chartState)) {
                // Chart Year
                charting.setDataYear(mLineChartMonth);

                Button buttonYear = (Button) view.findViewById(R.id.buttonYear);
                Button buttonMonth = (Button) view.findViewById(R.id.buttonMonth);
                Button buttonLastDays = (Button) view.findViewById(R.id.buttonLastDays);
                // Year chart: the year button takes custom_button_small.
                buttonYear.setBackgroundResource(R.drawable.custom_button_small);
                buttonMonth.setBackgroundResource(R.drawable.custom_button_small_active);
                buttonLastDays.setBackgroundResource(R.drawable.custom_button_small_active);
            } else {
                // Chart last 30 Days
                charting.setDataFlexibleMonth(mLineChartMonth, 30);

                Button buttonYear = (Button) view.findViewById(R.id.buttonYear);
                Button buttonMonth = (Button) view.findViewById(R.id.buttonMonth);
                Button buttonLastDays = (Button) view.findViewById(R.id.buttonLastDays);
                // 30-day chart: the last-days button takes custom_button_small.
                buttonYear.setBackgroundResource(R.drawable.custom_button_small_active);
                buttonMonth.setBackgroundResource(R.drawable.custom_button_small_active);
                buttonLastDays.setBackgroundResource(R.drawable.custom_button_small);
            }

            // Only show Weight Development when it has more than 1 record
            if (bmiList.size() > 1) {
                ArrayList<BMI> bmiFirstRow = dbHandler.getFirstRow();
                ArrayList<BMI> bmiLastRow = dbHandler.getLastRow();

                double firstWeight = bmiFirstRow.get(0).Weight;
                double lastWeight = bmiLastRow.get(0).Weight;
                // The change is last minus first, for example 80.5 - 82.0 = -1.5, so a loss comes
                // out negative.
                double diffFromFirstToNow = lastWeight - firstWeight;

                String minusPlus = "";
                // A plus sign is added only when the number's text has no minus and the weights
                // differ. For example, 82.0 to 83.2 gives "+1,2 kg", 82.0 to 80.5 gives "-1,5 kg"
                // with the minus taken from the number itself, and equal weights give "0,0 kg"
                // with no sign.
                if (String.valueOf(diffFromFirstToNow).indexOf("-") == -1 && lastWeight != firstWeight) {
                    minusPlus = "+";
                }

                TextView tvDifferenceKilogram = (TextView) view.findViewById(R.id.tvDifferenceKilogram);
                TextView tvDifferenceText = (TextView) view.findViewById(R.id.tvDifferenceText);

                tvDifferenceText.setText(getString(R.string.title_weight_development));
                tvDifferenceText.setTextColor(Color.parseColor("#82cde7"));

                tvDifferenceKilogram.setTextColor(Color.parseColor("#82cde7"));

                // The value is formatted to one decimal in the default locale, and any dot is then
                // replaced, so the separator is a comma in every locale.
                tvDifferenceKilogram.setText(minusPlus + String.format("%.1f", diffFromFirstToNow).replace(".", ",") + " " + kgOrLb);
            } else {
                // With exactly one record there is no change to show, so the whole weight
                // development block is hidden; this lookup goes through the parameter v, while the
                // others go through the view field.
                LinearLayout layout_weight_development = (LinearLayout) v.findViewById(R.id.layout_weight_development);
                layout_weight_development.setVisibility(View.GONE);
            }
        } else {
            // Empty database: the placeholder layout is shown, the list and chart layouts are
            // hidden, and no adapter or click listener is set.
            RelativeLayout layout_nothing_to_show = (RelativeLayout) view.findViewById(R.id.layout_nothing_to_show);

            LinearLayout layout_chart = (LinearLayout) view.findViewById(R.id.layout_chart);
            LinearLayout layout_listView = (LinearLayout) view.findViewById(R.id.layout_listView);

            layout_nothing_to_show.setVisibility(View.VISIBLE);
            layout_listView.setVisibility(View.GONE);

            layout_chart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only after an edit started from a list tap (request code 1) that ended with
        // result code 2; any other result leaves the list as it was.
        if (resultCode == 2 && requestCode == 1) {
            load(view);
        }
    }

    /**
     * Initializes sample ad listener.
     */
    class SampleAdListener extends DefaultAdListener {

        @Override
        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
            // Only logs the loaded ad's type; nothing else changes.
            Log.i(LOG_TAG, adProperties.getAdType().toString() + " ad loaded successfully.");
        }

        @Override
        public void onAdFailedToLoad(final Ad ad, final AdError error) {
            // Load AdSense as fallback
            try {
                // Falls back to the AdSense banner in the same layout when the Amazon ad fails;
                // the purchase check inside AdHelper.init still applies.
                AdView adView = (AdView) view.findViewById(R.id.adView);
                LinearLayout adViewContainer = (LinearLayout) view.findViewById(R.id.adViewContainer);
                // Any exception here, such as one from getActivity() returning null after the
                // fragment is detached, is swallowed, and the warning below is then not logged
                // either.
                new AdHelper().init(getActivity().getApplicationContext(), adViewContainer, adView);
                Log.w(LOG_TAG, "Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
            } catch (Exception e) { }
        }

        @Override
        public void onAdExpanded(final Ad ad) {
            // Expand and collapse events are only logged.
            Log.i(LOG_TAG, "Ad expanded.");
        }

        @Override
        public void onAdCollapsed(final Ad ad) {
            Log.i(LOG_TAG, "Ad collapsed.");
        }
    }

}
