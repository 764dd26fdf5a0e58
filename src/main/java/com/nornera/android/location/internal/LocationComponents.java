package com.nornera.android.location.internal;

import com.nornera.android.common.private_.DataReporter;
import com.nornera.android.core.private_.Component;
import com.nornera.android.location.LocationEvents;

/**
 * ComponentAccessor registers an instance of this interface under one registry key and casts the
 * entry back to it. While no entry is registered, every static getter there returns a fallback for
 * the matching return type. Each method here therefore needs a matching getter and fallback type
 * in ComponentAccessor. Getter names and return types differ, for example getVisitManager returns
 * a LocationStateHandler. Callers depend on the return types, so a type change must be made in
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
   * Gets a reference to the Visit Manager.
   *
   * @return Instance of the Visit Manager component
   */
  LocationStateHandler getVisitManager();

  /**
   * Gets a reference to the Session Manager.
   *
   * @return Instance of the Session Manager component
   */
  AppConfig getSessionManager();

  /**
   * Gets a reference to the Region Manager.
   *
   * @return Instance of the Region Manager component
   */
  ConnectivityProvider getRegionManager();

  /**
   * Gets a reference to the Mobile Network Monitor.
   *
   * @return Instance of the Mobile Network Monitor component
   */
  LocationSource getMobileNetworkMonitor();

  /**
   * Gets a reference to the Location Controller.
   *
   * @return Instance of the Location Controller component
   */
  LocationEvents getLocationController();

  /**
   * Gets a reference to the Location Settings.
   *
   * @return Instance of the Location Settings component
   */
  com.nornera.android.location.core.JobScheduler getLocationSettings();

  /**
   * Gets a reference to the Location Storage.
   *
   * @return Instance of the Location Storage component
   */
  LocationSettings getLocationStorage();

  /**
   * Gets a reference to the Visits Config.
   *
   * @return Instance of the Visits Config component
   */
  ToggleState getVisitsConfig();

  /**
   * Gets a reference to the Location Broker.
   *
   * @return Instance of the Location Broker component
   */
  com.nornera.android.location.core.LocationCache getLocationBroker();

  /**
   * Gets a reference to the Activity Detector.
   *
   * @return Instance of the Activity Detector component
   */
  EventRegistrar getActivityDetector();

  /**
   * Gets a reference to the Location Processor.
   *
   * @return Instance of the Location Processor component
   */
  LocalizationRequester getLocationProcessor();

  /**
   * Gets a reference to the Authenticator.
   *
   * @return Instance of the Authenticator component
   */
  com.nornera.android.location.authentication.Authenticator getAuthenticator();

  /**
   * Gets a reference to the Geofence Monitor.
   *
   * @return Instance of the Geofence Monitor component
   */
  LocationStateListener getGeofenceMonitor();

  /**
   * Gets a reference to the Places Tracker.
   *
   * @return Instance of the Places Tracker component
   */
  PermissionSynchronizer getPlacesTracker();
}
