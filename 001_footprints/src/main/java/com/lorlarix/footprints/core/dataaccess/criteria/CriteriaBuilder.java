package com.lorlarix.footprints.core.dataaccess.criteria;

import com.lorlarix.footprints.core.dataaccess.criteria.impl.DataAccessAggregationSelectCriteriaImpl;
import com.lorlarix.footprints.core.dataaccess.criteria.impl.DataAccessMultipleSelectCriteriaImpl;
import com.lorlarix.footprints.core.dataaccess.criteria.impl.DataAccessSelectCriteriaImpl;

/**
 * CriteriaBuilder has the factory methods needed to build queries.
 *
 */
public final class CriteriaBuilder {

    /**
     * Only static factories; the class is never instantiated.
     */
    private CriteriaBuilder() {
    }

    /**
     * Returns a new instance of DataAccessSelectCriteria.
     */
    public static DataAccessSelectCriteria createSelect() {
        // Each call builds a new criteria object, so two callers never share one and nothing needs
        // resetting between queries.
        return new DataAccessSelectCriteriaImpl();
    }

    /**
     * Returns a new instance of DataAccessAggregationSelectCriteria.
     */
    public static DataAccessAggregationSelectCriteria createAggregationSelect() {
        // A new instance per call, as with createSelect.
        return new DataAccessAggregationSelectCriteriaImpl();
    }

    /**
     * Returns a new instance of DataAccessMultipleSelectCriteria.
     */
    public static DataAccessMultipleSelectCriteria createMultipleSelect() {
        // A new instance per call, as with createSelect.
        return new DataAccessMultipleSelectCriteriaImpl();
    }
}
