package com.lorlarix.footprints.core.search.query;

/**
 * Represents a type of SearchQuery class
 */
public enum SearchQueryType {
    ADVANCED,
    GLOBAL;

    /**
     * Parse search query type from the string.
     */
    public static SearchQueryType parse(String type) {
        if ((type != null) && !type.isEmpty()) {
            // Case-insensitive match on the constant name, so "global" gives GLOBAL. An unknown
            // name throws IllegalArgumentException, while null or empty returns null.
            return SearchQueryType.valueOf(type.toUpperCase());
        }
        return null;
    }
}
