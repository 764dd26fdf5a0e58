/*
 * Builds location fingerprints on request by combining the latest scans of five providers and the
 * environment state. addRequest settles each slot from the request itself or a fresh cached scan,
 * and otherwise publishes a scan request and starts a timeout; the request then joins
 * pendingResults. Every scan, failure or timeout updates the cached scans, dirty flags and
 * provider states, after which rebuildFingerprints copies flagged scans into all pending
 * fingerprints and rebuildPending answers those that are complete or whose providers have all
 * settled. The listener callbacks share this state without locking, and onStop clears it.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Aggregates the Wi-Fi, GPS, mobile network, Bluetooth, activity recognition and environment
 * state updates into fingerprints for the pending fingerprint requests.
 *
 * Recent scans are reused; missing ones are requested from their providers. A request is answered
 * once its fingerprint is complete or every provider has answered, and with an error when no
 * usable data could be gathered.
 */
public class FingerprintGenerator extends LifecycleComponent
{

	/**
	 * Latest Wi-Fi scan that was within the recent-scan age limit when stored. It is reused for
	 * new requests and copied into pending fingerprints while flag 0 is set. Cleared on stop.
	 */
	@VisibleForTesting
	WifiScan							latestWifiScan;

	/**
	 * Latest GPS scan, paired with flag 1. It follows the same storage and reuse rules as the
	 * Wi-Fi scan.
	 */
	@VisibleForTesting
	GpsScan								latestGpsScan;

	/**
	 * Latest mobile network scan, paired with flag 2.
	 */
	@VisibleForTesting
	MobileNetworkScan				latestMobileNetworkScan;

	/**
	 * Latest Bluetooth scan, paired with flag 3.
	 */
	@VisibleForTesting
	BluetoothScan					latestBluetoothScan;

	/**
	 * Latest activity recognition scan, paired with flag 4.
	 */
	@VisibleForTesting
	ActivityScan					latestActivityScan;

	/**
	 * Latest environment scan, paired with flag 5. It has no entry in providerStates, so it never
	 * holds back an answer.
	 */
	@VisibleForTesting
	EnvironmentScan					latestEnvironmentScan;

	/**
	 * List of pending fingerprint requests that have not been fulfilled yet.
	 */
	@VisibleForTesting
	List<FingerprintRequestEvent>	pendingResults;

	/**
	 * One entry per scan provider, keyed by its event class. A null success means a result is
	 * still awaited, true means a usable scan, and false means a failure or timeout. It holds
	 * exactly five entries and leaves out the environment.
	 */
	@VisibleForTesting
	Map<Class<? extends com.nornera.android.common.private_.Event>, ScanRequestInfo>
									providerStates;

	private static final String		logTag				= com.nornera.android.core.log.LogTags
		.forClass( FingerprintGenerator.class );

	/**
	 * Time to wait for a scan response before the scan request is reported as timed out.
	 */
	private static long				timeoutMillis		= TimeUnit.SECONDS.toMillis( 15 );

	/**
	 * Keys 0 to 5 stand for Wi-Fi, GPS, mobile network, Bluetooth, activity recognition and
	 * environment. A true flag makes rebuildFingerprints copy the cached scan into every pending
	 * fingerprint. A provider failure sets its flag back to false.
	 */
	@VisibleForTesting
	SparseBooleanArray				dirtyFlags;

	/**
	 * Registered in start regardless of availability, so requests are always received; while
	 * subscribed is false they are refused rather than queued.
	 */
	@VisibleForTesting
	ServiceLocationListener<FingerprintRequestEvent> requestListener;

	/**
	 * Like the other four provider listeners, it is subscribed through its providerStates entry,
	 * and its handler sends scans to the update method and errors to the failure method.
	 */
	@VisibleForTesting
	ServiceLocationListener<WifiScanEvent>			wifiListener;

	@VisibleForTesting
	ServiceLocationListener<GpsScanEvent>			gpsListener;

	@VisibleForTesting
	ServiceLocationListener<MobileNetworkScanEvent>	mobileNetworkListener;

	@VisibleForTesting
	ServiceLocationListener<BluetoothScanEvent>	bluetoothListener;

	@VisibleForTesting
	ServiceLocationListener<ActivityDetectedEvent>	activityListener;

	/**
	 * Subscribed and unsubscribed directly, since it has no providerStates entry.
	 */
	@VisibleForTesting
	ServiceLocationListener<EnvironmentStateEvent>	environmentListener;

	/**
	 * Its handler body is empty, so these events change no state here; it is subscribed in start
	 * and removed in onStop.
	 */
	@VisibleForTesting
	ServiceLocationListener<LifecycleProtectedEvent> lifecycleProtectedListener;

	/**
	 * True once the provider and environment listeners are registered. While false, fingerprint
	 * requests are refused at once with an unavailable error.
	 */
	@VisibleForTesting
	boolean							subscribed;

	/**
	 * Source of now for isWithinThreshold and of the times on the Wi-Fi-only fingerprint; it is
	 * used without a null check once a freshness check runs, so the builder must set it.
	 */
	private com.nornera.android.core.private_.Clock		clock;

	/**
	 * Checked only in start and onResume, to decide whether the provider listeners are subscribed.
	 */
	private com.nornera.android.common.private_.ConsentManager			availability;

	/**
	 * Read only by loadGeneratorConfig in the constructor.
	 */
	private AppConfig		config;

	/**
	 * Fixed for the life of this instance; its recent-scan age limit decides every freshness
	 * check.
	 */
	private FingerprintGeneratorConfig									generatorConfig;

	/**
	 * The Wi-Fi timeout in progress, if any; replaced by scheduleWifiTimer and cancelled by any
	 * Wi-Fi result or failure. The next four timers follow the same rule for their providers.
	 */
	private com.nornera.android.core.util.CountdownTimer							wifiTimer;

	private com.nornera.android.core.util.CountdownTimer							gpsTimer;

	private com.nornera.android.core.util.CountdownTimer							mobileNetworkTimer;

	private com.nornera.android.core.util.CountdownTimer							bluetoothTimer;

	private com.nornera.android.core.util.CountdownTimer							activityTimer;

	/**
	 * Timers that onStop cancels. Each scheduler removes its previous timer from this list before
	 * adding the new one.
	 */
	private List<com.nornera.android.core.util.CountdownTimer>						pendingTimers;

