package com.nornera.android.location.exception;

public class RetailMapNotFoundException extends RetailMapException
{
    private static final long serialVersionUID = 7841334768060882049L;

    private String mRetailMapId;

    public RetailMapNotFoundException(String error, String retailMapId, Exception e)
    {
        super(error, e);
        mRetailMapId = retailMapId;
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
        return mRetailMapId != null ? mRetailMapId : "";
    }


}
