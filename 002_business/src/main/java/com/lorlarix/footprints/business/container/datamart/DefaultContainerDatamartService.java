/*
 * Turns datamart load triggers into rows in a maintenance request queue, keyed by item definition
 * id. The public entry points gather item definition ids from active workspace containers, from
 * active ticket definitions or from a given container version. They pass each id to the full-load
 * or incremental-load method. Those methods read the queue and the history of completed loads,
 * then cancel in-process work, drop pending rows, skip, or add one new pending request. Adding a
 * request and running the history purge both advance one static counter, which the incremental-all
 * path checks before each item to decide when to purge history.
 */
package com.lorlarix.footprints.business.container.datamart;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.dao.DatamartMaintenanceHistoryDao;
import com.lorlarix.footprints.core.dataaccess.dao.DatamartMaintenanceQueueDao;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerL;
import com.lorlarix.footprints.core.domain.business.DatamartMaintenanceHistory;
import com.lorlarix.footprints.core.domain.business.DatamartMaintenanceRequest;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemL;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

// Request types used in the queue: 0 = full load, 1 = scheduled incremental load,
// 2 = manual incremental load, 3 = full load with schedule rebuild.
// Request states: 0 = pending, 1 = cancel requested, 2 = in process.
// History result 3 = completed successfully.
@Service
public class DefaultContainerDatamartService implements ContainerDatamartService {

    // 600000 - is ten minutes (in milliseconds)
    private final static long INCREMENTAL_LOAD_MINIMUM_ELAPSED_TIME = 10 * 60 * 1000;

    /**
     * Supplies the current UTC time used to stamp new requests and to measure time since the last
     * completed load.
     */
    @Autowired
    private SystemTimeService _systemTimeService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private DataAccessService _dataAccessService;

    /**
     * Queue rows are looked up by item definition id, optionally narrowed by request type and
     * state; removal and insertion also go through this DAO.
     */
    @Autowired
    private DatamartMaintenanceQueueDao _defaultDatamartMaintenanceQueueDao;

    /**
     * Read-only here: only the latest completed history entry for an item is fetched, either of
     * any type or of the full-load-with-rebuild type.
     */
    @Autowired
    private DatamartMaintenanceHistoryDao _defaultDatamartMaintenanceHistoryDao;

    private final static String CONTAINER_SUBTYPE = "WORKSPACE";

    private final static String TICKET_SUBTYPE = "TICKET";

    private final static Log LOG = LogFactory.getLog();

    /**
     * Static, so it is shared by every instance of the service. It is advanced once per queued
     * request and once per cleanup run, and its value decides when the history purge runs.
     */
    private static int _LOADREQUESTSCOUNTER = 0;

    /**
     * Cleanup runs whenever the counter is an exact multiple of this value.
     */
    private final static int LOAD_REQUESTS_COUNTER_INTERVAL = 1000;

    /**
     * Once the counter reaches at least this value without being a multiple of the interval, it is
     * wound back to just past the first interval.
     */
    private final static int LOAD_REQUESTS_COUNTER_MAX = 10000;

    @Override
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public void requestUpdateOfDatamartsByContainerDefinitionId(Long containerDefinitionId) {

        // Loads every active workspace container with its items; the matching on the requested
        // definition id happens in the loop below, not in the query.
        List<ContainerL> containers = _containerDefinitionService.findLightweightContainersWithItemsBySubtypeAndStatus(
                _containerDefinitionService.getDefinitionSubtypeByName(CONTAINER_SUBTYPE),
                DefinitionVersionStatus.ACTIVE, 0, 0);

        for (ContainerL container : containers) {
            if (container.getDefinition().getId().equals(containerDefinitionId)) {

                for (ItemL item : container.getItems()) {
                    // Unlike requestUpdateOfDatamartsInContainer, items are not filtered by ticket
                    // subtype here. Passing true forces the full load with schedule rebuild branch
                    // unless such a request is already pending.
                    addFullLoadRequestToQueue(item.getDefinition().getId(), true);
                }

            }
        }
    }

