package com.db.chart.view;

/**
 * Where an axis draws its labels; an axis without a position draws none.
 */
public class AxisController {

    public enum LabelPosition {
        OUTSIDE
    }
}
