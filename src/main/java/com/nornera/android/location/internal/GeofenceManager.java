/*
 * Bridges geofence requests arriving as events on the event bus to the Play Services geofencing
 * client. start checks fine location permission, creates the client through runWhenActive and
 * subscribes. Events of type 1 add and type 2 remove; other types, and every event while
 * geofencing is unavailable, are dropped without a reply. Adds are validated, split into one
 * request per initial trigger value and counted in pendingRequests, so the listener hears once:
 * after the last group succeeds or when a group fails. Client callbacks pass through runWhenActive
 * before publishing, and onFinish removes every geofence registered with this manager's pending
 * intent.
 */
package com.nornera.android.location.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.util.SparseArrayUtils;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingPermissions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the creation and removal of {@link InLocoGeofence}s by using the Google Play Services.
 * Interaction must be done by publishing {@link GeofenceEvent} on the {@link EventBus}.
 * <br>
 * <br> Supported {@link GeofenceEvent} types are:
 * <ul>
 *  <li> 1: add geofences
 *  <li> 2: remove geofences
 * </ul>
 * <br> The results are sent back to the caller as a {@link GeofenceResult} (or an error),
 * published to the listener set on {@link GeofenceEvent#getListener()}.
 */
public class GeofenceManager extends LifecycleComponent
{

    // Constants -----------------------------------------------------------------------------------

    private static final String TAG = com.nornera.android.core.log.LogTags.forClass(GeofenceManager.class);

    // Private members -----------------------------------------------------------------------------

    private final PendingIntent pendingIntent;
    /**
     * The same instance is passed to subscribe in start and to unsubscribe in onStop.
     */
    private ServiceLocationListener<GeofenceEvent> geofenceEvents;

    /**
     * Null until the runnable queued in start runs, and stays null without fine location
     * permission; add and remove then report unavailableError.
     */
    private GeofencingClient geofencingClient;

    /** Mapping of add requests and the count of their pending group requests. */
    private Map<Object, Integer> pendingRequests;

    /**
     * Set only in start; while false, onEvent ignores every event and no listener gets an answer.
     */
    private boolean geofencingAvailable;

    // Constructors --------------------------------------------------------------------------------

    public GeofenceManager(Context context, EventBus eventBus)
    {
        super(eventBus);
        // Must come before any getContext call, including the one that builds the pending intent
        // next.
        AppContextHolder.initialize(context);
        // Created once and used for every add and for remove-all, so removing by this intent
        // clears every geofence this manager added, across all requests.
        this.pendingIntent = LocationIntents.createGeofenceIntent(AppContextHolder.getContext());
        this.geofenceEvents = new ServiceLocationListener<>(new ServiceEventListenerAdapter<GeofenceEvent>(this)
        {
            @Override
            public void onEvent(GeofenceEvent event)
            {
                if (geofencingAvailable)
                {
                    // Types other than 1 and 2 match no case and are ignored.
                    switch (event.getType())
                    {
                        case 1:
                        {
                            addGeofences(event.getGeofences(), event.getListener());
                            break;
                        }
                        case 2:
                        {
                            removeGeofences(event.getGeofences(), event.getListener());
                            break;
                        }
                    }
                }
            }
        });

        // Assigned after the listener is built; no event can arrive before start subscribes.
        this.pendingRequests = new HashMap<>();
    }

    // Public Methods ------------------------------------------------------------------------------

    @Override
    public void start()
    {
        super.start();
        eventBus.register(getName());
        // Checked only here, so permission granted after start leaves events ignored until start
        // runs again.
        geofencingAvailable = GeofencingPermissions.hasFineLocationPermission(AppContextHolder.getContext());
        if (geofencingAvailable)
        {
            // Until this runnable has run, geofencingClient is null and requests fail as
            // unavailable.
            runWhenActive(new Runnable()
            {
                @Override
                public void run()
                {
                    geofencingClient = LocationServices.getGeofencingClient(AppContextHolder.getContext());
                }
            });
        }
        // Subscribing last means the first delivered event already sees the final
        // geofencingAvailable value.
        eventBus.subscribe(GeofenceEvent.class, geofenceEvents);
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onStop()
    {
        // Unsubscribes before stop, so no further events start new requests.
        eventBus.unsubscribe(GeofenceEvent.class, geofenceEvents);
        stop();
    }

    @Override
    public void onFinish()
    {
        // A null listener means geofences tied to the pending intent are removed without
        // publishing any result or error.
        removeAllGeofences(null);
    }

    // Private Methods -----------------------------------------------------------------------------

    @VisibleForTesting
    void removeAllGeofences(final ServiceLocationListener<GeofenceResult> listener)
    {
        // A null collection selects removal by pending intent rather than by id.
        removeGeofences(null, listener);
    }

    @VisibleForTesting
    private void removeGeofences(final Collection<InLocoGeofence> geofences,
                                 final ServiceLocationListener<GeofenceResult> listener)
    {
        if (GeofencingPermissions.canGeofence(AppContextHolder.getContext()) && geofencingClient != null)
        {
            // Null means remove all; an empty collection has no ids to send and is rejected with
            // systemError(9).
            if (geofences == null || !geofences.isEmpty())
            {
                removeGeofencesFromClient(geofences, listener);
            }
            else if (listener != null)
            {
                publishErrorTo(ServiceError.systemError(9),
                    Collections.singletonList(listener));
            }
        }
        else if (listener != null)
        {
            // Missing permission or client gives unavailableError(9); a null listener makes both
            // error paths silent.
            publishErrorTo(ServiceError.unavailableError(9),
                Collections.singletonList(listener));
        }
    }

    private void removeGeofencesFromClient(@Nullable final Collection<InLocoGeofence> geofences,
        final ServiceLocationListener<GeofenceResult> listener)
    {
        Task task;
        if (geofences != null)
        {
            // Removes only the given ids; the listener later gets the same collection back.
            task = geofencingClient.removeGeofences(GeofenceUtils.toIdList(geofences));
        }
        else
        {
            // Removes everything tied to the pending intent; the result then carries null as its
            // geofence collection.
            task = geofencingClient.removeGeofences(pendingIntent);
        }

        task.addOnSuccessListener(new OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void aVoid)
            {
                // Both outcomes go through runWhenActive before notifyRemoved runs.
                runWhenActive(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        notifyRemoved(geofences, listener, true);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                runWhenActive(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        notifyRemoved(geofences, listener, false);
                    }
                });
            }
        });
    }

    private void addGeofences(@NonNull final Collection<InLocoGeofence> geofences,
                               final ServiceLocationListener<GeofenceResult> listener)
    {
        if (GeofencingPermissions.canGeofence(AppContextHolder.getContext()) && geofencingClient != null)
        {
            // Any null or invalid element, or an empty collection, rejects the whole request with
            // policyError(9) before any client call.
            if (areAllValid(geofences))
            {
                addGeofencesByTrigger(geofences, listener);
            }
            else
            {
                // Invalid geofences
                publishErrorTo(ServiceError.policyError(9),
                    Collections.singletonList(listener));
            }
        }
        else
        {
            // Missing permission or a client not yet created both report unavailableError(9).
            publishErrorTo(ServiceError.unavailableError(9),
                Collections.singletonList(listener));
        }
    }

    private boolean areAllValid(@NonNull Collection<InLocoGeofence> geofences)
    {
        // Stops at the first null or invalid geofence.
        for (InLocoGeofence geofence : geofences)
        {
            if (geofence == null || !GeofenceUtils.isValid(AppContextHolder.getContext(), geofence))
            {
                return false;
            }
        }
        // Reached only when every element passed, so an empty collection is the only way to fail
        // here.
        return !geofences.isEmpty();
    }

    /**
     * Groups the geofences by their initial trigger and sends one request per group.
     */
    private void addGeofencesByTrigger(Collection<InLocoGeofence> geofences,
                                       final ServiceLocationListener<GeofenceResult> listener)
    {
        // Keys are initial trigger values, each mapping to the built Play Services geofences that
        // share it.
        SparseArray<List<Geofence>> sorted = new SparseArray<>();

        for (InLocoGeofence geofence : geofences)
        {
            // Each geofence is built before any request is sent. Example: triggers 1, 1 and 4 give
            // two groups, 1 with two geofences and 4 with one.
            SparseArrayUtils.addToList(sorted, geofence.getInitialTriggerTransitions(), buildGeofence(geofence));
        }

        // Register the number of created requests, under a key of this request's own, so that a
        // second request from the same listener keeps its own count.
        Object addRequest = new Object();
        // Two groups store 2 here; each success in addGeofencesWithTrigger decrements it.
        pendingRequests.put(addRequest, sorted.size());

        // Put through all the geofences
        for (int i = 0; i < sorted.size(); i++)
        {
            // SparseArray keys are iterated in ascending order; each group goes out as its own
            // request carrying the full original collection for the final result.
            int key = sorted.keyAt(i);
            addGeofencesWithTrigger(addRequest, geofences, sorted.get(key), key, listener);
        }
    }

    private void notifyAdded(Collection<InLocoGeofence> geofences,
        ServiceLocationListener<GeofenceResult> listener, boolean result)
    {
        if (listener != null)
        {
            if (result)
            {
                // Type 1 mirrors the add event type; the whole original collection is reported,
                // not just the last group.
                publishEventTo(new GeofenceResult(1, geofences),
                    Collections.singletonList(listener));
            }
            else
            {
                // The client's exception is not passed on; every failure becomes the same
                // externalApiError.
                publishErrorTo(ServiceError.externalApiError(), Collections.singletonList(listener));
            }
        }
    }

    private void notifyRemoved(Collection<InLocoGeofence> geofences,
        ServiceLocationListener<GeofenceResult> listener, boolean result)
    {
        if (listener != null)
        {
            if (result)
            {
                // Type 2 mirrors the remove event type.
                publishEventTo(new GeofenceResult(2, geofences),
                    Collections.singletonList(listener));
            }
            else
            {
                publishErrorTo(ServiceError.externalApiError(), Collections.singletonList(listener));
            }
        }
    }

    /** IMPORTANT: Ensure the geofence is valid. */
    private void addGeofencesWithTrigger(final Object addRequest, final Collection<InLocoGeofence> geofences,
                                         List<Geofence> list, int trigger,
                                         final ServiceLocationListener<GeofenceResult> listener)
    {
        // The group's shared trigger becomes the request's initial trigger.
        GeofencingRequest request = new GeofencingRequest.Builder().
            addGeofences(list).
            setInitialTrigger(trigger).
            build();

        geofencingClient.addGeofences(request, pendingIntent).
            addOnSuccessListener(new OnSuccessListener<Void>()
            {
                @Override
                public void onSuccess(Void aVoid)
                {
                    runWhenActive(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A missing key means an earlier group of this request already failed
                            // and the listener was told, so this success stays silent.
                            if (pendingRequests.containsKey(addRequest))
                            {
                                // With 2 groups, the first success stores 1 and the second reaches
                                // 0, removes the entry and reports success once.
                                int count = pendingRequests.get(addRequest) - 1;
                                if (count == 0)
                                {
                                    // Last request. Done.
                                    pendingRequests.remove(addRequest);
                                    notifyAdded(geofences, listener, true);
                                }
                                else
                                {
                                    pendingRequests.put(addRequest, count);
                                }
                            }
                        }
                    });
                }
            }).
            addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(@NonNull Exception e)
                {
                    runWhenActive(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Do not expect any more requests. Error.
                            pendingRequests.remove(addRequest);
                            // Reports at once without waiting for sibling groups; removing the
                            // entry above silences their later successes.
                            notifyAdded(geofences, listener, false);
                        }
                    });
                }
            });
    }

    private Geofence buildGeofence(InLocoGeofence designedGeofence)
    {
        Geofence.Builder builder = new Geofence.Builder().
            setRequestId(designedGeofence.getId());

        // Only non-null fields are passed to the Play Services builder; null ones are not set at
        // all.
        if (designedGeofence.getTriggeringTransitionTypes() != null)
        {
            builder.setTransitionTypes(designedGeofence.getTriggeringTransitionTypes());
        }
        if (designedGeofence.getLatitude() != null && designedGeofence.getLongitude() != null &&
            designedGeofence.getRadius() != null)
        {
            // The circle is set only when latitude, longitude and radius are all present; the
            // radius is narrowed from double to float.
            builder.setCircularRegion(designedGeofence.getLatitude(),
                designedGeofence.getLongitude(), designedGeofence.getRadius().floatValue());
        }
        if (designedGeofence.getLoiteringDelay() != null)
        {
            builder.setLoiteringDelay(designedGeofence.getLoiteringDelay());
        }
        if (designedGeofence.getExpirationDate() != null)
        {
            // Turns the absolute elapsedRealtime value into a remaining duration: stored 500000 at
            // a clock of 200000 gives 300000 ms, and a time already past gives a negative value.
            builder.setExpirationDuration(designedGeofence.getExpirationDate() -
                SystemClock.elapsedRealtime());
        }

        if (designedGeofence.getResponsivenessDelay() != null)
        {
            builder.setNotificationResponsiveness(designedGeofence.getResponsivenessDelay());
        }

        // monitoredTransitions is never read, so it has no effect on the registered geofence.
        return builder.build();
    }

    // Static Methods ------------------------------------------------------------------------------

    public static GeofencingEvent fromIntent(Intent intent)
    {
        // Parses a geofence transition intent delivered through the pending intent by passing it
        // straight to Play Services.
        return GeofencingEvent.fromIntent(intent);
    }

}
