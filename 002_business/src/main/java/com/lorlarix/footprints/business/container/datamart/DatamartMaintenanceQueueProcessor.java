package com.lorlarix.footprints.business.container.datamart;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionVersionPublishingHelper;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.dao.DatamartLocksDao;
import com.lorlarix.footprints.core.dataaccess.dao.DatamartMaintenanceHistoryDao;
import com.lorlarix.footprints.core.dataaccess.dao.DatamartMaintenanceQueueDao;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DatamartLock;
import com.lorlarix.footprints.core.domain.business.DatamartMaintenanceHistory;
import com.lorlarix.footprints.core.domain.business.DatamartMaintenanceRequest;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.SleepUtils;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * DatamartMaintenanceQueueProcessor takes care of processing the data_mart_rqst_queue table that
 * holds requests for datamart maintenance.
 * 
 * If a rebuild all datamarts request is found in the queue then all other pending requests are deleted and a
 * full load with schedule update request is created for each active ticket item definition.
 * 
 * The processor will do the following when it runs:
 * 1. Read each pending request and determine if it can be processed right now.
 * 		a. If the request cannot be processed then it moves on to the next request in the queue.
 * 		b. Otherwise the full load with schedule update, full load or incremental load is executed.
 * 			i. The final history entry result for full loads when the lifecycle for the item was not modified since the
 * 			   last full load will have a result value of 5 showing that the full load was
 * 			   not actually executed.
 * 2. A history entry is written for each processed request.
 * 3. Entries are removed from the queue when they are processed.
 */
@Component
public class DatamartMaintenanceQueueProcessor {

    /**
     * This is passed as text but declared INTEGER in the call, so it must stay numeric.
     */
    private static final String LOAD_BATCH_SIZE = "10000";
    private static final int MAX_ACTIVE_LOADS = 3;
    private static final int CHECK_QUEUE_TRUE = 1;
    /**
     * This is 5000 milliseconds, the 5 second pause before tables are regenerated for a type 3
     * request.
     */
    private static final int UPDATED_SCHD_SLEEP_TIME = 5000;
    /**
     * With a limit of 1, a single full load in state 1 or 2, of type 0 or 3, blocks every other
     * full load.
     */
    private static final int MAX_CONCURRENT_FULL_LOADS = 1;
    private static final int MAX_CONCURRENT_INCREMENTAL_LOADS = 1;
    /**
     * This text is spliced into the SQL of setLockedState, so it must stay a literal that
     * is_locked accepts.
     */
    private static final String UNLOCKED = "0";
    private static final String TICKET_SUBTYPE = "TICKET";

    private static final Log LOG = LogFactory.getLog();

    /**
     * This is set by getRequests, initializeDatamartMaintenanceQueue and cancelAllFullLoads, and
     * the SQL helpers below read it. It falls back to the default catalog name when there is no
     * default schema.
     */
    private String _defaultSchemaName;

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    private DatamartMaintenanceQueueDao _defaultDatamartMaintenanceQueueDao;

    @Autowired
    private DatamartMaintenanceHistoryDao _defaultDatamartMaintenanceHistoryDao;

    @Autowired
    private SystemTimeService _systemTimeService;

    @Autowired
    private DatamartLocksDao _defaultDatamartLocksDao;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private DatamartWorkScheduleHelper _datamartWorkScheduleHelper;

    @Autowired
    private DefinitionVersionPublishingHelper _definitionVersionPublishingHelper;

