/*
 * Holds the routing graph and the last destination. traceRoute snaps the source and destination to
 * the nearest graph node on their maps and asks the graph for the shortest path between those
 * nodes. It then stores the real source, that path and the real destination as the drawn route.
 * updateUserPosition replays traceRoute from a new position to the stored destination, and
 * clearRoute forgets both. onDraw and getContentBounds keep only route points whose map id is the
 * shown map's, so a route across floors is drawn in pieces, one per floor.
 */
package com.nornera.android.location.maps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.nornera.android.core.resources.ui.views.InteractiveView;
import com.nornera.android.location.maps.Graph;
import com.nornera.android.location.maps.RouteNode;
import com.nornera.android.location.models.MapSvgObjectManager;
import com.nornera.android.location.models.RetailMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Traces routes over the routing graph and draws the part of the current route that lies on the
 * shown map. Route lengths are in map units, walking along the route; a change of floor adds
 * nothing.
 */
public class RouteView extends View implements InteractiveView.ContentChild
{
    /**
     * A source this close to the destination, on the same map, is already at the goal.
     */
    private static final float GOAL_DISTANCE = 1f;
    /**
     * Stroke width in density-independent pixels; for example, it is 10 pixels on a density 2
     * screen.
     */
    private static final float ROUTE_WIDTH_DP = 5f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    private RetailMap mRetailMap;
    private Graph<RouteNode> mGraph;

    /**
     * Destination of the last traceRoute call that got past its argument checks, kept for
     * updateUserPosition.
     */
    private PointF mDestination;
    private RetailMap mDestinationMap;

    /**
     * Points of the drawn route, from source to destination, or null when there is none.
     */
    private List<RouteNode> mRoute;

    public RouteView(Context context)
    {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(ROUTE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.rgb(0x19, 0x76, 0xD2));
    }

    /**
     * Sets the map shown under the route.
     */
    public void setMap(RetailMap retailMap, MapSvgObjectManager mapObjects)
    {
        mRetailMap = retailMap;
        invalidate();
    }

    public void setGraph(Graph<RouteNode> graph)
    {
        mGraph = graph;
    }

