/*
 * Persists scheduled syncing job details, fetching one for each user id.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.jobscheduling.ScheduledSyncingJobDetail;

public interface ScheduledSyncingJobDetailDao extends BaseDao<ScheduledSyncingJobDetail> {

	ScheduledSyncingJobDetail findByUserId(long userId);

}
