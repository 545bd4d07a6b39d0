package com.db.chart.listener;

import android.graphics.Rect;

/**
 * Called for a tap on a dot: the set's index, the point's location (its slot) and the square
 * around the dot in the chart view's coordinates.
 */
public interface OnEntryClickListener {

    void onClick(int setIndex, int entryIndex, Rect rect);
}
