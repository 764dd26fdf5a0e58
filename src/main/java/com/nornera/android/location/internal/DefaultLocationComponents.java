/*
 * Builds the whole location component graph once, in the constructor. Its inputs are the Android
 * Context, the caller's options, shared singletons read from Environment and the task scheduler
 * taken from CoreFeatures. The LocationComponents getters then hand out those same instances.
 * Construction order follows dependencies: each builder receives fields assigned earlier, and the
 * compiler rejects reading a blank final field before it is assigned, so statements cannot simply
 * be reordered. Components are also wired to each other, for example the location controller
 * serves as executor for both the localization handler and the permission synchronizer. Field
 * names do not follow the interface names, so the getters below are the map between them.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.location.InLocoOptions;
import com.nornera.android.common.private_.BackgroundConfigStore;
import com.nornera.android.common.private_.DataReporter;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.ConsentManager;
import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.AppStateProvider;
import com.nornera.android.common.private_.StandbyStateProvider;
import com.nornera.android.common.private_.SdkErrorReporter;
import com.nornera.android.common.private_.UserParams;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.private_.RequestInterceptor;
import com.nornera.android.core.private_.CoreFeatures;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.TaskExecutor;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.util.TimerFactory;
import com.nornera.android.location.LocationController;
import com.nornera.android.location.LocationEvents;
import com.nornera.android.location.VisitService;
import com.nornera.android.location.VisitServiceImpl;
import com.nornera.android.location.authentication.AuthenticationRegistrar;
import com.nornera.android.location.authentication.Authenticator;
import com.nornera.android.location.core.LocationCache;
import com.nornera.android.location.core.LastKnownLocationSource;
import com.nornera.android.location.core.JobScheduler;
import com.nornera.android.location.core.LocationJobScheduler;

public final class DefaultLocationComponents implements LocationComponents {
  private final CoreFeatures sdkCallbacks;
  private final AppConfig sessionManager;
  private final ConnectivityProvider regionManager;
  private final LocationSource mobileNetworkMonitor;
  private final VisitService locationComponent;
  private final LocationController locationController;
  private final JobScheduler locationSettings;
  private final LocationSettings locationStorage;
  private final InstalledPackagesSource deviceInfo;
  private final ToggleState visitsConfig;
  private final DataReporter dataReporter;
  private final LocationStateHandler visitManager;
  private final LocationCache locationBroker;
  private final EventRegistrar activityDetector;
  private final LocalizationRequester locationProcessor;
  private final Authenticator authenticator;
  private final LocationStateListener geofenceMonitor;
  private final PermissionSynchronizer placesTracker;
  private final SettingsStore eventQueue;
  private final ConnectivityMonitor connectivityMonitor;

  public DefaultLocationComponents(Context context, InLocoOptions options, CoreFeatures sdkCallbacks) {

    this.sdkCallbacks = sdkCallbacks;
    // Reads each Environment singleton once into a local, so every component built below shares
    // the same reference.
    final EventBus eventStream = Environment.getEventStream();
    final SdkErrorReporter errorReporter = Environment.getErrorReporter();
    final UserParams userParamsProvider = Environment.getUserParamsProvider();
    final ConsentManager consentManager = Environment.getConsentManager();
    final RequestInterceptor requestInterceptor = Environment.getRequestInterceptor();
    final Clock clock = Environment.getTimeProvider();
    final TaskExecutor executor = Environment.getExecutor();
    final PackageInfoProvider recorder = Environment.getPackageInfoProvider();
    final StandbyStateProvider preferenceStore = Environment.getStandbyStateProvider();
    final AppStateProvider appStateProvider = Environment.getAppStateProvider();
    // The only dependency not taken from Environment; it goes to both the job scheduler and the
    // location controller.
    final TaskScheduler tracker = sdkCallbacks.getTaskScheduler();

    // Local only: passed to the location state producer and not kept in a field.
    SensorsStateStore packageLocationPolicy = new SensorsStateStore(context);
    this.deviceInfo = new InstalledPackagesStore(context);
    this.locationComponent = new VisitServiceImpl.VisitServiceBuilder().setContext(context)
        .setRequestInterceptor(requestInterceptor)
        .setErrorReporter(errorReporter)
        .setUserParams(userParamsProvider)
        .setExecutor(executor)
        .build();
    // Must be assigned before visitsConfig, the visits storage, the controller and the other
    // builders that read sessionManager.
    this.sessionManager = new AppConfigImpl.Builder().setStorage(Environment.getStorageProvider().getAppConfigStorage())
        .setEventStream(eventStream)
        .setParser(new AppConfigParser())
        .build();
    // Combines three inputs read once here: the tracking flag from the caller's options, a runtime
    // override from BackgroundConfigStore, and the remote visits flag from the app config built
    // just above. This constructor does not read those sources again.
    this.visitsConfig = new ToggleStateImpl.Builder().setLocalEnabled(options.isLocationTrackingEnabled())
        .setRuntimeOverride(BackgroundConfigStore.getInstance(context).getVisitsEnabledOverride())
        .setRemoteEnabled(sessionManager.getVisitsClientConfig().isEnabled())
        .build();
    this.regionManager = new WifiManagerSource(context);
    // Gets the IrregularDeviceChecker as its location filter; the same Environment getter is also
    // called for the location cache and the authenticator.
    this.locationStorage =
        new LocationSettingsImpl.Builder().setContext(context).setLocationFilter(Environment.getIrregularDeviceChecker()).build();
    // Depends on locationStorage, which is therefore assigned first. This source then feeds the
    // cache, the controller and the authenticator.
    this.mobileNetworkMonitor = new LocationManagerSource.LocationManagerSourceBuilder().setContext(context)
        .setConfig(locationStorage)
        .build();
    // Reads from mobileNetworkMonitor, so it must follow that assignment.
    this.locationBroker = new LastKnownLocationSource(mobileNetworkMonitor, Environment.getIrregularDeviceChecker());
    this.locationSettings = new LocationJobScheduler(context, tracker);
    // One monitor instance, shared with the controller; no getter exposes it.
    this.connectivityMonitor = new NetworkConnectivityMonitor(context);
    // Built with the error reporter as logger and the app config as its settings, then given to
    // the controller as its settings store.
    this.eventQueue = new VisitsStorageDb.Builder().setContext(context)
            .setLogger(errorReporter)
            .setConfig(sessionManager)
            .setTimeProvider(clock)
            .build();
    // Receives nearly every earlier component, so it is built after all of them. The same instance
    // is then reused as the executor for the localization handler and the permission synchronizer.
    this.locationController = new LocationController.Builder().setContext(context)
        .setEventDispatcher(eventStream)
        .setSettings(sessionManager)
        .setLocationSource(mobileNetworkMonitor)
        .setConnectivityProvider(regionManager)
        .setConnectivityMonitor(connectivityMonitor)
        .setErrorReporter(errorReporter)
        .setLocationSettings(locationStorage)
        .setConsentManager(consentManager)
        .setVisitService(locationComponent)
        .setTaskScheduler(tracker)
        .setClock(clock)
        .setVisitsConfig(visitsConfig)
        .setPreferences(preferenceStore)
        .setLogger(recorder)
            .setSettingsStore(eventQueue)
        .setCache(locationBroker)
        .setAppState(appStateProvider)
        .build();
    // Built from the shared event bus plus a mapper over user params and the clock; exposed as the
    // DataReporter.
    this.dataReporter = new EventStreamSubscriber(eventStream, new EventDataMapper(userParamsProvider, clock));
    // Takes the user-applications part of the app config as it reads at this moment, plus the
    // installed-packages store as its location policy.
    this.visitManager = new LocationStateProducer.LocationStateProducerBuilder().setStream(eventStream)
        .setSensorsStateStore(packageLocationPolicy)
        .setUserParamsProvider(userParamsProvider)
        .setUserApplicationsConfig(sessionManager.getUserApplicationsConfig())
        .setLocationPolicy(deviceInfo)
        .build();
    // Gets a fresh TimerFactory rather than a shared one.
    this.locationProcessor = new LocalizationRequestHandler.Builder().setSettings(sessionManager)
        .setExecutor(locationController)
        .setEventBus(eventStream)
        .setClock(clock)
        .setTimerFactory(new TimerFactory())
        .build();
    // Uses locationProcessor as its event source, so it must follow that assignment. The same
    // handler instance also goes to the authenticator and the app state tracker.
    this.activityDetector = new LocalizedEventRegistrar.Builder().setEventSource(locationProcessor)
        .setEventBus(eventStream)
        .setConfigProvider(sessionManager)
        .build();
    // Combines the localization handler and the location source built above with the device
    // checker and user params.
    this.authenticator = new AuthenticationRegistrar.Builder().setStream(eventStream)
        .setUserParams(userParamsProvider)
        .setIrregularDeviceChecker(Environment.getIrregularDeviceChecker())
        .setLocalizationManager(locationProcessor)
        .setLocationManagerHelper(mobileNetworkMonitor)
        .build();
    // locationProcessor is handed to this builder as the localization requester, and the Environment
    // AppStateProvider as the state provider.
    this.geofenceMonitor = new AppStateTracker.Builder().setEventBus(eventStream)
        .setAppConfig(sessionManager)
        .setLocalizationRequester(locationProcessor)
        .setStateProvider(appStateProvider)
        .build();
    // Local only; only the synchronizer receives it, with locationStorage serving as the
    // permission provider.
    LocationPermissionStore locationPermissionStore = new LocationPermissionStore(context);
    this.placesTracker = new LocationPermissionSynchronizer.Builder().setContext(context)
        .setEventBus(eventStream)
        .setPermissionProvider(locationStorage)
        .setExecutor(locationController)
        .setPermissionStore(locationPermissionStore)
        .build();
  }

  /**
   * Each getter returns the instance built in the constructor, so repeated calls yield the same
   * object.
   */
  @Override public DataReporter getDataReporter() {
    return dataReporter;
  }

  @Override public LocationStateHandler getLocationStateHandler() {
    return visitManager;
  }

  @Override public AppConfig getAppConfig() {
    return sessionManager;
  }

  @Override public ConnectivityProvider getConnectivityProvider() {
    return regionManager;
  }

  @Override public LocationSource getLocationSource() {
    return mobileNetworkMonitor;
  }

  @Override public LocationEvents getLocationController() {
    return locationController;
  }

  @Override public JobScheduler getJobScheduler() {
    return locationSettings;
  }

  @Override public LocationSettings getLocationSettings() {
    return locationStorage;
  }

  @Override public ToggleState getVisitsConfig() {
    return visitsConfig;
  }

  @Override public LocationCache getLocationCache() {
    return locationBroker;
  }

  @Override public EventRegistrar getEventRegistrar() {
    return activityDetector;
  }

  @Override public LocalizationRequester getLocalizationRequester() {
    return locationProcessor;
  }

  @Override public Authenticator getAuthenticator() {
    return authenticator;
  }

  @Override public LocationStateListener getLocationStateListener() {
    return geofenceMonitor;
  }

  @Override public PermissionSynchronizer getPermissionSynchronizer() {
    return placesTracker;
  }
}
