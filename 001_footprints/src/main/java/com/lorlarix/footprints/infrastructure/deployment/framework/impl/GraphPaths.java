/*
 * Enumerates every simple path from one graph vertex to another using a depth-first search on
 * explicit stacks. It counts the paths and keeps the last one reached, then turns that vertex
 * sequence into the packs on its edges, one pack per consecutive pair. Results live in instance
 * fields that each call overwrites.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.VersionUpdatePack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GraphPaths {
    /**
     * The getter returns this same list, which each search clears and refills.
     */
    private List<VersionUpdatePack> _foundPacksPath = new ArrayList<VersionUpdatePack>();
    
    private int[] _foundPath;
    
    private int _foundPathLength;
    
    private int _foundPathCount;
    
    public List<VersionUpdatePack> getFoundPacksPath() {
        return _foundPacksPath;
    }
    
    public int getFoundPathCount() {
        return _foundPathCount;
    }
    
    public void findGraphPath(VersionUpdatePackGraph graph, int startVertex, int endVertex) {
//      Enumerates the paths from startVertex to endVertex, counting them and keeping the last one found
        
//      Non-recursive implementation with own stack manipulations is performed
        int pathLength = 1;
        // For each stack level, pathVertexes holds the path vertex, pathEdges the index of its
        // next neighbor to try, and visited marks the vertices already on the path.
        int[] pathVertexes = new int[graph.size()];
        pathVertexes[0] = startVertex;
        int[] pathEdges = new int[graph.size()];
        pathEdges[0] = 0;
        boolean[] visited = new boolean[graph.size()];
        visited[startVertex] = true;
        _foundPathLength = 0;
        _foundPathCount = 0; 
        
        while (pathLength > 0) {
            int currentVertex = pathVertexes[pathLength - 1];
            int[] currentNeighbors = graph.neighbors(currentVertex);
            // Example: with edges 0->1, 1->2 and 0->2, searching from 0 to 2, neighbors come in
            // ascending order, so [0,1,2] is found first and then [0,2], giving count 2 and
            // keeping [0,2].
            if (currentVertex == endVertex) {
                _foundPath = Arrays.copyOf(pathVertexes, pathLength);
                _foundPathLength = pathLength;
                _foundPathCount++;
                
                visited[currentVertex] = false; 
                pathLength--;
                if (pathLength > 0) {
                    pathEdges[pathLength - 1]++;
                }
            } else if (pathEdges[pathLength - 1] >= currentNeighbors.length) {
                visited[currentVertex] = false; 
                pathLength--;
                if (pathLength > 0) {
                    pathEdges[pathLength - 1]++;
                }
            } else if ((pathLength < graph.size()) && visited[currentNeighbors[pathEdges[pathLength - 1]]]) {
                pathEdges[pathLength - 1]++;
            } else if ((pathLength >= graph.size()) || visited[currentNeighbors[pathEdges[pathLength - 1]]]) {
                // Reached only when the path already holds graph.size() vertices, where a push
                // would overflow the arrays.
                visited[currentVertex] = false; 
                pathLength--;
                if (pathLength > 0) {
                    pathEdges[pathLength - 1]++;
                }
            } else {
                pathLength++;
                pathEdges[pathLength - 1] = 0;
                pathVertexes[pathLength - 1] = currentNeighbors[pathEdges[pathLength - 2]];
                visited[pathVertexes[pathLength - 1]] = true;
            }
        }
        
        // If start equals end, the kept path has one vertex, so this list stays empty.
        _foundPacksPath.clear();
        if (_foundPathLength > 0) {
            for (int i = 0; i < (_foundPathLength - 1); i++) {
                _foundPacksPath.add(graph.getVersionUpdatePack(_foundPath[i], _foundPath[i + 1]));
            } //for
        }
    }
}
