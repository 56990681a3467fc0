package com.lorlarix.footprints.business.calendar.pimsync;

import org.springframework.stereotype.Repository;

/**
 * DefaultSyncingJobDetailDao class. The interface declares no members: the syncing job details
 * are kept through ScheduledSyncingJobDetailDao, so this bean has nothing to store.
 */
@Repository
public class DefaultSyncingJobDetailDao implements SyncingJobDetailDao {
}
