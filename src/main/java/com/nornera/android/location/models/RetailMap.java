/*
 * Immutable identity of one floor map; RouteView and MapImageView compare its id with the map ids
 * of route nodes and stores.
 */
package com.nornera.android.location.models;

/**
 * The map of one floor of a retail.
 */
public class RetailMap
{
    private final String id;
    private final String name;
    private final int floor;

    public RetailMap(String id, String name, int floor)
    {
        this.id = id;
        this.name = name;
        this.floor = floor;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getFloor()
    {
        return floor;
    }
}
