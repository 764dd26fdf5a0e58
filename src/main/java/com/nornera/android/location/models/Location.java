/*
 * Immutable pair of a floor number and a point; UserPositionView compares floors to tell a move on
 * one floor from a floor change.
 */
package com.nornera.android.location.models;

import android.graphics.PointF;

/**
 * A position inside a retail: the floor and the point on that floor's map.
 */
public class Location
{
    private final int floor;
    private final PointF point;

    public Location(int floor, PointF point)
    {
        this.floor = floor;
        this.point = point;
    }

    public int getFloor()
    {
        return floor;
    }

    public PointF getPoint()
    {
        return point;
    }
}
