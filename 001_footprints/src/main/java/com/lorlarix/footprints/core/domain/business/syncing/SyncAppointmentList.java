/*
 * Iterable of appointments typed only as ExchangeSyncronizableObject, so callers see just the
 * identity, status and timestamp members unless they cast.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

public interface SyncAppointmentList extends Iterable<ExchangeSyncronizableObject> {

}
