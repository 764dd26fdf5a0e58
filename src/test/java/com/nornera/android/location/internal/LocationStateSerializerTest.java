/*
 * Round-trips a LocationState whose two flags differ, false and true, through toJson and fromJson
 * and expects an equal object back, so swapping or merging the two providers' values fails the
 * test.
 */
package com.nornera.android.location.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The location state SensorsStateStore keeps to tell a change of the providers.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationStateSerializerTest
{
  @Test
  public void storedStateReadsBackWithEachProviderOnItsOwn() throws Exception
  {
    LocationState state = new LocationState(false, true);

    assertEquals(state, LocationStateSerializer.fromJson(LocationStateSerializer.toJson(state)));
  }
}
