/*
 * Holds the postal parts of an android.location.Address plus its locale as plain fields, and
 * converts them to and from JSON and to a string-keyed map. parseToJSON and toMap use the same key
 * names, and parseFromJSON reads exactly the keys parseToJSON writes, so one's output can be read
 * back by the other. Strings flagged by Validator.isNullOrEmpty are dropped on output, while
 * isEmpty checks only for null. equals and hashCode cover all ten fields including the locale.
 */
package com.nornera.android.location.models;

import android.location.Address;

import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.core.private_.LocaleUtils;
import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SerializableAddress implements JsonConvertible
{
    private String adminArea;
    private String countryName;
    private String countryCode;
    /**
     * Kept as a Locale and converted to and from text only through LocaleUtils.format and
     * LocaleUtils.parse, so those two must stay inverse for a JSON round trip to keep the locale.
     */
    private Locale locale;
    private String subAdminArea;
    private String locality;
    private String subLocality;
    private String thoroughfare;
    private String subThoroughfare;
    private String postalCode;

    private static final long serialVersionUID = 2394237431480133426L;

    /**
     * Leaves every field null; parseFromJSON or the setters fill it, and isEmpty() stays true
     * until one of the nine string fields is set.
     */
    public SerializableAddress()
    {

    }

    /**
     * Copies the locale and all nine string parts from the Address once, so later changes to the
     * Address are not reflected; the address must not be null.
     */
    public SerializableAddress(Address address)
    {
        locale = address.getLocale();

        setCountryName(address.getCountryName());
        setCountryCode(address.getCountryCode());
        setAdminArea(address.getAdminArea());
        setSubAdminArea(address.getSubAdminArea());
        setLocality(address.getLocality());
        setSubLocality(address.getSubLocality());
        setThoroughfare(address.getThoroughfare());
        setSubThoroughfare(address.getSubThoroughfare());
        setPostalCode(address.getPostalCode());
    }

    /**
     * Writes into the caller's object when one is given, so the address keys can be merged into a
     * larger JSON record; otherwise it writes into a new object. Keys with the same names are
     * overwritten and other keys are kept. Each string is written only when
     * Validator.isNullOrEmpty rejects it, so an address holding only postalCode "12345" yields
     * {"postal_code":"12345"}.
     */
    public JSONObject parseToJSON(JSONObject jsonAddress) throws SerializationException
    {
        try
        {
            jsonAddress = jsonAddress != null ? jsonAddress : new JSONObject();

            if (!Validator.isNullOrEmpty(countryName))
                jsonAddress.put("country_name", countryName);

            if (!Validator.isNullOrEmpty(countryCode))
                jsonAddress.put("geo_country_iso", countryCode);

            if (!Validator.isNullOrEmpty(adminArea))
                jsonAddress.put("admin_area", adminArea);

            if (!Validator.isNullOrEmpty(subAdminArea))
                jsonAddress.put("sub_admin_area", subAdminArea);

            if (!Validator.isNullOrEmpty(locality))
                jsonAddress.put("locality", locality);

            if (!Validator.isNullOrEmpty(subLocality))
                jsonAddress.put("sub_locality", subLocality);

            if (!Validator.isNullOrEmpty(thoroughfare))
                jsonAddress.put("thoroughfare", thoroughfare);

            if (!Validator.isNullOrEmpty(subThoroughfare))
                jsonAddress.put("sub_thoroughfare", subThoroughfare);

            if (!Validator.isNullOrEmpty(postalCode))
                jsonAddress.put("postal_code", postalCode);

            // The locale is written as its LocaleUtils.format text whenever it is set, even when
            // every string field was skipped.
            if (locale != null)
                jsonAddress.put("address_locale", LocaleUtils.format(locale));

            return jsonAddress;

        } catch (JSONException exception)
        {
            // A JSONException from put is rethrown as a SerializationException with a fixed
            // message.
            throw new SerializationException("Address serialization has failed", exception);
        }
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        // Passing null makes the overload create a fresh object.
        return parseToJSON(null);
    }

    /**
     * Only keys that are present are copied, so fields with no key keep their current values and
     * parsing into a used instance merges rather than resets. Values are read with getString, and
     * the locale text goes through LocaleUtils.parse; the argument must not be null.
     */
    @Override
    public void parseFromJSON(JSONObject jsonAddress) throws SerializationException
    {
        try
        {
            if (jsonAddress.has("country_name"))
                countryName = jsonAddress.getString("country_name");

            if (jsonAddress.has("geo_country_iso"))
                countryCode = jsonAddress.getString("geo_country_iso");

            if (jsonAddress.has("admin_area"))
                adminArea = jsonAddress.getString("admin_area");

            if (jsonAddress.has("sub_admin_area"))
                subAdminArea = jsonAddress.getString("sub_admin_area");

            if (jsonAddress.has("locality"))
                locality = jsonAddress.getString("locality");

            if (jsonAddress.has("sub_locality"))
                subLocality = jsonAddress.getString("sub_locality");

            if (jsonAddress.has("thoroughfare"))
                thoroughfare = jsonAddress.getString("thoroughfare");

            if (jsonAddress.has("sub_thoroughfare"))
                subThoroughfare = jsonAddress.getString("sub_thoroughfare");

            if (jsonAddress.has("postal_code"))
                postalCode = jsonAddress.getString("postal_code");

            if (jsonAddress.has("address_locale"))
                locale = LocaleUtils.parse(jsonAddress.getString("address_locale"));

        } catch (JSONException exception)
        {
            throw new SerializationException("Address serialization has failed", exception);
        }
    }

    /**
     * Builds a new map with the same keys as parseToJSON. toDefaultMap writes eight of the string
     * fields, then the country code and locale are added here under the same empty-value filter.
     */
    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> mapAddress = new HashMap<>();
        toDefaultMap(mapAddress);

        if (!Validator.isNullOrEmpty(countryCode))
            mapAddress.put("geo_country_iso", countryCode);

        if (locale != null)
            mapAddress.put("address_locale", LocaleUtils.format(locale));

        return mapAddress;
    }

    /**
     * Only adds entries to the given map and never removes any.
     */
    private void toDefaultMap(Map<String, Serializable> mapAddress)
    {
        if (!Validator.isNullOrEmpty(countryName))
            mapAddress.put("country_name", countryName);

        if (!Validator.isNullOrEmpty(adminArea))
            mapAddress.put("admin_area", adminArea);

        if (!Validator.isNullOrEmpty(subAdminArea))
            mapAddress.put("sub_admin_area", subAdminArea);

        if (!Validator.isNullOrEmpty(locality))
            mapAddress.put("locality", locality);

        if (!Validator.isNullOrEmpty(subLocality))
            mapAddress.put("sub_locality", subLocality);

        if (!Validator.isNullOrEmpty(thoroughfare))
            mapAddress.put("thoroughfare", thoroughfare);

        if (!Validator.isNullOrEmpty(subThoroughfare))
            mapAddress.put("sub_thoroughfare", subThoroughfare);

        if (!Validator.isNullOrEmpty(postalCode))
            mapAddress.put("postal_code", postalCode);
    }

    public String getCountryName()
    {
        return countryName;
    }

    public void setCountryName(String countryName)
    {
        this.countryName = countryName;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public String getAdminArea()
    {
        return adminArea;
    }

    public void setAdminArea(String adminArea)
    {
        this.adminArea = adminArea;
    }

    public String getSubAdminArea()
    {
        return subAdminArea;
    }

    public void setSubAdminArea(String subAdminArea)
    {
        this.subAdminArea = subAdminArea;
    }

    public String getLocality()
    {
        return locality;
    }

    public void setLocality(String locality)
    {
        this.locality = locality;
    }

    /**
     * Accepts null, which drops "address_locale" from later JSON and map output.
     */
    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public String getSubLocality()
    {
        return subLocality;
    }

    public void setSubLocality(String subLocality)
    {
        this.subLocality = subLocality;
    }

    public String getThoroughfare()
    {
        return thoroughfare;
    }

    public void setThoroughfare(String thoroughfare)
    {
        this.thoroughfare = thoroughfare;
    }

    public String getSubThoroughfare()
    {
        return subThoroughfare;
    }

    public void setSubThoroughfare(String subThoroughfare)
    {
        this.subThoroughfare = subThoroughfare;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Checks for null only and ignores the locale. An address whose sole field is countryName ""
     * is not empty, yet parseToJSON writes no string keys for it; an address with only a locale
     * counts as empty.
     */
    public boolean isEmpty()
    {
        return !(countryCode != null
                || countryName != null
                || adminArea != null
                || subAdminArea != null
                || locality != null
                || subLocality != null
                || thoroughfare != null
                || subThoroughfare != null
                || postalCode != null);
    }

    @Override
    public String toString()
    {
        // Lists every field, printing null ones as the text null.
        return "SerializableAddress{" +
                ", countryName='" + countryName + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", adminArea='" + adminArea + '\'' +
                ", subAdminArea='" + subAdminArea + '\'' +
                ", locality='" + locality + '\'' +
                ", subLocality='" + subLocality + '\'' +
                ", thoroughfare='" + thoroughfare + '\'' +
                ", subThoroughfare='" + subThoroughfare + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", locale=" + locale +
                '}';
    }

    /**
     * Two addresses are equal only when all nine strings and the locale match, with null equal
     * only to null, so an empty string and null differ.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof SerializableAddress)) return false;

        SerializableAddress that = (SerializableAddress) o;

        if (locale != null ? !locale.equals(that.locale) : that.locale != null) return false;
        if (countryName != null ? !countryName.equals(that.countryName) : that.countryName != null)
            return false;
        if (countryCode != null ? !countryCode.equals(that.countryCode) : that.countryCode != null)
            return false;
        if (adminArea != null ? !adminArea.equals(that.adminArea) : that.adminArea != null)
            return false;
        if (subAdminArea != null ? !subAdminArea.equals(that.subAdminArea) : that.subAdminArea != null)
            return false;
        if (locality != null ? !locality.equals(that.locality) : that.locality != null)
            return false;
        if (subLocality != null ? !subLocality.equals(that.subLocality) : that.subLocality != null)
            return false;
        if (thoroughfare != null ? !thoroughfare.equals(that.thoroughfare) : that.thoroughfare != null)
            return false;
        if (subThoroughfare != null ? !subThoroughfare.equals(that.subThoroughfare) : that.subThoroughfare != null)
            return false;
        return postalCode != null ? postalCode.equals(that.postalCode) : that.postalCode == null;

    }

    /**
     * Combines the same ten fields as equals with the usual 31 multiplier, so equal addresses hash
     * alike; the field order here differs from equals without affecting that.
     */
    @Override
    public int hashCode()
    {
        int result = adminArea != null ? adminArea.hashCode() : 0;
        result = 31 * result + (subAdminArea != null ? subAdminArea.hashCode() : 0);
        result = 31 * result + (countryName != null ? countryName.hashCode() : 0);
        result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
        result = 31 * result + (locality != null ? locality.hashCode() : 0);
        result = 31 * result + (subLocality != null ? subLocality.hashCode() : 0);
        result = 31 * result + (thoroughfare != null ? thoroughfare.hashCode() : 0);
        result = 31 * result + (subThoroughfare != null ? subThoroughfare.hashCode() : 0);
        result = 31 * result + (postalCode != null ? postalCode.hashCode() : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        return result;
    }

}
