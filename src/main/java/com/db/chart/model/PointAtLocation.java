/*
 * Mutable pair of an integer location and its float value.
 */
package com.db.chart.model;

public class PointAtLocation {

    public int location;
    public float value;

    public PointAtLocation(int _location, float _value) {
        location = _location;
        value = _value;
    }
}
