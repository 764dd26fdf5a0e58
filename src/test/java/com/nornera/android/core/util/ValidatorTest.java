/*
 * Checks that Validator.authenticationIdAccess refuses a null authentication id with
 * UnauthorizedException, and that LocationExceptionMapping turns this into a message mentioning
 * the application id.
 */
package com.nornera.android.core.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.location.exception.LocationExceptionMapping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest
{
  @Test
  public void requestWithoutAuthenticationIdIsRefusedAsUnauthorized()
  {
    try
    {
      Validator.authenticationIdAccess(null);
      // Reached only if no exception was thrown.
      fail("a request without authentication id must be refused");
    }
    catch (UnauthorizedException e)
    {
      String message = LocationExceptionMapping.parseException(e).getMessage();
      assertTrue(message, message.contains("application id"));
    }
  }
}
