package com.db.chart.model;

/**
 * A value with either a label or a location (its x slot), and whether it draws a dot. The chart
 * view stores the point's position in view coordinates with setCoordinates.
 */
public class ChartEntry {

    private String mLabel;
    private int mLocation;
    private float mValue;
    private boolean mDrawDot;
    private float mX;
    private float mY;

    public ChartEntry(String label, float value) {
        this(label, value, true);
    }

    public ChartEntry(int location, float value) {
        this(location, value, true);
    }

    public ChartEntry(String label, float value, boolean drawDot) {
        mLabel = label;
        mValue = value;
        mDrawDot = drawDot;
    }

    public ChartEntry(int location, float value, boolean drawDot) {
        mLocation = location;
        mValue = value;
        mDrawDot = drawDot;
    }

    public int getLocation() {
        return mLocation;
    }

    public float getValue() {
        return mValue;
    }

    public boolean isDrawDot() {
        return mDrawDot;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setCoordinates(float x, float y) {
        mX = x;
        mY = y;
    }
}
