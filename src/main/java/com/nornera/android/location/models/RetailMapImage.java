/*
 * Immutable pair of a map id and its raw SVG text; MapSvgObjectManager parses the text and uses
 * the id only in its error messages.
 */
package com.nornera.android.location.models;

/**
 * The vectorial (SVG) image of a retail map, as received from the server.
 */
public class RetailMapImage
{
    private final String retailMapId;
    private final String svg;

    public RetailMapImage(String retailMapId, String svg)
    {
        this.retailMapId = retailMapId;
        this.svg = svg;
    }

    public String getRetailMapId()
    {
        return retailMapId;
    }

    public String getSvg()
    {
        return svg;
    }
}
