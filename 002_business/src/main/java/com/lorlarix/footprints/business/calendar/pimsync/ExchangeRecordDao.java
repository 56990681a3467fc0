/*
 * Declares an interface with no methods.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

public interface ExchangeRecordDao {
}
