package com.lorlarix.footprints.core.domain.business.syncing;

/**
 * Marker type with no methods; implementations carry their own criteria.
 */
public interface SyncSearchFilter {

}
