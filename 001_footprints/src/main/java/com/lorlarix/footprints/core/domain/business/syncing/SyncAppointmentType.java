/*
 * Two appointment sync modes, MODIFICATION_DATE and EVENT_DATE. No data or behaviour is attached
 * to either.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

public enum SyncAppointmentType {
   MODIFICATION_DATE,
   EVENT_DATE
}
