/*
 * Makes a Properties table give out its entries in ascending key order by copying them into a
 * TreeMap on each entrySet call.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Properties that are stored in key order.
 */
public class SortedProperties extends Properties {

    private static final long serialVersionUID = -4960231872379385264L;

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        // Natural ordering is used, so a key that is not Comparable makes this throw
        // ClassCastException. The returned set is a separate copy.
        Map<Object, Object> sorted = new TreeMap<Object, Object>();
        for (Map.Entry<Object, Object> entry : super.entrySet()) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted.entrySet();
    }
}
