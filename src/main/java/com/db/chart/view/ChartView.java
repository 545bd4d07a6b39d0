/*
 * Sets come in through addData and are styled through chainable setters, but nothing is positioned
 * until show() or a size change runs computePositions. That method turns the border values, the
 * padding and the label text size into the plot rectangle mLeft..mBottom, then writes every
 * point's position. onDraw and onTap only read these stored results, so show() has to run again
 * after the data or the border values change.
 */
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Draws the grid, axes and labels between the axis border values and lets the subclass draw the
 * sets. Positions are computed from the view's size in show() and onSizeChanged and stored in the
 * points. Tooltips are added as children, so the chart is a RelativeLayout.
 */
public abstract class ChartView extends RelativeLayout {

    public enum GridType {
        FULL
    }

    /**
     * Sets in the order added; a set's index here is the setIndex passed to the entry listener.
     */
    private final ArrayList<LineSet> mData = new ArrayList<>();
    /**
     * Holds only the tooltip views added through showTooltip, so dismissAllTooltips removes those
     * and leaves any other children in place.
     */
    private final ArrayList<View> mTooltips = new ArrayList<>();
    private OnEntryClickListener mEntryListener;

    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DecimalFormat mLabelsFormat = new DecimalFormat();
    private GridType mGridType;
    private Paint mGridPaint;
    private float mBorderSpacing;
    private boolean mXAxis = true;
    private boolean mYAxis = true;
    private AxisController.LabelPosition mXLabels;
    private AxisController.LabelPosition mYLabels;
    /**
     * Stepping from mMinValue to mMaxValue by mStep gives the y labels and the grid lines; mStep
     * must be positive for those loops to end.
     */
    private int mMinValue;
    private int mMaxValue;
    private int mStep = 1;

    // The plot area: the minimum lies on mBottom, the maximum on mTop.
    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;

