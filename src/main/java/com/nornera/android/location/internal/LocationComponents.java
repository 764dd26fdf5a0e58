package com.nornera.android.location.internal;

import com.nornera.android.common.private_.DataReporter;
import com.nornera.android.core.private_.Component;
import com.nornera.android.location.LocationEvents;

/**
 * ComponentAccessor registers an instance of this interface under one registry key and casts the
 * entry back to it. While no entry is registered, every static getter there returns a fallback for
 * the matching return type. Each method here therefore needs a matching getter and fallback type
 * in ComponentAccessor. Callers depend on the return types, so a type change must be made in
 * both places.
 */
public interface LocationComponents extends Component {

  /**
   * Gets a reference to the Data Reporter.
   *
   * @return Instance of the Data Reporter component
   */
  DataReporter getDataReporter();

  /**
   * Gets a reference to the Location State Handler.
   *
   * @return Instance of the Location State Handler component
   */
  LocationStateHandler getLocationStateHandler();

  /**
   * Gets a reference to the App Config.
   *
   * @return Instance of the App Config component
   */
  AppConfig getAppConfig();

  /**
   * Gets a reference to the Connectivity Provider.
   *
   * @return Instance of the Connectivity Provider component
   */
  ConnectivityProvider getConnectivityProvider();

  /**
   * Gets a reference to the Location Source.
   *
   * @return Instance of the Location Source component
   */
  LocationSource getLocationSource();

  /**
   * Gets a reference to the Location Controller.
   *
   * @return Instance of the Location Controller component
   */
  LocationEvents getLocationController();

  /**
   * Gets a reference to the Job Scheduler.
   *
   * @return Instance of the Job Scheduler component
   */
  com.nornera.android.location.core.JobScheduler getJobScheduler();

  /**
   * Gets a reference to the Location Settings.
   *
   * @return Instance of the Location Settings component
   */
  LocationSettings getLocationSettings();

  /**
   * Gets a reference to the Visits Config.
   *
   * @return Instance of the Visits Config component
   */
  ToggleState getVisitsConfig();

  /**
   * Gets a reference to the Location Cache.
   *
   * @return Instance of the Location Cache component
   */
  com.nornera.android.location.core.LocationCache getLocationCache();

  /**
   * Gets a reference to the Event Registrar.
   *
   * @return Instance of the Event Registrar component
   */
  EventRegistrar getEventRegistrar();

  /**
   * Gets a reference to the Localization Requester.
   *
   * @return Instance of the Localization Requester component
   */
  LocalizationRequester getLocalizationRequester();

  /**
   * Gets a reference to the Authenticator.
   *
   * @return Instance of the Authenticator component
   */
  com.nornera.android.location.authentication.Authenticator getAuthenticator();

  /**
   * Gets a reference to the Location State Listener.
   *
   * @return Instance of the Location State Listener component
   */
  LocationStateListener getLocationStateListener();

  /**
   * Gets a reference to the Permission Synchronizer.
   *
   * @return Instance of the Permission Synchronizer component
   */
  PermissionSynchronizer getPermissionSynchronizer();
}
