package com.nornera.android.location.maps.views;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.resources.ui.views.InteractiveView;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.R;
import com.nornera.android.location.exception.RetailMapImageInvalidException;
import com.nornera.android.location.maps.Graph;
import com.nornera.android.location.maps.IndoorMapManager;
import com.nornera.android.location.maps.MapViewLoadListener;
import com.nornera.android.location.maps.RouteNode;
import com.nornera.android.location.models.Location;
import com.nornera.android.location.models.MapSvgObjectManager;
import com.nornera.android.location.models.Retail;
import com.nornera.android.location.models.RetailMap;
import com.nornera.android.location.models.Store;

import java.util.List;

/**
 * Interactive indoor map that stacks the map image, route, balloon and user marker views. It moves
 * through EMPTY, then LOADED, then NAVIGATING and GOAL_IS_REACHED, and closing a route returns it
 * to LOADED.
 */
public class IndoorMapView extends InteractiveView
{
    static final String TAG = LogTags.forClass(IndoorMapView.class);

    /**
     * Establishes a valid time interval for receiving user location updates,
     * while at the same time providing a fluid drawing of location updates.
     * <p>
     * Check {@link IndoorMapView#setUserLocation(Location)} implementation for further reference.
     */
    private static final long PERIOD_FOR_60_FPS = 1000 / 60;
    private static final String MAIN_THREAD_VALIDATION_TAG = "IndoorMapView data change error";

    /**
     * The possible states the MapView might be on
     */
    private enum State
    {
        /**
         * Map view just created. {@link RetailMap} have not been set yet
         */
        EMPTY,

        /**
         * {@link RetailMap} has been set, user is just exploring the map
         */
        LOADED,

        /**
         * User is navigating trough the map
         */
        NAVIGATING,

        /**
         * User has reached the goal
         */
        GOAL_IS_REACHED
    }

    private IndoorMapManager mManager;

    private MapImageView mMapImageView;
    private RouteView mRouteView;
    private UserPositionView mUserPositionView;
    private BalloonView mBalloonView;
    private CloseRouteView mCloseRouteView;

    private RetailMap mRetailMap;
    private Store mClickedStore;

    private int mBalloonLayoutResId;
    private int mCloseRouteLayoutResId;
    private int mCloseRouteGravity;
    private int mCloseRouteXOffset;
    private int mCloseRouteYOffset;
    private int mDifferentFloorsErrorStringId;
    private int mRouteNotAvailableErrorStringId;

    private OnStoreClickListener mStoresListener;

    /**
     * Flag which indicates whether the user's location is being tracked or not
     */
    private boolean mIsTrackUserEnabled;

    /**
     * The timestamp of the last location received. It is updated after a new location is validated and accepted.
     */
    private long mLastValidUserLocationReceivedTimestamp;

    /**
     * Changes only through loadRetailMap, route tracing, goal detection and closing a route.
     */
    private State mState;
    private Options mOptions;

    public IndoorMapView(Context context)
    {
        super(context);
        init(context);
    }

    public IndoorMapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public IndoorMapView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        // Inside the layout editor no setup runs, so every field stays unset.
        if(isInEditMode())
        {
            return;
        }

        // This forces software rendering for this view. setLayerType exists only from HONEYCOMB
        // (API 11), hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        setBalloonLayoutResId(R.layout.ilm_balloon);
        setCloseRouteLayout(R.layout.ilm_close_route);
        setDifferentFloorsErrorStringId(R.string.ilm_error_different_floors);
        setRouteNotAvailableErrorStringId(R.string.ilm_error_graph_not_found);
        mOptions = Options.defaultOptions();
        mState = State.EMPTY;
        mManager = new IndoorMapManager(this);