    /**
     * Invoke dynamic stored procedure related to item definition of X_ACTVTY_FULL for
     * the given item definition to fully load the datamart.
     *
     * @param item
     *            - item definition version
     * @return 3 if completed, 4 if failed, 5 if canceled
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private int executeFullLoadForItem(ItemDefinitionVersion item) {

        LOG.debug("Running datamart full load for item id {0}.", item.getReferenceId().toString());

        Map<String, Object> parameterValues = new HashMap<String, Object>();
        parameterValues.put("p_batch_size", LOAD_BATCH_SIZE);
        parameterValues.put("p_item_defn_id", item.getReferenceId());
        parameterValues.put("p_max_active_loads", MAX_ACTIVE_LOADS);
        parameterValues.put("p_check_queue", CHECK_QUEUE_TRUE);

        String catalogName;
        String itemSchemaName;

        // Without a default schema, the item's schema name serves as the catalog and no schema is
        // passed. Otherwise the default catalog plus the item schema qualify the procedure.
        if (_dataAccessService.getDefaultSchemaName() == null) {
            catalogName = item.getSchemaName();
            itemSchemaName = null;
        } else {
            catalogName = _dataAccessService.getDefaultCatalogName();
            itemSchemaName = item.getSchemaName();
        }

        try {
            // The procedure name is built from the item name; an item named "X" calls
            // "X_ACTVTY_FULL". All four parameters are declared INTEGER.
            _dataAccessService.executeStoredProcedure((item.getName() + "_ACTVTY_FULL"), catalogName, itemSchemaName,
                parameterValues, new SqlParameter("p_batch_size", Types.INTEGER), new SqlParameter("p_item_defn_id", Types.INTEGER),
                new SqlParameter("p_max_active_loads", Types.INTEGER), new SqlParameter("p_check_queue", Types.INTEGER));
        } catch (Throwable ex) {
            // A cancel is recognised only by this text in the cause's message. Result 5 makes the
            // history entry show a canceled load rather than a failure.
            if (ex.getCause() != null && ex.getCause().getMessage() != null
                && ex.getCause().getMessage().contains("Data Mart Cancel Request Detected")) {
                LOG.debug("Datamart full load request for item id {0} was canceled.", item.getReferenceId().toString());
                return DatamartMaintenanceHistory.CANCELED;
            } else {
                LOG.error(ex,
                    ContainerDatamartServiceErrorCode.FULL_LOAD_FAILED.getDefaultMessage(),
                    new Object[] {});
                // Failures become result 4 instead of being rethrown, so processQueue still writes
                // a history entry and deletes the request.
                return DatamartMaintenanceHistory.FAILED;
            }
        }

        LOG.debug("Finished running datamart full load for item id {0}.", item.getReferenceId().toString());

        return DatamartMaintenanceHistory.DONE;

    }

    /**
     * Invoke dynamic stored procedure related to item definition of X_ACTVTY_INCR for
     * the given item definition to apply changes to the datamart.
     *
     * @param item
     *            - item definition version
     * @return 3 if completed, 4 if failed
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private int executeIncrementalLoadForItem(ItemDefinitionVersion item) {

        LOG.debug("Running datamart incremental load for item id {0}.", item.getReferenceId().toString());

        Map<String, Object> parameterValues = new HashMap<String, Object>();
        parameterValues.put("p_item_defn_id", item.getReferenceId());

        String catalogName;
        String itemSchemaName;

        // Same catalog and schema choice as in executeFullLoadForItem.
        if (_dataAccessService.getDefaultSchemaName() == null) {
            catalogName = item.getSchemaName();
            itemSchemaName = null;
        } else {
            catalogName = _dataAccessService.getDefaultCatalogName();
            itemSchemaName = item.getSchemaName();
        }

        try {
            // Incremental loads have no cancel result; any throwable becomes 4.
            _dataAccessService.executeStoredProcedure((item.getName() + "_ACTVTY_INCR"), catalogName, itemSchemaName,
                parameterValues, new SqlParameter("p_item_defn_id", Types.INTEGER));
        } catch (Throwable ex) {
            LOG.error(ex,
                ContainerDatamartServiceErrorCode.INCREMENTAL_LOAD_FAILED.getDefaultMessage(),
                new Object[] {});
            return DatamartMaintenanceHistory.FAILED;
        }

        return DatamartMaintenanceHistory.DONE;

    }

    /**
     * Return true if data mart is currently unavailable. This is the case when the data mart is locked or when
     * a request for the item is in process or being canceled.
     * 
     * @param itemId
     *            Item definition id
     * @return true if data mart is unavailable; false otherwise
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private boolean isDatamartUnavailable(long itemId) {

        // check if datamart is locked
        List<DatamartLock> lockedDatamarts = _defaultDatamartLocksDao.findByLockState(true);

        for (DatamartLock lockedDatamart : lockedDatamarts) {
            if (lockedDatamart.getItemDefinitionId().longValue() == itemId) {
                return true;
            }
        }

        // check if requests for the item have already begun
        List<DatamartMaintenanceRequest> inProcessRequests = _defaultDatamartMaintenanceQueueDao.findByRequestState(DatamartMaintenanceRequest.IN_PROCESS);

        // State 2 means in process.
        for (DatamartMaintenanceRequest dmr : inProcessRequests) {
            if (dmr.getitemDefinitionId().longValue() == itemId) {
                return true;
            }
        }

        // find any cancel requests for this item
        List<DatamartMaintenanceRequest> cancelingRequests = _defaultDatamartMaintenanceQueueDao.findByRequestState(DatamartMaintenanceRequest.CANCEL_REQUEST);

        // State 1 means being canceled.
        for (DatamartMaintenanceRequest dmr : cancelingRequests) {
            if (dmr.getitemDefinitionId().longValue() == itemId) {
                return true;
            }
        }

        return false;
    }

    /**
     * There is a limit on the number of loads of a given type (FULL or INCREMENTAL) that can be in the process state at any time.
     * 
     * For full loads both the full load and the full load with schedule update are counted, whether in process or
     * being canceled.
     * 
     * @param requestType
     *            Datamart maintenance request type
     * @return true if maximum number of requests for a given request type is already reached; false otherwise
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private boolean areMaxNumberOfConcurrentLoadsOfTypeInProgress(int requestType) {

        // Types 0 (full load) and 3 (full load with schedule update) share one limit. Types 1 and
        // 2 are each counted only against their own type. Any other type, such as 4, falls through
        // and is reported as already at the maximum.
        if (requestType == DatamartMaintenanceRequest.FULL_LOAD || requestType == DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE) {

            // FULL loads
            // check for a full load and schedule update in process when trying to start a full load
            List<DatamartMaintenanceRequest> inProcessFullLoadRequests = _defaultDatamartMaintenanceQueueDao.findByRequestTypeAndState(DatamartMaintenanceRequest.FULL_LOAD,
                DatamartMaintenanceRequest.IN_PROCESS);
            List<DatamartMaintenanceRequest> inProcessFullLoadWithScheduleUpdateRequests = _defaultDatamartMaintenanceQueueDao.findByRequestTypeAndState(
                DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE, DatamartMaintenanceRequest.IN_PROCESS);

            // find any full load requests that are currently being canceled
            List<DatamartMaintenanceRequest> cancelingFullLoadRequests = _defaultDatamartMaintenanceQueueDao.findByRequestTypeAndState(DatamartMaintenanceRequest.FULL_LOAD,
                DatamartMaintenanceRequest.CANCEL_REQUEST);

            // find any full load with schedule requests that are currently being canceled
            List<DatamartMaintenanceRequest> cancelingFullLoadWithScheduleUpdateRequests = _defaultDatamartMaintenanceQueueDao.findByRequestTypeAndState(
                DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE, DatamartMaintenanceRequest.CANCEL_REQUEST);

            // For example, a single type 3 request in state 1 makes the sum 1, which is not below
            // MAX_CONCURRENT_FULL_LOADS of 1. No full load of either type may then start.
            if ((inProcessFullLoadRequests.size() + inProcessFullLoadWithScheduleUpdateRequests.size()
                + cancelingFullLoadRequests.size() + cancelingFullLoadWithScheduleUpdateRequests.size()) < MAX_CONCURRENT_FULL_LOADS) {
                return false;
            }
        } else if (requestType == DatamartMaintenanceRequest.SCHEDULED_INCREMENTAL_LOAD || requestType == DatamartMaintenanceRequest.REQUESTED_INCREMENTAL_LOAD) {

            // INCREMENTAL loads
            // check for an incremental request in process when trying to start an incremental load
            List<DatamartMaintenanceRequest> inProcessRequests = _defaultDatamartMaintenanceQueueDao.findByRequestTypeAndState(requestType,
                DatamartMaintenanceRequest.IN_PROCESS);

            // Only requests of the same type in state 2 count here; incremental requests being
            // canceled do not.
            if (inProcessRequests.size() < MAX_CONCURRENT_INCREMENTAL_LOADS) {
                return false;
            }
        }

        LOG.debug("Maximum number of loads of type " + requestType + " already in progress", new Object[] {});
        return true;
    }

    /**
     * Placeholder for requesting that a long running thread stops executing; currently does nothing.
     */
    private void requestStopOfThread() {
    }