    private boolean isTimeForHistoryCleanup() {
        // The counter starts at 0, so the very first check returns true.
        // runHistoryCleanupProcedure then moves it to 1, so the next check does not fire again at
        // once.
        if (_LOADREQUESTSCOUNTER % LOAD_REQUESTS_COUNTER_INTERVAL == 0) {
            LOG.debug("Time for History Cleanup. Counter = " + _LOADREQUESTSCOUNTER);
            return true;
        }

        // Example: at 10000 the modulo test above fires first and cleanup moves it to 10001; the
        // next check sees 10001, fails the modulo test and resets to 1001. The next cleanup then
        // comes at 2000.
        if (_LOADREQUESTSCOUNTER >= LOAD_REQUESTS_COUNTER_MAX) {
            LOG.debug("Max counter value reached. Reset History Cleanup Counter");
            _LOADREQUESTSCOUNTER = LOAD_REQUESTS_COUNTER_INTERVAL + 1;
        }

        return false;
    }

    private void runHistoryCleanupProcedure() {
        try {
            LOG.debug("Calling Datamart History Cleanup Procedure");
            // The purge is a database stored procedure in the default catalog and schema, called
            // with no parameters.
            _dataAccessService.executeStoredProcedure("data_mart_hist_purge", _dataAccessService.getDefaultCatalogName(),
                    _dataAccessService.getDefaultSchemaName(), null, new SqlParameter[0]);
            LOG.debug("Datamart History Cleanup Procedure finished");
        } catch (Throwable ex) {
            LOG.error(ex, ContainerDatamartServiceErrorCode.HISTORY_CLEANUP_FAILED.getDefaultMessage());
        }
        // Incremented even after a failure, so the counter leaves the multiple of the interval and
        // the purge is not retried on the next item.
        _LOADREQUESTSCOUNTER++;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public void requestIncrementalLoadOfAllDatamarts(boolean scheduledRequest) {
        // Unlike the container lookup above, this fetches only ids of active ticket item
        // definitions, without loading containers or items.
        List<Long> activeTicketDefinitionIdentifiers = _containerDefinitionService
                .findDefinitionIdByTypeAndSubtypeAndStatus(DefinitionType.ITEM,
                        _containerDefinitionService.getDefinitionSubtypeByName(TICKET_SUBTYPE),
                        DefinitionVersionStatus.ACTIVE, -1, -1);

        for (Long activeTicketDefinitionId : activeTicketDefinitionIdentifiers) {
            // The check sits before each enqueue, so the purge can run in the middle of the loop
            // and again on a later item once the counter crosses the next multiple.
            if (isTimeForHistoryCleanup()) {
                runHistoryCleanupProcedure();
            }
            addIncrementalLoadRequestToQueue(activeTicketDefinitionId, scheduledRequest);
        }
    }

    @Override
    public void requestUpdateOfDatamartsInContainer(ContainerDefinitionVersion container) {
        // For each item in the container:
        for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
            // Only items whose definition subtype is named exactly as the ticket subtype get a
            // load request; other items in the container are skipped.
            if (item.getDefinition().getDefinitionSubtype().getName().equals(TICKET_SUBTYPE)) {

                // Add full load request for item.
                LOG.debug("Add full load request for item {0}.", item.getReferenceId().toString());

                addFullLoadRequestToQueue(item.getDefinition().getId(), false);

            }
        }
    }

