/*
 * Forwards SDK events to the server. start subscribes a config listener and one shared event
 * listener for every class in EventDataMapper.EVENT_CLASSES. Each received event goes through
 * report, which maps it, looks up its event_name in the current events config and, when allowed,
 * sends the mapped body through RequestExecutor on the SDK executor. The config map is shared
 * between the two listeners and swapped whole whenever a NamedEvent named location arrives.
 */
package com.nornera.android.location.internal;

import com.nornera.android.common.private_.DataReporter;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.Event;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.EventConfig;
import com.nornera.android.common.private_.Listener;
import com.nornera.android.common.private_.ListenerRegistry;
import com.nornera.android.common.private_.NamedEvent;
import com.nornera.android.common.private_.RequestOverviewEvent;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ApiCall;
import com.nornera.android.core.private_.ApiRequest;
import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.core.LocationAuthentication;
import com.nornera.android.location.core.LocationConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data reporter: once started, it listens on the event stream for the events
 * {@link EventDataMapper} maps and posts each one, mapped, to the server's events address. The
 * location events config (announced as NamedEvent "location", LocationSdkConfig.DEFAULT_EVENTS
 * until then) decides: an event it names is sent while mandatory or enabled, one it does not name
 * is sent. A report that fails is published as a RequestOverviewEvent and dropped.
 */
public class EventStreamSubscriber implements DataReporter
{
  private static final String TAG = LogTags.forClass(EventStreamSubscriber.class);

  private final EventBus eventStream;
  private final EventDataMapper mapper;
  /**
   * One registry serves every event class, so all subscribed events go through report.
   */
  private final ListenerRegistry<Event> listener;
  private final ListenerRegistry<NamedEvent> configListener;
  /**
   * Volatile, so a map set by the config listener is seen by report without locking; the map is
   * replaced whole, never changed in place here.
   */
  private volatile Map<String, EventConfig> eventsConfig = LocationSdkConfig.DEFAULT_EVENTS;

  public EventStreamSubscriber(EventBus eventStream, EventDataMapper mapper)
  {
    this.eventStream = eventStream;
    this.mapper = mapper;
    listener = new ListenerRegistry<>(LocationConstants.EVENTS_PRODUCER, TAG, new Listener<Event>()
    {
      @Override
      public void onEvent(Event event)
      {
        report(event);
      }
    });
    configListener = new ListenerRegistry<>(LocationConstants.EVENTS_PRODUCER, TAG, new Listener<NamedEvent>()
    {
      @Override
      public void onEvent(NamedEvent event)
      {
        // Named events with any other name are ignored.
        if ("location".equals(event.getName()))
        {
          // The new map replaces the old one entirely, so an event the new config does not name is
          // sent again even if an earlier config disabled it.
          eventsConfig = event.getPayload().getEvents();
        }
      }
    });
  }

  @Override
  public void start()
  {
    // The config listener is subscribed before any event listener.
    eventStream.subscribe(NamedEvent.class, configListener);
    for (Class<? extends Event> eventClass : EventDataMapper.EVENT_CLASSES)
    {
      eventStream.subscribe(eventClass, listener);
    }
  }

  private void report(Event event)
  {
    final JSONObject body;
    try
    {
      // The event is mapped before the config check because the config is keyed by the event_name
      // the mapper produces.
      body = mapper.toJson(event);
      EventConfig config = eventsConfig.get(body.getString("event_name"));
      // A missing entry sends the event, and mandatory overrides disabled: mandatory true with
      // enabled false is sent, while mandatory false with enabled false is dropped.
      if (config != null && !config.isMandatory() && !config.isEnabled())
      {
        return;
      }
    }
    catch (JSONException e)
    {
      // A mapping failure drops only this event; later events are unaffected.
      DevLogger.w("Event not reported: " + event.getClass().getSimpleName(), e);
      return;
    }

    ApiCall<Void> apiCall = new ApiRequest<Void>()
    {
      @Override
      public HttpRequest buildRequest() throws Throwable
      {
        // Runs only when the request is built, so the authentication id and the events URL are
        // read at send time, not when the event was mapped.
        Validator.authenticationIdAccess(LocationAuthentication.getAuthenticationId(AppContextHolder.getContext()));

        HttpRequest request = new HttpRequest(AppContextHolder.getContext(), ServerUrls.getEventsUrl());
        request.setHeader("Content-Type", "application/json");
        request.setBody(body);
        return request;
      }

      @Override
      public Void parseResponse(byte[] response)
      {
        // The response body is not read; the call yields null.
        return null;
      }

      @Override
      public void onError(RequestOverview errorData)
      {
        // Request failures are republished on the same event stream, not retried here.
        eventStream.publish(new RequestOverviewEvent(errorData));
      }
    };
    apiCall.setExecutor(Environment.getExecutor());
    RequestExecutor.execute(apiCall, new ResultCallback<Void>()
    {
      @Override
      public void onResult(Void result)
      {
      }

      @Override
      public void onError(Throwable error)
      {
        // Errors that reach this callback are only logged.
        DevLogger.w("Event not reported: " + body.optString("event_name"), error);
      }
    });
  }
}
