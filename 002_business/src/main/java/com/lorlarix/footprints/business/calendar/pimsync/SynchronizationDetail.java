/*
 * Holds what the PIM sync writer needs for one scheduled job: the user, that user's PIM profile
 * configuration and the job record itself. The reader builds it through the constructor. The
 * writer reads the user and configuration to run the sync, then changes the job record in place
 * before persisting it. There is no no-argument constructor, so all three values must be supplied,
 * and the constructor checks none of them.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.domain.business.settings.PimUserSystemProfileConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.jobscheduling.ScheduledSyncingJobDetail;

public class SynchronizationDetail {
    
    // Public 
    
    public ApplicationUser getApplicationUser() {
        return _applicationUser;
    }

    public void setApplicationUser(ApplicationUser applicationUser) {
        _applicationUser = applicationUser;
    }

    public PimUserSystemProfileConfigurationInfo getPimUserSystemProfileConfigurationInfo() {
        return _pimUserSystemProfileConfigurationInfo;
    }

    public void setPimUserSystemProfileConfigurationInfo(
            PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo) {
        _pimUserSystemProfileConfigurationInfo = pimUserSystemProfileConfigurationInfo;
    }

    public ScheduledSyncingJobDetail getScheduledSyncingJobDetail() {
        return _scheduledSyncingJobDetail;
    }

    public void setScheduledSyncingJobDetail(ScheduledSyncingJobDetail scheduledSyncingJobDetail) {
        _scheduledSyncingJobDetail = scheduledSyncingJobDetail;
    }
       
    public SynchronizationDetail(ApplicationUser applicationUser, 
            PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo,
            ScheduledSyncingJobDetail scheduledSyncingJobDetail) {
        _applicationUser = applicationUser;
        _pimUserSystemProfileConfigurationInfo = pimUserSystemProfileConfigurationInfo;
        _scheduledSyncingJobDetail = scheduledSyncingJobDetail;        
    }
    
    // Private
    
    private ApplicationUser _applicationUser;
    private PimUserSystemProfileConfigurationInfo _pimUserSystemProfileConfigurationInfo;
    /**
     * The same job object the reader loaded; the writer's setter calls on it are what get
     * persisted.
     */
    private ScheduledSyncingJobDetail _scheduledSyncingJobDetail;
}
