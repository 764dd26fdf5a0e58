/*
 * Drives the loading of an indoor map view through a chain of server requests: the retail, then
 * its stores, then its routing graph, then its floor maps, and finally the image of the map to
 * show. Each step is started from the previous step's success callback. All state lives in fields
 * shared by these callbacks and is reset by clear(), which also bumps a load counter so that stale
 * answers are ignored. Map images are parsed once and cached by map id, so moving back to a floor
 * already seen needs no request.
 */
package com.nornera.android.location.maps;

import android.graphics.PointF;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.private_.ApiRequest;
import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.InLocoServiceException;
import com.nornera.android.core.private_.JsonParser;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.ThreadProvider;
import com.nornera.android.location.core.communication.listeners.RetailMapImageRequestListener;
import com.nornera.android.location.core.communication.listeners.RetailMapsRequestListener;
import com.nornera.android.location.core.communication.listeners.RetailsRequestListener;
import com.nornera.android.location.core.communication.listeners.StoresRequestListener;
import com.nornera.android.location.exception.LocationExceptionMapping;
import com.nornera.android.location.exception.MapInvalidImageException;
import com.nornera.android.location.exception.RetailException;
import com.nornera.android.location.exception.RetailMapException;
import com.nornera.android.location.exception.RetailMapImageInvalidException;
import com.nornera.android.location.exception.RetailMapNotFoundException;
import com.nornera.android.location.exception.RetailNotFoundException;
import com.nornera.android.location.internal.ServerUrls;
import com.nornera.android.location.maps.views.IndoorMapView;
import com.nornera.android.location.models.Location;
import com.nornera.android.location.models.MapSvgObjectManager;
import com.nornera.android.location.models.Retail;
import com.nornera.android.location.models.RetailMap;
import com.nornera.android.location.models.RetailMapImage;
import com.nornera.android.location.models.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads what an {@link IndoorMapView} shows from the server: the retail, its stores, its routing
 * graph and its maps (one per floor), then the image of each map shown. It tells the view's
 * {@link MapViewLoadListener} how each load went and keeps the floor navigation.
 * <p>
 * The server's answers read here, all to GET requests, in JSON (points are in the units of the
 * map's SVG), with the ServerUrls method giving each address:
 * <pre>
 * getRetailUrl          retails/{retail id}               {"id": str, "name": str}
 * getStoresUrl          retails/{retail id}/stores        {"stores": [{"id": str, "name": str, "retail_map_id": str, "x": num, "y": num}]}
 * getRouteGraphUrl      retails/{retail id}/graph         {"nodes": [{"id": str, "retail_map_id": str, "x": num, "y": num}],
 *                                                          "edges": [{"from": node id, "to": node id, "cost": num}]}
 * getRetailMapsUrl      retails/{retail id}/maps          {"maps": [{"id": str, "name": str, "floor": int}]}
 * getRetailMapImageUrl  retail_maps/{retail map id}/image the SVG itself, as MapSvgObjectManager reads it
 * </pre>
 * An unknown retail is answered with the error retail.not_found, an unknown map with
 * retail_map.not_found and a map without image with retail_map.vectorial_image_not_found.
 */
public class IndoorMapManager
{
    /**
     * Tried in order on each server error type. Every handler whose shouldHandler accepts the type
     * gets to turn the message into an exception in toApiException.
     */
    private static final ErrorHandler[] ERROR_HANDLERS = {RetailException.ERROR_HANDLER, RetailMapException.ERROR_HANDLER};

    private final IndoorMapView mView;
    /**
     * May be null; every call to it is guarded.
     */
    private MapViewLoadListener mListener;

    private Retail mRetail;
    private List<Store> mStores;
    private Graph<RouteNode> mGraph;

    /**
     * The retail's maps, lowest floor first; set last, once the whole retail is loaded.
     */
    private List<RetailMap> mRetailMaps;

    /**
     * The map shown, or being loaded.
     */
    private RetailMap mRetailMap;
    /**
     * Parsed map images by map id. Filled on each successful image load, kept across floor changes
     * and emptied only by clear().
     */
    private final Map<String, MapSvgObjectManager> mMapObjects = new HashMap<>();

    /**
     * Counts the loads, so that answers to a load replaced or cleared since are dropped.
     */
    private int mLoadCount;

    public IndoorMapManager(IndoorMapView view)
    {
        mView = view;
        // The server address is read through the application context.
        AppContextHolder.initialize(view.getContext());
    }

