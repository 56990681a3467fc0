package com.lorlarix.footprints.core.search;

/**
 * Enumeration to define time ranges.
 * 
 */
public enum Range {
    /**
     * The time unit of a RangeConstraintType entry. It decides how that entry's two values are
     * read.
     */
    RANGE_DAY, RANGE_WEEK, RANGE_WEEKS_DAY, RANGE_MONTH;
}
