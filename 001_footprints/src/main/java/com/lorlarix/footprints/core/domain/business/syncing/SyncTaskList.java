/*
 * Iterates ExchangeSyncronizableObject rather than SyncTask, so loops get the base type and must
 * cast to reach task properties.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

public interface SyncTaskList extends Iterable<ExchangeSyncronizableObject>{

}
