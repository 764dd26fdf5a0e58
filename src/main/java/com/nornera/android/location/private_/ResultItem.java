package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * One parsed result: sets of places, labels, user contexts and store chains, each entry with a
 * reliability, plus the event id, event type and an optional GPS fix.
 */
public class ResultItem implements JsonConvertible
{

	Set<NameIdReliability> placeSet;
	Set<IdReliability> labelSet;
	Set<TagReliability> userContextSet;
	Set<NameReliability> storeChainSet;

	String eventId;
	String eventType;

	NetworkLocation gpsFix;

	public ResultItem()
	{
	}

	/**
	 * Parses right away; a SerializationException from parsing leaves construction unfinished.
	 */
	public ResultItem(@NonNull JSONObject json) throws SerializationException
	{
		this();
		parseFromJSON(json);
	}

	public DetectionEvent toDetectionEvent()
	{
		// A null set becomes an empty one, so the builder never receives null sets from here.
		Set<NameIdReliabilityModel> placeModels = new HashSet<>();
		if (placeSet != null)
		{
			for (NameIdReliability place : placeSet)
			{
				// A HashSet holds the models, so entries whose models are equal collapse into one.
				placeModels.add(place.toModel());
			}
		}

		Set<IdReliabilityModel> labelModels = new HashSet<>();
		if (labelSet != null)
		{
			for (IdReliability label : labelSet)
			{
				labelModels.add(label.toModel());
			}
		}

		Set<TagReliabilityModel> tagModels = new HashSet<>();
		if (userContextSet != null)
		{
			for (TagReliability userContext : userContextSet)
			{
				tagModels.add(userContext.toModel());
			}
		}

		Set<NameReliabilityModel> storeChainModels = new HashSet<>();
		if (storeChainSet != null)
		{
			for (NameReliability storeChain : storeChainSet)
			{
				storeChainModels.add(storeChain.toModel());
			}
		}

		// A null gpsFix is passed on as a null GPS fix rather than a default location.
		return new DetectionEvent.Builder()
				.withPlaceSet(placeModels)
				.withLabelSet(labelModels)
				.withUserContextSet(tagModels)
				.withStoreChainSet(storeChainModels)
				.withEventId(eventId)
				.withEventType(eventType)
				.withGpsFix(gpsFix != null ? gpsFix.toLocationFix() : null)
				.build();
	}

	@Override
	public void parseFromJSON(JSONObject json) throws SerializationException
	{
		ResultItemJson.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException
	{
		return ResultItemJson.parseToJSON(this);
	}
}
