/*
 * Implements the visit service by combining a reverse-geocoding address cache with two JSON HTTP
 * calls, one for a single visit event and one for a bulk request. Each call is an ApiRequest whose
 * buildRequest validates input and the stored authentication id, builds a JSON POST body from the
 * user params and passes the request through an optional interceptor. parseResponse turns the
 * reply into visit results, and onError publishes the request overview to the environment event
 * stream. Instances are made only through the nested builder, which sets the application context
 * holder and replaces a static address cache shared by all instances.
 */
package com.nornera.android.location;

import android.content.Context;
import android.location.Address;
import android.support.annotation.Nullable;

import com.nornera.android.common.private_.SdkErrorReporter;
import com.nornera.android.common.private_.Environment;
import com.nornera.android.common.private_.RequestOverviewEvent;
import com.nornera.android.common.private_.UserParams;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ApiCall;
import com.nornera.android.core.private_.ApiRequest;
import com.nornera.android.core.private_.Dispatcher;
import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.JsonParser;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestInterceptor;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.TaskExecutor;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.core.LocationAuthentication;
import com.nornera.android.location.core.LocationConstants;
import com.nornera.android.location.exception.LocationException;
import com.nornera.android.location.exception.VisitResultException;
import com.nornera.android.location.models.SerializableAddress;
import com.nornera.android.location.internal.AddressCache;
import com.nornera.android.location.internal.BulkVisitRequest;
import com.nornera.android.location.internal.ErrorReporter;
import com.nornera.android.location.internal.GeoUtils;
import com.nornera.android.location.internal.ResultItem;
import com.nornera.android.location.internal.ResultsData;
import com.nornera.android.location.internal.ServerUrls;
import com.nornera.android.location.internal.VisitEvent;
import com.nornera.android.location.internal.VisitRequestSerializer;
import com.nornera.android.location.internal.VisitResult;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitServiceImpl implements VisitService
{
    private static final String TAG = LogTags.forClass(VisitServiceImpl.class);

    /**
     * Static and reassigned in every constructor, so building a second instance discards addresses
     * cached through the first for all instances.
     */
    private static AddressCache addressCache;

    private final RequestInterceptor requestInterceptor;
    private final Dispatcher dispatcher;
    private final UserParams userParams;
    private final TaskExecutor executor;

    /**
     * Collects dependencies without validating them; build() accepts null for any field, and a
     * null interceptor simply disables interception.
     */
    public static class VisitServiceBuilder
    {
        private Context context;
        private RequestInterceptor requestInterceptor;
        private SdkErrorReporter errorReporter;
        private UserParams userParams;
        private TaskExecutor executor;

        public VisitServiceBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public VisitServiceBuilder setRequestInterceptor(RequestInterceptor requestInterceptor)
        {
            this.requestInterceptor = requestInterceptor;
            return this;
        }

        public VisitServiceBuilder setErrorReporter(SdkErrorReporter errorReporter)
        {
            this.errorReporter = errorReporter;
            return this;
        }

        public VisitServiceBuilder setUserParams(UserParams userParams)
        {
            this.userParams = userParams;
            return this;
        }

        public VisitServiceBuilder setExecutor(TaskExecutor executor)
        {
            this.executor = executor;
            return this;
        }

        public VisitServiceImpl build()
        {
            return new VisitServiceImpl(this);
        }
    }

    private VisitServiceImpl(VisitServiceBuilder visitServiceBuilder)
    {
        // Must run first: getAddress and both request builders read AppContextHolder.getContext().
        AppContextHolder.initialize(visitServiceBuilder.context);

        addressCache = new AddressCache();

        this.requestInterceptor = visitServiceBuilder.requestInterceptor;
        this.userParams = visitServiceBuilder.userParams;
        this.executor = visitServiceBuilder.executor;
        // This dispatcher is only handed to the request interceptor; it wraps the builder's
        // error reporter under the visit tag.
        this.dispatcher = new ErrorReporter(visitServiceBuilder.errorReporter, LocationConstants.LOCATION, TAG);
    }

    /**
     * Looks up the cache first and reverse-geocodes only on a miss. Only successful lookups are
     * cached, so coordinates that geocode to null are geocoded again on every call.
     */
    @Nullable
    @Override
    public SerializableAddress getAddress(double latitude, double longitude)
    {
        SerializableAddress address = addressCache.getCachedAddress(latitude, longitude);
        if (address == null)
        {
            Address addr = GeoUtils.reverseGeocode(AppContextHolder.getContext(), latitude, longitude);
            if (addr != null)
            {
                address = new SerializableAddress(addr);
                addressCache.cache(address, latitude, longitude);
            }
        }
        return address;
    }

    @Override
    public void requestVisit(final VisitEvent event, ResultCallback<VisitResult> resultCallback)
    {
        // Validation runs inside buildRequest, so a null event or an invalid authentication id is
        // raised there and handled by the ApiRequest with LocationException.ERROR_HANDLER, not
        // thrown by requestVisit itself.
        ApiCall<VisitResult> apiCall = new ApiRequest<VisitResult>(LocationException.ERROR_HANDLER)
        {
            @Override
            public HttpRequest buildRequest() throws Throwable
            {
                Validator.notNull(event, "Visit Event");
                Validator.authenticationIdAccess(LocationAuthentication.getAuthenticationId(AppContextHolder.getContext()));

                HttpRequest request = new HttpRequest(AppContextHolder.getContext(), ServerUrls.getVisitsNotifyUrl());
                request.setHeader("Content-Type", "application/json");
                request.setBody(VisitRequestSerializer.toVisitJson(userParams, event));
                // Intercepting after the header and body are set lets the interceptor see the
                // complete request.
                interceptRequest(request);
                return request;
            }

            @Override
            public VisitResult parseResponse(byte[] body) throws Throwable
            {
                try {
                    VisitResult visitResult = null;
                    JSONObject response = (JSONObject) JsonParser.INSTANCE.parse(body);
                    // A null parse result yields a null VisitResult instead of an error; otherwise
                    // the object is converted through ResultItem.
                    if (response != null) visitResult = new ResultItem(response).toDetectionEvent();
                    return visitResult;
                } catch (JSONException e){
                    // Malformed JSON is re-thrown as VisitResultException with the original
                    // exception as its cause.
                    throw new VisitResultException("Invalid JSON received", e);
                }
            }

            @Override
            public void onError(RequestOverview errorData)
            {
                postRequestOverview(errorData);
            }
        };

        // The executor must be set before RequestExecutor.execute; when the builder's executor was
        // null, null is passed here as it stands.
        apiCall.setExecutor(executor);
        RequestExecutor.execute(apiCall, resultCallback);
    }

    @Override
    public void requestBulkVisits(final BulkVisitRequest request, ResultCallback<Set<VisitResult>> resultCallback)
    {
        // Mirrors requestVisit but posts to the bulk URL and parses a set of results; a null parse
        // result produces a null set.
        ApiCall<Set<VisitResult>> apiCall = new ApiRequest<Set<VisitResult>>(LocationException.ERROR_HANDLER)
        {
            @Override
            public HttpRequest buildRequest() throws Throwable
            {
                Validator.notNull(request, "Bulk Visit Request");
                Validator.authenticationIdAccess(LocationAuthentication.getAuthenticationId(AppContextHolder.getContext()));

                HttpRequest httpRequest = new HttpRequest(AppContextHolder.getContext(), ServerUrls.getVisitsBulkNotifyUrl());
                httpRequest.setHeader("Content-Type", "application/json");
                httpRequest.setBody(VisitRequestSerializer.toBulkJson(userParams, request));
                interceptRequest(httpRequest);
                return httpRequest;
            }

            @Override
            public Set<VisitResult> parseResponse(byte[] body) throws Throwable
            {
                try {
                    JSONObject response = (JSONObject) JsonParser.INSTANCE.parse(body);
                    if (response == null) return null;
                    else return new ResultsData().parseDetectionEvents(response);
                } catch (JSONException e){
                    throw new VisitResultException("Invalid JSON received", e);
                }
            }

            @Override
            public void onError(RequestOverview errorData)
            {
                postRequestOverview(errorData);
            }
        };
        apiCall.setExecutor(executor);
        RequestExecutor.execute(apiCall, resultCallback);
    }

    /**
     * Failures of both calls are reported on the environment's event stream, separately from the
     * error given to the result callback.
     */
    private void postRequestOverview(RequestOverview errorData)
    {
        Environment.getEventStream().publish(new RequestOverviewEvent(errorData));
    }

    private void interceptRequest(HttpRequest httpRequest)
    {
        // Interception needs both a non-null interceptor and isEnabled() returning true; otherwise
        // the request goes out unchanged.
        if (requestInterceptor != null && requestInterceptor.isEnabled())
        {
            requestInterceptor.intercept(httpRequest, dispatcher);
        }
    }
}
