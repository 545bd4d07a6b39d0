/*
 * Holds one chart line: its slot labels, the points built from its non-zero values, and the
 * drawing style that the chart views read back through the getters. Values enter only through
 * addPointsBasedOnLocation, which keeps each value's array index as its slot, so gaps stay in
 * place. The chainable setters fill the style fields, which stay zero or false until set.
 */
package com.db.chart.model;

import java.util.ArrayList;

/**
 * One line of the chart. The labels array sets the x slots; a slot whose value is 0 holds no
 * reading, every other value becomes a Point at its slot.
 */
public class LineSet {

    private String[] mLabels = new String[0];
    private final ArrayList<Point> mPoints = new ArrayList<>();

    private int mLineColor;
    private float mLineThickness;
    private boolean mSmooth;
    private boolean mDashed;
    private boolean mDots;
    private int mDotsColor;
    private float mDotsRadius;
    private float mDotsStrokeThickness;
    private int mDotsStrokeColor;

    /**
     * Replaces the labels but appends to the existing points, so points from an earlier call stay.
     * For values {70, 0, 68} it adds points at slots 0 and 2 and leaves slot 1 empty.
     */
    public void addPointsBasedOnLocation(String[] labels, float[] values) {
        mLabels = labels;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0)
                mPoints.add(new Point(i, values[i]));
        }
    }

    /**
     * Same as above with a dot flag per value; drawDot must be at least as long as values, and the
     * flags of zero values are ignored.
     */
    public void addPointsBasedOnLocation(String[] labels, float[] values, boolean[] drawDot) {
        mLabels = labels;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0)
                mPoints.add(new Point(i, values[i], drawDot[i]));
        }
    }

    public LineSet setLineColor(int color) {
        mLineColor = color;
        return this;
    }

    public LineSet setLineThickness(float thickness) {
        mLineThickness = thickness;
        return this;
    }

    public LineSet setSmooth(boolean smooth) {
        mSmooth = smooth;
        return this;
    }

    public LineSet setLineDashed(boolean dashed) {
        mDashed = dashed;
        return this;
    }

    public LineSet setDots(boolean dots) {
        mDots = dots;
        return this;
    }

    public LineSet setDotsColor(int color) {
        mDotsColor = color;
        return this;
    }

    public LineSet setDotsRadius(float radius) {
        mDotsRadius = radius;
        return this;
    }

    public LineSet setDotsStrokeThickness(float thickness) {
        mDotsStrokeThickness = thickness;
        return this;
    }

    public LineSet setDotsStrokeColor(int color) {
        mDotsStrokeColor = color;
        return this;
    }

    public String[] getLabels() {
        return mLabels;
    }

    /**
     * Returns the live list; the chart view writes view coordinates into these points.
     */
    public ArrayList<Point> getPoints() {
        return mPoints;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public float getLineThickness() {
        return mLineThickness;
    }

    public boolean isSmooth() {
        return mSmooth;
    }

    public boolean isDashed() {
        return mDashed;
    }

    public boolean hasDots() {
        return mDots;
    }

    public int getDotsColor() {
        return mDotsColor;
    }

    public float getDotsRadius() {
        return mDotsRadius;
    }

    public float getDotsStrokeThickness() {
        return mDotsStrokeThickness;
    }

    public int getDotsStrokeColor() {
        return mDotsStrokeColor;
    }
}
