/*
 * Stores Wi-Fi matcher metadata in a JSON-ready form: whether the connected network matched, a
 * score, and an optional similarity. It converts from and back to WifiMatcherMetadata and hands
 * the JSON work to WifiRecordSerializer.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

public class WifiRecord implements JsonConvertible {

	/**
	 * Boxed, so an absent value survives a round trip as null.
	 */
	Boolean connected;
	/**
	 * Primitive, so an absent score reads back as 0.0.
	 */
	double score;
	Double similarity;

	public WifiRecord() { }

	public WifiRecord(@NonNull WifiMatcherMetadata metadata) {
		this.connected = metadata.getConnectedMatch();
		this.score = metadata.getScore();
		this.similarity = metadata.getSimilarity();
	}

	/**
	 * Null connected and similarity values are passed through to the builder unchanged.
	 */
	public WifiMatcherMetadata toWifiMatcherMetadata() {
		return new WifiMatcherMetadata.Builder()
				.setConnectedMatch(this.connected)
				.setSimilarity(this.similarity)
				.setScore(this.score)
				.build();
	}

	@Override
	public void parseFromJSON( JSONObject jsonObject ) throws SerializationException {
		WifiRecordSerializer.fromJson( this, jsonObject );
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException {
		return WifiRecordSerializer.toJson( this );
	}
}
