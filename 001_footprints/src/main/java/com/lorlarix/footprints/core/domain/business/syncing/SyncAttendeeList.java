/*
 * Iterable of SyncAttendee with no members of its own. ExchangeAttendeeList implements it.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

public interface SyncAttendeeList extends Iterable<SyncAttendee> {

}
