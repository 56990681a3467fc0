/*
 * Domain object recording, for each user, the last sync date and the latest job execution date.
 */
package com.lorlarix.footprints.core.jobscheduling;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Date;

/**
 * Tracks job execution by user.
 */
public class ScheduledSyncingJobDetail implements DomainObject
{
    private static final long serialVersionUID = 1160159844688191415L;
    
    /**
     * Name of the named query that looks up a record by user id.
     */
    public static final String FIND_BY_USER_ID = "ScheduledSyncingJobDetail.findByUserId";
    
    /**
     * Boxed Long, so it can be null until set; it is exposed through the DomainObject getId.
     */
    private Long _id;
    
    /**
     * Primitive long, so an unset user id reads as 0 rather than null.
     */
    private long _userId;

    /**
     * Last synchronization date and time.
     */
    private Date _lastSyncDate;
    
    /**
     * Latest job execution date and time.
     */
    private Date _executionDate;
    
    @Override
    public Long getId()
    {
        return _id;
    }

    public void setId(final Long id)
    {
        _id = id;
    }

    public long getUserId()
    {
        return _userId;
    }

    public void setUserId(long userId)
    {
        this._userId = userId;
    }

    public Date getLastSyncDate()
    {
        return _lastSyncDate;
    }

    public void setLastSyncDate(Date lastSyncDate)
    {
        this._lastSyncDate = lastSyncDate;
    }

    public Date getExecutionDate() {
        return _executionDate;
    }

    public void setExecutionDate(Date executionDate) {
        this._executionDate = executionDate;
    }

}
