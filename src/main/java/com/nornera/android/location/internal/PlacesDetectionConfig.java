/*
 * Carries the place-detection settings as package-private fields with built-in defaults. They are
 * read through getters and converted to and from JSON by handing the instance to
 * PlacesDetectionConfigJson. The list getters hand out the stored lists themselves, so a caller
 * that changes one changes the config. equals and hashCode cover all nine fields, including those
 * without a getter here.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.JsonConvertible;
import com.nornera.android.core.private_.SerializationException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The visits mode manager settings: what the settings pipeline's processors look for and how they
 * tune the prediction. The fields start at their defaults and PlacesDetectionConfigJson lays the
 * remote values over them.
 */
public class PlacesDetectionConfig implements JsonConvertible
{
    boolean enabled = true;
    float groceryStoresSimilarity = 0.05f;
    List<String> groceryNames = new ArrayList<>();
    /**
     * Read through getHomeWorkAlarmCount; the default is 3.
     */
    int homeWorkRadius = 3;
    /**
     * One hour, which is 3,600,000 ms.
     */
    long homeWorkLatency = TimeUnit.HOURS.toMillis(1);
    /**
     * Thirty minutes, which is 1,800,000 ms.
     */
    long shoppingMallsLatency = TimeUnit.MINUTES.toMillis(30);
    List<String> shoppingNames = new ArrayList<>();
    /**
     * The default is 5 m/s.
     */
    double velocityThreshold = 5;
    /**
     * Fifteen minutes, which is 900,000 ms.
     */
    long constantWakeUpInterval = TimeUnit.MINUTES.toMillis(15);

    /**
     * When false the settings pipeline does not run.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * The Wi-Fi network names that mark a grocery store nearby.
     */
    @NonNull
    public List<String> getGroceryNames()
    {
        // Returns the stored list itself, not a copy, so additions by a caller show up in this
        // config and in equals.
        return groceryNames;
    }

    /**
     * The Wi-Fi network names that mark a shopping mall.
     */
    @NonNull
    public List<String> getShoppingNames()
    {
        return shoppingNames;
    }

    /**
     * The alarm count of the home/work prediction, given as "home_work_radius".
     */
    public int getHomeWorkAlarmCount()
    {
        return homeWorkRadius;
    }

    /**
     * The longest prediction interval at home or work, in milliseconds.
     */
    public long getHomeWorkLatency()
    {
        return homeWorkLatency;
    }

    /**
     * The constant wake-up interval in milliseconds.
     */
    public long getConstantWakeUpInterval()
    {
        return constantWakeUpInterval;
    }

    /**
     * The average velocity, in metres per second, from which the device counts as moving.
     */
    public double getVelocityThreshold()
    {
        return velocityThreshold;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException
    {
        // Passes this instance rather than a new one, so the parsed values are set on the object
        // the call is made on.
        PlacesDetectionConfigJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        // Builds the JSON from the current field values of this instance.
        return PlacesDetectionConfigJson.toJson(this);
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        PlacesDetectionConfig that = (PlacesDetectionConfig) o;

        // Float.compare and Double.compare treat NaN as equal to itself and tell 0.0 from -0.0.
        // That matches the bit patterns hashed in hashCode, so equal configs hash alike. The lists
        // compare element by element, in order.
        return enabled == that.enabled && Float.compare(that.groceryStoresSimilarity, groceryStoresSimilarity) == 0
                && homeWorkRadius == that.homeWorkRadius && homeWorkLatency == that.homeWorkLatency
                && shoppingMallsLatency == that.shoppingMallsLatency
                && Double.compare(that.velocityThreshold, velocityThreshold) == 0
                && constantWakeUpInterval == that.constantWakeUpInterval
                && (groceryNames != null ? groceryNames.equals(that.groceryNames) : that.groceryNames == null)
                && (shoppingNames != null ? shoppingNames.equals(that.shoppingNames) : that.shoppingNames == null);
    }

    @Override
    public int hashCode()
    {
        // Combines the fields with the usual multiplier of 31. Each long is folded to an int by
        // XOR-ing its upper and lower 32 bits.
        int result = enabled ? 1 : 0;
        result = 31 * result + Float.floatToIntBits(groceryStoresSimilarity);
        result = 31 * result + (groceryNames != null ? groceryNames.hashCode() : 0);
        result = 31 * result + homeWorkRadius;
        result = 31 * result + (int) (homeWorkLatency ^ (homeWorkLatency >>> 32));
        result = 31 * result + (int) (shoppingMallsLatency ^ (shoppingMallsLatency >>> 32));
        result = 31 * result + (shoppingNames != null ? shoppingNames.hashCode() : 0);
        // The double is hashed through its raw bits, the same way Double.hashCode does it.
        long velocity = Double.doubleToLongBits(velocityThreshold);
        result = 31 * result + (int) (velocity ^ (velocity >>> 32));
        result = 31 * result + (int) (constantWakeUpInterval ^ (constantWakeUpInterval >>> 32));
        return result;
    }
}
