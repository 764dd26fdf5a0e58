/*
 * Immutable store record; MapImageView matches a store to a map by its map id and to a shape by
 * its point.
 */
package com.nornera.android.location.models;

import android.graphics.PointF;

/**
 * A store of a retail: its name, the map it is on and its point on that map. Two stores are equal
 * when their ids are.
 */
public class Store
{
    private final String id;
    private final String name;
    private final String retailMapId;
    private final PointF point;

    public Store(String id, String name, String retailMapId, PointF point)
    {
        this.id = id;
        this.name = name;
        this.retailMapId = retailMapId;
        this.point = point;
    }

    public String getName()
    {
        return name;
    }

    public String getRetailMapId()
    {
        return retailMapId;
    }

    public PointF getPoint()
    {
        return point;
    }

    @Override
    public boolean equals(Object o)
    {
        // Only the id counts, so two stores with different names or points but the same id are
        // equal. The id must not be null for equals and hashCode to work.
        return o instanceof Store && id.equals(((Store) o).id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }
}
