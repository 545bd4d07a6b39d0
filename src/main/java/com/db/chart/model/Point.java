/*
 * Chart entry with no state of its own: each constructor hands a label or location, a value and an
 * optional dot flag to ChartEntry.
 */
package com.db.chart.model;

public class Point extends ChartEntry {

    public Point(String label, float value) {
        super(label, value);
    }

    public Point(int location, float value) {
        super(location, value);
    }

    public Point(int location, float value, boolean drawDot) {
        super(location, value, drawDot);
    }

    public Point(String label, float value, boolean drawDot) {
        super(label, value, drawDot);
    }

}
