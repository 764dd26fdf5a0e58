/*
 * Holds one walkable point of the routing graph and the id of the map it lies on. It keeps no
 * equals or hashCode of its own, so nodes compare by identity.
 */
package com.nornera.android.location.maps;

import android.graphics.PointF;

/**
 * A node of the routing graph: a walkable point of one retail map.
 */
public class RouteNode
{
    private final String retailMapId;
    private final PointF point;

    public RouteNode(String retailMapId, PointF point)
    {
        this.retailMapId = retailMapId;
        this.point = point;
    }

    public String getRetailMapId()
    {
        return retailMapId;
    }

    public PointF getPoint()
    {
        return point;
    }
}
