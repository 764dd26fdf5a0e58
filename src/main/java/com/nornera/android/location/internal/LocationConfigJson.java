/*
 * Serializes LocationConfig's thirteen sections to one JSON object under short keys and reads them
 * back, delegating each section's content to that section's own parseToJSON or parseFromJSON.
 * Keys: ua userApplications, serv services, scan scan, vm visitsClient, vd visitDetails, vp
 * visitPrediction, vs visitsStorage, vmm visitsModeManager, analytics analytics, ed
 * environmentDetector, fg fingerprintGenerator, lr localizationConfig, ev events. toJson and
 * fromJson must use the same keys for a round trip to restore each section.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.AnalyticsConfig;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationConfigJson
{

    /**
     * Null sections are skipped, so an empty LocationConfig gives {} and fromJson on that output
     * leaves every section null.
     */
    public static JSONObject toJson(LocationConfig from) throws SerializationException
    {
        try
        {
            JSONObject json = new JSONObject();
            if(from.userApplications != null)
            {
                json.put("ua", from.userApplications.parseToJSON());
            }
            if(from.services != null)
            {
                json.put("serv", from.services.parseToJSON());
            }
            if(from.scan != null)
            {
                json.put("scan", from.scan.parseToJSON());
            }
            if(from.visitsClient != null)
            {
                // visitsClient is stored under "vm", while "vmm" holds visitsModeManager.
                json.put("vm", from.visitsClient.parseToJSON());
            }
            if(from.visitDetails != null)
            {
                json.put("vd", from.visitDetails.parseToJSON());
            }
            if(from.visitPrediction != null)
            {
                json.put("vp", from.visitPrediction.parseToJSON());
            }
            if(from.visitsStorage != null)
            {
                json.put("vs", from.visitsStorage.parseToJSON());
            }
            if(from.visitsModeManager != null)
            {
                json.put("vmm", from.visitsModeManager.parseToJSON());
            }
            if(from.analytics != null)
            {
                // analytics and events are both AnalyticsConfig but use separate keys, "analytics"
                // and "ev", and are never merged.
                json.put("analytics", from.analytics.parseToJSON());
            }
            if(from.environmentDetector != null)
            {
                json.put("ed", from.environmentDetector.parseToJSON());
            }
            if(from.fingerprintGenerator != null)
            {
                json.put("fg", from.fingerprintGenerator.parseToJSON());
            }
            if(from.localizationConfig != null)
            {
                json.put("lr", from.localizationConfig.parseToJSON());
            }
            if(from.events != null)
            {
                json.put("ev", from.events.parseToJSON());
            }
            return json;
        } catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Sections whose key is absent or JSON null keep their current value, so parsing into an
     * already filled config replaces only the sections present. Each present section gets a new
     * object, discarding the previous one rather than merging into it.
     */
    public static void fromJson(LocationConfig to, JSONObject json) throws SerializationException
    {
        try
        {
            if(!json.isNull("ua"))
            {
                to.userApplications = new UserApplicationsSettings();
                // The new section is assigned before it is parsed, so if parsing throws, the field
                // holds a partly filled object. A key whose value is not a JSON object, e.g. "ua":
                // 5, makes getJSONObject throw a JSONException that becomes a
                // SerializationException.
                to.userApplications.parseFromJSON(json.getJSONObject("ua"));
            }
            if(!json.isNull("serv"))
            {
                to.services = new ServiceSettings();
                to.services.parseFromJSON(json.getJSONObject("serv"));
            }
            if(!json.isNull("scan"))
            {
                to.scan = new ScanSettings();
                to.scan.parseFromJSON(json.getJSONObject("scan"));
            }
            if(!json.isNull("vm"))
            {
                to.visitsClient = new VisitsClientSettings();
                to.visitsClient.parseFromJSON(json.getJSONObject("vm"));
            }
            if(!json.isNull("vd"))
            {
                to.visitDetails = new VisitDetectionSettings();
                to.visitDetails.parseFromJSON(json.getJSONObject("vd"));
            }
            if(!json.isNull("vp"))
            {
                to.visitPrediction = new VisitPredictionSettings();
                to.visitPrediction.parseFromJSON(json.getJSONObject("vp"));
            }
            if(!json.isNull("vs"))
            {
                to.visitsStorage = new StorageLimitsConfig();
                to.visitsStorage.parseFromJSON(json.getJSONObject("vs"));
            }
            if(!json.isNull("vmm"))
            {
                to.visitsModeManager = new PlacesDetectionConfig();
                to.visitsModeManager.parseFromJSON(json.getJSONObject("vmm"));
            }
            if(!json.isNull("analytics"))
            {
                to.analytics = new AnalyticsConfig();
                to.analytics.parseFromJSON(json.getJSONObject("analytics"));
            }
            if(!json.isNull("ed"))
            {
                to.environmentDetector = new ApStats();
                to.environmentDetector.parseFromJSON(json.getJSONObject("ed"));
            }
            if(!json.isNull("fg"))
            {
                to.fingerprintGenerator = new FingerprintConfig();
                to.fingerprintGenerator.parseFromJSON(json.getJSONObject("fg"));
            }
            if(!json.isNull("lr"))
            {
                to.localizationConfig = new LocalizationConfig();
                to.localizationConfig.parseFromJSON(json.getJSONObject("lr"));
            }
            if(!json.isNull("ev"))
            {
                to.events = new AnalyticsConfig();
                to.events.parseFromJSON(json.getJSONObject("ev"));
            }
        } catch(JSONException e)
        {
            // Only JSONException is caught and wrapped here; a SerializationException from a
            // section's own parser passes through unchanged.
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