    public void setListener(MapViewLoadListener listener)
    {
        mListener = listener;
    }

    /**
     * Loads the retail of the given id, then shows its lowest floor.
     *
     * @param listener replaces the listener set before, unless null
     */
    public void loadRetail(Retail retail, MapViewLoadListener listener)
    {
        if(listener != null)
        {
            mListener = listener;
        }
        // Bumps the load count, so answers to an earlier loadRetail or loadRetailMap that are
        // still in flight are dropped.
        clear();
        // Only the retail's id is used; the retail itself is fetched again from the server.
        requestRetail(retail.getId(), new RetailsRequestListener()
        {
            @Override
            public void onRequestFinished(List<Retail> retails)
            {
                // requestRetail always answers with a one-element list.
                mRetail = retails.get(0);
                requestStores(mRetail.getId(), new StoresRequestListener()
                {
                    @Override
                    public void onRequestFinished(List<Store> stores)
                    {
                        mStores = stores;
                        // The graph request starts only after the stores are known, and the maps
                        // request only after the graph, so each step can rely on the fields set
                        // before it.
                        requestGraph();
                    }

                    @Override
                    public void onRequestFailed(NorneRaAPIException exception)
                    {
                        onLoadError(exception);
                    }
                });
            }

            @Override
            public void onRequestFailed(NorneRaAPIException exception)
            {
                onLoadError(exception);
            }
        });
    }

    private void requestGraph()
    {
        final String retailId = mRetail.getId();
        new Request<Graph<RouteNode>>(retailId)
        {
            @Override
            String getUrl() throws Exception
            {
                return ServerUrls.getRouteGraphUrl(retailId);
            }

            @Override
            public Graph<RouteNode> parseResponse(byte[] response) throws JSONException
            {
                return parseGraph(toJson(response));
            }

            @Override
            void onFinished(Graph<RouteNode> graph)
            {
                mGraph = graph;
                requestRetailMaps(retailId, new RetailMapsRequestListener()
                {
                    @Override
                    public void onRequestFinished(List<RetailMap> retailMaps)
                    {
                        // Set before anything is shown. From here on isRetailLoaded is true and
                        // floor navigation works.
                        mRetailMaps = retailMaps;
                        // The stores reach the view only now, together with the maps, not when
                        // their own answer arrived.
                        mView.setStores(mStores);
                        if(mListener != null)
                        {
                            mListener.onRetailLoadFinished(mRetail, retailMaps);
                        }
                        // A retail without maps stops here, after onRetailLoadFinished has still
                        // been told, with the empty list.
                        if(!retailMaps.isEmpty())
                        {
                            loadRetailMap(retailMaps.get(0));
                        }
                    }

                    @Override
                    public void onRequestFailed(NorneRaAPIException exception)
                    {
                        onLoadError(exception);
                    }
                });
            }
        }.execute();
    }

    /**
     * Shows the given map, loading its image first when it has not been loaded yet.
     */
    public void loadRetailMap(final RetailMap retailMap)
    {
        // Set before the image arrives, so that floor navigation and the check in the callback see
        // the requested map rather than the one still on screen.
        mRetailMap = retailMap;
        if(mMapObjects.containsKey(retailMap.getId()))
        {
            showRetailMap(retailMap);
            return;
        }
        requestRetailMapImage(retailMap.getId(), new RetailMapImageRequestListener()
        {
            @Override
            public void onRequestFinished(RetailMapImage retailMapImage)
            {
                try
                {
                    // Cached even when another map has been chosen meanwhile, so coming back to
                    // this one needs no request.
                    mMapObjects.put(retailMap.getId(), new MapSvgObjectManager(retailMapImage));
                }
                catch(MapInvalidImageException e)
                {
                    // Nothing is cached for a bad image, so asking for this map again repeats the
                    // request.
                    onLoadError(LocationExceptionMapping.parseException(e));
                    return;
                }
                // Another map may have been asked for meanwhile.
                if(retailMap == mRetailMap)
                {
                    showRetailMap(retailMap);
                }
            }

            @Override
            public void onRequestFailed(NorneRaAPIException exception)
            {
                onLoadError(exception);
            }
        });
    }

