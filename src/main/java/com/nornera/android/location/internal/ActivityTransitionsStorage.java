/*
 * Persists a set of IntPair values in a named preferences storage and reads them back. Each pair
 * is turned into an IntRange, written as a JSON string, and all strings are stored together as one
 * string set under a single key. Loading parses each string back through IntRange. When conversion
 * fails in either direction, the key is removed, so the next load returns an empty set instead of
 * failing on the same data. The constructor initializes AppContextHolder, which every storage
 * lookup in getTransitionsDb then reads.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.common.private_.SdkErrorReporter;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.PreferencesHelper;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.location.core.LocationConstants;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTransitionsStorage
{
    private static final String TAG = LogTags.forClass( ActivityTransitionsStorage.class );

    private static final String SETTINGS_DB = "com.nornera.android.location.activityRecognition.ActivityTransitionsDb";

    private static final String TRANSITIONS_KEY = "transitions_set";

    private SdkErrorReporter errorReporter;

    public ActivityTransitionsStorage( Context context )
    {
        AppContextHolder.initialize( context );

        errorReporter = Environment.getErrorReporter();
    }

    /**
     * Replaces the whole stored set in one commit. For example, two pairs are stored as two JSON
     * strings. If any pair fails to serialize, the key is removed instead, so neither the new nor
     * the previous value survives.
     */
    public void saveTransitions( @NonNull Set<IntPair> transitions )
    {
        try
        {
            // Because this is a set of strings, pairs whose JSON text is identical collapse into a
            // single stored entry.
            Set<String> transitionsSet = new HashSet<>();

            for ( IntPair transition : transitions )
            {
                transitionsSet.add( new IntRange( transition ).parseToJSON().toString() );
            }

            getTransitionsDb()
                    .put( TRANSITIONS_KEY, transitionsSet )
                    .commit();
        }
        catch ( SerializationException e )
        {
            getTransitionsDb().remove(TRANSITIONS_KEY).commit();
        }
    }

    @NonNull
    public Set<IntPair> loadTransitions()
    {
        // A missing key yields the empty default set. A single unparsable entry discards every
        // entry, including those already parsed in this call.
        Set<IntPair> transitions = new HashSet<>();

        try
        {
            Set<String> transitionsSet = getTransitionsDb().get( TRANSITIONS_KEY, new HashSet<String>() );

            for ( String json : transitionsSet )
            {
                transitions.add( new IntRange( new JSONObject( json ) ).toIntPair() );
            }

        }
        catch ( SerializationException | JSONException e )
        {
            // Stored data is corrupted, drop it
            getTransitionsDb().remove(TRANSITIONS_KEY).commit();

            return new HashSet<>();
        }

        return transitions;
    }

    /**
     * Storage is resolved from the context held by AppContextHolder. An IllegalArgumentException
     * is reported under the location tag, and the same lookup is then made once more. Any
     * exception from that second lookup propagates to the caller.
     */
    @NonNull
    private PreferencesHelper.Storage getTransitionsDb()
    {
        try
        {
            return PreferencesHelper.getInstance( AppContextHolder.getContext() ).getStorage( SETTINGS_DB );
        }
        catch ( IllegalArgumentException e )
        {
            errorReporter.report( TAG, e, LocationConstants.LOCATION );

            return PreferencesHelper.getInstance( AppContextHolder.getContext() ).getStorage( SETTINGS_DB );
        }
    }
}