    /**
     * Order matters. First stale work is cancelled or removed, then the method returns early if an
     * equivalent request is already pending, and only then one new request is added. Example:
     * rebuild is false, no pending full load exists, and a rebuild load has completed before, so a
     * plain full load is queued. With rebuild true the method always reaches the rebuild branch,
     * unless a rebuild request is already pending.
     */
    public void addFullLoadRequestToQueue(Long itemDefinitionId, boolean rebuildScheduleData) {

        // Do not add duplicate requests to the queue:
        // If there is already an in-process request to fully load the item,
        // abort said request.
        if (datamartHasInProcessLoadRequestOfType(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD)) {
            // This marks in-process plain full loads as cancel requested; it does not remove them
            // from the queue.
            requestCancelOfInProcessFullLoadRequests(itemDefinitionId);
        }

        // If a scheduled incremental request has been added for the item,
        // then its pending requests should be removed.

        if (datamartHasPendingLoadRequestOfType(itemDefinitionId, DatamartMaintenanceRequest.SCHEDULED_INCREMENTAL_LOAD)) {
            // A full load covers what a scheduled incremental load would do, so pending scheduled
            // requests are dropped rather than left to run as well.
            removePendingLoadRequestsOfType(itemDefinitionId, DatamartMaintenanceRequest.SCHEDULED_INCREMENTAL_LOAD);
        }

        // Don't add more requests to the queue if at least one request for
        // full load w/rebuild already exists.
        if (datamartHasPendingLoadRequestOfType(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE)) {
            return;
        }

        // Don't add more requests to the queue if at least one request for full load exists
        // and full rebuild is not required.
        if (!rebuildScheduleData
                && datamartHasPendingLoadRequestOfType(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD)) {
            return;
        }

        // Check if initial Load has happened for this item.
        // If it has, we can add a request for a non-destructive full load.
        // Otherwise, we need a request for full initial load w/rebuild.
        DatamartMaintenanceHistory lastInitialLoadHistory = _defaultDatamartMaintenanceHistoryDao
                .getLastByItemDefinitionIdAndRequestTypeAndResult(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE, DatamartMaintenanceHistory.DONE);

        // Without a completed rebuild load in history, even a non-rebuild request is upgraded to a
        // full load with schedule rebuild.
        if (!rebuildScheduleData && lastInitialLoadHistory != null) {

            LOG.info("Adding Datamart full load request to queue for item id {0}.", itemDefinitionId.toString());

            addLoadRequestToQueueOfType(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD);
        }

        else {
            // Cancel in-process full load requests and remove pending ones
            // before adding a full load w/rebuild request.
            if (datamartHasInProcessLoadRequestOfType(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE)) {
                requestCancelOfInProcessFullLoadRequests(itemDefinitionId);
            }

            // A pending plain full load would be redundant once a rebuild request is queued, so
            // such rows are removed first.
            removePendingLoadRequestsOfType(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD);

            LOG.info("Adding Datamart full load with schedule rebuild request to queue for item id {0}.",
                    itemDefinitionId.toString());
            addLoadRequestToQueueOfType(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE);
        }
    }

