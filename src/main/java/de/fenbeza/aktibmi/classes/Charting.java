/*
 * Draws a person's weight history on a LineChartView and adds tap-to-show value tooltips. Each of
 * the three public setData methods reads rows through DBHandler and works out the normal-weight
 * band from the stored height, in pounds when kilograms are not in use. It then fills parallel
 * label and value arrays, adds up to four line sets and fits the Y axis around the data. The
 * methods differ only in time span and grouping: twelve months of the current year, a fixed number
 * of days, or a span that starts at the first stored entry. The chart, the open tooltip and the
 * plotted weight array are kept in fields so the click listeners can reach them later.
 */
package de.fenbeza.aktibmi.classes;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;

import de.fenbeza.aktibmi.R;
import de.fenbeza.aktibmi.util.DBHandler;
import de.fenbeza.aktibmi.util.Functions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Charting {
    /**
     * mContext feeds the Functions unit and normal-weight helpers; mActivity is used for the
     * database handler, the layout inflater and the locale lookup.
     */
    private Context mContext     = null;
    private Activity mActivity   = null;
    /**
     * The one tooltip currently shown, or null when none is open; every listener decides between
     * opening and closing by testing this for null.
     */
    private TextView mLineMonthTooltip;
    /**
     * Weight array plotted by the two flexible methods; the day and month listeners read tooltip
     * values from it by entry index.
     */
    private float[] mLineValues;
    /**
     * Weight array of the yearly chart, read by the year listeners in the same way.
     */
    private float[] mLineValuesYear;
    /**
     * Chart last passed to a setData method; the listeners and tooltip helpers act on this view,
     * so a later setData call moves them to the new chart.
     */
    private LineChartView chart;

    /**
     * The enter curve slows toward the end of the pop-in, and the exit curve speeds up during the
     * shrink-out.
     */
    private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(1.5f);
    private final TimeInterpolator exitInterpolator  = new AccelerateInterpolator();

    /**
     * No chart work happens here; a setData method must be called before any listener can fire.
     */
    public Charting(Activity act, Context con) {
        mContext = con;
        mActivity = act;
    }

    /**
     * Tapping a data point opens its tooltip, or first closes an open one; dismissLineTooltip then
     * reopens it at the tapped entry once the exit animation ends.
     */
    private final OnEntryClickListener lineEntryListener = new OnEntryClickListener() {
        @Override
        public void onClick(int setIndex, int entryIndex, Rect rect) {
            if (mLineMonthTooltip == null) {
                showLineTooltip(setIndex, entryIndex, rect, mLineValues, chart);
            } else {
                dismissLineTooltip(setIndex, entryIndex, rect, mLineValues, chart);
            }
        }
    };

    /**
     * A tap on the chart away from any entry closes an open tooltip; the -1 entry index tells
     * dismissLineTooltip not to open a new one.
     */
    private final View.OnClickListener lineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mLineMonthTooltip != null)
                dismissLineTooltip(-1, -1, null, null, chart);
        }
    };

    /**
     * Same toggle as lineEntryListener, but values come from the yearly array so indexes 0 to 11
     * map to months.
     */
    private final OnEntryClickListener lineEntryListenerYear = new OnEntryClickListener() {
        @Override
        public void onClick(int setIndex, int entryIndex, Rect rect) {
            if (mLineMonthTooltip == null) {
                showLineTooltip(setIndex, entryIndex, rect, mLineValuesYear, chart);
            } else {
                dismissLineTooltip(setIndex, entryIndex, rect, mLineValuesYear, chart);
            }
        }
    };

    /**
     * Plain-tap counterpart for the yearly chart, closing an open tooltip without reopening.
     */
    private final View.OnClickListener lineClickListenerYear = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mLineMonthTooltip != null)
                dismissLineTooltip(-1, -1, null, null, chart);
        }
    };

    /**
     * Plots one point per calendar month of the current year, indexed by each grouped row's Month
     * (1 to 12). Desired-weight and normal-weight reference lines are drawn across the same twelve
     * labels.
     */
    public void setDataYear(LineChartView mChart) {
        chart = mChart;
        // Drops any tooltip from earlier data so the next tap opens a fresh one instead of
        // dismissing.
        chart.removeView(mLineMonthTooltip);
        mLineMonthTooltip = null;

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        DBHandler dbHandler = new DBHandler(mActivity, null, null, 1);
        ArrayList<BMI> bmiListGroup = dbHandler.getRowsForCharting_Year(year);
        ArrayList<BMI> bmiList = dbHandler.getAllRows();
        // first is the row at index 0 of getAllRows and is the source of desired weight, height
        // and the fallback weight.
        BMI first = null;

        if (bmiList != null && bmiList.size() > 0) {
            first = bmiList.get(0);
        }

        // first is read without a null check from here on, so this method expects at least one
        // stored row.
        double desiredWeight = first.DesiredWeight;
        // The normal-weight band is derived from the height in both metric and feet/inch form;
        // Functions picks which applies.
        double LINE_MAX = Functions.getMaxNormalWeight(mContext, first.Height, first.Height_ft, first.Height_inch);
        double LINE_MIN = Functions.getMinNormalWeight(mContext, first.Height, first.Height_ft, first.Height_inch);
        // The band comes back in kilograms and is converted only when the user's unit is pounds,
        // so it matches the stored weights.
        if (!Functions.useUnitKilograms(mContext)) {
            LINE_MAX = Functions.kilogramsToPound(mContext, LINE_MAX);
            LINE_MIN = Functions.kilogramsToPound(mContext, LINE_MIN);
        }
        // Sentinel start values, so the first weight seen replaces both; if both survive
        // unchanged, no entry was found and first.Weight is used instead.
        double LINE_MAX_ENTRIES = 0.0;
        double LINE_MIN_ENTRIES = 9999.0;

        // One slot per month; months with no grouped row keep value 0.
        String[] lineLabels = new String[12];
        float[] lineValues = new float[12];
        float[] lineValuesMax = new float[12];
        float[] lineValuesMin = new float[12];
        float[] lineValuesDesiredWeight = new float[12];

        /* Get Previous entries to draw line before first entry */
        ArrayList<BMI> bmiListGroupLastEntryPreviousMonth = new ArrayList<>();
        // The previous-period query takes its year from ca, a fresh calendar for the current
        // moment.
        if (first != null){
            Calendar ca = Calendar.getInstance();
            calendar.setTime(first.Created);
            bmiListGroupLastEntryPreviousMonth = dbHandler.getRowsForCharting_Year_Prev(ca.get(Calendar.YEAR));
        }

        BMI lastEntryPreviousEntry = null;
        if (bmiListGroupLastEntryPreviousMonth != null && bmiListGroupLastEntryPreviousMonth.size() > 0){
            lastEntryPreviousEntry = bmiListGroupLastEntryPreviousMonth.get(0);
        }

        if (bmiListGroup != null && bmiListGroup.size() > 0){
            // When the first grouped month is after January, January is seeded with the latest
            // earlier weight so the line starts at the left edge; a real January row would later
            // overwrite it.
            if (bmiListGroup.get(0).Month > 1 && lastEntryPreviousEntry != null){
                lineValues[0] = (float)lastEntryPreviousEntry.Weight;
                LINE_MAX_ENTRIES = (float)lastEntryPreviousEntry.Weight;
                LINE_MIN_ENTRIES = (float)lastEntryPreviousEntry.Weight;
            }
        }

        // Month must be 1 to 12, since Month - 1 indexes the twelve slots.
        for (BMI object : bmiListGroup) {
            lineValues[object.Month - 1] = (float)object.Weight;

            if (object.Weight < LINE_MIN_ENTRIES) {
                // Bounds are truncated to whole numbers, for example 72.6 gives 72 and 80.9 gives
                // 80, which keeps the later integer axis values aligned.
                LINE_MIN_ENTRIES = (int)object.Weight;
            }

            if (object.Weight > LINE_MAX_ENTRIES) {
                LINE_MAX_ENTRIES = (int)object.Weight;
            }
        }

        // Both sentinels intact means no row set a bound, so the axis is centred on the first
        // row's weight.
        if (LINE_MAX_ENTRIES == 0.0 && LINE_MIN_ENTRIES == 9999.0) {
            LINE_MAX_ENTRIES = first.Weight;
            LINE_MIN_ENTRIES = first.Weight;
        }
        // The field holds the same array object, so tooltips read exactly what is plotted.
        mLineValuesYear = lineValues;

        String[] months = {"Jan", "Feb", "Mrz", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dez"};
        // Month labels are German unless the locale language code lacks "de", in which case
        // English abbreviations replace them.
        String loc = mActivity.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        if (loc.indexOf("de") <= -1){
            months =new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        }

        // Each reference line is a flat series with the same value in all twelve slots.
        for (int i=0; i <= months.length-1; i++) {
            lineLabels[i] = months[i];
            lineValuesMax[i] = (float)LINE_MAX;
            lineValuesMin[i] = (float)LINE_MIN;
            lineValuesDesiredWeight[i] = (float)desiredWeight;

            // The axis range is widened to include the desired weight so its dashed line stays
            // visible; repeating this per iteration gives the same result as doing it once.
            if (desiredWeight > LINE_MAX_ENTRIES) {
                LINE_MAX_ENTRIES = desiredWeight;
            } else if (desiredWeight < LINE_MIN_ENTRIES) {
                LINE_MIN_ENTRIES = desiredWeight;
            }
        }

        // One unit of padding on each side keeps the extreme points off the chart border, for
        // example 72..80 becomes 71..81.
        LINE_MIN_ENTRIES -= 1.0;
        LINE_MAX_ENTRIES += 1.0;

        Paint mLineGridPaint = new Paint();
        mLineGridPaint.setColor(Color.parseColor("#eeeeee"));
        mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(1f));

        // Clears data sets from any earlier call before new ones are added.
        mChart.reset();

        LineSet dataSet = new LineSet();
        // Desired-weight line, drawn first as a dashed smooth line.
        dataSet.addPointsBasedOnLocation(lineLabels, lineValuesDesiredWeight);
        dataSet.setLineColor(Color.parseColor("#cad23b"))
                .setLineThickness(Tools.fromDpToPx(2))
                .setSmooth(true)
                .setLineDashed(true);
        mChart.addData(dataSet);

        // All slots share one value, so slot 0 stands for the whole line; the upper normal-weight
        // line is added only if it lies within the axis top.
        if (lineValuesMax.length > 0 ){
            LineSet dataSet1 = new LineSet();
            if (lineValuesMax[0] <= LINE_MAX_ENTRIES) {
                dataSet1.addPointsBasedOnLocation(lineLabels, lineValuesMax);
                dataSet1.setLineColor(Color.parseColor("#ff82a4"))
                        .setLineThickness(Tools.fromDpToPx(2))
                        .setSmooth(true)
                        .setLineDashed(true);
                mChart.addData(dataSet1);
            }
        }

        if (lineValuesMin.length > 0 ){
            LineSet dataSet1 = new LineSet();
            // The lower normal-weight line is added only if it lies at or above the axis bottom.
            if (lineValuesMin[0] >= LINE_MIN_ENTRIES) {
                dataSet1.addPointsBasedOnLocation(lineLabels, lineValuesMin);
                dataSet1.setLineColor(Color.parseColor("#8dd7c4"))
                        .setLineThickness(Tools.fromDpToPx(2))
                        .setSmooth(true)
                        .setLineDashed(true);
                mChart.addData(dataSet1);
            }
        }

        // The actual weight series is added last, with dots at every slot.
        LineSet dataSet1 = new LineSet();
        dataSet1.addPointsBasedOnLocation(lineLabels, lineValues);

        dataSet1.setDots(true)
                .setDotsColor(Color.parseColor("#FFFFFF"))
                .setDotsRadius(Tools.fromDpToPx(4))
                .setDotsStrokeThickness(Tools.fromDpToPx(2))
                .setDotsStrokeColor(Color.parseColor("#9dcc1c"))
                .setLineColor(Color.parseColor("#9dcc1c"))
                .setLineThickness(Tools.fromDpToPx(3));
        mChart.addData(dataSet1);

        // The year listeners are attached so tooltips read mLineValuesYear.
        mChart.setOnEntryClickListener(lineEntryListenerYear);
        mChart.setOnClickListener(lineClickListenerYear);

        double steps = 15D;
        // The step aims at about 15 grid rows: for example 71..81 gives ceil(10 / 15) = 1, and
        // 60..100 gives ceil(40 / 15) = 3.
        double step = Math.ceil(((int)LINE_MAX_ENTRIES - (int)LINE_MIN_ENTRIES) / steps);
        mChart.setBorderSpacing(Tools.fromDpToPx(4))
                .setGrid(ChartView.GridType.FULL, mLineGridPaint)
                .setXAxis(false)
                .setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYAxis(false)
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setAxisBorderValues((int)LINE_MIN_ENTRIES, (int)LINE_MAX_ENTRIES, (int)step)
                .setLabelColor(Color.parseColor("#666666"))
                .setFontSize(20)
                .setLabelsFormat(new DecimalFormat("###"))
                .show();
    }

    /**
     * Plots one slot per day from lastXDays days ago through today, lastXDays + 1 slots in all.
     * Days without an entry stay empty, except that the last known weight is carried to today.
     * Axis labels appear only on the first day of each week.
     */
    public void setDataFlexibleMonth(LineChartView mChart, int lastXDays){

        chart = mChart;
        chart.removeView(mLineMonthTooltip);
        mLineMonthTooltip = null;

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int todaysDate = calendar.get(Calendar.DAY_OF_MONTH);

        DBHandler dbHandler = new DBHandler(mActivity, null, null, 1);
        ArrayList<BMI> bmiListGroup = dbHandler.getRowsForCharting_MonthFlexible(null, lastXDays);
        ArrayList<BMI> bmiList = dbHandler.getAllRows();
        BMI first = null;

        if (bmiList != null && bmiList.size() > 0) {
            first = bmiList.get(0);
        }

        double desiredWeight = first.DesiredWeight;
        double LINE_MAX = Functions.getMaxNormalWeight(mContext, first.Height, first.Height_ft, first.Height_inch);
        double LINE_MIN = Functions.getMinNormalWeight(mContext, first.Height, first.Height_ft, first.Height_inch);
        if (!Functions.useUnitKilograms(mContext)) {
            LINE_MAX = Functions.kilogramsToPound(mContext, LINE_MAX);
            LINE_MIN = Functions.kilogramsToPound(mContext, LINE_MIN);
        }
        double LINE_MAX_ENTRIES = 0.0;
        double LINE_MIN_ENTRIES = 9999.0;

        // Index 0 is the oldest day and index lastXDays is today; for lastXDays 30 there are 31
        // slots.
        String[] lineLabels = new String[lastXDays + 1];
        float[] lineValues = new float[lastXDays + 1];
        float[] lineValuesMax = new float[lastXDays + 1];
        float[] lineValuesMin = new float[lastXDays + 1];
        float[] lineValuesDesiredWeight = new float[lastXDays + 1];
        boolean[] lineDrawDot = new boolean[lastXDays + 1];

        Date today = new Date();
        Calendar calendarEarlier = Calendar.getInstance();
        calendarEarlier.setTime(today);

        // calendarEarlier starts at the oldest day and is moved forward one day per loop pass.
        calendarEarlier.add(Calendar.DATE, -lastXDays);

        int endDay = calendarEarlier.get(Calendar.DAY_OF_MONTH);
        int endMonth = calendarEarlier.get(Calendar.MONTH) + 1;
        int endYear = calendarEarlier.get(Calendar.YEAR);

        String[] months = {"Jan", "Feb", "Mrz", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dez"};
        String loc = mActivity.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        if (loc.indexOf("de") <= -1){
            months =new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        }

        /* Get Previous entry to draw line before first entry */
        ArrayList<BMI> bmiListGroupLastEntryPreviousMonth = new ArrayList<>();
        if (first != null){
            calendar.setTime(first.Created);
            // Fetches the latest entry before the window's first day, given as that day's year,
            // month and day.
            bmiListGroupLastEntryPreviousMonth = dbHandler.getRowsForCharting_Month_Prev(endYear, endMonth, endDay);
        }

        BMI lastEntryPreviousEntry = null;
        if (bmiListGroupLastEntryPreviousMonth != null && bmiListGroupLastEntryPreviousMonth.size() > 0){
            lastEntryPreviousEntry = bmiListGroupLastEntryPreviousMonth.get(0);
        }

        float lastEntry = 0;
        if (bmiListGroup != null && bmiListGroup.size() > 0){
            // The earlier weight fills slot 0 without a dot so the line enters from the left edge,
            // and it seeds lastEntry for the carry to today.
            if (lastEntryPreviousEntry != null){
                lineValues[0] = (float)lastEntryPreviousEntry.Weight;
                lineDrawDot[0] = false;
                lastEntry = (float)lastEntryPreviousEntry.Weight;

                LINE_MAX_ENTRIES = (float)lastEntryPreviousEntry.Weight;
                LINE_MIN_ENTRIES = (float)lastEntryPreviousEntry.Weight;
            }
        }

        List<Dot> values = new ArrayList<>();
        // Rows are turned into Dots so each day can be matched by day, month and year below.
        for (BMI object : bmiListGroup) {
            values.add(new Dot(object.Day, object.Month, object.Year, (float)object.Weight));

            if (object.Weight < LINE_MIN_ENTRIES) {
                LINE_MIN_ENTRIES = (int)object.Weight;
            }

            if (object.Weight > LINE_MAX_ENTRIES) {
                LINE_MAX_ENTRIES = (int)object.Weight;
            }
        }

        if (LINE_MAX_ENTRIES == 0.0 && LINE_MIN_ENTRIES == 9999.0) {
            LINE_MAX_ENTRIES = first.Weight;
            LINE_MIN_ENTRIES = first.Weight;
        }
        // As with the yearly chart, the shared array is filled by the loop that follows.
        mLineValues = lineValues;

        int i = 0;
        // Date parts are read from calendarEarlier on each pass, so month and year changes inside
        // the window are handled by Calendar.
        for (i=0; i<=lastXDays; i++) {
            endDay = calendarEarlier.get(Calendar.DAY_OF_MONTH);
            endMonth = calendarEarlier.get(Calendar.MONTH) + 1;
            endYear = calendarEarlier.get(Calendar.YEAR);

            int currentday = calendarEarlier.get(Calendar.DAY_OF_WEEK);
            // getDotEntry returns a zero-valued Dot when no entry exists, so the test below is on
            // Value rather than on null.
            Dot d = getDotEntry(values, endDay, endMonth, endYear);

            // A measured day stores its weight with a dot and becomes the value carried forward.
            if (d.Value > 0){
                lineValues[i] = d.Value;
                lastEntry = d.Value;
                lineDrawDot[i] = true;
            } else {
                if (lastEntry > 0){
                    // With no entry today, the most recent weight is copied to today's slot
                    // without a dot, extending the line to the right edge; earlier empty days are
                    // left at 0.
                    if (endDay == todaysDate && endMonth == month && endYear == year){
                        lineValues[i] = lastEntry;
                        lineDrawDot[i] = false;
                    }
                }
            }
            // The week start follows the calendar's locale; a label reads day then month, such as
            // "5 Mar", and other days get an empty label.
            if (currentday == calendarEarlier.getFirstDayOfWeek()){
                lineLabels[i] = String.valueOf(endDay) + " " + months[endMonth - 1];
            } else {
                lineLabels[i] = "";
            }

            lineValuesMax[i] = (float)LINE_MAX;
            lineValuesMin[i] = (float)LINE_MIN;
            lineValuesDesiredWeight[i] = (float)desiredWeight;

            if (desiredWeight > LINE_MAX_ENTRIES) {
                LINE_MAX_ENTRIES = desiredWeight;
            } else if (desiredWeight < LINE_MIN_ENTRIES) {
                LINE_MIN_ENTRIES = desiredWeight;
            }

            // Moves to the next day only after all arrays for slot i are filled.
            calendarEarlier.add(Calendar.DATE, 1);
        }

        LINE_MIN_ENTRIES -= 1.0;
        LINE_MAX_ENTRIES += 1.0;

        Paint mLineGridPaint = new Paint();
        mLineGridPaint.setColor(Color.parseColor("#eeeeee"));
        mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(1f));

        mChart.reset();

        LineSet dataSet = new LineSet();
        dataSet.addPointsBasedOnLocation(lineLabels, lineValuesDesiredWeight);
        dataSet.setLineColor(Color.parseColor("#cad23b"))
                .setLineThickness(Tools.fromDpToPx(2))
                .setSmooth(true)
                .setLineDashed(true);
        mChart.addData(dataSet);

        if (lineValuesMax.length > 0 ){
            LineSet dataSet1 = new LineSet();
            if (lineValuesMax[0] <= LINE_MAX_ENTRIES) {
                dataSet1.addPointsBasedOnLocation(lineLabels, lineValuesMax);
                dataSet1.setLineColor(Color.parseColor("#ff82a4"))
                        .setLineThickness(Tools.fromDpToPx(2))
                        .setSmooth(true)
                        .setLineDashed(true);
                mChart.addData(dataSet1);
            }
        }

        if (lineValuesMin.length > 0 ){
            LineSet dataSet1 = new LineSet();
            if (lineValuesMin[0] >= LINE_MIN_ENTRIES) {
                dataSet1.addPointsBasedOnLocation(lineLabels, lineValuesMin);
                dataSet1.setLineColor(Color.parseColor("#8dd7c4"))
                        .setLineThickness(Tools.fromDpToPx(2))
                        .setSmooth(true)
                        .setLineDashed(true);
                mChart.addData(dataSet1);
            }
        }

        LineSet dataSet1 = new LineSet();
        // The boolean array decides per slot whether a dot is drawn, so carried-forward values
        // show no marker.
        dataSet1.addPointsBasedOnLocation(lineLabels, lineValues, lineDrawDot);

        dataSet1.setDots(true)
                .setDotsColor(Color.parseColor("#FFFFFF"))
                .setDotsRadius(Tools.fromDpToPx(4))
                .setDotsStrokeThickness(Tools.fromDpToPx(2))
                .setDotsStrokeColor(Color.parseColor("#9dcc1c"))
                .setLineColor(Color.parseColor("#9dcc1c"))
                .setLineThickness(Tools.fromDpToPx(3));
        mChart.addData(dataSet1);

        // The day listeners read tooltip values from mLineValues.
        mChart.setOnEntryClickListener(lineEntryListener);
        mChart.setOnClickListener(lineClickListener);

        double steps = 15D;
        double step = Math.ceil(((int)LINE_MAX_ENTRIES - (int)LINE_MIN_ENTRIES) / steps);
        mChart.setBorderSpacing(Tools.fromDpToPx(4))
                .setGrid(ChartView.GridType.FULL, mLineGridPaint)
                .setXAxis(false)
                .setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYAxis(false)
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setAxisBorderValues((int)LINE_MIN_ENTRIES, (int)LINE_MAX_ENTRIES, (int)step)
                .setLabelColor(Color.parseColor("#666666"))
                .setFontSize(20)
                .setLabelsFormat(new DecimalFormat("###"))
                .show();
    }

    /**
     * Linear search for the first Dot whose day, month and year all match, so lookups cost one
     * pass over the list per chart slot.
     */
    public Dot getDotEntry(List<Dot> list, int day, int month, int year) {
        Dot value = null;
        for (int i = 0; i < list.size(); i++) {
            value = list.get(i);
            if (value.Day == day && value.Month == month && value.Year == year){
                return value;
            }
        }
        // A zero-valued Dot stands for "no entry", and callers check Value > 0.
        return new Dot(0,0,0,0);
    }

    /**
     * Inner class pairing a calendar date with a weight; the monthly view searches with Day 0, so
     * only Dots whose Day is 0 are found there.
     */
    public class Dot {
        private int Day;
        private int Month;
        private int Year;
        private float Value;

        public Dot(int _day, int _month, int _year, float _value) {
            this.Day = _day;
            this.Month = _month;
            this.Year = _year;
            this.Value = _value;
        }
    }

    /**
     * Chooses the span from the first stored entry up to now. Under 60 days it plots daily slots
     * like setDataFlexibleMonth, with label density tuned to the span. From 60 days up it plots
     * one slot per month using year-grouped rows.
     */
    public void setDataFlexible(LineChartView mChart){
        chart = mChart;
        chart.removeView(mLineMonthTooltip);
        mLineMonthTooltip = null;

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int todaysDate = calendar.get(Calendar.DAY_OF_MONTH);
        int lastXDays = 0;
        int viewType = 1;
        String[] months = {"Jan", "Feb", "Mrz", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dez"};

        DBHandler dbHandler = new DBHandler(mActivity, null, null, 1);
        // The first stored row sets the start of the span.
        ArrayList<BMI> bmiListFirstEntry = dbHandler.getFirstRow();
        BMI first = null;

        if (bmiListFirstEntry != null && bmiListFirstEntry.size() > 0) {
            first = bmiListFirstEntry.get(0);
            // Two days are added to the day difference, so an entry made today gives lastXDays 2
            // and three daily slots.
            long differenceBetweenDays = Functions.getDateDiff(first.getCreated(), calendar.getTime(), TimeUnit.DAYS);
            lastXDays = (int) differenceBetweenDays + 2;
        }

        ArrayList<BMI> bmiListGroup;
        // For example 97 days becomes ceil(97 / 30) = 4 months, giving five monthly slots from
        // four months ago to the current month.
        if (lastXDays < 60){
            bmiListGroup = dbHandler.getRowsForCharting_MonthFlexible(null, lastXDays);
        } else {
            viewType = 2;
            double rounder = lastXDays / 30D;
            rounder = Math.ceil(rounder);
            lastXDays = (int) rounder;
            // Monthly rows are requested relative to today's year, month and day.
            bmiListGroup = dbHandler.getRowsForCharting_YearFlexible(year, month, todaysDate);
        }

        ArrayList<BMI> bmiList = dbHandler.getAllRows();
        BMI newestBMIEntry = null;

        if (bmiList != null && bmiList.size() > 0) {
            newestBMIEntry = bmiList.get(0);
        }

        // newestBMIEntry is read without a null check, so at least one stored row is expected.
        double desiredWeight = newestBMIEntry.DesiredWeight;
        double LINE_MAX = Functions.getMaxNormalWeight(mContext, newestBMIEntry.Height, first.Height_ft, first.Height_inch);
        double LINE_MIN = Functions.getMinNormalWeight(mContext, newestBMIEntry.Height, first.Height_ft, first.Height_inch);

        if (!Functions.useUnitKilograms(mContext)) {
            LINE_MAX = Functions.kilogramsToPound(mContext, LINE_MAX);
            LINE_MIN = Functions.kilogramsToPound(mContext, LINE_MIN);
        }

        double LINE_MAX_ENTRIES = 0.0;
        double LINE_MIN_ENTRIES = 9999.0;

        String[] lineLabels = new String[lastXDays + 1];

        float[] lineValues = new float[lastXDays + 1];
        float[] lineValuesMax = new float[lastXDays + 1];
        float[] lineValuesMin = new float[lastXDays + 1];
        float[] lineValuesDesiredWeight = new float[lastXDays + 1];

        boolean[] lineDrawDot = new boolean[lastXDays + 1];

        Date today = new Date();
        Calendar calendarEarlier = Calendar.getInstance();
        calendarEarlier.setTime(today);

        // The start point moves back by days in the daily view and by months in the monthly view,
        // matching the unit of lastXDays.
        if (viewType == 1) {
            calendarEarlier.add(Calendar.DATE, -lastXDays);
        } else {
            calendarEarlier.add(Calendar.MONTH, -lastXDays);
        }

        int endDay = calendarEarlier.get(Calendar.DAY_OF_MONTH);
        int endMonth = calendarEarlier.get(Calendar.MONTH) + 1;
        int endYear = calendarEarlier.get(Calendar.YEAR);

        String[] monthsEn = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        String loc = mActivity.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        // monthsEn replaces the German labels unless the locale language contains "de".
        if (loc.indexOf("de") <= -1){
            months = monthsEn;
        }

        /* Get Previous entry to draw line before first entry */
        ArrayList<BMI> bmiListGroupLastEntryPreviousMonth = new ArrayList<>();
        if (first != null){
            calendar.setTime(first.Created);
            bmiListGroupLastEntryPreviousMonth = dbHandler.getRowsForCharting_Month_Prev(endYear, endMonth, endDay);
        }

        BMI lastEntryPreviousEntry = null;
        if (bmiListGroupLastEntryPreviousMonth != null && bmiListGroupLastEntryPreviousMonth.size() > 0){
            lastEntryPreviousEntry = bmiListGroupLastEntryPreviousMonth.get(0);
        }

        float lastEntry = 0;
        if (bmiListGroup != null && bmiListGroup.size() > 0){
            // Here the earlier entry only widens the axis range; slot 0 and lastEntry are not
            // seeded, so the carry to today needs an entry inside the window.
            if (lastEntryPreviousEntry != null){

                LINE_MAX_ENTRIES = (float)lastEntryPreviousEntry.Weight;
                LINE_MIN_ENTRIES = (float)lastEntryPreviousEntry.Weight;
            }
        }

        List<Dot> values = new ArrayList<>();

        for (BMI object : bmiListGroup) {
            values.add(new Dot(object.Day, object.Month, object.Year, (float)object.Weight));

            if (object.Weight < LINE_MIN_ENTRIES) {
                LINE_MIN_ENTRIES = (int)object.Weight;
            }

            if (object.Weight > LINE_MAX_ENTRIES) {
                LINE_MAX_ENTRIES = (int)object.Weight;
            }
        }

        if (LINE_MAX_ENTRIES == 0.0 && LINE_MIN_ENTRIES == 9999.0) {
            LINE_MAX_ENTRIES = first.Weight;
            LINE_MIN_ENTRIES = first.Weight;
        }
        mLineValues = lineValues;

        int i = 0;
        // The daily branch uses the same lookup and today carry-forward rules as
        // setDataFlexibleMonth.
        if (viewType == 1){
            for (i=0; i<=lastXDays; i++) {
                endDay = calendarEarlier.get(Calendar.DAY_OF_MONTH);
                endMonth = calendarEarlier.get(Calendar.MONTH) + 1;
                endYear = calendarEarlier.get(Calendar.YEAR);

                int currentdayofweek = calendarEarlier.get(Calendar.DAY_OF_WEEK);
                Dot d = getDotEntry(values, endDay, endMonth, endYear);

                if (d.Value > 0){
                    lineValues[i] = d.Value;
                    lastEntry = d.Value;
                    lineDrawDot[i] = true;
                } else {
                    if (lastEntry > 0){
                        if (endDay == todaysDate && endMonth == month && endYear == year){
                            lineValues[i] = lastEntry;
                            lineDrawDot[i] = false;
                        }
                    }
                }

                // Under 10 days every day is labelled, and from 11 to 29 every fifth slot is
                // labelled; exactly 10 and 30 or more fall through to the week-start rule.
                if (lastXDays < 10){
                    lineLabels[i] = String.valueOf(endDay) + " " + months[endMonth - 1];
                } else if (lastXDays > 10 && lastXDays < 30){
                    if (i % 5 == 0){
                        lineLabels[i] = String.valueOf(endDay) + " " + months[endMonth - 1];
                    } else {
                        lineLabels[i] = "";
                    }
                } else if (currentdayofweek == calendarEarlier.getFirstDayOfWeek()){
                    lineLabels[i] = String.valueOf(endDay) + " " + months[endMonth - 1];
                } else {
                    lineLabels[i] = "";
                }

                lineValuesMax[i] = (float)LINE_MAX;
                lineValuesMin[i] = (float)LINE_MIN;
                lineValuesDesiredWeight[i] = (float)desiredWeight;

                if (desiredWeight > LINE_MAX_ENTRIES) {
                    LINE_MAX_ENTRIES = desiredWeight;
                } else if (desiredWeight < LINE_MIN_ENTRIES) {
                    LINE_MIN_ENTRIES = desiredWeight;
                }

                calendarEarlier.add(Calendar.DATE, 1);
            }
        } else {
            // Roughly five labels across the monthly span: 12 months gives a label every second
            // slot, and fewer than 5 months labels every slot.
            int skipper = lastXDays / 5;
            if (skipper == 0) {
                skipper = 1;
            }
            for (i=0; i<=lastXDays; i++) {
                endDay = calendarEarlier.get(Calendar.DAY_OF_MONTH);
                endMonth = calendarEarlier.get(Calendar.MONTH) + 1;
                endYear = calendarEarlier.get(Calendar.YEAR);

                // Day 0 is the lookup key, so monthly rows match only by month and year; no value
                // is carried forward in this view.
                Dot d = getDotEntry(values, 0, endMonth, endYear);

                if (d.Value > 0){
                    lineValues[i] = d.Value;
                    lineDrawDot[i] = true;
                }

                // For months in an earlier year than the current one, a space, an apostrophe and
                // the last two digits of the year are appended to the month name.
                if (i % skipper == 0){
                    String showYear = String.valueOf(endYear);
                    showYear = showYear.substring(2, 4);
                    if (year > endYear) {
                        showYear = " '" + showYear;
                    } else {
                        showYear = "";
                    }
                    lineLabels[i] = months[endMonth - 1] + showYear;
                } else {
                    lineLabels[i] = "";
                }

                lineValuesMax[i] = (float)LINE_MAX;
                lineValuesMin[i] = (float)LINE_MIN;
                lineValuesDesiredWeight[i] = (float)desiredWeight;

                if (desiredWeight > LINE_MAX_ENTRIES) {
                    LINE_MAX_ENTRIES = desiredWeight;
                } else if (desiredWeight < LINE_MIN_ENTRIES) {
                    LINE_MIN_ENTRIES = desiredWeight;
                }

                // calendarEarlier moves by months here, so slot i is i months after the start.
                calendarEarlier.add(Calendar.MONTH, 1);
            }
        }

        // The padding, reference lines, listeners and axis setup below are shared by both views.
        LINE_MIN_ENTRIES -= 1.0;
        LINE_MAX_ENTRIES += 1.0;

        Paint mLineGridPaint = new Paint();
        mLineGridPaint.setColor(Color.parseColor("#eeeeee"));
        mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(1f));

        mChart.reset();

        LineSet dataSet = new LineSet();
        dataSet.addPointsBasedOnLocation(lineLabels, lineValuesDesiredWeight);
        dataSet.setLineColor(Color.parseColor("#cad23b"))
                .setLineThickness(Tools.fromDpToPx(2))
                .setSmooth(true)
                .setLineDashed(true);
        mChart.addData(dataSet);

        if (lineValuesMax.length > 0 ){
            LineSet dataSet1 = new LineSet();
            if (lineValuesMax[0] <= LINE_MAX_ENTRIES) {
                dataSet1.addPointsBasedOnLocation(lineLabels, lineValuesMax);
                dataSet1.setLineColor(Color.parseColor("#ff82a4"))
                        .setLineThickness(Tools.fromDpToPx(2))
                        .setSmooth(true)
                        .setLineDashed(true);
                mChart.addData(dataSet1);
            }
        }

        if (lineValuesMin.length > 0 ){
            LineSet dataSet1 = new LineSet();
            if (lineValuesMin[0] >= LINE_MIN_ENTRIES) {
                dataSet1.addPointsBasedOnLocation(lineLabels, lineValuesMin);
                dataSet1.setLineColor(Color.parseColor("#8dd7c4"))
                        .setLineThickness(Tools.fromDpToPx(2))
                        .setSmooth(true)
                        .setLineDashed(true);
                mChart.addData(dataSet1);
            }
        }

        // The dot flags hide markers on empty slots.
        LineSet dataSet1 = new LineSet();
        dataSet1.addPointsBasedOnLocation(lineLabels, lineValues, lineDrawDot);

        dataSet1.setDots(true)
                .setDotsColor(Color.parseColor("#FFFFFF"))
                .setDotsRadius(Tools.fromDpToPx(4))
                .setDotsStrokeThickness(Tools.fromDpToPx(2))
                .setDotsStrokeColor(Color.parseColor("#9dcc1c"))
                .setLineColor(Color.parseColor("#9dcc1c"))
                .setLineThickness(Tools.fromDpToPx(3));
        mChart.addData(dataSet1);

        mChart.setOnEntryClickListener(lineEntryListener);
        mChart.setOnClickListener(lineClickListener);

        double steps = 15D;
        double step = Math.ceil(((int)LINE_MAX_ENTRIES - (int)LINE_MIN_ENTRIES) / steps);
        mChart.setBorderSpacing(Tools.fromDpToPx(4))
                .setGrid(ChartView.GridType.FULL, mLineGridPaint)
                .setXAxis(false)
                .setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYAxis(false)
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setAxisBorderValues((int)LINE_MIN_ENTRIES, (int)LINE_MAX_ENTRIES, (int)step)
                .setLabelColor(Color.parseColor("#666666"))
                .setFontSize(20)
                .setLabelsFormat(new DecimalFormat("###"))
                .show();
    }

    /**
     * Shows the weight at entryIndex of values in a 40 dp round label centred on the tapped point;
     * setIndex plays no part in the lookup.
     */
    @SuppressLint("NewApi")
    private void showLineTooltip(final int setIndex, final int entryIndex, final Rect rect, final float[] values, final LineChartView chart) {

        // Rounds to two decimals, for example 72.456 gives 7245.6, which rounds to 7246, giving
        // 72.46.
        final double roundOff = Math.round(values[entryIndex] * 100.0) / 100.0;

        mLineMonthTooltip = (TextView) mActivity.getLayoutInflater().inflate(R.layout.circular_tooltip, null);
        // Periods are swapped for commas, so the value shows with a decimal comma.
        mLineMonthTooltip.setText(Functions.ConvertNumber(roundOff).replace(".", ","));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Tools.fromDpToPx(40),
                (int) Tools.fromDpToPx(40));
        // The margins subtract half the 40 dp size from the point's centre so the label sits on
        // the point.
        layoutParams.leftMargin = rect.centerX() - layoutParams.width / 2;
        layoutParams.topMargin = rect.centerY() - layoutParams.height / 2;

        mLineMonthTooltip.setLayoutParams(layoutParams);

        // View property animation needs API 12 or higher; older devices show the label at once
        // without the pop-in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

            mLineMonthTooltip.setPivotX(layoutParams.width / 2);
            mLineMonthTooltip.setPivotY(layoutParams.height / 2);
            mLineMonthTooltip.setAlpha(0);
            mLineMonthTooltip.setScaleX(0);
            mLineMonthTooltip.setScaleY(0);
            mLineMonthTooltip.animate()
                    .setDuration(150)
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .rotation(360)
                    .setInterpolator(enterInterpolator);
        }

        // The chart places the tooltip in its own layout.
        chart.showTooltip(mLineMonthTooltip);
    }

    /**
     * Closes the open tooltip and, when entryIndex is not -1, opens a new one at that entry once
     * the old one is gone. mLineMonthTooltip must be non-null when this is called.
     */
    @SuppressLint("NewApi")
    private void dismissLineTooltip(final int setIndex, final int entryIndex, final Rect rect, final float[] values,  final LineChartView chart) {

        // withEndAction needs API 16 or higher, so older devices take the immediate path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            mLineMonthTooltip.animate()
                    .setDuration(100)
                    .scaleX(0)
                    .scaleY(0)
                    .alpha(0)
                    .setInterpolator(exitInterpolator)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // The field is cleared only in the end action, so until the 100 ms
                            // exit finishes, another tap still finds a tooltip and starts a
                            // dismiss again.
                            chart.removeView(mLineMonthTooltip);
                            mLineMonthTooltip = null;

                            // Reopening after removal keeps at most one tooltip on the chart.
                            if (entryIndex != -1) {
                                showLineTooltip(setIndex, entryIndex, rect, values, chart);
                            }

                        }
                    });
        } else {

            // Without the exit animation the tooltip is removed at once, then reopened at the new
            // entry if one was given.
            chart.dismissTooltip(mLineMonthTooltip);
            mLineMonthTooltip = null;

            if (entryIndex != -1) {
                showLineTooltip(setIndex, entryIndex, rect, values, chart);
            }
        }

    }
}