    private void showRetailMap(RetailMap retailMap)
    {
        try
        {
            // The view may refuse the image. In that case the listener hears only the error and
            // never gets onRetailMapLoadFinished.
            mView.loadRetailMap(retailMap, mMapObjects.get(retailMap.getId()));
        }
        catch(RetailMapImageInvalidException e)
        {
            onLoadError(e);
            return;
        }
        // The route view may have been created by this load, so the graph is given again.
        if(mGraph != null)
        {
            mView.setGraph(mGraph);
        }
        if(mListener != null)
        {
            mListener.onRetailMapLoadFinished(retailMap);
        }
    }

    private void onLoadError(NorneRaAPIException exception)
    {
        if(mListener != null)
        {
            mListener.onLoadError(exception);
        }
    }

    /**
     * Steps by position in the floor-sorted list, not by floor number. At the top floor, or before
     * any map is shown, it does nothing.
     */
    public void nextFloor()
    {
        RetailMap retailMap = getNeighbourMap(1);
        if(retailMap != null)
        {
            loadRetailMap(retailMap);
        }
    }

    public void previousFloor()
    {
        RetailMap retailMap = getNeighbourMap(-1);
        if(retailMap != null)
        {
            loadRetailMap(retailMap);
        }
    }

    public boolean hasNextFloor()
    {
        return getNeighbourMap(1) != null;
    }

    public boolean hasPreviousFloor()
    {
        return getNeighbourMap(-1) != null;
    }

    /**
     * True only after the maps request of the current load has succeeded; a failure earlier in the
     * chain leaves it false.
     */
    public boolean isRetailLoaded()
    {
        return mRetailMaps != null;
    }

    /**
     * @return the map as many floors above (or, negative, below) the shown one, or null.
     */
    private RetailMap getNeighbourMap(int step)
    {
        // Finds the shown map by id, so a different object with the same id still matches. For
        // floors [-1, 0, 2] with floor 0 shown, step 1 reaches index 2 and returns floor 2, while
        // step -2 gives index -1 and returns null.
        if(mRetailMaps != null && mRetailMap != null)
        {
            for(int i = 0; i < mRetailMaps.size(); i++)
            {
                if(mRetailMaps.get(i).getId().equals(mRetailMap.getId()))
                {
                    return i + step >= 0 && i + step < mRetailMaps.size() ? mRetailMaps.get(i + step) : null;
                }
            }
        }
        return null;
    }

    /**
     * Forgets the retail and its maps; answers still on their way are dropped.
     */
    public void clear()
    {
        // Any Request built before this increment carries the old count, so its answer is dropped
        // when it reaches the main thread.
        mLoadCount++;
        mRetail = null;
        mStores = null;
        mGraph = null;
        mRetailMaps = null;
        mRetailMap = null;
        mMapObjects.clear();
    }

    /**
     * A location is accepted when it is on a floor of the retail, and a null one to take the user
     * off the map.
     */
    public boolean acceptLocation(Location location)
    {
        // Before the maps are loaded, only the shown map's floor is accepted. With no map at all,
        // every non-null location is refused.
        return location == null || getRetailMap(location.getFloor()) != null;
    }

    /**
     * @return the retail's map of the given floor (the shown map when no retail is loaded), or null.
     */
    public RetailMap getRetailMap(int floor)
    {
        // When several maps share a floor, the first in sorted order wins.
        for(RetailMap retailMap : getKnownMaps())
        {
            if(retailMap.getFloor() == floor)
            {
                return retailMap;
            }
        }
        return null;
    }

    /**
     * @return the retail's map of the given id (the shown map when no retail is loaded), or null.
     */
    public RetailMap getRetailMap(String retailMapId)
    {
        for(RetailMap retailMap : getKnownMaps())
        {
            if(retailMap.getId().equals(retailMapId))
            {
                return retailMap;
            }
        }
        return null;
    }

    private List<RetailMap> getKnownMaps()
    {
        if(mRetailMaps != null)
        {
            return mRetailMaps;
        }
        // Lets a map passed directly to loadRetailMap be found before any retail is loaded.
        return mRetailMap != null ? Collections.singletonList(mRetailMap) : Collections.<RetailMap>emptyList();
    }

    private void requestRetail(final String retailId, final RetailsRequestListener listener)
    {
        new Request<Retail>(retailId)
        {
            @Override
            String getUrl() throws Exception
            {
                return ServerUrls.getRetailUrl(retailId);
            }

            @Override
            public Retail parseResponse(byte[] body) throws JSONException
            {
                // Only the id is required; a missing name gives a null name instead of failing the
                // parse.
                JSONObject response = toJson(body);
                Retail retail = new Retail();
                retail.setId(response.getString("id"));
                retail.setName(response.optString("name", null));
                return retail;
            }

            @Override
            void onFinished(Retail retail)
            {
                listener.onRequestFinished(Collections.singletonList(retail));
            }

            @Override
            void onFailed(NorneRaAPIException exception)
            {
                listener.onRequestFailed(exception);
            }
        }.execute();
    }

