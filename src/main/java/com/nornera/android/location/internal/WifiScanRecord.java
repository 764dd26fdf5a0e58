/*
 * Stores a Wi-Fi scan in a JSON-ready form: a list of per-access-point measures, the scan
 * timestamp, and a flag for 5 GHz support. The constructor converts each WifiScanResult into an
 * ApMeasure, toWifiScan converts them back, and WifiScanRecordSerializer handles JSON.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

public class WifiScanRecord implements JsonConvertible {

	Collection<ApMeasure> apMeasures;
	long timestamp;
	/**
	 * Boxed, so an unknown flag stays null through storage.
	 */
	Boolean fiveGhzBandSupported;

	public WifiScanRecord() { }

	public WifiScanRecord(@NonNull WifiScan netScan) {
		apMeasures = new ArrayList<>();
		for (WifiScanResult scanResult : netScan.getNetworkScanResults()) {
			// Null results are dropped, so the stored list can be shorter than the scan's result
			// collection.
			if (scanResult != null) {
				apMeasures.add(new ApMeasure(scanResult));
			}
		}
		timestamp = netScan.getTimestamp();
		fiveGhzBandSupported = netScan.getFiveGHzBandSupported();
	}

	public WifiScan toWifiScan() {
		// A record read from JSON without "ap_measures" has a null list. The list is replaced by
		// an empty one, which gives a scan with no results, and the field itself keeps that empty
		// list afterwards.
		if (apMeasures == null) {
			apMeasures = new ArrayList<>();
		}
		Collection<WifiScanResult> netScans = new ArrayList<>();
		for (ApMeasure apMeasure : apMeasures) {
			netScans.add(apMeasure.toNetworkScanResult());
		}
		return new WifiScan.WifiScanBuilder()
				.setNetworkScanResults(netScans)
				.setTimestamp(timestamp)
				.setFiveGHzBandSupported(fiveGhzBandSupported)
				.build();
	}

	@Override
	public void parseFromJSON( JSONObject jsonObject ) throws SerializationException {
		WifiScanRecordSerializer.fromJson( this, jsonObject );
	}

	@Override
	public JSONObject parseToJSON() throws SerializationException {
		return WifiScanRecordSerializer.toJson( this );
	}
}
