package com.lorlarix.footprints.core.dataaccess.criteria;

/**
 * Marker interface for select criteria.
 */
public interface SelectCriteria extends DataAccessCriteria {
}