    /**
     * System touch slop scaled for the display; a down and up closer than this in both directions
     * count as a tap.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this call neither the frame nor the data
        // would be drawn.
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void reset() {
        mData.clear();
        invalidate();
    }

    public void addData(LineSet set) {
        mData.add(set);
    }

    public ArrayList<LineSet> getData() {
        return mData;
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) {
        mEntryListener = listener;
    }

    public ChartView setBorderSpacing(float spacing) {
        mBorderSpacing = spacing;
        return this;
    }

    public ChartView setGrid(GridType type, Paint paint) {
        mGridType = type;
        mGridPaint = paint;
        return this;
    }

    public ChartView setXAxis(boolean show) {
        mXAxis = show;
        return this;
    }

    public ChartView setXLabels(AxisController.LabelPosition position) {
        mXLabels = position;
        return this;
    }

    public ChartView setYAxis(boolean show) {
        mYAxis = show;
        return this;
    }

    public ChartView setYLabels(AxisController.LabelPosition position) {
        mYLabels = position;
        return this;
    }

    public ChartView setAxisBorderValues(int min, int max, int step) {
        mMinValue = min;
        mMaxValue = max;
        mStep = step;
        return this;
    }

    public ChartView setLabelColor(int color) {
        mLabelPaint.setColor(color);
        return this;
    }

    public ChartView setFontSize(int size) {
        mLabelPaint.setTextSize(size);
        return this;
    }

    public ChartView setLabelsFormat(DecimalFormat format) {
        mLabelsFormat = format;
        return this;
    }

    public void show() {
        computePositions();
        invalidate();
    }

    public void showTooltip(View tooltip) {
        addView(tooltip);
        mTooltips.add(tooltip);
    }

    public void dismissTooltip(View tooltip) {
        removeView(tooltip);
        mTooltips.remove(tooltip);
    }

    public void dismissAllTooltips() {
        for (View tooltip : mTooltips)
            removeView(tooltip);
        mTooltips.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are zero before the first layout, so positions from an earlier show()
        // are computed again here with the real size.
        computePositions();
    }

    private void computePositions() {
        float textSize = mLabelPaint.getTextSize();
        float labelWidth = 0;
        // Measures the widest y label so the left margin fits it; for example, 0 to 100 by 20
        // measures "0", "20" and so on up to "100".
        for (int v = mMinValue; v <= mMaxValue; v += mStep)
            labelWidth = Math.max(labelWidth, mLabelPaint.measureText(mLabelsFormat.format(v)));

        // With y labels the plot starts after the label width plus a gap of half a text size,
        // which is where onDraw right-aligns them.
        mLeft = getPaddingLeft() + (mYLabels != null ? labelWidth + textSize / 2 : 0);
        // With x labels, one text size is kept free on the right for the last centred label.
        mRight = getWidth() - getPaddingRight() - (mXLabels != null ? textSize : 0);
        mTop = getPaddingTop() + textSize / 2;
        // X labels get one and a half text sizes below the axis, because onDraw puts their
        // baseline 1.25 text sizes under mBottom; without them, half a text size is left, the same
        // as at the top.
        mBottom = getHeight() - getPaddingBottom() - (mXLabels != null ? textSize * 1.5f : textSize / 2);

        // Each point's x uses its own set's label count, so sets with different label counts
        // spread their points differently.
        for (LineSet set : mData) {
            for (Point point : set.getPoints())
                point.setCoordinates(getSlotX(point.getLocation(), set.getLabels().length), getValueY(point.getValue()));
        }
    }

    private float getSlotX(int location, int slots) {
        // Spreads the slots evenly between the borders inset by mBorderSpacing: with mLeft 40,
        // mRight 440, spacing 20 and 5 labels, slot 2 lands at 40 + 20 + 2 * 360 / 4 = 240.
        return mLeft + mBorderSpacing + location * (mRight - mLeft - 2 * mBorderSpacing) / (slots - 1);
    }

    private float getValueY(float value) {
        // Maps linearly from mBottom at mMinValue to mTop at mMaxValue: with min 40, max 140, mTop
        // 10 and mBottom 210, the value 90 lands at 210 - 50 * 200 / 100 = 110.
        return mBottom - (value - mMinValue) * (mBottom - mTop) / (mMaxValue - mMinValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no sets nothing is drawn, not even the grid or the axes.
        if (mData.isEmpty())
            return;
        float textSize = mLabelPaint.getTextSize();

        // Y labels end half a text size left of the plot; adding a third of the text size lowers
        // the baseline so the text sits about centred on its grid line.
        mLabelPaint.setTextAlign(Paint.Align.RIGHT);
        for (int v = mMinValue; v <= mMaxValue; v += mStep) {
            float y = getValueY(v);
            if (mGridType != null)
                canvas.drawLine(mLeft, y, mRight, y, mGridPaint);
            if (mYLabels != null)
                canvas.drawText(mLabelsFormat.format(v), mLeft - textSize / 2, y + textSize / 3, mLabelPaint);
        }

        // X labels and vertical grid lines follow the first set's labels only; an empty label
        // leaves its slot unlabelled but still gets a grid line.
        String[] labels = mData.get(0).getLabels();
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labels.length; i++) {
            float x = getSlotX(i, labels.length);
            if (mGridType != null)
                canvas.drawLine(x, mTop, x, mBottom, mGridPaint);
            if (mXLabels != null && !TextUtils.isEmpty(labels[i]))
                canvas.drawText(labels[i], x, mBottom + textSize * 1.25f, mLabelPaint);
        }

        // The axes use the label paint, so they share its colour, and they are drawn after the
        // grid so they lie over it.
        if (mXAxis)
            canvas.drawLine(mLeft, mBottom, mRight, mBottom, mLabelPaint);
        if (mYAxis)
            canvas.drawLine(mLeft, mTop, mLeft, mBottom, mLabelPaint);

        onDrawData(canvas, mData);
    }

    protected abstract void onDrawData(Canvas canvas, ArrayList<LineSet> data);

    // Taps are handled here, not by RelativeLayout: a tap on a dot goes to the entry listener,
    // any other tap to the view's OnClickListener.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the moves and the up that follow a down coming to
        // this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - mDownX) < mTouchSlop
                && Math.abs(event.getY() - mDownY) < mTouchSlop) {
            onTap((int) event.getX(), (int) event.getY());
        }
        return true;
    }

    private void onTap(int x, int y) {
        for (int i = 0; i < mData.size(); i++) {
            LineSet set = mData.get(i);
            // The hit square reaches twice the dot radius from the centre, so a radius of 5 gives
            // a 20 by 20 square.
            int half = (int) (set.getDotsRadius() * 2);
            for (Point point : set.getPoints()) {
                Rect rect = new Rect((int) point.getX() - half, (int) point.getY() - half,
                        (int) point.getX() + half, (int) point.getY() + half);
                // Only drawn dots can be hit; the first match in set order wins and ends the
                // search.
                if (set.hasDots() && point.isDrawDot() && mEntryListener != null && rect.contains(x, y)) {
                    mEntryListener.onClick(i, point.getLocation(), rect);
                    return;
                }
            }
        }
        // A tap that hits no dot, or any tap while no entry listener is set, goes to the view's
        // own click handling.
        performClick();
    }
}
