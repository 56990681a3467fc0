/*
 * Writes each chunk of SynchronizationDetail items produced by the reader. For each item it opens
 * an impersonation session for the item's user and synchronizes that user's PIM data by
 * modification date, from the job's last sync date up to now. It then moves the job's last sync
 * date to that end time and asks the sync service for the next execution date. The session is
 * ended in a finally block even when synchronization throws. The updated jobs are persisted
 * together after the loop, so an exception on any item leaves the whole chunk unpersisted.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointmentType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.jobscheduling.ScheduledSyncingJobDetail;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("pimSyncingWriter")
@Scope("step")
public class PimSyncingWriter implements ItemWriter<SynchronizationDetail> {

    @Autowired
    private CalendarPimSyncService _pimSyncingService;
    @Autowired
    private DataAccessService _dataAccessService;
    @Autowired
    private SystemTimeService _systemTimeService;
    @Autowired
    private SystemSessionService _systemSessionService;

    @Override
    public void write(List<? extends SynchronizationDetail> synchronizationDetails) throws Exception {
        List<ScheduledSyncingJobDetail> scheduledSyncingJobDetails = new ArrayList<ScheduledSyncingJobDetail>();
        for (SynchronizationDetail synchronizationDetail : synchronizationDetails) {
            try {
                ApplicationUser applicationUser = synchronizationDetail.getApplicationUser();
                createSession(applicationUser);
                ScheduledSyncingJobDetail scheduledSyncingJobDetail = synchronizationDetail.getScheduledSyncingJobDetail();
                // For lastSyncDate and ExecutionDate
                Date endSyncDate = _systemTimeService.getCurrentUtcDateTime().toDate();
                _pimSyncingService.synchronizePimByUserAndDates(applicationUser, 
                        synchronizationDetail.getPimUserSystemProfileConfigurationInfo(), 
                        scheduledSyncingJobDetail.getLastSyncDate(), endSyncDate, 
                        SyncAppointmentType.MODIFICATION_DATE);
                scheduledSyncingJobDetail.setLastSyncDate(endSyncDate);
                // The next run time comes from the sync service, keyed by the user's id.
                scheduledSyncingJobDetail.setExecutionDate(_pimSyncingService.calculateExecutionDate(
                        synchronizationDetail.getApplicationUser().getId()));
                scheduledSyncingJobDetails.add(scheduledSyncingJobDetail);
            } finally {
                endSession();
            }
        }
        // Persist ScheduledSyncingJobDetails
        _dataAccessService.persist(scheduledSyncingJobDetails);
    }
    
    /**
     * With a null user no session is created, yet endSession still runs in the writer's finally
     * block and invalidates the current session context.
     */
    protected void createSession(ApplicationUser user) {
        if (user != null) {
            _systemSessionService.createImpersonationSession(user.getId());
        }
    }

    protected void endSession() {
        SystemSessionContext.invalidateSession();
    }
}