    /**
     * Scheduled requests must pass the elapsed-time gate; manual requests skip it. Manual
     * incremental requests do not block later ones, because datamartHasAnyPendingLoadRequest does
     * not check the manual incremental type.
     */
    public void addIncrementalLoadRequestToQueue(Long itemDefinitionId, boolean scheduledRequest) {

        if (scheduledRequest) {
            // Check time elapsed since last update.
            // Don't add to the queue if the minimum elapsed time hasn't passed (10 minutes).
            if (minimumScheduledTimeHasNotElapsed(itemDefinitionId))
                return;
        }

        // Don't queue more requests if at least one request is pending for the given
        // item definition.
        if (datamartHasAnyPendingLoadRequest(itemDefinitionId)) {
            return;
        }

        // Check if initial load has happened for this datamart configuration:
        DatamartMaintenanceHistory lastInitialLoadHistory = _defaultDatamartMaintenanceHistoryDao
                .getLastByItemDefinitionIdAndRequestTypeAndResult(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE, DatamartMaintenanceHistory.DONE);

        // An item that has never completed a rebuild load gets a rebuild request instead of an
        // incremental one, whether the trigger was scheduled or manual.
        if (lastInitialLoadHistory == null) {
            // Add full load with rebuild schedule request:
            addLoadRequestToQueueOfType(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE);
        } else {
            if (scheduledRequest) {
                // Request scheduled incremental load.
                addLoadRequestToQueueOfType(itemDefinitionId, DatamartMaintenanceRequest.SCHEDULED_INCREMENTAL_LOAD);
            } else {// Manually requested.
                addLoadRequestToQueueOfType(itemDefinitionId, DatamartMaintenanceRequest.REQUESTED_INCREMENTAL_LOAD);
            }

        }
    }

    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private void removePendingLoadRequestsOfType(Long itemDefinitionId, int requestType) {
        List<DatamartMaintenanceRequest> requests = _defaultDatamartMaintenanceQueueDao
                .findByItemDefinitionIdAndRequestTypeAndState(itemDefinitionId, requestType, DatamartMaintenanceRequest.PENDING);
        // Each matching row is removed one at a time; an empty result removes nothing.
        for (DatamartMaintenanceRequest dmr : requests) {
            _defaultDatamartMaintenanceQueueDao.remove(dmr);
        }
    }

    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private void addLoadRequestToQueueOfType(Long itemDefinitionId, int loadType) {
        // New rows always start as pending with the request time stored both as a calendar and as
        // a simple string.
        DatamartMaintenanceRequest dmr = new DatamartMaintenanceRequest();
        dmr.setItemDefinitionId(itemDefinitionId);
        dmr.setRequestType(loadType);
        dmr.setRequestState(DatamartMaintenanceRequest.PENDING);
        dmr.setRequestDate(_systemTimeService.getCurrentUtcDateTime().toGregorianCalendar());
        dmr.setRequestDateS(DateTimeZoneUtils.convertDateTimeToSimpleString(_systemTimeService.getCurrentUtcDateTime()));
        _defaultDatamartMaintenanceQueueDao.add(dmr);
        // Every queued request advances the shared cleanup counter, which is why cleanup frequency
        // follows queue volume rather than item count.
        _LOADREQUESTSCOUNTER++;
    }

    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private void requestCancelOfInProcessFullLoadRequests(Long itemDefinitionId) {
        LOG.debug("Attempting to cancel request for full load of datamart for item id {0}.",
                itemDefinitionId.toString());
        // Only in-process rows of the plain full load type are looked up here, whatever type the
        // caller checked before calling.
        List<DatamartMaintenanceRequest> inProcessFullLoadRequests = _defaultDatamartMaintenanceQueueDao
                .findByItemDefinitionIdAndRequestTypeAndState(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD, DatamartMaintenanceRequest.IN_PROCESS);
        for (DatamartMaintenanceRequest dmr : inProcessFullLoadRequests) {
            // mark the request as cancel requested:
            dmr.setRequestState(DatamartMaintenanceRequest.CANCEL_REQUEST);
            // The state change is written back through the generic persist call rather than
            // through the queue DAO.
            _dataAccessService.persist(dmr);
        }
    }

    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private boolean datamartHasInProcessLoadRequestOfType(Long itemDefinitionId, int loadType) {

        List<DatamartMaintenanceRequest> inProcessRequests = _defaultDatamartMaintenanceQueueDao
                .findByItemDefinitionIdAndRequestTypeAndState(itemDefinitionId, loadType, DatamartMaintenanceRequest.IN_PROCESS);
        // True as soon as the lookup returns any row; the count does not matter.
        if (inProcessRequests.isEmpty())
            return false;
        // At least one found
        return true;
    }

    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private boolean datamartHasAnyPendingLoadRequest(Long itemDefinitionId) {

        // Short-circuits on the first type found: plain full load, then rebuild, then scheduled
        // incremental.
        return datamartHasPendingLoadRequestOfType(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD)
                || datamartHasPendingLoadRequestOfType(itemDefinitionId, DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE)
                || datamartHasPendingLoadRequestOfType(itemDefinitionId, DatamartMaintenanceRequest.SCHEDULED_INCREMENTAL_LOAD);
    }

    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private boolean datamartHasPendingLoadRequestOfType(Long itemDefinitionId, int loadType) {

        // This lookup filters by type only, not by request state. A request already marked as
        // cancel requested (state 1) does not count.
        List<DatamartMaintenanceRequest> requests = _defaultDatamartMaintenanceQueueDao
                .findByItemDefinitionIdAndRequestType(itemDefinitionId, loadType);
        for (DatamartMaintenanceRequest dmr : requests) {
            // Because only cancel requested is excluded, a row of this type in the in-process
            // state also makes this return true.
            if (dmr.getRequestState() != DatamartMaintenanceRequest.CANCEL_REQUEST)
                return true;
        }
        return false;
    }