    /**
     * Placeholder for checking whether the max number of threads are in use.
     * 
     * @return always false
     */
    private boolean areMaxNumberOfConcurrentThreadsInUse() {

        return false;
    }

    /**
     * Placeholder for finding the ids of threads that have been executing for too long.
     * 
     * @return an empty list
     */
    private List<Long> getTimedOutThreadIds() {

        return new ArrayList<Long>();
    }

    /**
     * Update request state in the database.
     * 
     * @param dmr
     *            - Datamart maintenance request
     * @param requestState
     *            - new request state
     * @return boolean indicating whether the thread owns the request (true) or not (false)
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private boolean setRequestState(DatamartMaintenanceRequest dmr, int requestState) {

        LOG.debug("setting request " + dmr.getId() + " to state " + requestState, new Object[] {});

        // attempt to set this request to the given state unless it already has it
        String inProcessSql = "update " + _defaultSchemaName + ".data_mart_rqst_queue"
            + " set data_mart_rqst_state_id=" + requestState
            + " where data_mart_rqst_queue_id=" + dmr.getId()
            + " and data_mart_rqst_state_id <> " + requestState;

        // The "<> requestState" condition makes this a compare-and-set. When another processor has
        // already moved the row to this state, zero rows change and the caller learns it does not
        // own the request.
        int numberOfRows = _dataAccessService.executeJdbcUpdateStatement(inProcessSql);

        if (numberOfRows == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Set data mart locked value, log an error if no row was updated.
     * 
     * @param dl
     *            - Datamart lock
     * @param lockedState
     *            - 1/0 for locked/unlocked
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private void setLockedState(DatamartLock dl, String lockedState) {

        // A lock already in the target state updates no rows and is logged as an error.
        String isLockedSql = "update " + _defaultSchemaName + ".data_mart_load_lock"
            + " set is_locked=" + lockedState
            + " where data_mart_load_lock_id=" + dl.getId()
            + " and is_locked <> " + lockedState;

        // executeJdbcUpdateStatement will return 0 if unable to mark to locked
        int numberOfRows = _dataAccessService.executeJdbcUpdateStatement(isLockedSql);

        if (numberOfRows == 0) {
            LOG.error(ContainerDatamartServiceErrorCode.SET_DATAMART_LOCKED.getDefaultMessage(), new Object[] {});
        }
    }

    /**
     * Delete a finished row from the datamart maintenance queue.
     * 
     * @param dmr
     *            - Datamart maintenance request
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private void deleteRequest(DatamartMaintenanceRequest dmr) {

        // This deletes by id alone, whatever state the row is in.
        String deleteSql =
            "delete from " + _defaultSchemaName + ".data_mart_rqst_queue"
                + " where data_mart_rqst_queue_id=" + dmr.getId();

        // delete the row
        _dataAccessService.executeJdbcStatement(deleteSql);
    }

    /**
     * Delete all pending requests from queue.
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private void deleteAllPendingRequests() {
        // Rows in state 1 or 2 survive, so loads already running are not dropped. A rebuild-all
        // request in state 0 is deleted here as well.
        String deleteSql = "delete from " + _defaultSchemaName + ".data_mart_rqst_queue"
            + " where data_mart_rqst_state_id=0";
        _dataAccessService.executeJdbcStatement(deleteSql);
    }

    /**
     * Check queue for rebuild all datamarts request. If one is found, then delete all pending requests from queue
     * (since we are rebuilding ALL datamarts and all pending requests will be completed in the process) then
     * create a request for a full load of each active ticket item definition.
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    private void checkForRebuildAllDatamarts() {

        // The lookup does not filter by state; a type 4 request in any state triggers the rebuild.
        List<DatamartMaintenanceRequest> rebuildAllRequests = _defaultDatamartMaintenanceQueueDao.findByRequestType(DatamartMaintenanceRequest.REBUILD_ALL_DATAMARTS);

        if (!rebuildAllRequests.isEmpty()) {

            // delete all pending requests from queue
            deleteAllPendingRequests();

            List<Long> activeTicketDefinitionIdentifiers = _containerDefinitionService.findDefinitionIdByTypeAndSubtypeAndStatus(DefinitionType.ITEM,
                _containerDefinitionService.getDefinitionSubtypeByName(TICKET_SUBTYPE), DefinitionVersionStatus.ACTIVE, -1, -1);

            // create a full load schedule update request for each active ticket item definition
            Calendar startTimeCalendar = _systemTimeService.getCurrentUtcDateTime().toGregorianCalendar();        
            
            // Each active ticket definition gets a pending type 3 request. With no active
            // definitions, only the history entry is written.
            for (Long activeTicketDefinitionId : activeTicketDefinitionIdentifiers) {

                DatamartMaintenanceRequest fullLoadDmr = new DatamartMaintenanceRequest();
                
                fullLoadDmr.setItemDefinitionId(activeTicketDefinitionId);
                fullLoadDmr.setRequestType(DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE);
                fullLoadDmr.setRequestState(DatamartMaintenanceRequest.PENDING);
                // Each request is dated when it is added. The history entry uses
                // startTimeCalendar, taken once before the loop.
                fullLoadDmr.setRequestDate(_systemTimeService.getCurrentUtcDateTime().toGregorianCalendar());
                fullLoadDmr.setRequestDateS(DateTimeZoneUtils.convertDateTimeToSimpleString(_systemTimeService.getCurrentUtcDateTime()));
                _defaultDatamartMaintenanceQueueDao.add(fullLoadDmr);

            }
            
            // Only the first rebuild-all request gets a history entry, with result 3, even when
            // several were queued.
            createHistoryEntry(startTimeCalendar, rebuildAllRequests.get(0), DatamartMaintenanceHistory.DONE);
        }
    }

    /**
     * Create datamart maintenance history entry.
     * 
     * @param startTimeCalendar
     *            - start time of the request processing
     * @param dmr
     *            - Data mart maintenance request
     * @param finalState
     *            - final state of request
     */
    private void createHistoryEntry(Calendar startTimeCalendar, DatamartMaintenanceRequest dmr, int finalState) {

        LOG.debug("Finished processing request " + dmr.getId() + " with final state of " + finalState, new Object[] {});

        // The begin date is stored both as a Calendar and as a string built from the same instant
        // and time zone.
        DateTime startTime = DateTimeZoneUtils.convertMillisecondsToDateTime(
            startTimeCalendar.getTimeInMillis(), startTimeCalendar.getTimeZone());

        // create the history entry
        DatamartMaintenanceHistory dmh = new DatamartMaintenanceHistory();
        dmh.setRequestBeginDate(startTimeCalendar);
        dmh.setRequestBeginDateS(DateTimeZoneUtils.convertDateTimeToSimpleString(startTime));

        dmh.setItemDefinitionId(dmr.getitemDefinitionId());
        dmh.setRequestType(dmr.getRequestType());

        DateTime endTime = _systemTimeService.getCurrentUtcDateTime();
        dmh.setRequestEndDate(endTime.toGregorianCalendar());
        dmh.setRequestEndDateS(DateTimeZoneUtils.convertDateTimeToSimpleString(endTime));

        dmh.setRequestResult(finalState);

        _defaultDatamartMaintenanceHistoryDao.add(dmh);

        LOG.debug("History record created for request " + dmr.getId(), new Object[] {});

    }

