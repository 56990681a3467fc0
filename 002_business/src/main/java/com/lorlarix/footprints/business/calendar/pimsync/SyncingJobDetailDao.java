/*
 * Declares an interface with no methods, so it constrains no implementer.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

public interface SyncingJobDetailDao {
}