    private boolean minimumScheduledTimeHasNotElapsed(Long itemDefinitionId) {
        // Check for Data Load Requests still in queue:
        List<DatamartMaintenanceRequest> requests = _defaultDatamartMaintenanceQueueDao
                .findByItemDefinitionId(itemDefinitionId);
        // Any row for the item in the queue, in any state or type, lets the request pass this
        // gate; the caller's pending check then decides.
        if (!requests.isEmpty())
            return false;

        // Get the last Data Load Request that was successfully completed:
        DatamartMaintenanceHistory lastRequestHistoryEntry = _defaultDatamartMaintenanceHistoryDao
                .getLastByItemDefinitionIdAndRequestResult(itemDefinitionId, DatamartMaintenanceHistory.DONE);
        // If there isn't one, return 'true'.
        if (lastRequestHistoryEntry == null) {
            // True makes the scheduled caller return without queuing, so an item with an empty
            // queue and no completed load gets no scheduled request.
            return true;
        }

        String endDate = lastRequestHistoryEntry.getRequestEndDateS();
        Calendar utcEndDate = null;
        try {
            utcEndDate = DateTimeZoneUtils.convertSimpleStringToUtcDateTime(endDate).toGregorianCalendar();
        } catch (ParseException e) {
            // An unreadable end date is raised as a service exception rather than treated as
            // elapsed or not elapsed.
            throw new ContainerDatamartServiceException(ContainerDatamartServiceErrorCode.TIMESTAMP_PARSE_FAILURE, e);
        }

        long elapsedTime = this._systemTimeService.getCurrentUtcDateTime().getMillis()
                - utcEndDate.getTimeInMillis();
        // Example: last load ended 12:00:00 and now is 12:07:00, so 420000 is less than 600000 and
        // the request is skipped. At exactly 12:10:00 the difference equals the minimum and the
        // request passes.
        if (elapsedTime < INCREMENTAL_LOAD_MINIMUM_ELAPSED_TIME)
            return true;
        else
            return false;
    }

    public Calendar getDatamartLastFinishedLoadDate(Long itemDefinitionId) {

        // Get the last Data Load Request that was successfully completed:
        DatamartMaintenanceHistory lastRequest = _defaultDatamartMaintenanceHistoryDao
                .getLastByItemDefinitionIdAndRequestResult(itemDefinitionId, DatamartMaintenanceHistory.DONE);
        // Null means no load of any type has completed for this item, not that the date failed to
        // parse; parse failures throw below.
        if (lastRequest == null)
            return null;

        String endDate = lastRequest.getRequestEndDateS();
        Calendar utcEndDate = null;

        try {
            utcEndDate = DateTimeZoneUtils.convertSimpleStringToUtcDateTime(endDate).toGregorianCalendar();
        } catch (ParseException e) {
            throw new ContainerDatamartServiceException(ContainerDatamartServiceErrorCode.TIMESTAMP_PARSE_FAILURE, e);
        }

        // The returned calendar is forced to the UTC zone, so callers read its fields as UTC
        // rather than in the JVM default zone.
        if (utcEndDate != null)
            utcEndDate.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());

        return utcEndDate;
    }
}
