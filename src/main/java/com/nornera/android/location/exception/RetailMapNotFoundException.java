package com.nornera.android.location.exception;

public class RetailMapNotFoundException extends RetailMapException
{
    private static final long serialVersionUID = 7841334768060882049L;

    private String mRetailId;

    public RetailMapNotFoundException(String error, String retailId, Exception e)
    {
        super(error, e);
        mRetailId = retailId;
    }

    public RetailMapNotFoundException(String error)
    {
        super(error);
    }

    /**
     * Returns an empty string when the single-argument constructor was used, since it never sets
     * the id.
     */
    public String getRetailMapId()
    {
        return mRetailId != null ? mRetailId : "";
    }


}
