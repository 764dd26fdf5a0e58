package com.nornera.android.core.private_;

/**
 * The identity the SDK authenticates its requests with.
 */
public interface AuthenticationIdentity
{

  /**
   * The id sent with the requests, or null while there is none.
   */
  String getAuthenticationId();

}