    /**
     * Get the pending requests for data mart maintenance. No requests are returned while a publish is in progress.
     * 
     * @return a list of requests to be processed
     */
    private List<DatamartMaintenanceRequest> getRequests() {

        List<DatamartMaintenanceRequest> requests = new ArrayList<DatamartMaintenanceRequest>();

        // This is checked before checkForRebuildAllDatamarts, so a rebuild-all request stays
        // untouched while a publish runs.
        if (_containerDefinitionService.isPublishingInProgress()) {
            LOG.debug("Requests cannot be processed right now because a publish action is in process.", new Object[] {});
            return requests;
        }

        // if too many threads are in use then request that one stops executing
        if (areMaxNumberOfConcurrentThreadsInUse()) {
            requestStopOfThread();
            return requests;
        }

        // check for any rebuild all datamarts requests
        checkForRebuildAllDatamarts();

        // This is read after the rebuild check, so the type 3 requests it adds are part of this
        // run's list.
        requests = _defaultDatamartMaintenanceQueueDao.getAllPendingRequestsInOrder();

        // The schema name is refreshed only when there is work. With an empty queue the field
        // keeps its earlier value.
        if (!requests.isEmpty()) {

            // get default schema name for use in data access statements
            _defaultSchemaName = _dataAccessService.getDefaultSchemaName();
            if (_defaultSchemaName == null) {
                _defaultSchemaName = _dataAccessService.getDefaultCatalogName();
            }
        }

        return requests;
    }

