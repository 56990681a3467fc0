/*
 * Stores update packs as edges between version vertices in a square matrix, with _versions mapping
 * each index back to its version string. addVersionUpdatePack gives each new version the next
 * index, in the order versions are first seen, and grows both arrays by half when they are full.
 * GraphPaths walks the graph through size, neighbors and getVersionUpdatePack.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.VersionUpdatePack;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

//Stands for graph of update packs
//Uses class for representing graph with matrix of edges
//The initial size of arrays for the graph + increment
//Vertexes are indexed from 0.
public class VersionUpdatePackGraph {
    private static final int INITIAL_SIZE = 10;
    
    /**
     * _packs[from][to] is the pack between two versions, or null; a second pack for the same pair
     * replaces the first.
     */
    private VersionUpdatePack _packs[][] = new VersionUpdatePack[INITIAL_SIZE][INITIAL_SIZE];
    
    private String[] _versions = new String[INITIAL_SIZE];
    
    private int _size;

    public int size() {
        return _size;
    }

    public void addVersionUpdatePack(VersionUpdatePack pack) {
        String versionFrom = pack.getFromVersion();
        String versionTo = pack.getToVersion();
        
        int fromEdge = ArrayUtils.indexOf(_versions, versionFrom);
        if (fromEdge == -1) {
            // Size grows before the capacity check, so the new index _size - 1 always fits after
            // any growth.
            _size++;
            if (_versions.length < _size) {
                increaseGraph();
            } //if
            _versions[_size - 1] = versionFrom;
            fromEdge = _size - 1;
        } //if
        int toEdge = ArrayUtils.indexOf(_versions, versionTo);
        if (toEdge == -1) {
            _size++;
            if (_versions.length < _size) {
                increaseGraph();
            } //if
            _versions[_size - 1] = versionTo;
            toEdge = _size - 1;
        } //if
        _packs[fromEdge][toEdge] = pack; 
    }
    
    public VersionUpdatePack getVersionUpdatePack(int fromVertex, int toVertex) {
        return _packs[fromVertex][toVertex];
    }
    
    public int getWeight(int fromVertex, int toVertex) {
        // Throws NullPointerException when no pack joins the two vertices.
        return _packs[fromVertex][toVertex].getWeight();
    }
    
    /**
     * Returns -1 for an unknown version.
     */
    public int getVertexByVersion(String version) {
        return ArrayUtils.indexOf(_versions, version);
    }
    
    /**
     * Works in two passes, counting and then filling; indices come out in ascending order, which
     * sets the order in which GraphPaths tries them.
     */
    public int[] neighbors(int vertex) {
        int count = 0;
        for (int i = 0; i < _packs[vertex].length; i++) {
            if (_packs[vertex][i] != null) {
                count++;
            } //if
        } //for
        int[] res = new int[count];
        count = 0;
        for (int i = 0; i < _packs[vertex].length; i++) {
            if (_packs[vertex][i] != null) {
                res[count++] = i;
            } //if
        } //for
            
        return res;
    }
    
    private void increaseGraph() {
        // Grows by half, so capacity goes 10, 15, 22; new rows are allocated and old rows are
        // padded with nulls.
        int newSize = _versions.length + (_versions.length >> 1);
        _versions = Arrays.copyOf(_versions, newSize);
        _packs = Arrays.copyOf(_packs, _versions.length);
        for (int i = 0; i < _packs.length; i++) {
            if (_packs[i] == null) {
                _packs[i] = new VersionUpdatePack[_versions.length]; 
            } else {
                _packs[i] = Arrays.copyOf(_packs[i], _versions.length); 
            } //if
        } //for
    } //increaseGraph
} //VersionUpdatePackGraph
