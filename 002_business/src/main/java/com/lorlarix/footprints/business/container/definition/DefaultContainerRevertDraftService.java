/*
 * Creates and restores snapshots of a container definition by calling the
 * p_ContainerSnapshot$Create and p_ContainerSnapshot$Revert stored procedures through
 * DataAccessService, each within a transaction. revertDraft runs the revert only when no revert
 * for that definition is already running in this JVM and the snapshot DAO reports a snapshot;
 * after the procedure succeeds, it resets the data access caches. A static set of in-progress
 * definition ids keeps two reverts of the same definition from overlapping. Each procedure reports
 * a status string that must parse to SUCCESS; any other outcome, including an exception during the
 * call, is logged and turned into a ContainerRevertDraftServiceException.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.dao.ContainerSnapshotDao;
import com.lorlarix.footprints.core.dataaccess.dao.PublishingLogDao;
import com.lorlarix.footprints.core.domain.business.ContainerSnapshotStatus;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import java.sql.Clob;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.stereotype.Service;

@Service
public class DefaultContainerRevertDraftService implements ContainerRevertDraftService {

    private final static Log LOG = LogFactory.getLog();

    private static final String CONTAINER_DEFINITION_ID_PARAMETER_NAME = "pContainerDefnId";
    private static final String SNAPSHOT_RETURN_STATUS_PARAMETER_NAME = "pSnapshotReturnStatus";
    private static final String CONTAINER_SNAPSHOT_ID_PARAMETER_NAME = "pCntnrSnapshotIdOut";
    private static final String CONTAINER_SNAPSHOT_ID_TO_REVERT_PARAMETER_NAME = "pCntnrSnapshotIdToRevert";
    private static final String SNAPSHOT_CREATE_DATE_PARAMETER_NAME = "pCreateDate";
    private static final String CONTAINER_DEFINITIONS_DIFFERENCE_PARAMETER_NAME = "pRevertDiffReport";

    /**
     * getSubString takes a 1-based start and a length, so these two values log the difference
     * report from its first character, up to 8000 characters.
     */
    private static final int MIN_DEFINITION_DIFF_LOG_MESSAGE_SIZE = 1;
    private static final int MAX_DEFINITION_DIFF_LOG_MESSAGE_SIZE = 8000;
    /**
     * Static and synchronized, so every instance and thread in the JVM shares it; an id stays here
     * from the add in executeContainerRevertStoredProcedure until that call finishes.
     */
    private static final Set<Long> REVERT_IN_PROGRESS_DEFINITION_IDS = Collections.synchronizedSet(new HashSet<Long>());

    @Autowired
    private ContainerSnapshotDao _containerSnapshotDao;
    @Autowired
    private DataAccessService _dataAccessService;
    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private SystemTimeService _systemTimeService;
    @Autowired
    private PublishingLogDao _logDao;

    public DefaultContainerRevertDraftService() {}

    /**
     * Returns an empty map when a revert for the id is already running or no snapshot exists;
     * otherwise returns the procedure's output parameters. The in-progress check here is only a
     * shortcut; the atomic add inside the procedure call is what reserves the id.
     */
    public Map<String, Object> revertDraft(long containerDefinitionId, Long snapshotId) throws Exception {
        Map<String, Object> results = new HashMap<String, Object>();
        if (!isRevertDraftInProgress(containerDefinitionId)) {
            if (isDraftSnapshotAvailable(containerDefinitionId)) {
                results = executeContainerRevertStoredProcedure(containerDefinitionId, snapshotId);
                // Reached only when the procedure returned SUCCESS, since any failure throws first
                // and leaves the caches as they were.
                _dataAccessService.resetCaches();
            }
        }
        return results;
    }

    @Override
    public void takeContainerSnapshot(long containerDefinitionId) throws Exception {
        executeCreateContainerSnapshotStoredProcedure(containerDefinitionId);
    }

    public boolean isDraftSnapshotAvailable(long containerDefinitionId) {
        return _containerSnapshotDao.isContainerSnapshotAvailable(containerDefinitionId);
    }

    @Override
    public boolean isRevertDraftInProgress(long containerDefinitionId) {
        return REVERT_IN_PROGRESS_DEFINITION_IDS.contains(containerDefinitionId);
    }

    private Map<String, Object> executeContainerRevertStoredProcedure(long containerDefinitionId, Long snapshotId) throws Exception {
        ContainerSnapshotStatus status = null;
        Map<String, Object> outputParameters = null;
        // Set.add returns false when another thread reserved this id between the check in
        // revertDraft and here; an empty map is then returned without calling the procedure.
        if (!REVERT_IN_PROGRESS_DEFINITION_IDS.add(containerDefinitionId)) {
            return new HashMap<String, Object>();
        }

        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Calling Container Revert Stored Procedure for container definition id = " + containerDefinitionId);
            }

            Map<String, Object> parameterValues = new HashMap<String, Object>();
            parameterValues.put(CONTAINER_DEFINITION_ID_PARAMETER_NAME, containerDefinitionId);
            parameterValues.put(CONTAINER_SNAPSHOT_ID_TO_REVERT_PARAMETER_NAME, snapshotId);

            SqlOutParameter definitionsDiff = null;
            // On SQL Server the difference report is declared LONGVARCHAR and later read as a
            // Clob; other vendors declare Types.OTHER and the value is logged as it comes back.
            if (DatabaseVendorType.SQLSERVER.equals(_dataAccessService.getDatabaseProvider().getDatabaseVendorType())) {
                definitionsDiff = new SqlOutParameter(CONTAINER_DEFINITIONS_DIFFERENCE_PARAMETER_NAME, Types.LONGVARCHAR);
            } else {
                definitionsDiff = new SqlOutParameter(CONTAINER_DEFINITIONS_DIFFERENCE_PARAMETER_NAME, Types.OTHER);
            }

            outputParameters =
                    _dataAccessService.executeStoredProcedureWithinTransaction(
                            "p_ContainerSnapshot$Revert",
                            _dataAccessService.getDefaultCatalogName(),
                            _dataAccessService.getDefaultSchemaName(),
                            parameterValues,
                            new SqlParameter[] { new SqlParameter(CONTAINER_DEFINITION_ID_PARAMETER_NAME, Types.BIGINT),
                                    new SqlParameter(CONTAINER_SNAPSHOT_ID_TO_REVERT_PARAMETER_NAME, Types.BIGINT),
                                    new SqlOutParameter(CONTAINER_SNAPSHOT_ID_PARAMETER_NAME, Types.BIGINT),
                                    new SqlOutParameter(SNAPSHOT_RETURN_STATUS_PARAMETER_NAME, Types.OTHER),
                                    definitionsDiff });

            if (LOG.isDebugEnabled()) {
                LOG.debug("Container Revert Stored Procedure for container definition id = " + containerDefinitionId
                        + " executed successfully");
            }

            // A missing status makes toString throw and an unknown name makes valueOf throw; both
            // land in the catch below with status still null.
            status = ContainerSnapshotStatus.valueOf(outputParameters.get(SNAPSHOT_RETURN_STATUS_PARAMETER_NAME).toString());
            // The id is released on this success path and again in the catch, so a failed revert
            // does not block later ones.
            REVERT_IN_PROGRESS_DEFINITION_IDS.remove(containerDefinitionId);
        } catch (Throwable ex) {
            LOG.error("Container Revert Stored Procedure execution failed. Reason: " + StackUtils.getStackTraceSummary(ex));
            REVERT_IN_PROGRESS_DEFINITION_IDS.remove(containerDefinitionId);
        }

        if (ContainerSnapshotStatus.SUCCESS != status) {
            throw new ContainerRevertDraftServiceException(
                    ContainerRevertDraftServiceErrorCode.ERROR_REVERTING_CONTAINER_SNAPSHOT,
                    new Object[] { containerDefinitionId, status });
        }

        LOG.warn("Container Revert procedure executed succesfully, reverted to snapshot id = "
                + outputParameters.get(CONTAINER_SNAPSHOT_ID_PARAMETER_NAME) + " , container definition id = "
                + containerDefinitionId);

        // Logging the difference is best effort: a failed cast or Clob read is only logged, and
        // the output parameters are still returned.
        try {
            if (DatabaseVendorType.SQLSERVER.equals(_dataAccessService.getDatabaseProvider().getDatabaseVendorType())) {
                LOG.warn("Difference between Draft Container Definition and Published Container Definition states: \n"
                        + ((Clob) outputParameters.get(CONTAINER_DEFINITIONS_DIFFERENCE_PARAMETER_NAME)).getSubString(
                                MIN_DEFINITION_DIFF_LOG_MESSAGE_SIZE, MAX_DEFINITION_DIFF_LOG_MESSAGE_SIZE));
            } else {
                LOG.warn("Difference between Draft Container Definition and Published Container Definition states: \n"
                        + outputParameters.get(CONTAINER_DEFINITIONS_DIFFERENCE_PARAMETER_NAME));
            }
        } catch (Throwable th) {
            LOG.error("Unable to log container definitions difference. Reason: " + StackUtils.getStackTraceSummary(th));
        }
        return outputParameters;
    }

    private void executeCreateContainerSnapshotStoredProcedure(long containerDefinitionId) throws Exception {
        ContainerSnapshotStatus status = null;
        Map<String, Object> outputParameters = new HashMap<String, Object>();

        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Calling Container Create Snapshot Stored Procedure for container definition id = "
                        + containerDefinitionId);
            }

            Map<String, Object> parameterValues = new HashMap<String, Object>();
            parameterValues.put(CONTAINER_DEFINITION_ID_PARAMETER_NAME, containerDefinitionId);
            // Going through a local date-time drops the UTC zone before the millis are taken, so
            // the timestamp holds the UTC wall-clock fields read in the JVM's default zone rather
            // than the same instant.
            parameterValues.put(SNAPSHOT_CREATE_DATE_PARAMETER_NAME,
                    new Timestamp(_systemTimeService.getCurrentUtcDateTime().toLocalDateTime().toDateTime().getMillis()));

            outputParameters =
                    _dataAccessService.executeStoredProcedureWithinTransaction(
                            "p_ContainerSnapshot$Create",
                            _dataAccessService.getDefaultCatalogName(),
                            _dataAccessService.getDefaultSchemaName(),
                            parameterValues,
                            new SqlParameter[] {
                                    new SqlParameter(CONTAINER_DEFINITION_ID_PARAMETER_NAME, Types.BIGINT),
                                    new SqlParameter(SNAPSHOT_CREATE_DATE_PARAMETER_NAME, Types.TIMESTAMP),
                                    new SqlOutParameter(CONTAINER_SNAPSHOT_ID_PARAMETER_NAME, Types.BIGINT),
                                    new SqlOutParameter(SNAPSHOT_RETURN_STATUS_PARAMETER_NAME, Types.OTHER) });

            if (LOG.isDebugEnabled()) {
                LOG.debug("Container Create Snapshot Stored Procedure for container definition id = "
                        + containerDefinitionId + " was executed");
            }

            // As in the revert call, a missing or unknown status is caught below and leaves status
            // null.
            status = ContainerSnapshotStatus.valueOf(outputParameters.get(SNAPSHOT_RETURN_STATUS_PARAMETER_NAME).toString());
        } catch (Throwable ex) {
            LOG.error("Container Create Snapshot Stored Procedure execution failed. Reason: "
                    + StackUtils.getStackTraceSummary(ex));
        }

        // Any status other than SUCCESS, null included, aborts with
        // ERROR_CREATING_CONTAINER_SNAPSHOT.
        if (ContainerSnapshotStatus.SUCCESS != status) {
            throw new ContainerRevertDraftServiceException(
                    ContainerRevertDraftServiceErrorCode.ERROR_CREATING_CONTAINER_SNAPSHOT,
                    new Object[] { containerDefinitionId, status });
        }

        LOG.forceInfo(getClass(), "Created container snapshot ID=" + outputParameters.get(CONTAINER_SNAPSHOT_ID_PARAMETER_NAME)
                + " for container definition ID=" + containerDefinitionId);
    }

    /**
     * Goes straight to the snapshot DAO and does not consult or change the in-progress set.
     */
    public void invalidateAllContainerSnapshots(long containerDefinitionId) {
        _containerSnapshotDao.invalidateAllContainerSnapshots(containerDefinitionId);
    }

}
