/*
 * Finds the scheduled syncing job detail of one user with a named query capped to a single row.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.jobscheduling.ScheduledSyncingJobDetail;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultScheduledSyncingJobDetailDao class. A user has at most one detail; null when none.
 * 
 */
@Repository
public class DefaultScheduledSyncingJobDetailDao extends DefaultBaseDao<ScheduledSyncingJobDetail> implements
        ScheduledSyncingJobDetailDao {

    /** Constructor. */
    public DefaultScheduledSyncingJobDetailDao() {
        super(ScheduledSyncingJobDetail.class);
    }

    @Override
    public ScheduledSyncingJobDetail findByUserId(long userId) {
        // First result 0 and max 1 cap the fetch, so if the query ever matched several rows only
        // the first in its order would be returned.
        List<ScheduledSyncingJobDetail> details = executeNamedQueryWithLimits(ScheduledSyncingJobDetail.FIND_BY_USER_ID,
                Arrays.asList(new QueryParameter("userId", userId)), 0, 1);
        return details.isEmpty() ? null : details.get(0);
    }
}
