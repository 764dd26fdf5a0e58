package com.nornera.android.location.internal;

import com.nornera.android.common.private_.AnalyticsConfig;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the sections of LocationConfig to short JSON keys. The key used for each field must be the
 * same in toJson and fromJson, or a round trip drops that section.
 */
public final class LocationConfigJson
{

    /**
     * Each section that is set is nested under its short key, and unset sections are left out. A
     * section that fails to serialize throws its own SerializationException. A JSONException
     * raised here is wrapped.
     */
    public static JSONObject toJson(LocationConfig from) throws SerializationException
    {
        try
        {
            JSONObject json = new JSONObject();
            if(from.userActivity != null)
            {
                json.put("ua", from.userActivity.parseToJSON());
            }
            if(from.services != null)
            {
                json.put("serv", from.services.parseToJSON());
            }
            if(from.scan != null)
            {
                json.put("scan", from.scan.parseToJSON());
            }
            if(from.visitMetrics != null)
            {
                json.put("vm", from.visitMetrics.parseToJSON());
            }
            if(from.visitDetails != null)
            {
                json.put("vd", from.visitDetails.parseToJSON());
            }
            if(from.visitPaths != null)
            {
                json.put("vp", from.visitPaths.parseToJSON());
            }
            if(from.visitSummary != null)
            {
                json.put("vs", from.visitSummary.parseToJSON());
            }
            if(from.visitMetricsExtra != null)
            {
                json.put("vmm", from.visitMetricsExtra.parseToJSON());
            }
            if(from.analytics != null)
            {
                json.put("analytics", from.analytics.parseToJSON());
            }
            if(from.eventData != null)
            {
                json.put("ed", from.eventData.parseToJSON());
            }
            if(from.foregroundConfig != null)
            {
                json.put("fg", from.foregroundConfig.parseToJSON());
            }
            if(from.localizationConfig != null)
            {
                json.put("lr", from.localizationConfig.parseToJSON());
            }
            if(from.analyticsExtra != null)
            {
                json.put("ev", from.analyticsExtra.parseToJSON());
            }
            return json;
        } catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * A fresh section object is created for each key present. It replaces any existing section, so
     * sections are never merged across calls. An absent or null key keeps the existing section. A
     * value that is not a JSON object makes getJSONObject throw, and the error is wrapped. Parsing
     * stops at the first error, and sections assigned before it stay in place.
     */
    public static void fromJson(LocationConfig to, JSONObject json) throws SerializationException
    {
        try
        {
            if(!json.isNull("ua"))
            {
                // The new object is assigned before it is parsed, so if its parse throws, the
                // field already holds a partly filled object.
                to.userActivity = new UserApplicationsSettings();
                to.userActivity.parseFromJSON(json.getJSONObject("ua"));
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
                to.visitMetrics = new VisitsClientSettings();
                to.visitMetrics.parseFromJSON(json.getJSONObject("vm"));
            }
            if(!json.isNull("vd"))
            {
                to.visitDetails = new VisitDetectionSettings();
                to.visitDetails.parseFromJSON(json.getJSONObject("vd"));
            }
            if(!json.isNull("vp"))
            {
                to.visitPaths = new VisitPredictionSettings();
                to.visitPaths.parseFromJSON(json.getJSONObject("vp"));
            }
            if(!json.isNull("vs"))
            {
                to.visitSummary = new StorageLimitsConfig();
                to.visitSummary.parseFromJSON(json.getJSONObject("vs"));
            }
            if(!json.isNull("vmm"))
            {
                to.visitMetricsExtra = new PlacesDetectionConfig();
                to.visitMetricsExtra.parseFromJSON(json.getJSONObject("vmm"));
            }
            if(!json.isNull("analytics"))
            {
                to.analytics = new AnalyticsConfig();
                to.analytics.parseFromJSON(json.getJSONObject("analytics"));
            }
            if(!json.isNull("ed"))
            {
                // The "ed" section is parsed as ApStats through its own parseFromJSON.
                to.eventData = new ApStats();
                to.eventData.parseFromJSON(json.getJSONObject("ed"));
            }
            if(!json.isNull("fg"))
            {
                to.foregroundConfig = new FingerprintConfig();
                to.foregroundConfig.parseFromJSON(json.getJSONObject("fg"));
            }
            if(!json.isNull("lr"))
            {
                to.localizationConfig = new LocalizationConfig();
                to.localizationConfig.parseFromJSON(json.getJSONObject("lr"));
            }
            if(!json.isNull("ev"))
            {
                to.analyticsExtra = new AnalyticsConfig();
                to.analyticsExtra.parseFromJSON(json.getJSONObject("ev"));
            }
        } catch(JSONException e)
        {
            throw new SerializationException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
