/*
 * Mutable, JSON-ready copy of VisitLocationParams. The constructor copies the three values and
 * toMap gives a key-value form. The JSON methods delegate to VisitLocationParamsJsonHelper, which
 * reads and writes the package-private fields directly.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.core.util.MapUtils;

/**
 * VisitLocationParams json implementation.
 */
public class VisitLocationParamsJson implements JsonConvertible
{

	double  latitude;
	double  longitude;
	Boolean mockedLocation;

	/**
	 * Leaves latitude and longitude at 0.0 and the flag at null until parseFromJSON fills them.
	 */
	public VisitLocationParamsJson()
	{

	}

	public VisitLocationParamsJson(@NonNull VisitLocationParams location)
	{
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		mockedLocation = location.getMockedLocation();
	}

	public Map<String, Serializable> toMap()
	{
		Map<String, Serializable> map = new HashMap<>();

		// The doubles are boxed into Double values, which are Serializable.
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		// The nullable flag goes through MapUtils.put rather than map.put.
		MapUtils.put(map, "mocked_location", mockedLocation);

		return map;
	}

	@Override
	public void parseFromJSON(JSONObject json) throws SerializationException
	{
		VisitLocationParamsJsonHelper.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException
	{
		return VisitLocationParamsJsonHelper.toJson(this);
	}

}