	/**
	 * Creates the tracker from the given builder.
	 *
	 * @param builder
	 *            the builder holding the dependencies
	 */
	private FingerprintGenerator(final Builder builder)
	{
		super( builder.provider );

		com.nornera.android.core.AppContextHolder.initialize( builder.context );
		this.clock = builder.clock;
		this.availability = builder.availability;
		this.config = builder.config;
		// Reads config, so the builder's config must be set; a null config makes this throw
		// NullPointerException.
		this.generatorConfig = this.loadGeneratorConfig();
		this.dirtyFlags = new SparseBooleanArray();
		this.pendingResults = new ArrayList<FingerprintRequestEvent>();
		this.providerStates = new HashMap<Class<? extends com.nornera.android.common.private_.Event>, ScanRequestInfo>();
		this.pendingTimers = new ArrayList<com.nornera.android.core.util.CountdownTimer>();

		// The subscribed check runs per request, so a request arriving after start but before
		// availability lets the providers subscribe is refused at once.
		this.requestListener =
			new ServiceLocationListener<FingerprintRequestEvent>( new ServiceEventListenerAdapter( this )
				{
					public void onEvent( FingerprintRequestEvent event )
					{
						// Without the provider subscriptions no scan could arrive, so the request
						// is answered with an error instead of being left pending.
						if( subscribed )
						{
							onFingerprintRequest( event );
						}
						else
						{
							// The unavailable error goes only to this request's listener, and the
							// request never enters pendingResults.
							publishErrorTo(
								ServiceError.unavailableError( 13 ),
								Collections.singletonList( event.getListenerAttributes() ) );
						}
					}

					// Casts to FingerprintRequestEvent; any other event type delivered here would
					// throw ClassCastException.
					@Override
					public void handleEvent( com.nornera.android.common.private_.Event event )
					{
						onEvent( ( FingerprintRequestEvent ) event );
					}
				} );

		// WifiScanHandler splits scans from errors: scans go to onWifiUpdate and errors to
		// onWifiFailure. The GPS, mobile network and Bluetooth listeners below do the same for
		// their providers.
		this.wifiListener =
			new ServiceLocationListener<WifiScanEvent>( new WifiScanHandler( this )
				{
					@Override
					public void onWifiScanEvent( WifiScanEvent wifiEvent )
					{
						onWifiUpdate( wifiEvent );
					}

					@Override
					public void onResult( ServiceError error )
					{
						onWifiFailure( error );
					}
				} );

		this.gpsListener =
			new ServiceLocationListener<GpsScanEvent>( new GpsScanHandler( this )
				{
					@Override
					public void onGpsScanEvent( GpsScanEvent gpsEvent )
					{
						onGpsUpdate( gpsEvent );
					}

					@Override
					public void onResult( ServiceError error )
					{
						onGpsFailure( error );
					}
				} );

		this.mobileNetworkListener =
			new ServiceLocationListener<MobileNetworkScanEvent>( new MobileNetworkScanHandler( this )
				{
					@Override
					public void onMobileNetworkScanEvent( MobileNetworkScanEvent mobileEvent )
					{
						onMobileNetworkUpdate( mobileEvent );
					}

					@Override
					public void onResult( ServiceError error )
					{
						onMobileNetworkFailure( error );
					}
				} );

		this.bluetoothListener =
			new ServiceLocationListener<BluetoothScanEvent>( new BluetoothScanHandler( this )
				{
					@Override
					public void onScanResults(
						Collection<BluetoothScanResult> results,
						long timestamp )
					{
						onBluetoothUpdate( results, timestamp );
					}

					@Override
					public void onResult( ServiceError error )
					{
						onBluetoothFailure( error );
					}
				} );

		// EventHandler's two handleEvent overloads split detected activities from errors.
		this.activityListener =
			new ServiceLocationListener<ActivityDetectedEvent>( new EventHandler( this )
				{
					@Override
					public void handleEvent( ActivityDetectedEvent event )
					{
						onActivityUpdate( event );
					}

					@Override
					public void handleEvent( ServiceError error )
					{
						onActivityFailure( error );
					}
				} );

		// The environment listener has no failure path; only states arrive.
		this.environmentListener =
			new ServiceLocationListener<EnvironmentStateEvent>( new ServiceEventListenerAdapter( this )
				{
					public void onEvent( EnvironmentStateEvent event )
					{
						onEnvironmentState( event );
					}

					@Override
					public void handleEvent( com.nornera.android.common.private_.Event event )
					{
						onEvent( ( EnvironmentStateEvent ) event );
					}
				} );

		this.lifecycleProtectedListener =
			new ServiceLocationListener<LifecycleProtectedEvent>( new ServiceEventListenerAdapter( this )
				{
					public void onEvent( LifecycleProtectedEvent event )
					{
					}

					@Override
					public void handleEvent( com.nornera.android.common.private_.Event event )
					{
						onEvent( ( LifecycleProtectedEvent ) event );
					}
				} );

		// All six flags start false, so no cached scan is copied until one is stored or found
		// fresh.
		resetFlags();

		// The map is filled after the listeners exist, because each ScanRequestInfo is built
		// around its provider's listener. subscribeToProviders and onStop iterate it to subscribe and
		// unsubscribe.
		providerStates.put( WifiScanEvent.class,
			new ScanRequestInfo( wifiListener ) );

		providerStates.put( GpsScanEvent.class, new ScanRequestInfo( gpsListener ) );

		providerStates.put( MobileNetworkScanEvent.class,
			new ScanRequestInfo( mobileNetworkListener ) );

		providerStates.put( BluetoothScanEvent.class,
			new ScanRequestInfo( bluetoothListener ) );

		providerStates.put( ActivityDetectedEvent.class,
			new ScanRequestInfo( activityListener ) );
	}