    /**
     * Process the queue for datamart maintenance requests. Each request is either a full load with schedule update,
     * a full load or an incremental load.
     * 
     * If a FULL LOAD WITH SCHEDULE UPDATE or a FULL LOAD was run then the processing will be stopped after processing
     * just one request. INCREMENTAL loads do not stop the processing of the remaining requests.
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public void processQueue() {

        // getRequests runs once. Requests queued during the loop wait for the next call.
        for (DatamartMaintenanceRequest dmr : getRequests()) {

            long itemDefinitionId = dmr.getitemDefinitionId();

            // will return false if the request is already being handled by another thread or if the request cannot be executed
            if (!requestCanBeFulfilled(dmr, itemDefinitionId)) {
                // else go up and read the next pending request from the queue and process.
                continue;
            }

            ItemDefinitionVersion itemDefinitionVersion = (ItemDefinitionVersion) _containerDefinitionService.findActiveVersionByDefinitionId(itemDefinitionId);

            // check if no active ticket version found
            if (itemDefinitionVersion == null) {

                // The request is removed without a history entry. It is already in state 2 from
                // requestCanBeFulfilled, so deleting it keeps an in-process row from blocking the
                // item.
                LOG.warn("Datamart request found no active version for item definition ID={0}.", new Object[] { itemDefinitionId });

                // then delete the row and continue
                deleteRequest(dmr);
                continue;
            }

            // Result 4 stays for a request type that none of the branches below handle, and is
            // recorded as a failure.
            int loadResult = DatamartMaintenanceHistory.FAILED;
            boolean wasFullLoad = false;

            // Each handled branch overwrites this after persisting state 2. Only unhandled types
            // keep this first reading.
            Calendar startTimeCalendar = _systemTimeService.getCurrentUtcDateTime().toGregorianCalendar();

            Long itemDefinitionIdentifier = itemDefinitionVersion.getReferenceId();

            if (dmr.getRequestType() == DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE) {

                // full load with schedule update
                LOG.debug("Datamart full load with schedule update request for item id {0} starting.", itemDefinitionIdentifier.toString());

                // State 2 was already written by requestCanBeFulfilled; here the entity itself is
                // persisted with that state.
                dmr.setRequestState(DatamartMaintenanceRequest.IN_PROCESS);
                _dataAccessService.persist(dmr);
                startTimeCalendar = _systemTimeService.getCurrentUtcDateTime().toGregorianCalendar();

                // Wait 5 seconds before regenerating the tables
                SleepUtils.idleMilliseconds(UPDATED_SCHD_SLEEP_TIME);

                // get container definition version for current item
                ContainerDefinitionVersion parentContainerDefinitionVersion = itemDefinitionVersion.getContainerDefinitionVersion();
                Long containerId = parentContainerDefinitionVersion.getDefinition().getId();

                // regenerate dynamic table scripts
                LOG.debug("Rerunning dynamic table scripts for item id {0}.", itemDefinitionIdentifier.toString());

                // Publishing may have started after the check in requestCanBeFulfilled, so it is
                // awaited before the tables are regenerated.
                try {

                    // if there is a publish in progress then wait for it to complete
                    _definitionVersionPublishingHelper.waitForPublishingToComplete();

                    _dataAccessService.runDynamicTableScripts(itemDefinitionIdentifier, _defaultSchemaName);
                } catch (Throwable ex) {
                    LOG.error(ex,
                        ContainerDatamartServiceErrorCode.PRE_LOAD_FAILED.getDefaultMessage(),
                        new Object[] {});
                    // On a pre-load failure a result 4 history entry is written and the request
                    // goes back to state 0 instead of being deleted, so a later run retries it.
                    // The loop then continues with the next request.
                    createHistoryEntry(startTimeCalendar, dmr, DatamartMaintenanceHistory.FAILED);
                    setRequestState(dmr, DatamartMaintenanceRequest.PENDING);
                    continue;
                }

                // reload schedule data
                try {
                    _datamartWorkScheduleHelper.loadScheduleData(containerId);
                } catch (Throwable ex) {
                    LOG.error(ex,
                        ContainerDatamartServiceErrorCode.PRE_LOAD_FAILED.getDefaultMessage(),
                        new Object[] {});
                    // Same handling as a table script failure: history result 4, request reset to
                    // pending, next request.
                    createHistoryEntry(startTimeCalendar, dmr, DatamartMaintenanceHistory.FAILED);
                    setRequestState(dmr, DatamartMaintenanceRequest.PENDING);
                    continue;
                }

                // perform full load
                loadResult = executeFullLoadForItem(itemDefinitionVersion);
                // wasFullLoad is set whatever loadResult is, so a failed load still ends this run.
                wasFullLoad = true;

            } else if (dmr.getRequestType() == DatamartMaintenanceRequest.FULL_LOAD) {

                // perform full load
                LOG.debug("Datamart full load request for item id {0} starting.", itemDefinitionIdentifier.toString());

                dmr.setRequestState(DatamartMaintenanceRequest.IN_PROCESS);
                _dataAccessService.persist(dmr);
                startTimeCalendar = _systemTimeService.getCurrentUtcDateTime().toGregorianCalendar();

                // This check applies to type 0 only. When the lifecycle is unchanged the load is
                // skipped, result 5 is recorded and wasFullLoad stays false, so the loop goes on
                // to the next request. Type 3 requests always load.
                if (!isLifecycleModified(itemDefinitionVersion)) {
                    LOG.debug("Lifecycle for item {0} did not change since last full load so no full load was executed.",
                        itemDefinitionVersion.getReferenceId().toString());
                    loadResult = DatamartMaintenanceHistory.CANCELED;
                } else {
                    loadResult = executeFullLoadForItem(itemDefinitionVersion);
                    wasFullLoad = true;
                }

            } else if (dmr.getRequestType() == DatamartMaintenanceRequest.SCHEDULED_INCREMENTAL_LOAD || dmr.getRequestType() == DatamartMaintenanceRequest.REQUESTED_INCREMENTAL_LOAD) {

                // perform incremental load
                dmr.setRequestState(DatamartMaintenanceRequest.IN_PROCESS);
                _dataAccessService.persist(dmr);
                startTimeCalendar = _systemTimeService.getCurrentUtcDateTime().toGregorianCalendar();
                loadResult = executeIncrementalLoadForItem(itemDefinitionVersion);
            }

            // A history entry is written for every request reaching this point, including
            // unhandled types with result 4.
            createHistoryEntry(startTimeCalendar, dmr, loadResult);

            // then delete the row
            deleteRequest(dmr);

            // Quit processing requests after doing a full load.
            if (wasFullLoad) {
                // This returns after any executed full load, even a failed or canceled one. The
                // remaining requests wait for the next processQueue call.
                return;
            }
        }

    }

    /**
     * Returns true if a request can be fulfilled. If too many loads of its type are in process, a publish is in
     * process, the datamart is unavailable or the request could not be set to in process then false will be returned.
     * 
     * @param dmr
     *            Datamart maintenance request
     * @param itemDefinitionId
     *            Item definition id
     * @return true if the request can be fulfilled; false otherwise
     */
    private boolean requestCanBeFulfilled(DatamartMaintenanceRequest dmr, long itemDefinitionId) {

        // will return true if there already exist too many loads of the request's type that are in process or being canceled
        if (areMaxNumberOfConcurrentLoadsOfTypeInProgress(dmr.getRequestType())) {
            // The ownership claim comes last, so a request moves to state 2 only after every check
            // passes. A failed check leaves it pending.
            LOG.debug("Request {0} cannot be processed right now because too many loads are already in process.",
                dmr.getId().toString());
            return false;
        }

        // This is checked again per request because getRequests checked only once, and earlier
        // loads in this loop may have taken long.
        if (_containerDefinitionService.isPublishingInProgress()) {
            LOG.debug("Request {0} cannot be processed right now because a publish action is in process.",
                dmr.getId().toString());
            return false;
        }

        // check if the request is currently being processed or is locked
        if (isDatamartUnavailable(itemDefinitionId)) {
            LOG.debug("Request {0} cannot be processed right now because the datamart is in use.",
                dmr.getId().toString());
            return false;
        }

        // attempt to set request to be in process and return boolean indicating whether thread owns the request
        if (!setRequestState(dmr, DatamartMaintenanceRequest.IN_PROCESS)) {
            // This is reached when the row was already in state 2, for example because another
            // processor claimed it between the checks above and this update.
            LOG.debug("Request {0} could not be set to in process. It was either already in process or already completed.",
                dmr.getId().toString());
            return false;
        }

        return true;
    }

