/*
 * Registers the device for authentication by getting a location and publishing a device
 * attestation event on the event stream. register asks the localization requester for a fix tagged
 * "auth". A GPS fix from the fingerprint is preferred; without one, the network provider's last
 * known location is used instead, and only when that is also missing is the listener told of
 * failure. The attestation event combines that location, whether it came from a mock provider, the
 * root detection bitmap, device model, ad tracking flag and the two caller-supplied tokens. The
 * builder rejects any missing dependency before construction.
 */
package com.nornera.android.location.authentication;

import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.common.private_.EventBus;
import com.nornera.android.common.private_.IrregularDeviceChecker;
import com.nornera.android.common.private_.AppInfo;
import com.nornera.android.common.private_.UserParams;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.internal.DeviceAttestationEvent;
import com.nornera.android.location.internal.Fingerprint;
import com.nornera.android.location.internal.LocalizationListener;
import com.nornera.android.location.internal.LocalizationRequester;
import com.nornera.android.location.internal.LocationSource;
import com.nornera.android.location.internal.GpsScan;
import com.nornera.android.location.internal.VisitEvent;
import com.nornera.android.location.internal.VisitLocationParams;

/**
 * Fields are set once from the builder, which checks every one for null, so the methods below need
 * no null checks on them.
 */
public class AuthenticationRegistrar implements Authenticator
{
    private EventBus stream;
    private UserParams userParams;
    private IrregularDeviceChecker irregularDeviceChecker;
    private LocalizationRequester localizationManager;
    private LocationSource locationManagerHelper;

    private AuthenticationRegistrar(Builder registrarBuilder)
    {
        this.stream = registrarBuilder.stream;
        this.userParams = registrarBuilder.userParams;
        this.irregularDeviceChecker = registrarBuilder.irregularDeviceChecker;
        this.localizationManager = registrarBuilder.localizationManager;
        this.locationManagerHelper = registrarBuilder.locationManagerHelper;
    }

    /**
     * Each localization callback ends in exactly one listener call. onSuccess means the
     * attestation event was published to the stream, not that any receiver accepted it.
     */
    @Override
    public void register(final String recaptchaToken, final String attestationToken, final AuthenticationRegisterListener listener)
    {
        localizationManager.requestLocalization(
                "auth",
                new LocalizationListener()
                {
                    @Override
                    public void onLocalized(VisitEvent localization)
                    {
                        Fingerprint fingerprint = localization.getFingerprint();
                        // The checks are short-circuited in order, so getGpsScan() is only called
                        // after hasFingerprint() and getGpsFix() only when a scan exists; any
                        // missing piece goes to the network fallback.
                        if(!localization.hasFingerprint() || fingerprint.getGpsScan() == null || fingerprint.getGpsScan().getGpsFix() == null)
                        {
                            onFailed();
                            return;
                        }

                        GpsScan gpsScan = fingerprint.getGpsScan();
                        // The mocked-location flag comes from the GPS scan, so the published event
                        // records whether this fix came from a mock provider.
                        VisitLocationParams params = new VisitLocationParams.Builder()
                                .setLatitude(gpsScan.getGpsFix().getLatitude())
                                .setLongitude(gpsScan.getGpsFix().getLongitude())
                                .setMockedLocation(gpsScan.isFromMockProvider())
                                .build();

                        stream.publish(createRequest(params, recaptchaToken, attestationToken));
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailed()
                    {
                        // Also reached from onLocalized when there is no usable GPS fix, so both a
                        // failed localization and an incomplete fingerprint end up on this
                        // network-provider fallback.
                        Location location = locationManagerHelper.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if(location != null)
                        {
                            VisitLocationParams params = new VisitLocationParams.Builder()
                                    .setLatitude(location.getLatitude())
                                    .setLongitude(location.getLongitude())
                                    .setMockedLocation(location.isFromMockProvider())
                                    .build();

                            stream.publish(createRequest(params, recaptchaToken, attestationToken));
                            listener.onSuccess();
                        }
                        else
                        {
                            listener.onFailure();
                        }
                    }
                },
                Long.MAX_VALUE
        );
    }

    /**
     * The tokens are passed through unchanged; every other field comes from the injected user
     * params and device checker at the time of the call.
     */
    private DeviceAttestationEvent createRequest(VisitLocationParams params, String recaptchaToken, String attestationToken)
    {
        AppInfo appInfo = userParams.getAppInfo();
        return new DeviceAttestationEvent.Builder()
                .setRootDetectionBitmap(irregularDeviceChecker.getRootDetectionBitmap())
                .setDeviceModel(appInfo.getModel())
                .setAdTrackingEnabled(appInfo.isAdTrackingEnabled())
                .setLastLocation(params)
                .setRecaptchaToken(recaptchaToken)
                .setAttestationToken(attestationToken)
                .build();
    }

    public static class Builder
    {
        private EventBus stream;
        private UserParams userParams;
        private IrregularDeviceChecker irregularDeviceChecker;
        private LocalizationRequester localizationManager;
        private LocationSource locationManagerHelper;

        public Builder setStream(EventBus stream)
        {
            this.stream = stream;
            return this;
        }

        public Builder setUserParams(UserParams userParams)
        {
            this.userParams = userParams;
            return this;
        }

        public Builder setIrregularDeviceChecker(IrregularDeviceChecker irregularDeviceChecker)
        {
            this.irregularDeviceChecker = irregularDeviceChecker;
            return this;
        }

        public Builder setLocalizationManager(LocalizationRequester localizationManager)
        {
            this.localizationManager = localizationManager;
            return this;
        }

        public Builder setLocationManagerHelper(LocationSource locationManagerHelper)
        {
            this.locationManagerHelper = locationManagerHelper;
            return this;
        }

        /**
         * Every dependency is validated before construction, so a missing one fails here through
         * Validator instead of later inside register.
         */
        public AuthenticationRegistrar build()
        {
            Validator.notNull(stream, "Stream");
            Validator.notNull(userParams, "User Params Provider");
            Validator.notNull(irregularDeviceChecker, "Irregular Device Checker");
            Validator.notNull(localizationManager, "Localization Manager");
            Validator.notNull(locationManagerHelper, "Location Manager Helper");
            return new AuthenticationRegistrar(this);
        }
    }
}
