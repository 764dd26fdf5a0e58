/*
 * Mutable holder of a retail's id and name, filled through setters; both stay null until set.
 */
package com.nornera.android.location.models;

/**
 * A retail (a mall) whose indoor maps an {@link com.nornera.android.location.maps.views.IndoorMapView}
 * shows. A retail holding only its id is enough to load it; the loaded one also has its name.
 */
public class Retail
{
    private String id;
    private String name;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