    /**
     * Initialize datamart maintenance queue. This will mark any previously in process or canceling requests as NEW
     * requests and unlock any locked datamarts.
     */
    public void initializeDatamartMaintenanceQueue() {

        // get default schema name for use in data access statements
        _defaultSchemaName = _dataAccessService.getDefaultSchemaName();
        if (_defaultSchemaName == null) {
            _defaultSchemaName = _dataAccessService.getDefaultCatalogName();
        }

        // mark any orphaned in process requests as NEW
        List<DatamartMaintenanceRequest> currentInProcessRequests = _defaultDatamartMaintenanceQueueDao.findByRequestState(
            DatamartMaintenanceRequest.IN_PROCESS);

        // Rows still in state 2 or 1 when this runs are treated as orphaned and reset to pending
        // (0) so they are picked up again. Left as they are, isDatamartUnavailable and the
        // full-load limit would block their items.
        for (DatamartMaintenanceRequest orphanedInProcessRequest : currentInProcessRequests) {

            setRequestState(orphanedInProcessRequest, DatamartMaintenanceRequest.PENDING);

        }

        // if a cancel request ended up being left behind then mark those as NEW.
        List<DatamartMaintenanceRequest> currentCancelRequests = _defaultDatamartMaintenanceQueueDao.findByRequestState(
            DatamartMaintenanceRequest.CANCEL_REQUEST);

        for (DatamartMaintenanceRequest orphanedCancelRequest : currentCancelRequests) {

            setRequestState(orphanedCancelRequest, DatamartMaintenanceRequest.PENDING);

        }

        List<DatamartLock> currentlyLockedDatamarts = _defaultDatamartLocksDao.findByLockState(true);

        // mark row locked state as false
        for (DatamartLock orphanedDatamartLock : currentlyLockedDatamarts) {

            // Every lock in the locked state is released. Until then isDatamartUnavailable reports
            // its item as unavailable.
            setLockedState(orphanedDatamartLock, DatamartMaintenanceQueueProcessor.UNLOCKED);

        }

    }

