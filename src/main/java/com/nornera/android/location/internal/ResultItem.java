/*
 * One detection result parsed from JSON: sets of place, label, context and store-chain records,
 * plus an event id, an event type and a network location. toDetectionEvent converts each record
 * with its own toModel and assembles a VisitResult. JSON conversion goes through ResultItemJson.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class ResultItem implements JsonConvertible
{

	Set<NameIdReliability> places;
	Set<IdReliability> labels;
	Set<TagReliability> contexts;
	Set<NameReliability> storeChains;

	String eventId;
	String eventType;

	NetworkLocation location;

	public ResultItem()
	{
	}

	/**
	 * Parses right away. A SerializationException from malformed JSON escapes the constructor.
	 */
	public ResultItem(@NonNull JSONObject json) throws SerializationException
	{
		this();
		parseFromJSON(json);
	}

	public VisitResult toDetectionEvent()
	{
		// A null source set becomes an empty one, so the VisitResult gets four non-null sets.
		// Models that compare equal collapse into one entry in each HashSet.
		Set<Place> placeModels = new HashSet<>();
		if (places != null)
		{
			for (NameIdReliability place : places)
			{
				placeModels.add(place.toModel());
			}
		}

		Set<Label> labelModels = new HashSet<>();
		if (labels != null)
		{
			for (IdReliability label : labels)
			{
				labelModels.add(label.toModel());
			}
		}

		Set<UserContext> tagModels = new HashSet<>();
		if (contexts != null)
		{
			for (TagReliability userContext : contexts)
			{
				tagModels.add(userContext.toModel());
			}
		}

		Set<StoreChain> storeChainModels = new HashSet<>();
		if (storeChains != null)
		{
			for (NameReliability storeChain : storeChains)
			{
				storeChainModels.add(storeChain.toModel());
			}
		}

		// Without a location, the GPS fix is passed as null.
		return new VisitResult.VisitResultBuilder()
				.withPlaceSet(placeModels)
				.withLabelSet(labelModels)
				.withUserContextSet(tagModels)
				.withStoreChainSet(storeChainModels)
				.withEventId(eventId)
				.withEventType(eventType)
				.withGpsFix(location != null ? location.toLocationFix() : null)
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
		return ResultItemJson.toJson(this);
	}
}
