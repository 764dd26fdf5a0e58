/*
 * Keeps an undirected weighted graph as an adjacency map and finds the cheapest route between two
 * of its nodes. addEdge fills the map from both ends of each edge, and findShortestPath runs
 * Dijkstra over it with a priority queue, then rebuilds the route from the predecessor recorded
 * for each reached node.
 */
package com.nornera.android.location.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * An undirected graph with weighted edges, used to find routes between its nodes.
 *
 * @param <T> node type
 */
public class Graph<T>
{
    /**
     * Each node maps to its neighbours and the cost of reaching them. A node appears only once an
     * edge touches it, and the key order is the order in which nodes were first added.
     */
    private final Map<T, Map<T, Float>> edges = new LinkedHashMap<>();

    /**
     * Joins the two nodes both ways with the given cost, adding the nodes not yet in the graph.
     */
    public void addEdge(T first, T second, float cost)
    {
        neighbours(first).put(second, cost);
        neighbours(second).put(first, cost);
    }

    private Map<T, Float> neighbours(T node)
    {
        Map<T, Float> neighbours = edges.get(node);
        if(neighbours == null)
        {
            neighbours = new HashMap<>();
            edges.put(node, neighbours);
        }
        return neighbours;
    }

    public Set<T> getNodes()
    {
        return edges.keySet();
    }

    /**
     * Finds the cheapest path with Dijkstra's algorithm.
     *
     * @return the nodes from source to destination, both included, or an empty list when the
     * destination cannot be reached.
     */
    public List<T> findShortestPath(T source, T destination)
    {
        final Map<T, Float> costs = new HashMap<>();
        Map<T, T> previous = new HashMap<>();
        Set<T> done = new HashSet<>();
        PriorityQueue<Map.Entry<T, Float>> queue = new PriorityQueue<>(11, new Comparator<Map.Entry<T, Float>>()
        {
            @Override
            public int compare(Map.Entry<T, Float> a, Map.Entry<T, Float> b)
            {
                return Float.compare(a.getValue(), b.getValue());
            }
        });

        costs.put(source, 0f);
        queue.add(new HashMap.SimpleEntry<>(source, 0f));
        while(!queue.isEmpty())
        {
            T node = queue.poll().getKey();
            // Each node is expanded once: later, costlier queue entries for it fail done.add and
            // are skipped. The destination is never expanded, since its cost is final once it is
            // polled. For example, with A-B 1, B-C 2 and A-C 5, C is queued at 5 and then at 3; it
            // is polled at 3, and the stale entry at 5 is dropped.
            if(!done.add(node) || node.equals(destination) || !edges.containsKey(node))
            {
                continue;
            }
            for(Map.Entry<T, Float> edge : edges.get(node).entrySet())
            {
                float cost = costs.get(node) + edge.getValue();
                Float known = costs.get(edge.getKey());
                if(known == null || cost < known)
                {
                    costs.put(edge.getKey(), cost);
                    previous.put(edge.getKey(), node);
                    queue.add(new HashMap.SimpleEntry<>(edge.getKey(), cost));
                }
            }
        }

        List<T> path = new ArrayList<>();
        if(costs.containsKey(destination))
        {
            // Walks the predecessors back from the destination until it reaches a node without
            // one, the source, then reverses the list. When source equals destination, the path is
            // just that node.
            for(T node = destination; node != null; node = previous.get(node))
            {
                path.add(node);
            }
            Collections.reverse(path);
        }
        return path;
    }
}