    /**
     * On container shutdown, full loads of types 0 and 3 in state 2 move to state 1. Incremental
     * loads stay in state 2 until initializeDatamartMaintenanceQueue resets them.
     */
    @PreDestroy
    public void cancelAllFullLoads() {

        // get default schema name for use in data access statements
        _defaultSchemaName = _dataAccessService.getDefaultSchemaName();
        if (_defaultSchemaName == null) {
            _defaultSchemaName = _dataAccessService.getDefaultCatalogName();
        }

        // if any full loads are in process then cancel them
        List<DatamartMaintenanceRequest> currentInProcessFullLoadRequests = _defaultDatamartMaintenanceQueueDao.findByRequestTypeAndState(
            DatamartMaintenanceRequest.FULL_LOAD, DatamartMaintenanceRequest.IN_PROCESS);

        for (DatamartMaintenanceRequest orphanedInProcessFullLoadRequest : currentInProcessFullLoadRequests) {

            setRequestState(orphanedInProcessFullLoadRequest, DatamartMaintenanceRequest.CANCEL_REQUEST);

        }

        // if any full loads with schedule updates are in process then cancel them
        List<DatamartMaintenanceRequest> currentInProcessFullLoadWithScheduleRequests = _defaultDatamartMaintenanceQueueDao.findByRequestTypeAndState(
            DatamartMaintenanceRequest.FULL_LOAD_WITH_SCHD_UPDATE, DatamartMaintenanceRequest.IN_PROCESS);

        for (DatamartMaintenanceRequest orphanedInProcessFullLoadWithScheduleRequest : currentInProcessFullLoadWithScheduleRequests) {

            setRequestState(orphanedInProcessFullLoadWithScheduleRequest, DatamartMaintenanceRequest.CANCEL_REQUEST);

        }

    }