    private void requestStores(final String retailId, final StoresRequestListener listener)
    {
        new Request<List<Store>>(retailId)
        {
            @Override
            String getUrl() throws Exception
            {
                return ServerUrls.getStoresUrl(retailId);
            }

            @Override
            public List<Store> parseResponse(byte[] response) throws JSONException
            {
                List<Store> stores = new ArrayList<>();
                JSONArray array = toJson(response).getJSONArray("stores");
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject store = array.getJSONObject(i);
                    // Every field is required, so a store missing one fails the whole answer with
                    // JSONException.
                    stores.add(new Store(store.getString("id"), store.getString("name"), store.getString("retail_map_id"),
                                         parsePoint(store)));
                }
                return stores;
            }

            @Override
            void onFinished(List<Store> stores)
            {
                listener.onRequestFinished(stores);
            }

            @Override
            void onFailed(NorneRaAPIException exception)
            {
                listener.onRequestFailed(exception);
            }
        }.execute();
    }

    private void requestRetailMaps(final String retailId, final RetailMapsRequestListener listener)
    {
        new Request<List<RetailMap>>(retailId)
        {
            @Override
            String getUrl() throws Exception
            {
                return ServerUrls.getRetailMapsUrl(retailId);
            }

            @Override
            public List<RetailMap> parseResponse(byte[] response) throws JSONException
            {
                List<RetailMap> retailMaps = new ArrayList<>();
                JSONArray array = toJson(response).getJSONArray("maps");
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject retailMap = array.getJSONObject(i);
                    retailMaps.add(new RetailMap(retailMap.getString("id"), retailMap.getString("name"), retailMap.getInt("floor")));
                }
                // Sorting here makes index 0 the lowest floor, which loadRetail shows first, and
                // lets getNeighbourMap step by index. The sort is stable, so maps on the same
                // floor keep the server's order.
                Collections.sort(retailMaps, new Comparator<RetailMap>()
                {
                    @Override
                    public int compare(RetailMap first, RetailMap second)
                    {
                        return Integer.compare(first.getFloor(), second.getFloor());
                    }
                });
                return retailMaps;
            }

            @Override
            void onFinished(List<RetailMap> retailMaps)
            {
                listener.onRequestFinished(retailMaps);
            }

            @Override
            void onFailed(NorneRaAPIException exception)
            {
                listener.onRequestFailed(exception);
            }
        }.execute();
    }

    private void requestRetailMapImage(final String retailMapId, final RetailMapImageRequestListener listener)
    {
        new Request<RetailMapImage>(retailMapId)
        {
            @Override
            String getUrl() throws Exception
            {
                return ServerUrls.getRetailMapImageUrl(retailMapId);
            }

            @Override
            public RetailMapImage parseResponse(byte[] response)
            {
                // The body is decoded as UTF-8 text; it is parsed into map objects later, in
                // loadRetailMap.
                return new RetailMapImage(retailMapId, new String(response, StandardCharsets.UTF_8));
            }

            @Override
            void onFinished(RetailMapImage retailMapImage)
            {
                listener.onRequestFinished(retailMapImage);
            }

            @Override
            void onFailed(NorneRaAPIException exception)
            {
                listener.onRequestFailed(exception);
            }
        }.execute();
    }

    private static Graph<RouteNode> parseGraph(JSONObject response) throws JSONException
    {
        // Edges name nodes by id, so every node is built before any edge is read. A repeated id
        // keeps only the last node read.
        Map<String, RouteNode> nodes = new HashMap<>();
        JSONArray array = response.getJSONArray("nodes");
        for(int i = 0; i < array.length(); i++)
        {
            JSONObject node = array.getJSONObject(i);
            // One RouteNode per id, reused by every edge that names it. The graph compares nodes
            // by identity, so it sees these as one node.
            nodes.put(node.getString("id"), new RouteNode(node.getString("retail_map_id"), parsePoint(node)));
        }
        Graph<RouteNode> graph = new Graph<>();
        array = response.getJSONArray("edges");
        for(int i = 0; i < array.length(); i++)
        {
            // Nodes that no edge names never enter the graph.
            RouteNode from = nodes.get(array.getJSONObject(i).getString("from"));
            RouteNode to = nodes.get(array.getJSONObject(i).getString("to"));
            if(from == null || to == null)
            {
                throw new JSONException("Edge " + i + " joins an unknown node");
            }
            // A repeated pair keeps the cost read last, in both directions.
            graph.addEdge(from, to, (float) array.getJSONObject(i).getDouble("cost"));
        }
        return graph;
    }

    private static JSONObject toJson(byte[] response) throws JSONException
    {
        // The cast fails with ClassCastException when the parsed top-level value is not an object.
        return (JSONObject) JsonParser.INSTANCE.parse(response);
    }

    private static PointF parsePoint(JSONObject json) throws JSONException
    {
        // The doubles are narrowed to float, in the units of the map's SVG.
        return new PointF((float) json.getDouble("x"), (float) json.getDouble("y"));
    }

    /**
     * Turns a failure into the exception the app hears. An error type answered by the server first
     * becomes the retail or retail map exception its ERROR_HANDLER throws; a not-found one is
     * given the id that was asked for.
     */
    private static NorneRaAPIException toApiException(Throwable error, String id)
    {
        // Only server errors that carry a message are mapped here; anything else goes straight to
        // LocationExceptionMapping.
        if(error instanceof InLocoServiceException && error.getMessage() != null)
        {
            // The type is the text before the first dot: retail.not_found gives retail and
            // retail_map.not_found gives retail_map, so each handler is chosen by the part naming
            // what was asked for.
            String errorType = error.getMessage().split("\\.")[0];
            for(ErrorHandler handler : ERROR_HANDLERS)
            {
                if(handler.shouldHandler(errorType))
                {
                    try
                    {
                        // If handle returns without throwing, the error is kept as it was.
                        handler.handle(error.getMessage());
                    }
                    catch(RetailNotFoundException e)
                    {
                        // The not-found exceptions are rebuilt with the id that was asked for,
                        // keeping the thrown one as their cause.
                        error = new RetailNotFoundException(e.getMessage(), id, e);
                    }
                    catch(RetailMapNotFoundException e)
                    {
                        error = new RetailMapNotFoundException(e.getMessage(), id, e);
                    }
                    catch(NorneRaException e)
                    {
                        error = e;
                    }
                }
            }
        }
        return LocationExceptionMapping.parseException(error);
    }

    /**
     * A GET of the server belonging to the current load. The answer is parsed (parseResponse) on a
     * background thread; the result or the failure is handed on on the main thread, unless the load has been
     * replaced or cleared since. A failure goes to the load's listener unless onFailed is given.
     */
    private abstract class Request<T> extends ApiRequest<T> implements ResultCallback<T>
    {
        /**
         * Taken when the request object is built. For example, requests made in callbacks of load
         * 3 carry 3; once clear() makes the count 4, their answers are dropped.
         */
        private final int mLoad = mLoadCount;

        /**
         * The id of the retail or retail map asked for.
         */
        private final String mId;

        Request(String id)
        {
            mId = id;
        }

        abstract String getUrl() throws Exception;

        abstract void onFinished(T result);

        /**
         * Overridden by each request helper to hand the failure to that helper's own listener
         * instead.
         */
        void onFailed(NorneRaAPIException exception)
        {
            onLoadError(exception);
        }

        void execute()
        {
            // The request and parseResponse run off the main thread; only the posted callbacks
            // touch the manager's fields.
            setExecutor(ThreadProvider.getBackground());
            RequestExecutor.execute(this, this);
        }

        @Override
        public HttpRequest buildRequest() throws Throwable
        {
            return new HttpRequest(mView.getContext(), getUrl());
        }

        @Override
        public void onError(RequestOverview errorData)
        {
            // RequestExecutor logs it; the failure itself comes to onError(Throwable).
        }

        @Override
        public void onResult(final T result)
        {
            // The load check is made on the main thread right before the result is used, so a
            // clear() made while the answer was being parsed still drops it.
            ThreadProvider.getMainThread().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if(mLoad == mLoadCount)
                    {
                        onFinished(result);
                    }
                }
            });
        }

        @Override
        public void onError(final Throwable error)
        {
            ThreadProvider.getMainThread().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if(mLoad == mLoadCount)
                    {
                        // The failure is mapped with the id this request asked for, so a not-found
                        // error names that retail or map.
                        onFailed(toApiException(error, mId));
                    }
                }
            });
        }
    }
}