        mMapImageView = new MapImageView(context);
        // This default applies only to a close-route view created after this point.
        mCloseRouteGravity = Gravity.FILL_VERTICAL;
        addView(mMapImageView);
    }

    /**
     * Set options, just BEFORE loading any map. To change back to default options, call {@link
     * Options#defaultOptions()}
     *
     * @param options Object that defines the options
     */
    public void setOptions(Options options)
    {
        // Options are locked once the first map has loaded, because mState leaves EMPTY only in
        // loadRetailMap.
        if(mState != State.EMPTY)
        {
            throw new UnsupportedOperationException("You can not change the map options after loading it");
        }

        mOptions = options;
        setZoomEnabled(options.isZoomEnabled());
        setTranslationEnabled(options.isTranslationEnabled());
    }

    /**
     * Sets indoor retail to view.<br> In order to set a different retail map, call {@link #setRetailMap(RetailMap)}.
     *
     * @param retail Retail object.
     */
    public void setRetail(Retail retail)
    {
        setRetail(retail, null);
    }

    /**
     * Sets indoor retail to view.<br> In order to set a different retail map, call {@link #setRetailMap(RetailMap)}.
     *
     * @param retail   Retail object.
     * @param listener for callbacks of the load process.
     */
    public void setRetail(Retail retail, MapViewLoadListener listener)
    {
        // Throws or logs under this tag when called off the main thread, as do the floor
        // navigation methods.
        Validator.mainThread(MAIN_THREAD_VALIDATION_TAG);
        mManager.loadRetail(retail, listener);
    }

    /**
     * Set an Retail by only knowing it's id
     *
     * @param retailId used to identify retail
     * @param listener for callbacks of the load process.
     */
    public void setRetailById(final String retailId, MapViewLoadListener listener)
    {
        Retail retail = new Retail();
        retail.setId(retailId);
        mManager.loadRetail(retail, listener);
    }

    /**
     * Sets retail map to view.
     *
     * @param retailMap Retail map object.
     */
    public void setRetailMap(RetailMap retailMap)
    {
        mManager.loadRetailMap(retailMap);
    }

    /**
     * Sets the next floor, abiding by the retail map floor index (if exists). Only one floor can be displayed at a
     * time.
     */
    public void setNextFloor()
    {
        Validator.mainThread(MAIN_THREAD_VALIDATION_TAG);
        mManager.nextFloor();
    }

    /**
     * Sets the previous floor, abiding by the retail map floor index (if exists). Only one floor can be displayed at a
     * time.
     */
    public void setPreviousFloor()
    {
        Validator.mainThread(MAIN_THREAD_VALIDATION_TAG);
        mManager.previousFloor();
    }

    /**
     * Checks if there is a next floor to go
     *
     * @return {@code true} if there is a next floor to be set, {@code false} otherwise.
     */
    public boolean hasNextFloor()
    {
        return mManager.hasNextFloor();
    }

    /**
     * Checks if there is a previous floor to go
     *
     * @return {@code true} if there is a previous floor to be set, {@code false} otherwise.
     */
    public boolean hasPreviousFloor()
    {
        return mManager.hasPreviousFloor();
    }

    /**
     * Checks if there is a retail loaded. A retail is loaded by calling {@link #setRetail(Retail)} or {@link
     * #setRetailById(String, MapViewLoadListener)}
     *
     * @return {@code true} is retail is loaded, {@code false} otherwise.
     */
    public boolean isRetailLoaded()
    {
        return mManager.isRetailLoaded();
    }

    /**
     * Checks if there is a Retail map loaded. A Retail map is loaded by calling {@link #setRetailMap(RetailMap)}
     *
     * @return {@code true} if retail map is loaded, {@code false} otherwise.
     */
    public boolean hasRetailMapLoaded()
    {
        return mRetailMap != null;
    }

    /**
     * @hide
     */
    public void loadRetailMap(RetailMap retailMap, MapSvgObjectManager mapSvgObjectManager) throws
            RetailMapImageInvalidException
    {
        setVisibility(INVISIBLE);

        // A reload keeps the current state, except that EMPTY becomes LOADED, so switching floors
        // while NAVIGATING stays NAVIGATING. The new state is committed only after the map is
        // attached successfully.
        State finalState = mState;
        if(mState == State.EMPTY)
        {
            finalState = State.LOADED;
        }

        // Children are detached and then re-added in order: map, route, balloon, user position.
        // Later children draw on top, so this order sets the layering.
        unattachChildren();

        if(mMapImageView.getMapDrawable() != null)
        {
            mMapImageView.releaseMapDrawable();
        }

        // If either argument is null, the exception is thrown while the view is still INVISIBLE
        // and the children are detached. mState, mRetailMap and tracking keep their previous
        // values.
        if(retailMap != null && mapSvgObjectManager != null)
        {
            mMapImageView.setMap(retailMap, mapSvgObjectManager);
            addView(mMapImageView);

            if(mOptions.routeEnabled)
            {
                if(mRouteView == null)
                {
                    mRouteView = new RouteView(getContext());
                }
                mRouteView.setMap(retailMap, mapSvgObjectManager);
                addView(mRouteView);
                // unattachChildren never removes the close-route view, so after the route view is
                // re-added it must be brought back above it.
                if(mCloseRouteView != null)
                {
                    bringChildToFront(mCloseRouteView);
                }
            }

            // The balloon is restored only if the previously clicked store belongs to the map
            // being loaded, compared by id.
            if(mOptions.userInteractionEnabled && mClickedStore != null && mClickedStore.getRetailMapId().equals(retailMap.getId()))
            {
                addView(mBalloonView);
            }

            if(mOptions.userPositionEnabled)
            {
                if(mUserPositionView == null)
                {
                    mUserPositionView = new UserPositionView(getContext());
                }
                Location userPosition = mUserPositionView.getUserPosition();
                // The user marker is attached only when its last known floor equals this map's
                // floor.
                if(userPosition != null && userPosition.getFloor() == retailMap.getFloor())
                {
                    addView(mUserPositionView);
                }
            }

            setCenterView(mMapImageView);
            centralize(mMapImageView, false);

            setVisibility(VISIBLE);

            // Each load stops following the user. Tracking resumes through setTrackUserEnabled or
            // when a route is traced.
            mIsTrackUserEnabled = false;
            mState = finalState;
            mRetailMap = retailMap;
            invalidate();
        }
        else
        {
            throw new RetailMapImageInvalidException("The RetailMap either does not possess a bitmap or it is recycled");
        }
    }


    /**
     * Set the map view load listener.
     *
     * @param listener listener for callbacks of the map loading process.
     */
    public void setOnMapViewLoadListener(MapViewLoadListener listener)
    {
        mManager.setListener(listener);
    }

    /**
     * @param listener Callback for when a Store is clicked
     * @hide
     */
    public void setOnStoreClickListener(OnStoreClickListener listener)
    {
        this.mStoresListener = listener;
    }

    private void unattachChildren()
    {
        // The center view is cleared before children are removed. The close-route view is
        // intentionally left attached.
        setCenterView(null);
        if(mMapImageView != null && mMapImageView.getParent() != null)
        {
            removeView(mMapImageView);
        }
        if(mUserPositionView != null && mUserPositionView.getParent() != null)
        {
            removeView(mUserPositionView);
        }
        if(mRouteView != null && mRouteView.getParent() != null)
        {
            removeView(mRouteView);
        }
        if(mBalloonView != null && mBalloonView.getParent() != null)
        {
            removeView(mBalloonView);
        }
    }

    /**
     * Clear current map view.
     */
    public void clear()
    {
        mManager.clear();
        unattachChildren();
        if(mMapImageView != null && mMapImageView.getMapDrawable() != null)
        {
            mMapImageView.releaseMapDrawable();
        }
    }

    /**
     * Changes user location point on map. The location is ignored if the manager does not accept it or if it arrives
     * within {@link #PERIOD_FOR_60_FPS} milliseconds of the last accepted one.
     *
     * @param location Location where the user is.
     */
    public void setUserLocation(Location location)
    {
        if(mManager.acceptLocation(location))
        {
            long now = SystemClock.elapsedRealtime();
            // PERIOD_FOR_60_FPS is 1000 / 60 in integer arithmetic, which is 16, and the check is
            // strict. Accepted updates must therefore be at least 17 ms apart, so at most about 58
            // per second are drawn. elapsedRealtime is monotonic, so changing the wall clock
            // cannot block or flood updates.
            if(now > mLastValidUserLocationReceivedTimestamp + PERIOD_FOR_60_FPS)
            {
                mLastValidUserLocationReceivedTimestamp = now;
                if(mOptions.userPositionEnabled)
                {
                    if(mUserPositionView == null)
                    {
                        mUserPositionView = new UserPositionView(getContext());
                    }

                    // This is false when the location or the loaded map is null, so a null
                    // location detaches the user marker.
                    boolean userOnFloor = location != null && mRetailMap != null && location.getFloor() ==
                            mRetailMap.getFloor();
                    // The view is added or removed only when floor membership changes, so it is
                    // never added twice. Adding a view that already has a parent throws
                    // IllegalStateException.
                    if(mUserPositionView.getParent() == null)
                    {
                        if(userOnFloor)
                        {
                            addView(mUserPositionView);
                        }
                    }
                    else
                    {
                        if(!userOnFloor)
                        {
                            removeView(mUserPositionView);
                        }
                    }
                    mUserPositionView.setUserPosition(location);
                }
                if(mOptions.routeEnabled && location != null && (mState == State.NAVIGATING || mState ==
                        State.GOAL_IS_REACHED))
                {
                    final int
                            distance =
                            mRouteView.updateUserPosition(location.getPoint(), mManager.getRetailMap(location.getFloor()));
                    // Results from 1 to 5 count as reaching the goal. Above 5 returns to
                    // NAVIGATING and resets the close-route view. Zero or negative results leave
                    // the state unchanged.
                    if(distance > 0 && distance <= 5)
                    {
                        onGoalIsReached();
                    }
                    else if(distance > 5)
                    {
                        if(mCloseRouteView != null)
                        {
                            mCloseRouteView.setGoalReached(false);
                        }
                        mState = State.NAVIGATING;
                    }
                    // Following the user happens only while a route is active. onScroll turns it
                    // off so manual panning is not overridden.
                    if(mIsTrackUserEnabled)
                    {
                        centralize(mUserPositionView, false);
                    }
                }
                invalidate();
            }
        }
    }

    /**
     * Focus on user position
     */
    public void focusOnUserPosition()
    {
        centralize(mUserPositionView, false);
    }

    @Override
    public void onLongPress(PointF finalPoint)
    {

    }

    @Override
    public void onPointClick(PointF finalPoint)
    {
        if(this.mOptions.isUserInteractionEnabled())
        {
            // Clicks are ignored in EMPTY because no map has been loaded yet.
            switch(mState)
            {
                case GOAL_IS_REACHED:
                case LOADED:
                case NAVIGATING:
                    Store store = mMapImageView.getStore(finalPoint);
                    if(store != null)
                    {
                        onStoreSelected(store);
                    }
                    else
                    {
                        // Clicking outside any store closes the balloon and clears the clicked
                        // store.
                        dismissBalloon();
                    }
                    break;
            }
        }
    }

    public void onStoreSelected(final Store store)
    {
        // Clicking the store that already has the balloon does nothing. Stores from another map
        // are ignored. The listener is notified before the balloon is built, even when balloons
        // are disabled.
        if(!store.equals(mClickedStore) && mRetailMap != null && (mRetailMap.getId().equals(store.getRetailMapId())))
        {
            if(mStoresListener != null)
            {
                mStoresListener.onStoreClick(store);
            }

            showBalloonOnStore(store);
        }
    }

    /**
     * Set balloonLayoutResId == 0 to disable the creation of balloons
     */
    private void showBalloonOnStore(final Store store)
    {
        // A layout id of 0 disables balloons. mClickedStore is then never set, so repeated clicks
        // on one store keep notifying the listener.
        if(mBalloonLayoutResId != 0)
        {
            // The old balloon is removed first, so at most one balloon is attached at a time.
            dismissBalloon();
            mBalloonView = new BalloonView(getContext(), store, mBalloonLayoutResId);
            mBalloonView.setOnRouteClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onTraceRouteClick(store);
                }
            });
            addView(mBalloonView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            centralize(mBalloonView, true);
            mClickedStore = store;
        }
    }

    private void onTraceRouteClick(Store store)
    {
        // The route and user position views do not exist when their options are off.
        Location userPosition = mUserPositionView != null ? mUserPositionView.getUserPosition() : null;
        // A route is attempted only when the route view can trace routes and a user position
        // exists. Otherwise the route-not-available message is shown, with 3000 passed alongside
        // it.
        if(mRouteView != null && mRouteView.isRouteAvailable() && userPosition != null)
        {
            // A route is traced only when the user is on the floor being displayed. Otherwise the
            // balloon shows the different-floors message instead.
            if(userPosition.getFloor() == mRetailMap.getFloor())
            {
                dismissBalloon();
                int distance = traceRouteFromUser(store);
                if(distance == 1)
                {
                    onGoalIsReached();
                }
                else
                {
                    showHighlightStore(store);
                    showCloseRouteView();
                    centralize(mRouteView, true);
                    // Tracing a route turns on user tracking, so later location updates keep the
                    // user centered.
                    mIsTrackUserEnabled = true;
                    mState = State.NAVIGATING;
                }
            }
            else
            {
                RetailMap userRetailMap = mManager.getRetailMap(userPosition.getFloor());
                if(userRetailMap != null && mDifferentFloorsErrorStringId != 0)
                {
                    // The format receives the name of the user's floor map first, then the
                    // displayed map's name. The message is skipped when the manager returns no map
                    // or the string id is 0.
                    String
                            message =
                            String.format(getContext().getString(mDifferentFloorsErrorStringId),
                                          userRetailMap.getName(), mRetailMap.getName());
                    mBalloonView.showMessage(message);
                }
            }
        }
        else
        {
            if(mRouteNotAvailableErrorStringId != 0)
            {
                String
                        message =
                        getContext().getString(mRouteNotAvailableErrorStringId);
                mBalloonView.showMessage(message, 3000);
            }
        }
    }

    private void onGoalIsReached()
    {
        // Entering GOAL_IS_REACHED is idempotent. The close-route view is switched only on the
        // first entry.
        if(mState != State.GOAL_IS_REACHED)
        {
            if(mCloseRouteView != null)
            {
                mCloseRouteView.setGoalReached(true);
            }
            mState = State.GOAL_IS_REACHED;
        }
    }

    private void dismissBalloon()
    {
        removeView(mBalloonView);
        mBalloonView = null;
        mClickedStore = null;
    }

    private void showCloseRouteView()
    {
        if(mCloseRouteLayoutResId != 0)
        {
            // The close-route view is created once, using the gravity and offsets current at that
            // moment. Later setCloseRouteGravity calls do not move the existing view.
            if(mCloseRouteView == null)
            {
                mCloseRouteView = new CloseRouteView(getContext(), mCloseRouteLayoutResId, mCloseRouteGravity,
                                                      mCloseRouteXOffset, mCloseRouteYOffset);
                mCloseRouteView.setOnCloseClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onCloseRouteButtonClick();
                    }
                });
                FrameLayout.LayoutParams
                        layoutParams =
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, mCloseRouteGravity);
                addView(mCloseRouteView, layoutParams);
            }

            // The view is reset to its non-goal appearance every time a new route is shown.
            mCloseRouteView.setGoalReached(false);
            mCloseRouteView.setVisibility(VISIBLE);
        }
    }

    private void onCloseRouteButtonClick()
    {
        mRouteView.clearRoute();
        // The view is set to GONE, not removed, so it stays attached and is reused by the next
        // route.
        mCloseRouteView.setVisibility(GONE);
        dismissHighlightStore();
        mState = State.LOADED;
    }

    private void showHighlightStore(Store store)
    {
        mMapImageView.highlightStore(store.getPoint());
    }

    private void dismissHighlightStore()
    {
        mMapImageView.clearHighlight();
    }

    public void setTrackUserEnabled(boolean trackUserEnabled)
    {
        this.mIsTrackUserEnabled = trackUserEnabled;
        // Enabling tracking centers on the user immediately rather than waiting for the next
        // location.
        if(trackUserEnabled)
        {
            focusOnUserPosition();
        }
    }

    /**
     * Indicate whether the user position should be tracked
     *
     * @return {@code true} if should track user, {@code false} otherwise.
     */
    public boolean isTrackUserEnabled()
    {
        return mIsTrackUserEnabled;
    }

    /**
     * Generate a route between user position and the provided {@link Store}.
     *
     * @param store Store that will be used to generate the route
     * @return route result code, or -1 if there is no route view or no user position.
     */
    public int traceRouteFromUser(Store store)
    {
        // Returns -1 when routes are disabled or no map has been loaded yet, since the route view
        // is created only in loadRetailMap, and when no user position has been set.
        if(mRouteView == null || mUserPositionView == null || mUserPositionView.getUserPosition() == null)
        {
            return -1;
        }
        PointF userPosition = mUserPositionView.getUserPosition().getPoint();
        RetailMap
                sourceMap =
                mManager.getRetailMap(mUserPositionView.getUserPosition().getFloor());
        return mRouteView.traceRoute(userPosition, sourceMap, store.getPoint(),
                            mManager.getRetailMap(store.getRetailMapId()));
    }

    /**
     * Generate a route between the defined coordinates using the custom maps.
     *
     * @param sourceCoordinates      Source coordinates.
     * @param sourceMap              Source map.
     * @param destinationCoordinates Destination coordinates.
     * @param destinationMap         Destination map.
     * @return route result code, or -1 if there is no route view.
     */
    public int traceRoute(PointF sourceCoordinates, RetailMap
            sourceMap, PointF destinationCoordinates, RetailMap destinationMap)
    {
        if(mRouteView == null)
        {
            return -1;
        }
        return mRouteView.traceRoute(sourceCoordinates, sourceMap, destinationCoordinates, destinationMap);
    }

    /**
     * Defines user position resources
     *
     * @param resIdNavigationPin      Resource to use as user navigation pin
     * @param resIdNavigationArrowPin Same as above, for arrow
     * @param colorShadow             Same as above, for its shadow
     */
    public void setUserResources(int resIdNavigationPin, int resIdNavigationArrowPin, int colorShadow)
    {
        if(mUserPositionView == null)
        {
            mUserPositionView = new UserPositionView(getContext());
        }
        mUserPositionView.setUserNavigationPin(resIdNavigationPin);
        mUserPositionView.setUserNavigationArrowPin(resIdNavigationArrowPin);
        mUserPositionView.setUserShadowColor(colorShadow);
    }

    /**
     * Defines the gravity and offsets for close route view
     *
     * @param gravity      Gravity as defined in {@link android.view.Gravity}
     * @param xOffset      x pixels to offset the view into gravity direction
     * @param yOffset      y pixels to offset the view into gravity direction
     */
    public void setCloseRouteGravity(int gravity, int xOffset, int yOffset)
    {
        mCloseRouteGravity = gravity;
        mCloseRouteXOffset = xOffset;
        mCloseRouteYOffset = yOffset;
    }

    /**
     * Sets color for stores on map.
     *
     * @param color color to be used.
     */
    public void setStoreColor(int color)
    {
        mMapImageView.setStoresColor(color);
    }

    /**
     * Sets highlight color for stores on map.
     *
     * @param color color to be used.
     */
    public void setHighlightColor(int color)
    {
        mMapImageView.setHighlightColor(color);
    }

    /**
     * Sets color for texts on map.
     *
     * @param color color to be used.
     */
    public void setTextColor(int color)
    {
        mMapImageView.setTextColor(color);
    }

    /**
     * Sets color for routes on map.
     *
     * @param color color to be used.
     */
    public void setRouteColor(int color)
    {
        // A color set before loading goes to the route view that the load then uses. Without
        // routes there is no route view to color.
        if(mRouteView == null && mOptions.routeEnabled)
        {
            mRouteView = new RouteView(getContext());
        }
        if(mRouteView != null)
        {
            mRouteView.setRouteColor(color);
        }
    }

    /**
     * Sets color for halls on map.
     *
     * @param color color to be used.
     */
    public void setHallColor(int color)
    {
        mMapImageView.setHallColor(color);
    }

    /**
     * Defines the resource id for balloon view layout
     *
     * @param balloonLayoutResId Layout resource id. <code>0</code> for no balloon
     */
    public void setBalloonLayoutResId(int balloonLayoutResId)
    {
        this.mBalloonLayoutResId = balloonLayoutResId;
    }

    /**
     * Defines String to be used for different floors error
     *
     * @param stringResId ID of the String
     */
    public void setDifferentFloorsErrorStringId(int stringResId)
    {
        this.mDifferentFloorsErrorStringId = stringResId;
    }

    /**
     * Defines String to be used for route not available error
     *
     * @param stringResId ID of the String
     */
    public void setRouteNotAvailableErrorStringId(int stringResId)
    {
        this.mRouteNotAvailableErrorStringId = stringResId;
    }

    /**
     * Layout resource id for close route button. Provide 0 to disable it.
     *
     * @param layoutResId layout id
     */
    public void setCloseRouteLayout(int layoutResId)
    {
        this.mCloseRouteLayoutResId = layoutResId;
    }

    /**
     * Sets stores for map
     *
     * @param stores list of stores
     */
    public void setStores(List<Store> stores)
    {
        mMapImageView.setStores(stores);
    }

    /**
     * Defines the graph used for routes
     */
    public void setGraph(Graph<RouteNode> graph)
    {
        // A graph passed before the route view exists is dropped and must be set again after
        // loading.
        if(mRouteView != null)
        {
            mRouteView.setGraph(graph);
        }
    }

    /**
     * Any scroll stops following the user.
     */
    public void onScroll(float distanceX, float distanceY)
    {
        mIsTrackUserEnabled = false;
    }

    /**
     * Returns the MapView current options
     *
     * @return an object with the options
     */
    public Options getOptions()
    {
        return this.mOptions;
    }

    /**
     * Options for setting up a {@link IndoorMapView}
     */
    public static class Options
    {
        private boolean userInteractionEnabled;
        private boolean zoomEnabled;
        private boolean translationEnabled;
        private boolean routeEnabled;
        private boolean userPositionEnabled;

        /**
         * Check whether some sort of user action may results in user input from the map
         */
        public boolean isUserInteractionEnabled()
        {
            return userInteractionEnabled;
        }

        /**
         * Sets whether some sort of user action may results in user input from the map
         */
        public void setUserInteractionEnabled(boolean userInteractionEnabled)
        {
            this.userInteractionEnabled = userInteractionEnabled;
        }

        /**
         * Check whether the zoom is enabled by the user
         */
        public boolean isZoomEnabled()
        {
            return zoomEnabled;
        }

        /**
         * Sets if the zoom is enabled by the user
         */
        public void setZoomEnabled(boolean zoomEnabled)
        {
            this.zoomEnabled = zoomEnabled;
        }

        /**
         * Check whether the translation is enabled by the user
         */
        public boolean isTranslationEnabled()
        {
            return translationEnabled;
        }

        /**
         * Sets whether the translation is enabled by the user
         */
        public void setTranslationEnabled(boolean translationEnabled)
        {
            this.translationEnabled = translationEnabled;
        }

        /**
         * Check whether the route is enabled
         */
        public boolean isRouteEnabled()
        {
            return routeEnabled;
        }

        /**
         * Sets whether the route is enabled
         */
        public void setRouteEnabled(boolean routeEnabled)
        {
            this.routeEnabled = routeEnabled;
        }

        /**
         * Default MapView options, with every sort of interaction enabled
         */
        public static Options defaultOptions()
        {
            // A plain new Options() has every flag false. This factory turns all of them on.
            Options options = new Options();
            options.userInteractionEnabled = true;
            options.zoomEnabled = true;
            options.translationEnabled = true;
            options.routeEnabled = true;
            options.userPositionEnabled = true;
            return options;
        }
    }

    /**
     * Callbacks for when a store is clicked
     */
    public interface OnStoreClickListener
    {
        public void onStoreClick(Store store);
    }
}
