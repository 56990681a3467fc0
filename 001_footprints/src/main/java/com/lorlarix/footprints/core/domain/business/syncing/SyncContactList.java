/*
 * An iterable collection of SyncContact items, so contacts can be walked with a for-each loop.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

public interface SyncContactList extends Iterable<SyncContact> {

}
