/*
 * Checks that a server error type handled by RetailMapException.ERROR_HANDLER is mapped to the
 * public exception with its message. The handler throws a NorneRaException, and
 * LocationExceptionMapping.parseException turns it into RetailMapImageInvalidException.
 */
package com.nornera.android.location.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationExceptionMappingTest
{
  @Test
  public void serverErrorTypeBecomesItsPublicException()
  {
    ErrorHandler handler = RetailMapException.ERROR_HANDLER;
    // The handler claims error types under the retail_map prefix.
    assertTrue(handler.shouldHandler("retail_map"));
    try
    {
      // handle always throws for this type. Reaching the next line means the handler did not
      // throw.
      handler.handle("retail_map.vectorial_image_not_found");
      fail("the handler must throw");
    }
    catch (NorneRaException e)
    {
      NorneRaAPIException mapped = LocationExceptionMapping.parseException(e);
      assertEquals(RetailMapImageInvalidException.class, mapped.getClass());
      assertEquals("No image was found for the selected retail map", mapped.getMessage());
    }
  }
}
