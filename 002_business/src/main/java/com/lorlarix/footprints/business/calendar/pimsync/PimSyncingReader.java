/*
 * Reads scheduled syncing jobs that are due and turns each one into a SynchronizationDetail for a
 * Spring Batch step. Each detail pairs the job with its user and that user's PIM profile
 * configuration. On the first read it sets up a Hibernate cursor with a stateless session and a
 * query for jobs whose execution date is at or before the current UTC time, then opens it. Later
 * reads take the next row. When no rows remain it closes the cursor and returns null, which the
 * batch framework treats as the end of input, and every failure is rethrown as a
 * CalendarPimSyncServiceException with the reader error code.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.domain.business.settings.PimUserSystemProfileConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.jobscheduling.ScheduledSyncingJobDetail;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.batch.item.database.HibernateCursorItemReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("pimSyncingReader")
@Scope("step")
public class PimSyncingReader implements ItemReader<SynchronizationDetail>{
    
    private static final String QUERY = "from ScheduledSyncingJobDetail where executionDate <= ";
    private static final String QUOTE = "'";
    
    @Autowired
    private HibernateCursorItemReader<Map<Integer, Object>> _syncingReader;
    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private SystemTimeService _systemTimeService;
    @Autowired
    private CalendarPimSyncService _pimSyncingService;
    
    /**
     * Set once the cursor has been opened; because the bean is step-scoped, each step execution
     * starts with a new instance and this flag false.
     */
    private boolean _openConnection;

    @Override
    public SynchronizationDetail read() {
        try {
            ApplicationUser applicationUser = null; 
            SynchronizationDetail synchronizationDetail = null;
            if (!_openConnection) {
                _syncingReader.setUseStatelessSession(true);
                // The cutoff is formatted as a 'yyyy-MM-dd HH:mm:ss' literal and quoted into the
                // HQL once, when the cursor opens, so jobs that fall due while the step is still
                // running are not picked up by this cursor.
                _syncingReader.setQueryString(QUERY + QUOTE + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(_systemTimeService.getCurrentUtcDateTime().toDate()) + QUOTE);
                // An empty ExecutionContext holds no saved position, so the cursor starts from the
                // first matching row.
                ExecutionContext executionContext = new ExecutionContext();
                _syncingReader.open(executionContext);
                _openConnection = true;
            }
            ScheduledSyncingJobDetail scheduledSyncingJobDetail = scheduledSyncingJobDetailReader();
            if (scheduledSyncingJobDetail != null) {
                // Both the user and the PIM profile configuration are looked up by the job's user
                // id.
                applicationUser = _userManagementService.getUserById(scheduledSyncingJobDetail.getUserId()); 
                PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo = 
                    _pimSyncingService.getPimUserSystemProfileConfiguration(scheduledSyncingJobDetail.getUserId());
                synchronizationDetail = new SynchronizationDetail(applicationUser, pimUserSystemProfileConfigurationInfo, 
                        scheduledSyncingJobDetail);               
            } else {
                // The cursor is exhausted, so it is closed and null is returned, ending the step's
                // input.
                _syncingReader.close();
            }
            return synchronizationDetail;
        } catch (UnexpectedInputException ex) {
            throw new CalendarPimSyncServiceException(
                    CalendarPimSyncServiceErrorCode.ITEM_READER_ERROR,
                    ex);
        } catch (ParseException ex) {
            throw new CalendarPimSyncServiceException(
                    CalendarPimSyncServiceErrorCode.ITEM_READER_ERROR,
                    ex);
        } catch (Throwable ex) {
            throw new CalendarPimSyncServiceException(
                    CalendarPimSyncServiceErrorCode.ITEM_READER_ERROR,
                    ex);
        }
    }

    /**
     * Returns the cursor's next row cast to ScheduledSyncingJobDetail, or null once no rows
     * remain.
     */
    protected ScheduledSyncingJobDetail scheduledSyncingJobDetailReader() throws Exception {
        return (ScheduledSyncingJobDetail) _syncingReader.read();        
    }
}
