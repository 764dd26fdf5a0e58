/*
 * Builds the location SDK's five startup modules as static singletons, each an anonymous
 * LocationModule that overrides only the hooks it needs. Main sets up the app context, logging,
 * authentication and the component registry that the other modules read through ComponentAccessor.
 * Configuration, Events Producer, Location and Sdk then start their components, and Sdk times
 * initialization and publishes an init event at the end. Errors in every module are reported with
 * SDK passed along, Main's errors and failed startup checks disable SDK, and every module's
 * isReady also depends on SDK.
 */
package com.nornera.android.location.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.common.core.CommonModules;
import com.nornera.android.common.core.SdkModule;
import com.nornera.android.common.private_.SdkInitEvent;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.CoreSettings;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.CoreFeatures;
import com.nornera.android.core.private_.VersionValidator;
import com.nornera.android.core.private_.EventQueue;
import com.nornera.android.core.private_.ThreadProvider;
import com.nornera.android.core.private_.QueuedRunnable;
import com.nornera.android.core.private_.Stopwatch;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.internal.ComponentAccessor;
import com.nornera.android.location.internal.DatabaseMigration;
import com.nornera.android.location.internal.DefaultLocationComponents;
import com.nornera.android.location.internal.LocationSettingsChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationConstants
{

    private static final String TAG = LogTags.forClass(LocationConstants.class);

    /**
     * Static fields initialize in textual order, so each module may name as dependencies only
     * modules declared above it; Main has none and Sdk depends on all four others.
     */
    public static final LocationModule MAIN         = createMainModule();
    public static final LocationModule CONFIGURATION     = createConfigurationModule(MAIN);
    public static final LocationModule EVENTS_PRODUCER  = createEventsProducerModule(MAIN, CONFIGURATION);
    public static final LocationModule LOCATION     = createLocationModule(MAIN, CONFIGURATION, EVENTS_PRODUCER);
    public static final LocationModule SDK          = createSdkModule(MAIN, CONFIGURATION, EVENTS_PRODUCER, LOCATION);

    /**
     * Wrapped in an ArrayList, so unlike a bare Arrays.asList result it can grow or shrink; it
     * keeps declaration order, Main first and Sdk last.
     */
    public static final List<LocationModule> ALL_MODULES = new ArrayList<>(Arrays.asList(MAIN,
            CONFIGURATION,
            EVENTS_PRODUCER,
            LOCATION,
            SDK));

    private static LocationModule createMainModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Main", dependencies)
        {
            @Override
            protected void onInitialize(final Context context, final InLocoOptions options)
            {
                // AppContextHolder and logging are set up first because later steps read them, for
                // example through AppContextHolder.getContext().
                AppContextHolder.initialize(context);
                CoreSettings.setLogEnabled(options.isLogEnabled());
                // Replaces the process-wide identity with one carrying the location key as app id,
                // so later getAuthenticationId calls see that id.
                LocationAuthentication.initialize(context, options.getLocationKey());
                VersionValidator.validate(context, 50500);
                DatabaseMigration.migrate(context);
                LocationSettingsChecker.checkManifest(context);

                CoreFeatures features = new CoreFeatures.Builder()
                        .withContext(context)
                        .build();

                // Registration must come before every ComponentAccessor lookup below and in the
                // other modules' hooks; the job scheduler, visits config and controllers all come
                // from this registered set.
                ComponentAccessor.register(new DefaultLocationComponents(context, options, features));

                DevLogger.i(context, "In Loco Location SDK 5.5.0 is running");
                // Initialization goes on without consent; only an info message is logged.
                if (!Environment.getConsentManager().hasPrivacyConsent())
                    DevLogger.i(context, "Running with limitations because user privacy consent is required but no consent has been given yet");

                // Task 22 is cancelled on every initialization, whichever branch below runs.
                ComponentAccessor.getJobScheduler().cancelUpdates();

                // The daily wakeup job is scheduled only when visits are enabled and the options
                // allow background wakeup; otherwise its task is cancelled, so turning either off
                // removes a job left by an earlier run.
                if (ComponentAccessor.getVisitsConfig().isEnabled() && options.isBackgroundWakeupEnabled())
                    ComponentAccessor.getJobScheduler().scheduleJobs();
                else
                    ComponentAccessor.getJobScheduler().cancelReceiver();

                // A failed check disables SDK but does not return, so the library-dependency check
                // below still runs.
                if (!LocationSettingsChecker.isClientIdValid(AppContextHolder.getContext()))
                {
                    DevLogger.e("Error: InLoco.init() called without any id or secret");
                    SDK.disable();
                }

                if (!Validator.hasLibraryDependencies())
                {
                    SDK.disable();
                }
            }

            @Override
            protected void onStart(final Context context, final InLocoOptions options)
            {
                ComponentAccessor.getLocalizationRequester().subscribe();
            }

            @Override
            protected void onError(Throwable t)
            {
                // LocationModule.onError reports the throwable first, and SDK is then disabled as
                // well.
                super.onError(t);
                SDK.disable();
            }
        };
    }

    private static LocationModule createConfigurationModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Configuration", dependencies)
        {
            @Override
            protected void onStart(final Context context, final InLocoOptions options)
            {
                ComponentAccessor.getAppConfig().initialize();
            }
        };
    }

    private static LocationModule createEventsProducerModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Events Producer", dependencies)
        {
            @Override
            protected void onStart(final Context context, final InLocoOptions options)
            {
                // The reporter starts first, and the state handler runs setup and restore before
                // start.
                ComponentAccessor.getDataReporter().start();
                ComponentAccessor.getLocationStateHandler().setup();
                ComponentAccessor.getLocationStateHandler().restore();
                ComponentAccessor.getLocationStateHandler().start();

            }
        };
    }

    private static LocationModule createLocationModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Location", dependencies)
        {
            @Override
            protected void onInitialize(final Context context, final InLocoOptions options)
            {
                ComponentAccessor.getPermissionSynchronizer().subscribe();
            }

            @Override
            protected void onStart(final Context context, final InLocoOptions options)
            {
                // From Android 8.0 the manifest's receiver no longer gets the airplane-mode
                // broadcast: it is taken here for as long as the process runs.
                if (Validator.isAboveOrEqualsAndroid26())
                    context.registerReceiver(new LocationReceiver(), new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
                // Runs on every start, even when visits are disabled and the controller stays
                // stopped.
                ComponentAccessor.getLocationStateListener().onStateChanged();
                if(ComponentAccessor.getVisitsConfig().isEnabled())
                    ComponentAccessor.getLocationController().start();
            }
        };
    }

    private static LocationModule createSdkModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Sdk", dependencies)
        {
            // Shared between hooks: onInitializeStarted and onInitializeEnded fill these, and
            // onCompleted reads them later from a background task.
            private final Stopwatch stopwatch = new Stopwatch();
            private boolean mainThread;

            @Override
            protected void onStart(final Context context, final InLocoOptions options)
            {
                // With visits disabled, no first localization is requested and only an info
                // message is logged.
                if(ComponentAccessor.getVisitsConfig().isEnabled()) {
                    ComponentAccessor.getLocationController().requestLocalization("init_sdk");
                }
                else
                {
                    DevLogger.i(context, "In order to have location updates, enable Visits Tracking");
                }
            }

            // Times the initialization and remembers whether it started on the main thread
            @Override
            protected void onInitializeStarted()
            {
                stopwatch.start();
                mainThread = Validator.isMainThread();
            }

            @Override
            protected void onInitializeEnded()
            {
                stopwatch.stop();
            }

            @Override
            protected void onCompleted()
            {
                // The event is published from the background thread, and SDK is passed as the
                // exception handler; its uncaughtException reports errors under the name "Location
                // - Sdk".
                EventQueue.getInstance()
                        .subscribeOn(ThreadProvider.getBackground())
                        .then(new QueuedRunnable()
                        {
                            @Override
                            public void run()
                            {
                                // The event carries the time measured between onInitializeStarted
                                // and onInitializeEnded, whether initialization began on the main
                                // thread, and "location", the same name LocationSdkDescriptor
                                // returns.
                                Environment.getEventStream().publish(new SdkInitEvent.Builder()
                                        .duration(stopwatch.getElapsedTime())
                                        .mainThread(mainThread)
                                        .sdk("location")
                                        .build());
                            }
                        })
                        .exceptionHandler(SDK)
                        .execute();
            }
        };
    }

    /**
     * Base of all five modules: it adds the location-key check, SDK-wide readiness and error
     * reporting to SdkModule, and it also acts as a thread exception handler.
     */
    public static class LocationModule extends SdkModule implements Thread.UncaughtExceptionHandler
    {
        /**
         * Private, so only code in LocationConstants can create modules.
         */
        private LocationModule(String name, LocationModule... dependencies)
        {
            super(name, dependencies);
        }

        @Override
        protected void initialize(Context context, InLocoOptions options)
        {
            // With a null or empty location key, the module logs an error and returns without
            // calling super.initialize, so none of SdkModule's initialization runs for it.
            if ( Validator.isNullOrEmpty(options.getLocationKey()) )
            {
                DevLogger.e("Error: InLoco.init called without any app id");
                return;
            }

            super.initialize(context, options);
        }

        @Override
        public boolean isReady()
        {
            // The common SDK must be ready first; Sdk then checks only its own state, while every
            // other module needs both its own state and SDK's. For example, Location reports false
            // when it is ready itself but SDK is not.
            return CommonModules.SDK.isReady() && (this.equals(SDK) ? super.isReady() : super.isReady() && SDK.isReady());
        }

        @Override
        protected void onError(Throwable t)
        {
            // Reports under this class's TAG with SDK passed to the reporter, after SdkModule's
            // own handling.
            super.onError(t);
            Environment.getErrorReporter().report(TAG, t, SDK);
        }

        @Override // SUPPRESS CHECKSTYLE FinalParameters for next line
        public void uncaughtException(@NonNull Thread t, @NonNull Throwable e)
        {
            // Uses the module's own name as the tag, unlike onError, which uses this class's TAG.
            Environment.getErrorReporter().report(getName(), e, this);
        }
    }

}
