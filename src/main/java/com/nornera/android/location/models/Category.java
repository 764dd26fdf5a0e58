package com.nornera.android.location.models;

/**
 * A store category of a retail, as answered to a categories request.
 */
public class Category
{
}
