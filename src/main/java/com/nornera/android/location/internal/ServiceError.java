/*
 * Error value sent to a listener in place of a result. It holds a private type constant, chosen by
 * the factory method, and the caller's code. Only the factory methods create instances, and
 * externalApiError always uses code 0. In the code shown, toString is the only reader of the two
 * fields.
 */
package com.nornera.android.location.internal;

/**
 * Why a request could not be served, sent back to the requester's listener instead of a result.
 * The code names the module that failed.
 */
public class ServiceError
{

    private static final int SYSTEM = 1;
    private static final int UNAVAILABLE = 2;
    private static final int POLICY = 3;
    private static final int TIMEOUT = 4;
    private static final int EXTERNAL_API = 5;

    private final int type;
    private final int code;

    private ServiceError(int type, int code)
    {
        this.type = type;
        this.code = code;
    }

    public static ServiceError systemError(int code)
    {
        return new ServiceError(SYSTEM, code);
    }

    public static ServiceError unavailableError(int code)
    {
        return new ServiceError(UNAVAILABLE, code);
    }

    public static ServiceError policyError(int code)
    {
        return new ServiceError(POLICY, code);
    }

    public static ServiceError timeoutError(int code)
    {
        return new ServiceError(TIMEOUT, code);
    }

    public static ServiceError externalApiError()
    {
        return new ServiceError(EXTERNAL_API, 0);
    }

    /**
     * For timeoutError(7) this gives ServiceError{type=4, code=7}.
     */
    @Override
    public String toString()
    {
        return "ServiceError{" +
                "type=" + type +
                ", code=" + code +
                '}';
    }
}