	/**
	 * Registers the listener for fingerprint requests and, when available, the listeners for the
	 * scan events.
	 */
	@Override
	public void start()
	{
		// LifecycleComponent's start runs before any subscription.
		super.start();

		// The request and lifecycle listeners are subscribed even without availability; only the
		// provider listeners wait.
		eventBus.subscribe( FingerprintRequestEvent.class, requestListener );
		eventBus.subscribe( LifecycleProtectedEvent.class, lifecycleProtectedListener );

		// When the service is not available yet, the provider subscriptions wait for onResume.
		if( availability.isAllowed() )
		{
			subscribeToProviders();
		}
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onResume()
	{
		// The subscribed check keeps the same listeners from being registered twice.
		if( availability.isAllowed() && !subscribed )
		{
			subscribeToProviders();
		}
	}

	@Override
	public void onStop()
	{
		// Timers are cancelled before the state below is cleared.
		for( com.nornera.android.core.util.CountdownTimer timer : pendingTimers )
		{
			// Cancelled timers stay in pendingTimers; each scheduler removes its own old timer
			// when it makes a new one, so the list holds at most one timer per provider.
			if( timer != null )
			{
				timer.cancel();
			}
		}

		// All provider listeners are unsubscribed even when subscribeToProviders never ran.
		for( Map.Entry<Class<? extends com.nornera.android.common.private_.Event>, ScanRequestInfo> entry : providerStates
			.entrySet() )
		{

			eventBus.unsubscribe( entry.getKey(), entry.getValue().getListenerAttributes() );
		}
		eventBus.unsubscribe( EnvironmentStateEvent.class, environmentListener );

		eventBus.unsubscribe( FingerprintRequestEvent.class, requestListener );

		eventBus.unsubscribe( LifecycleProtectedEvent.class, lifecycleProtectedListener );

		// Cached scans and flags are cleared, so a later start begins with nothing to reuse.
		// Pending requests are dropped without an answer.
		this.subscribed = false;
		this.latestWifiScan = null;
		this.latestGpsScan = null;
		this.latestMobileNetworkScan = null;
		this.latestBluetoothScan = null;
		this.latestActivityScan = null;
		this.latestEnvironmentScan = null;
		this.pendingResults.clear();
		this.resetFlags();
		this.resetStates();

		// stop runs last, after the listeners, timers and cached state are gone.
		stop();
	}

	@Override
	public void onFinish()
	{
	}

	// ==== Private Members ===============================

	/**
	 * Subscribes to the scan events of all providers and to the environment state events.
	 */
	private void subscribeToProviders()
	{
		for( Map.Entry<Class<? extends com.nornera.android.common.private_.Event>, ScanRequestInfo> entry : providerStates
			.entrySet() )
		{
			// HashMap iteration order is unspecified, so the order of these subscriptions is not
			// fixed.
			eventBus.subscribe( entry.getKey(), entry.getValue().getListenerAttributes() );
		}

		// The environment listener has no providerStates entry, so it is subscribed on its own.
		eventBus.subscribe( EnvironmentStateEvent.class, environmentListener );

		// Set only after every listener is registered.
		subscribed = true;
	}

	/**
	 * @return true if every provider has a known result, successful or not.
	 */
	private boolean allStatesReady()
	{
		// Example: with Wi-Fi true, GPS false and the other three null this returns false; once
		// those three are set it returns true whatever their values.
		for( ScanRequestInfo value : providerStates.values() )
		{

			if( value.getSuccess() == null )
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * @return true if all providers have responded unsuccessfully to a scan request.
	 */
	private boolean noneActive()
	{
		// Example: four providers false and one true gives false; all five false gives true.
		for( ScanRequestInfo value : providerStates.values() )
		{

			// A provider still awaiting a result counts as active, so this returns false while any
			// success is null.
			Boolean success = value.getSuccess();
			if( ( success == null ) || success )
			{
				return false;
			}
		}

		return true;
	}

	private void onFingerprintRequest( @NonNull FingerprintRequestEvent event )
	{
		addRequest( event );
	}

	private void onEnvironmentState( @NonNull EnvironmentStateEvent state )
	{
		applyEnvironment( state );
	}

	private void onWifiUpdate( @NonNull WifiScanEvent event )
	{
		ScanRequestInfo scanRequestInfo = providerStates.get( WifiScanEvent.class );
		// The lookup cannot miss while the constructor's five entries remain.
		if( scanRequestInfo != null )
		{
			// Success is forced here only for a scan this tracker asked for. An unrequested scan
			// becomes a success only if applyWifi finds it fresh enough.
			if( scanRequestInfo.isRequestingScan() )
			{
				// Any Wi-Fi scan that arrives while requestingScan is set is taken as the answer:
				// success becomes true here even when applyWifi then finds the scan too old to
				// cache, and then the pending fingerprints get no Wi-Fi scan from it.
				scanRequestInfo.setRequestingScan( false );
				scanRequestInfo.setSuccess( true );
			}

			// Cancelling keeps the timeout from later marking this provider as failed after a
			// result has arrived.
			if( wifiTimer != null )
			{
				wifiTimer.cancel();
			}

			// applyWifi stores the scan only if fresh and runs the rebuild either way.
			applyWifi( event, scanRequestInfo );
		}
	}

	private void onGpsUpdate( GpsScanEvent event )
	{
		ScanRequestInfo scanRequestInfo = providerStates.get( GpsScanEvent.class );
		if( scanRequestInfo != null )
		{
			// Same handling as the Wi-Fi update: settle a requested scan, stop its timeout, then
			// store the scan if fresh.
			if( scanRequestInfo.isRequestingScan() )
			{
				scanRequestInfo.setRequestingScan( false );
				scanRequestInfo.setSuccess( true );
			}

			if( gpsTimer != null )
			{
				gpsTimer.cancel();
			}

			applyGps( event, scanRequestInfo );
		}
	}

	private void onMobileNetworkUpdate( MobileNetworkScanEvent event )
	{
		ScanRequestInfo scanRequestInfo = providerStates.get( MobileNetworkScanEvent.class );
		if( scanRequestInfo != null )
		{
			// Same handling as the Wi-Fi update.
			if( scanRequestInfo.isRequestingScan() )
			{
				scanRequestInfo.setRequestingScan( false );
				scanRequestInfo.setSuccess( true );
			}

			if( mobileNetworkTimer != null )
			{
				mobileNetworkTimer.cancel();
			}

			applyMobileNetwork( event, scanRequestInfo );
		}
	}

	private void onBluetoothUpdate(
		Collection<BluetoothScanResult> results,
		long timestamp )
	{
		ScanRequestInfo scanRequestInfo = providerStates.get( BluetoothScanEvent.class );
		// The event is rebuilt from the handler's results and timestamp, since the handler passes
		// those rather than an event.
		BluetoothScanEvent event = new BluetoothScanEvent( results, timestamp );
		if( scanRequestInfo != null )
		{
			if( scanRequestInfo.isRequestingScan() )
			{
				scanRequestInfo.setRequestingScan( false );
				scanRequestInfo.setSuccess( true );
			}

			if( bluetoothTimer != null )
			{
				bluetoothTimer.cancel();
			}

			applyBluetooth( event, scanRequestInfo );
		}
	}

	private void onActivityUpdate( @NonNull ActivityDetectedEvent event )
	{
		ScanRequestInfo scanRequestInfo = providerStates.get( ActivityDetectedEvent.class );
		if( scanRequestInfo != null )
		{
			// Same handling as the Wi-Fi update.
			if( scanRequestInfo.isRequestingScan() )
			{
				scanRequestInfo.setRequestingScan( false );
				scanRequestInfo.setSuccess( true );
			}

			if( activityTimer != null )
			{
				activityTimer.cancel();
			}

			applyActivity( event, scanRequestInfo );
		}
	}

	/**
	 * The error value is not read; provider errors and the Wi-Fi timeout both arrive here and are
	 * handled the same way.
	 */
	private void onWifiFailure( ServiceError error )
	{
		ScanRequestInfo scanRequestInfo = providerStates.get( WifiScanEvent.class );
		if( scanRequestInfo != null )
		{
			// Cancelling matters for provider errors: otherwise the still-running timeout would
			// call this method again later.
			if( wifiTimer != null )
			{
				wifiTimer.cancel();
			}

			// A failure or timeout settles Wi-Fi as unsuccessful and stops the cached Wi-Fi scan
			// from being copied into pending fingerprints. The rebuild may then answer requests
			// that were only waiting on Wi-Fi.
			scanRequestInfo.setRequestingScan( false );
			scanRequestInfo.setSuccess( false );
			// latestWifiScan is kept, so a later request can still reuse it while it is fresh.
			dirtyFlags.put( 0, false );
			rebuildFingerprints();
		}
	}

	private void onGpsFailure( ServiceError error )
	{
		ScanRequestInfo scanRequestInfo = providerStates.get( GpsScanEvent.class );
		if( scanRequestInfo != null )
		{
			if( gpsTimer != null )
			{
				gpsTimer.cancel();
			}

			// Same as the Wi-Fi failure, for flag 1.
			scanRequestInfo.setRequestingScan( false );
			scanRequestInfo.setSuccess( false );
			dirtyFlags.put( 1, false );
			rebuildFingerprints();
		}
	}

	private void onMobileNetworkFailure( ServiceError error )
	{
		ScanRequestInfo scanRequestInfo = providerStates.get( MobileNetworkScanEvent.class );
		if( scanRequestInfo != null )
		{
			if( mobileNetworkTimer != null )
			{
				mobileNetworkTimer.cancel();
			}

			// Same as the Wi-Fi failure, for flag 2.
			scanRequestInfo.setRequestingScan( false );
			scanRequestInfo.setSuccess( false );
			dirtyFlags.put( 2, false );
			rebuildFingerprints();
		}
	}

	private void onBluetoothFailure( ServiceError error )
	{
		ScanRequestInfo scanRequestInfo = providerStates.get( BluetoothScanEvent.class );
		if( scanRequestInfo != null )
		{
			if( bluetoothTimer != null )
			{
				bluetoothTimer.cancel();
			}

			// Same as the Wi-Fi failure, for flag 3.
			scanRequestInfo.setRequestingScan( false );
			scanRequestInfo.setSuccess( false );
			dirtyFlags.put( 3, false );
			rebuildFingerprints();
		}
	}

	private void onActivityFailure( ServiceError error )
	{
		ScanRequestInfo scanRequestInfo = providerStates.get( ActivityDetectedEvent.class );
		if( scanRequestInfo != null )
		{
			if( activityTimer != null )
			{
				activityTimer.cancel();
			}

			// Same as the Wi-Fi failure, for flag 4.
			scanRequestInfo.setRequestingScan( false );
			scanRequestInfo.setSuccess( false );
			dirtyFlags.put( 4, false );
			rebuildFingerprints();
		}
	}

	/**
	 * Each of the five provider slots ends one of three ways: filled by the request, covered by a
	 * fresh cached scan, or handed to a scheduler. Example: a request that brings a GPS scan, with
	 * a Wi-Fi scan stored 10 seconds ago under a 60-second limit and nothing else cached, marks
	 * Wi-Fi and GPS as successes, sets flag 0, and schedules mobile network, Bluetooth and
	 * activity scans.
	 */
	private void addRequest( FingerprintRequestEvent event )
	{
		// For each provider, a slot the request already filled, or a cached scan within the age
		// limit, counts as a success. Otherwise a scan is requested and a timeout is started.
		Fingerprint fingerprint = event.getFingerprint();

		// Wifi
		if( fingerprint.getWifiScan() == null )
		{
			// A cached scan found fresh here is copied by rebuildFingerprints into this and every
			// other pending fingerprint.
			if( ( latestWifiScan != null ) &&
				isWithinThreshold( latestWifiScan.getTimestamp() ) )
			{
				// markProvider sets success true even while a scan asked for by an earlier request
				// is still outstanding, so allStatesReady can be satisfied before that scan
				// arrives.
				markProvider( WifiScanEvent.class );
				dirtyFlags.put( 0, true );
			}
			else
			{
				// The request's Wi-Fi flag decides between an active scan request and a passive
				// wait.
				scheduleWifiTimer( event.isWifiActive() );
			}
		}
		else
		{
			// A Wi-Fi scan the request brought itself settles the provider for every pending
			// request, not only this one, since providerStates is shared.
			markProvider( WifiScanEvent.class );
		}

		// GPS
		if( fingerprint.getGpsScan() == null )
		{
			if( ( latestGpsScan != null ) &&
				isWithinThreshold( latestGpsScan.getTimestamp() ) )
			{
				markProvider( GpsScanEvent.class );
				dirtyFlags.put( 1, true );
			}
			else
			{
				// scheduleGpsTimer publishes a scan request for both values of the flag; only the
				// kind of request differs.
				scheduleGpsTimer( event.isGpsActive() );
			}
		}
		else
		{
			markProvider( GpsScanEvent.class );
		}

		// Mobile network
		if( fingerprint.getMobileNetworkScan() == null )
		{
			if( ( latestMobileNetworkScan != null ) &&
				isWithinThreshold( latestMobileNetworkScan.getTimestamp() ) )
			{
				markProvider( MobileNetworkScanEvent.class );
				dirtyFlags.put( 2, true );
			}
			else
			{
				// Mobile network and activity recognition requests carry no active flag.
				scheduleMobileNetworkTimer();
			}
		}
		else
		{
			markProvider( MobileNetworkScanEvent.class );
		}

		// Bluetooth
		if( fingerprint.getBluetoothScan() == null )
		{
			if( ( latestBluetoothScan != null ) &&
				isWithinThreshold( latestBluetoothScan.getTimestamp() ) )
			{
				markProvider( BluetoothScanEvent.class );
				dirtyFlags.put( 3, true );
			}
			else
			{
				scheduleBluetoothTimer( event.isBluetoothActive() );
			}
		}
		else
		{
			markProvider( BluetoothScanEvent.class );
		}

		// Activity recognition
		if( fingerprint.getActivityScan() == null )
		{
			if( ( latestActivityScan != null ) &&
				isWithinThreshold( latestActivityScan.getTimestamp() ) )
			{
				markProvider( ActivityDetectedEvent.class );
				dirtyFlags.put( 4, true );
			}
			else
			{
				scheduleActivityTimer();
			}
		}
		else
		{
			markProvider( ActivityDetectedEvent.class );
		}

		// Environment
		if( fingerprint.getEnvironmentScan() == null )
		{
			// Environment has no provider entry and is never requested, so a stale or missing
			// state just leaves the slot empty.
			if( ( latestEnvironmentScan != null ) &&
				isWithinThreshold( latestEnvironmentScan.getTimestamp() ) )
			{
				// No provider state is touched, so a fresh environment state never affects when
				// the request is answered.
				dirtyFlags.put( 5, true );
			}
		}

		// Added before the rebuild so the request can be answered at once when no scan had to be
		// requested.
		pendingResults.add( event );
		rebuildFingerprints();
	}

	private void rebuildFingerprints()
	{
		// Fingerprints are rebuilt rather than edited, and the id and both timestamps are carried
		// over.
		List<FingerprintRequestEvent> rebuiltList = new ArrayList<FingerprintRequestEvent>();

		// Flags are not cleared after a rebuild: once set, a flag keeps copying the latest cached
		// scan into every later pending fingerprint until a failure or onStop clears it.
		for( FingerprintRequestEvent request : pendingResults )
		{
			// Slots start from the request's current fingerprint, so scans filled by earlier
			// rebuilds are kept unless a flag replaces them.
			Fingerprint fingerprint = request.getFingerprint();

			WifiScan wifiScan = fingerprint.getWifiScan();
			GpsScan gpsScan = fingerprint.getGpsScan();
			MobileNetworkScan mobileNetworkScan = fingerprint.getMobileNetworkScan();
			BluetoothScan bluetoothScan = fingerprint.getBluetoothScan();
			ActivityScan activityScan = fingerprint.getActivityScan();
			EnvironmentScan environmentScan = fingerprint.getEnvironmentScan();

			// A set flag replaces this slot in every pending request, including a scan the request
			// supplied itself.
			if( dirtyFlags.get( 0 ) )
			{
				// A flag is only ever set after its cached scan was stored, so the value copied
				// here is not null.
				wifiScan = latestWifiScan;
			}

			if( dirtyFlags.get( 1 ) )
			{
				gpsScan = latestGpsScan;
			}

			if( dirtyFlags.get( 2 ) )
			{
				mobileNetworkScan = latestMobileNetworkScan;
			}

			if( dirtyFlags.get( 3 ) )
			{
				bluetoothScan = latestBluetoothScan;
			}

			if( dirtyFlags.get( 4 ) )
			{
				activityScan = latestActivityScan;
			}

			if( dirtyFlags.get( 5 ) )
			{
				environmentScan = latestEnvironmentScan;
			}

			// The slots go into a new Fingerprint; the id and both timestamps come from the
			// request's original fingerprint, not from the scans.
			Fingerprint newFingerprint = new Fingerprint.Builder()
				.setWifiScan( wifiScan )
				.setGpsScan( gpsScan )
				.setMobileNetworkScan( mobileNetworkScan )
				.setBluetoothScan( bluetoothScan )
				.setEnvironmentScan( environmentScan )
				.setActivityScan( activityScan )
				.setId( fingerprint.getId() )
				.setCurrentTimestamp( fingerprint.getCurrentTimestamp() )
				.setElapsedTimestamp( fingerprint.getElapsedTimestamp() )
				.build();

			// The rebuilt request takes the old one's place, and rebuildPending answers it through
			// its listener attributes.
			FingerprintRequestEvent rebuiltRequest = request.toBuilder()
				.setFingerprint( newFingerprint ).build();

			rebuiltList.add( rebuiltRequest );
		}

		// The old list object is emptied before the field points at the new one.
		pendingResults.clear();
		// Replaced before rebuildPending, which reads pendingResults.
		pendingResults = rebuiltList;

		// Every rebuild ends by trying to answer the pending requests.
		rebuildPending();
	}

	private void applyWifi(
		WifiScanEvent event,
		ScanRequestInfo scanRequestInfo )
	{
		// Wifi Related
		Collection results = event.getScanResults();
		// Freshness is measured from the event's timestamp, so an old scan delivered late is still
		// rejected.
		WifiScan scan =
			( new WifiScan.WifiScanBuilder() ).setNetworkScanResults( results ).
				setTimestamp(
					event.getTimestamp() ).
				setFiveGHzBandSupported( event.getFiveGHzBandSupported() ).build();

		// A scan older than the age limit is dropped, but the rebuild still runs so pending
		// requests are rechecked.
		if( isWithinThreshold( scan.getTimestamp() ) )
		{
			// Only a fresh scan replaces the cache, so a stale scan arriving later leaves the
			// earlier fresh one in place.
			latestWifiScan = scan;
			dirtyFlags.put( 0, true );
			scanRequestInfo.setSuccess( true );

			// With no request waiting, a fresh Wi-Fi scan is still published as a fingerprint
			// holding only that scan and the current clock times.
			if( pendingResults.isEmpty() )
			{
				// No id is set on this fingerprint and only the Wi-Fi slot is filled; no other
				// provider publishes a fingerprint without a request.
				Fingerprint fingerprint = new Fingerprint.Builder()
					.setWifiScan( latestWifiScan )
					.setCurrentTimestamp( clock.currentTimeMillis() )
					.setElapsedTimestamp( clock.elapsedRealtime() )
					.build();

				FingerprintResponseEvent locationReport = new FingerprintResponseEvent(
					fingerprint );
				// Sent with publishEvent rather than publishEventTo, as there is no requesting
				// listener to address.
				publishEvent( locationReport );
			}
		}

		rebuildFingerprints();
	}

	/**
	 * The event must carry a GPS fix, since the fix's timestamp is read without a null check. A
	 * fix older than the age limit leaves the cache, flag 1 and success as they were; the rebuild
	 * runs either way.
	 */
	private void applyGps(
		GpsScanEvent event,
		ScanRequestInfo scanRequestInfo )
	{
		// Location Related
		GpsScan scan =
			new GpsScan.Builder()
				.setGpsFix( event.getGpsFix() )
				.setFromMockProvider( event.getMockedLocation() )
				.build();

		// For GPS, the age comes from the fix's timestamp.
		if( isWithinThreshold( scan.getGpsFix().getTimestamp() ) )
		{
			latestGpsScan = scan;
			dirtyFlags.put( 1, true );
			scanRequestInfo.setSuccess( true );
		}

		rebuildFingerprints();
	}

	/**
	 * Same pattern as the other providers: only a fresh scan replaces the cache, sets flag 2 and
	 * marks success.
	 */
	private void applyMobileNetwork(
		MobileNetworkScanEvent event,
		ScanRequestInfo scanRequestInfo )
	{
		MobileNetworkScan scan = new MobileNetworkScan(
			event.getMobileNetworkInfo(), event.getTimestamp() );

		if( isWithinThreshold( scan.getTimestamp() ) )
		{
			latestMobileNetworkScan = scan;
			dirtyFlags.put(
				2, true );
			scanRequestInfo.setSuccess( true );
		}

		rebuildFingerprints();
	}

	private void applyBluetooth(
		BluetoothScanEvent event,
		ScanRequestInfo scanRequestInfo )
	{
		// Proximity Related
		BluetoothScan scan = new BluetoothScan( event.getBluetoothResults(),
			event.getTimestamp() );

		if( isWithinThreshold( scan.getTimestamp() ) )
		{
			latestBluetoothScan = scan;
			dirtyFlags.put( 3, true );
			scanRequestInfo.setSuccess( true );
		}

		rebuildFingerprints();
	}

	/**
	 * Only the detected activity's type and confidence are kept, stamped with the event's
	 * timestamp; getDetectedActivity must not return null.
	 */
	private void applyActivity(
		ActivityDetectedEvent event,
		ScanRequestInfo scanRequestInfo )
	{
		// Activity Recognition
		ActivityScan scan =
			new ActivityScan.Builder()
				.setActivityType( event.getDetectedActivity().getType() )
				.setConfidence( event.getDetectedActivity().getConfidence() )
				.setTimestamp( event.getTimestamp() ).build();

		if( isWithinThreshold( scan.getTimestamp() ) )
		{
			latestActivityScan = scan;
			dirtyFlags.put( 4, true );
			scanRequestInfo.setSuccess( true );
		}

		rebuildFingerprints();
	}

	/**
	 * Environment has no provider state, so a fresh state only replaces the cache and sets flag 5;
	 * a stale one changes nothing, though the rebuild still runs.
	 */
	private void applyEnvironment( EnvironmentStateEvent event )
	{
		EnvironmentScan state =
			new EnvironmentScan.Builder().setEnvironmentState( event.getEnvironmentState() )
				.setTimestamp( event.getTimestamp() ).build();

		if( isWithinThreshold( state.getTimestamp() ) )
		{
			latestEnvironmentScan = state;
			dirtyFlags.put( 5, true );
		}

		rebuildFingerprints();
	}

	/**
	 * Examples for shouldScan: a scan already requested gives false whatever else holds; with none
	 * requested, an active request always starts a new scan, while a passive one starts a wait
	 * only when no result is known. So a passive request after an earlier failure starts nothing,
	 * and Wi-Fi stays settled as failed for it.
	 */
	private void scheduleWifiTimer( boolean activeRequest )
	{
		ScanRequestInfo wifiScanState =
			providerStates.get( WifiScanEvent.class );

		if( wifiScanState != null )
		{
			// Request a scan only if none is pending and either an active scan was asked for
			// or no result is known yet
			boolean shouldScan = !wifiScanState.isRequestingScan() && ( activeRequest ||
				( wifiScanState.getSuccess() == null ) );
			// When shouldScan is false, nothing is published and no timer starts; this request
			// relies on the scan already outstanding or the result already known.
			if( shouldScan )
			{
				// Request scan
				if( activeRequest )
				{
					// A passive request publishes nothing and only waits for a scan from
					// elsewhere, bounded by the same timeout.
					publishEvent( WifiScanRequest.create( wifiScanState.getListenerAttributes() ) );
				}

				// Setup timer
				pendingTimers.remove( wifiTimer );
				// On timeout, the callback reports a failure through runWhenActive, which settles the
				// provider so waiting requests can be answered.
				com.nornera.android.core.util.TimerCallback callback =
					new com.nornera.android.core.util.TimerCallback()
					{
						@Override
						public void onTimeout()
						{
							runWhenActive( new Runnable()
							{

								@Override
								public void run()
								{
									// The timeout goes through the provider's failure path, so a
									// timed-out provider is settled exactly as if it had reported
									// an error.
									onWifiFailure( ServiceError
										.timeoutError( 7 ) );
								}
							} );
						}
					};
				// The timer uses the scheduler the event bus keeps under this component's name.
				wifiTimer = new com.nornera.android.core.util.CountdownTimer(
					eventBus.getScheduler( getName() ), callback );
				// timeoutMillis is 15000 ms and is the same for all five providers.
				wifiTimer.start( timeoutMillis );

				pendingTimers.add( wifiTimer );

				// Mark as requesting
				wifiScanState.setRequestingScan( true );

				// Success goes back to null so allStatesReady waits for this scan even if an
				// earlier result was known.
				wifiScanState.setSuccess( null );
			}
		}
	}

	/**
	 * Unlike Wi-Fi and Bluetooth, GPS always publishes a request when it schedules: an active one,
	 * or for a passive request one made by createPassive. The shouldScan rule is the same as for
	 * Wi-Fi.
	 */
	private void scheduleGpsTimer( boolean activeRequest )
	{
		ScanRequestInfo gpsScanState = providerStates.get( GpsScanEvent.class );

		if( gpsScanState != null )
		{
			// Request a scan only if none is pending and either an active scan was asked for
			// or no result is known yet
			boolean shouldScan = !gpsScanState.isRequestingScan() && ( activeRequest ||
				( gpsScanState.getSuccess() == null ) );
			if( shouldScan )
			{
				// Request scan
				GpsScanRequest request =
					activeRequest ? GpsScanRequest.create( gpsScanState
						.getListenerAttributes() )
						: GpsScanRequest.createPassive( gpsScanState.getListenerAttributes() );
				publishEvent( request );

				// Setup timer
				pendingTimers.remove( gpsTimer );
				com.nornera.android.core.util.TimerCallback callback =
					new com.nornera.android.core.util.TimerCallback()
					{
						@Override
						public void onTimeout()
						{
							runWhenActive( new Runnable()
							{
								@Override
								public void run()
								{
									onGpsFailure( ServiceError
										.timeoutError( 8 ) );
								}
							} );
						}
					};
				gpsTimer = new com.nornera.android.core.util.CountdownTimer(
					eventBus.getScheduler( getName() ), callback );
				gpsTimer.start( timeoutMillis );

				pendingTimers.add( gpsTimer );

				// Mark as requesting
				gpsScanState.setRequestingScan( true );

				// Reset to null as for Wi-Fi, so allStatesReady waits for this GPS result.
				gpsScanState.setSuccess( null );
			}
		}
	}

	/**
	 * With no active flag the rule is stricter: a scan starts only while no result is known.
	 * Example: after a success or failure that has not yet been reset, a new request starts no
	 * scan and takes that outcome.
	 */
	private void scheduleMobileNetworkTimer()
	{
		ScanRequestInfo mobileNetworkScanState =
			providerStates.get( MobileNetworkScanEvent.class );

		if( mobileNetworkScanState != null )
		{
			// Request scan only if there isn't a pending one
			boolean shouldScan = ( mobileNetworkScanState.getSuccess() == null ) &&
				!mobileNetworkScanState.isRequestingScan();
			if( shouldScan )
			{
				// Request scan
				MobileNetworkScanRequest request =
					MobileNetworkScanRequest.create( mobileNetworkScanState.getListenerAttributes() );
				publishEvent( request );

				// Setup timer
				pendingTimers.remove( mobileNetworkTimer );
				com.nornera.android.core.util.TimerCallback callback =
					new com.nornera.android.core.util.TimerCallback()
					{
						@Override
						public void onTimeout()
						{
							runWhenActive( new Runnable()
							{

								@Override
								public void run()
								{
									onMobileNetworkFailure( ServiceError
										.timeoutError( 12 ) );
								}
							} );
						}
					};
				mobileNetworkTimer = new com.nornera.android.core.util.CountdownTimer(
					eventBus.getScheduler( getName() ), callback );
				mobileNetworkTimer.start( timeoutMillis );

				pendingTimers.add( mobileNetworkTimer );

				// Mark as requesting
				mobileNetworkScanState.setRequestingScan( true );
				mobileNetworkScanState.setSuccess( null );
			}
		}
	}

	/**
	 * Same rule as scheduleWifiTimer: a passive request publishes no BluetoothScanRequest and only
	 * waits up to the timeout.
	 */
	private void scheduleBluetoothTimer( boolean activeRequest )
	{
		ScanRequestInfo proximityScanState =
			providerStates.get( BluetoothScanEvent.class );

		if( proximityScanState != null )
		{
			// Request a scan only if none is pending and either an active scan was asked for
			// or no result is known yet
			boolean shouldScan = !proximityScanState
				.isRequestingScan() && ( activeRequest ||
					( proximityScanState.getSuccess() == null ) );
			if( shouldScan )
			{
				// Request scan
				if( activeRequest )
				{
					publishEvent( BluetoothScanRequest.of( proximityScanState.getListenerAttributes() ) );
				}

				// Setup timer
				pendingTimers.remove( bluetoothTimer );
				com.nornera.android.core.util.TimerCallback callback =
					new com.nornera.android.core.util.TimerCallback()
					{
						@Override
						public void onTimeout()
						{
							runWhenActive( new Runnable()
							{

								@Override
								public void run()
								{
									onBluetoothFailure( ServiceError
										.timeoutError( 10 ) );
								}
							} );
						}
					};
				bluetoothTimer = new com.nornera.android.core.util.CountdownTimer(
					eventBus.getScheduler( getName() ), callback );
				bluetoothTimer.start( timeoutMillis );

				pendingTimers.add( bluetoothTimer );

				// Mark as requesting
				proximityScanState.setRequestingScan( true );
				proximityScanState.setSuccess( null );
			}
		}
	}

	/**
	 * Same rule as scheduleMobileNetworkTimer: a scan starts only while no activity result is
	 * known.
	 */
	private void scheduleActivityTimer()
	{
		ScanRequestInfo activityScanState =
			providerStates.get( ActivityDetectedEvent.class );

		if( activityScanState != null )
		{
			// Request scan only if there isn't a pending one
			boolean shouldScan = ( activityScanState.getSuccess() == null ) &&
				!activityScanState.isRequestingScan();
			if( shouldScan )
			{
				// Request scan
				ActivityRecognitionRequest request =
					new ActivityRecognitionRequest( activityScanState.getListenerAttributes() );
				publishEvent( request );

				// Setup timer
				pendingTimers.remove( activityTimer );
				com.nornera.android.core.util.TimerCallback callback =
					new com.nornera.android.core.util.TimerCallback()
					{
						@Override
						public void onTimeout()
						{
							runWhenActive( new Runnable()
							{

								@Override
								public void run()
								{
									onActivityFailure( ServiceError
										.timeoutError( 11 ) );
								}
							} );
						}
					};
				activityTimer = new com.nornera.android.core.util.CountdownTimer(
					eventBus.getScheduler( getName() ), callback );
				activityTimer.start( timeoutMillis );

				pendingTimers.add( activityTimer );

				// Mark as requesting
				activityScanState.setRequestingScan( true );
				activityScanState.setSuccess( null );
			}
		}
	}

	/**
	 * Answers the pending requests whose fingerprints are complete, or all of them once every
	 * provider has a result, and keeps the others pending.
	 */
	private void rebuildPending()
	{
		// Requests that stay pending are collected here and replace pendingResults at the end;
		// answered ones are dropped.
		List<FingerprintRequestEvent> rebuiltList = new ArrayList<FingerprintRequestEvent>();
		// States are reset as soon as all providers settle, so the next request starts fresh scans
		// for any provider without a usable cached scan. Whether every provider failed is read
		// before the reset clears it.
		boolean isReady = allStatesReady();
		// Example: Wi-Fi true and the other four false gives isReady true and allFailed false, so
		// an incomplete fingerprint holding a Wi-Fi scan is sent as a partial response; with all
		// five false, allFailed is true and each incomplete request gets the unavailable error.
		boolean allFailed = noneActive();
		if( isReady )
		{
			// isReady was captured before this reset, so every pending request is still released
			// in this pass.
			resetStates();
		}

		for( FingerprintRequestEvent request : pendingResults )
		{
			Fingerprint fingerprint = request.getFingerprint();
			// A complete fingerprint is released even while some provider is still outstanding; in
			// that pass states are not reset, so the outstanding scan and its timer continue.
			boolean isComplete = fingerprint.hasAllScans();
			// A complete fingerprint is sent immediately. An incomplete one waits until every
			// provider has settled.
			if( isComplete || isReady )
			{
				// Completeness is tested first, so a complete fingerprint is always sent as a
				// response, even when allFailed is true.
				if( isComplete )
				{
					FingerprintResponseEvent locationEvent =
						new FingerprintResponseEvent( request.getFingerprint() );

					publishEventTo(
						locationEvent,
						Collections.singletonList( request.getListenerAttributes() ) );
				}
				// Nothing to deliver when every provider failed or the fingerprint holds no scan
				else if( allFailed || fingerprint.hasNoScans() )
				{
					// allFailed gives the error even when the fingerprint holds a scan, such as a
					// fresh environment state; hasNoScans gives it when some provider succeeded
					// but nothing reached this fingerprint.
					publishErrorTo( ServiceError.unavailableError( 13 ),
						Collections.singletonList( request.getListenerAttributes() ) );
				}
				else
				{
					// A partial fingerprint with at least one scan is sent as a normal response.
					FingerprintResponseEvent locationEvent =
						new FingerprintResponseEvent( request.getFingerprint() );

					publishEventTo(
						locationEvent,
						Collections.singletonList( request.getListenerAttributes() ) );
				}
			}
			else
			{
				// Requests that are neither complete nor released stay pending for the next
				// rebuild.
				rebuiltList.add( request );
			}
		}

		pendingResults.clear();
		// Unanswered requests stay in their original order.
		pendingResults = rebuiltList;
	}

	/**
	 * Only the five provider entries are reset; dirty flags and cached scans stay as they are, so
	 * fresh cached scans still fill later requests.
	 */
	private void resetStates()
	{
		for( ScanRequestInfo value : providerStates.values() )
		{
			value.reset();
		}
	}

	private void resetFlags()
	{
		// Covers flag keys 0 through 5, one per scan kind.
		for( int i = 0; i <= 5; i++ )
		{
			dirtyFlags.put( i, false );
		}
	}

	/**
	 * Because of the fallback, generatorConfig is never null after construction.
	 */
	private FingerprintGeneratorConfig loadGeneratorConfig()
	{
		FingerprintGeneratorConfig result = config.getFingerprintGeneratorConfig();
		// Falls back to default settings when none are stored.
		return ( result != null ) ? result : new FingerprintGeneratorConfig();
	}

	private boolean isWithinThreshold( long timestamp )
	{
		// Age is now minus timestamp in clock milliseconds, and the limit is inclusive. With a
		// limit of 60000 and now at 1000000, a scan at 940000 passes and one at 939999 fails. A
		// timestamp ahead of the clock gives a negative age and always passes.
		return ( ( clock.currentTimeMillis() - timestamp ) <= generatorConfig.getMaxAgeRecentScan() );
	}

	/**
	 * markProvider never changes requestingScan, so a scan already asked for stays marked as
	 * requested.
	 */
	private void markProvider( Class<? extends com.nornera.android.common.private_.Event> eventClass )
	{

		// Event classes without an entry are ignored.
		ScanRequestInfo scanState = providerStates.get( eventClass );
		if( scanState != null )
		{
			scanState.setSuccess( true );
		}
	}

	/**
	 * setConfig must be called before build, because the constructor reads the config. The clock
	 * and availability are used later, by scans and start.
	 */
	public static class Builder
	{
		/**
		 * Passed to AppContextHolder.initialize by the generator's constructor.
		 */
		private Context context;

		/**
		 * Handed to LifecycleComponent as the event bus.
		 */
		private com.nornera.android.common.private_.EventBus provider;

		/**
		 * Not checked at build; a missing clock fails only when a freshness check runs.
		 */
		private com.nornera.android.core.private_.Clock clock;

		/**
		 * Not checked at build; a missing availability source fails in start.
		 */
		private com.nornera.android.common.private_.ConsentManager availability;

		private AppConfig config;

		/**
		 * Simple constructor for the Builder.
		 *
		 * @param context application context
		 * @param provider event provider for location related event
		 */
		public Builder( Context context, com.nornera.android.common.private_.EventBus provider )
		{
			this.context = context;
			this.provider = provider;
		}

		/**
		 * Sets the clock implementation to be used when resolving timestamps and computing
		 * timeouts.
		 *
		 * @param clock clock implementation to be used when resolving timestamps and computing
		 *            timeouts.
		 * @return this builder
		 */
		public Builder setClock( com.nornera.android.core.private_.Clock clock )
		{
			this.clock = clock;
			return this;
		}

		/**
		 * Sets the service availability source
		 *
		 * @param availability service availability source
		 * @return this builder
		 */
		public Builder setAvailability( com.nornera.android.common.private_.ConsentManager availability )
		{
			this.availability = availability;
			return this;
		}

		/**
		 * Sets the settings provider
		 *
		 * @param config settings provider
		 * @return this builder
		 */
		public Builder setConfig( AppConfig config )
		{
			this.config = config;
			return this;
		}

		/**
		 * Builds a new {@code FingerprintGenerator} instance with the specified properties.
		 *
		 * @return a new {@code FingerprintGenerator} instance with the specified properties.
		 */
		public FingerprintGenerator build()
		{
			return new FingerprintGenerator( this );
		}
	}

}