    public void setRouteColor(int color)
    {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * @return whether routes can be traced, that is, a graph is set.
     */
    public boolean isRouteAvailable()
    {
        return mGraph != null && !mGraph.getNodes().isEmpty();
    }

    /**
     * Traces the shortest route between two points through the graph's nodes nearest to them.
     *
     * @return 1 when the source is already at the destination (nothing is drawn), otherwise the
     * route's length rounded up, or -1 when no route joins them.
     */
    public int traceRoute(PointF source, RetailMap sourceMap, PointF destination, RetailMap destinationMap)
    {
        // On these early failures the previous destination and route are left as they were.
        if(!isRouteAvailable() || source == null || sourceMap == null || destination == null || destinationMap == null)
        {
            return -1;
        }
        mDestination = destination;
        mDestinationMap = destinationMap;
        // The old route is dropped before any outcome is known, so when the goal is reached or no
        // path exists, nothing is drawn.
        mRoute = null;
        invalidate();
        // Closeness counts as arrival only on the same map, and maps are compared by id.
        if(sourceMap.getId().equals(destinationMap.getId()) && distance(source, destination) <= GOAL_DISTANCE)
        {
            return 1;
        }
        RouteNode first = nearestNode(source, sourceMap);
        RouteNode last = nearestNode(destination, destinationMap);
        // A map with no graph node gives a null nearest node and so an empty list. That case is
        // reported as no route, just like an empty shortest path.
        List<RouteNode> nodes = first != null && last != null ? mGraph.findShortestPath(first, last) : new ArrayList<RouteNode>();
        if(nodes.isEmpty())
        {
            return -1;
        }
        mRoute = new ArrayList<>();
        // The exact source and destination are added around the graph path so the drawn line
        // starts and ends at the real points, not at the nearest nodes.
        mRoute.add(new RouteNode(sourceMap.getId(), source));
        mRoute.addAll(nodes);
        mRoute.add(new RouteNode(destinationMap.getId(), destination));

        float length = 0;
        for(int i = 1; i < mRoute.size(); i++)
        {
            // Only segments within one map add length; a step between maps is a floor change and
            // adds nothing. Example: source to first node 2.5, then node to node 4, then a jump to
            // another map, then 1.2 to the destination gives 7.7, which is returned as 8.
            if(mRoute.get(i).getRetailMapId().equals(mRoute.get(i - 1).getRetailMapId()))
            {
                length += distance(mRoute.get(i).getPoint(), mRoute.get(i - 1).getPoint());
            }
        }
        // Rounding up with a floor of 1 means a traced route never reports 0, the value
        // updateUserPosition returns when nothing was traced; for example, a length of 0.4 returns
        // 1.
        return Math.max(1, (int) Math.ceil(length));
    }

    /**
     * Traces the route to the last traced destination again, from the user's position.
     *
     * @return the remaining length as {@link #traceRoute} returns it, or 0 when no route was traced.
     */
    public int updateUserPosition(PointF userPoint, RetailMap userMap)
    {
        if(mDestination == null)
        {
            return 0;
        }
        return traceRoute(userPoint, userMap, mDestination, mDestinationMap);
    }

    public void clearRoute()
    {
        mDestination = null;
        mDestinationMap = null;
        mRoute = null;
        invalidate();
    }

    private RouteNode nearestNode(PointF point, RetailMap retailMap)
    {
        RouteNode nearest = null;
        for(RouteNode node : mGraph.getNodes())
        {
            // Only nodes on the same map count. Because the comparison is strict, the first node
            // in the graph's order wins a tie.
            if(node.getRetailMapId().equals(retailMap.getId())
                    && (nearest == null || distance(point, node.getPoint()) < distance(point, nearest.getPoint())))
            {
                nearest = node;
            }
        }
        return nearest;
    }

    private static float distance(PointF a, PointF b)
    {
        // Straight-line distance in map units.
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /**
     * @return the bounds of the route's points on the shown map, or null when it has none.
     */
    @Override
    public RectF getContentBounds()
    {
        RectF bounds = null;
        // With no route or no shown map, the loop runs over an empty list and null is returned.
        for(RouteNode node : mRoute != null && mRetailMap != null ? mRoute : new ArrayList<RouteNode>())
        {
            if(node.getRetailMapId().equals(mRetailMap.getId()))
            {
                PointF point = node.getPoint();
                if(bounds == null)
                {
                    // The first point starts a zero-size rectangle, which union then widens to
                    // take in every later point.
                    bounds = new RectF(point.x, point.y, point.x, point.y);
                }
                bounds.union(point.x, point.y);
            }
        }
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(mRoute == null || mRetailMap == null || !(getParent() instanceof InteractiveView))
        {
            return;
        }
        mPath.reset();
        boolean drawing = false;
        for(RouteNode node : mRoute)
        {
            boolean onMap = node.getRetailMapId().equals(mRetailMap.getId());
            // A line is drawn only between two consecutive points that are both on the shown map.
            // A point after an off-map stretch starts a new subpath with moveTo, so no line joins
            // the pieces where the route leaves this floor and comes back.
            if(onMap && drawing)
            {
                mPath.lineTo(node.getPoint().x, node.getPoint().y);
            }
            else if(onMap)
            {
                mPath.moveTo(node.getPoint().x, node.getPoint().y);
            }
            drawing = onMap;
        }
        // The path is moved into view coordinates instead of the canvas being scaled, so the
        // stroke keeps its pixel width at any zoom.
        mPath.transform(((InteractiveView) getParent()).getContentMatrix());
        canvas.drawPath(mPath, mPaint);
    }
}