    /**
     * Invoke dynamic stored procedure related to item definition of X_Status_Chg
     * to check whether the lifecycle of the item was changed.
     *
     * @param item
     *            - item definition version
     * @return false if no change was found; true otherwise, also when the check failed
     */
    private boolean isLifecycleModified(ItemDefinitionVersion item) {

        Map<String, Object> parameterValues = new HashMap<String, Object>();
        // This is the initial value for the OUT parameter that receives the change count.
        parameterValues.put("p_change_ct", 0);

        String catalogName;
        String itemSchemaName;

        if (_dataAccessService.getDefaultSchemaName() == null) {
            catalogName = item.getSchemaName();
            itemSchemaName = null;
        } else {
            catalogName = _dataAccessService.getDefaultCatalogName();
            itemSchemaName = item.getSchemaName();
        }

        try {
            Map<String, Object> returnValues = _dataAccessService.executeStoredProcedure((item.getName() + "_Status_Chg"),
                catalogName, itemSchemaName, parameterValues, new SqlOutParameter("p_change_ct", Types.INTEGER));

            int returnedCount = (Integer) returnValues.get("p_change_ct");

            // Only a count of exactly 0 means unchanged; any other value leads to a full load.
            if (returnedCount == 0) {
                LOG.debug("Lifecycle for item id {0} was not changed.", item.getReferenceId().toString());
                return false;
            } else {
                LOG.debug("Lifecycle for item id {0} was changed. returnedCount = {1}", item.getReferenceId().toString(), returnedCount);
            }
        } catch (Throwable ex) {
            LOG.error(ex,
                ContainerDatamartServiceErrorCode.FULL_LOAD_FAILED.getDefaultMessage(),
                new Object[] {});
        }

        return true;
    }

}
