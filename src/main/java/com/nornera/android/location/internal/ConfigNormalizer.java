/*
 * Enforces lower bounds on a LocationSdkConfig, all in milliseconds: five minutes for the
 * prediction minDuration and minWindow, and one minute for the service minInterval. isValid
 * reports whether a config already meets them. normalize returns the same instance when it does,
 * or else rebuilds it through toBuilder with only the values that are too low raised.
 */
package com.nornera.android.location.internal;

import java.util.concurrent.TimeUnit;

public class ConfigNormalizer
{
	/**
	 * Shared by every instance; five minutes is 300000 ms.
	 */
	private static long minDuration = TimeUnit.MINUTES.toMillis(5);
	private static long minWindow = TimeUnit.MINUTES.toMillis(5);
	private static long minBatteryInterval = TimeUnit.MINUTES.toMillis(1);

	public boolean isValid(LocationSdkConfig config)
	{
		return config != null && isValidPrediction(config.getVisitPredictionConfig()) && isValidBattery(config.getServiceConfig());
	}

	// Raises prediction and battery intervals below their minimums; a null config stays null.
	public LocationSdkConfig normalize(LocationSdkConfig config)
	{
		if(isValid(config))
		{
			return config;
		}

		if(config != null)
		{
			LocationSdkConfig.Builder builder = config.toBuilder();

			PredictionConfig oldPredictionConfig = config.getVisitPredictionConfig();

			// Example: minDuration 120000 and minWindow 600000 give a rebuilt prediction config
			// with minDuration 300000 and minWindow unchanged.
			if(!isValidPrediction(oldPredictionConfig))
			{
				PredictionConfig.Builder predictionBuilder = oldPredictionConfig.toBuilder();

				if(oldPredictionConfig.getMinDuration() < minDuration)
				{
					predictionBuilder.setMinDuration(minDuration);
				}

				if(oldPredictionConfig.getMinWindow() < minWindow)
				{
					predictionBuilder.setMinWindow(minWindow);
				}

				builder.setVisitPredictionConfig(predictionBuilder.build());
			}

			BatteryConfig oldBatteryConfig = config.getServiceConfig();
			// A missing battery config stays missing, so the returned config can still fail
			// isValid.
			if(oldBatteryConfig != null && oldBatteryConfig.getMinInterval() < minBatteryInterval)
			{
				builder.setServiceConfig(new BatteryConfig.Builder(oldBatteryConfig)
						.setMinInterval(minBatteryInterval)
						.build());
			}

			return builder.build();
		}

		return null;
	}

	private boolean isValidPrediction(PredictionConfig predictionConfig)
	{
		return predictionConfig != null && predictionConfig.getMinDuration() >= minDuration && predictionConfig.getMinWindow() >= minWindow;
	}

	private boolean isValidBattery(BatteryConfig batteryConfig)
	{
		return batteryConfig != null && batteryConfig.getMinInterval() >= minBatteryInterval;
	}
}
