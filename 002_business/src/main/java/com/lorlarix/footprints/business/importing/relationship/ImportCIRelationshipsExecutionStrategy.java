/*
 * Supplies the CI relationship import job and the extra job parameters that job is started with.
 * Outside validation mode, getAdditionalJobParameters reads the current import operation. For the
 * asset core source it asks the asset management service for a CMDB export of the chosen data
 * view, device types and device groups. It then polls until that export is finished and passes the
 * export's URL and file name to the job. Other sources get the key names themselves as placeholder
 * values. If the export cannot be obtained, the failure is logged, the import is closed with
 * errors, and the map is still returned to the caller.
 */
package com.lorlarix.footprints.business.importing.relationship;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementAdministrationService;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementException;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementService;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.ImportCMDBDataViewType;
import com.lorlarix.footprints.business.importing.DefaultImportingServiceHelper;
import com.lorlarix.footprints.business.importing.ImportExecutionStrategy;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportingServiceErrorCode;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ImportCMDBDataResult;
import com.lorlarix.footprints.core.domain.business.importing.AssetCoreImportDataViewType;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.infrastructure.utility.common.SleepUtils;

import java.util.Map;

import org.springframework.batch.core.Job;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * ImportCIRelationships execution strategy.
 */
@Component("importCIRelationshipsExecutionStrategy")
@Scope("prototype")
public class ImportCIRelationshipsExecutionStrategy extends
    ImportExecutionStrategy {

    /**
     * Job parameter keys for the export file's URL and name; for non asset core sources the same
     * strings double as placeholder values.
     */
    private static final String ASSET_CORE_IMPORT_FILE_URL = "assetCoreImportFileUrl";
    private static final String ASSET_CORE_IMPORT_FILE_NAME = "assetCoreImportFileName";

    @Autowired
    private ImportLoggingHelper _importLoggingHelper;
    @Autowired
    @Qualifier("importCIRelationshipsJob")
    private Job _importCIRelationshipsJob;
    @Autowired
    private AssetManagementService _assetManagementService;
    @Autowired
    private AssetManagementAdministrationService _assetManagementAdministrationService;
    @Autowired
    private DefaultImportingServiceHelper _defaultImportingServiceHelper;

    @Override
    protected Job getImportJob() {
        return _importCIRelationshipsJob;
    }

    @Override
    protected Map<String, String> getAdditionalJobParameters(boolean isValidationMode) {
        Map<String, String> additionalJobParameters = Maps.newHashMap();

        // In validation mode the map is returned empty, so no export is requested from the server.
        if (isValidationMode) {
            return additionalJobParameters;
        }

        // The cast relies on the operation held by the base strategy being a relationships import
        // operation.
        ImportCIRelationshipsOperation operation = (ImportCIRelationshipsOperation) getImportOperation();

        try {
            // Only the asset core source triggers the remote export and the polling wait; every
            // other source takes the else branch immediately.
            if (operation.getImportSource() == ImportSource.ASSET_CORE) {
                ImportCMDBDataResult resultFile = findFileFromAssetCore(operation);

                additionalJobParameters.put(ASSET_CORE_IMPORT_FILE_URL, resultFile.getUrl());
                additionalJobParameters.put(ASSET_CORE_IMPORT_FILE_NAME, resultFile.getFileName());
            }
            else {
                // Placeholder values when the source is not the asset core server
                additionalJobParameters.put(ASSET_CORE_IMPORT_FILE_URL, ASSET_CORE_IMPORT_FILE_URL);
                additionalJobParameters.put(ASSET_CORE_IMPORT_FILE_NAME, ASSET_CORE_IMPORT_FILE_NAME);
            }
        }
        catch (AssetManagementException ex) {
            // Both puts come after the lookup, so a failed lookup leaves the map empty. The import
            // is then closed as COMPLETED_WITH_ERRORS with the BCM import error code, and the
            // empty map is still returned below.
            _importLoggingHelper
                .error(ex, operation,
                       "Could not get additional parameters for the Import Operation");
            _defaultImportingServiceHelper.closeImportWithErrorCode(
                getImportOperation(), ImportStatus.COMPLETED_WITH_ERRORS,
                ImportingServiceErrorCode.BCM_IMPORT_ERROR.getCode());
        }

        return additionalJobParameters;
    }

    private ImportCMDBDataResult findFileFromAssetCore(
        ImportCIRelationshipsOperation importOperation) {
        // DEVICE is the default view. Only NETWORK_RELATIONS and SOFTWARE_RELATIONS select another
        // view, so any other data view type falls through to DEVICE.
        ImportCMDBDataViewType importCMDBDataViewType = ImportCMDBDataViewType.DEVICE;

        String[] deviceTypes = importOperation.getAssetCoreImportTypes();
        String[] groupIds = importOperation.getAssetCoreDeviceGroups();

        if (importOperation.getAssetCoreDataViewType() == AssetCoreImportDataViewType.NETWORK_RELATIONS) {
            importCMDBDataViewType = ImportCMDBDataViewType.NETWORK_REL;
        }
        else if (importOperation.getAssetCoreDataViewType() == AssetCoreImportDataViewType.SOFTWARE_RELATIONS) {
            importCMDBDataViewType = ImportCMDBDataViewType.SOFTWARE_REL;
        }

        return importCMDBData(importCMDBDataViewType,
                              deviceTypes, groupIds);
    }

    /**
     * Import CMDB data.
     * 
     * @param importCMDBDataViewType
     *            the import CMDB data view type
     * @param deviceTypes
     *            the device types
     * @param groupIds
     *            the group ids
     * @return the import CMDB data result
     */
    private ImportCMDBDataResult importCMDBData(
        ImportCMDBDataViewType importCMDBDataViewType, String[] deviceTypes,
        String[] groupIds) {
        _importLoggingHelper.debug(getImportOperation(),
                                   "Obtaining CMDB data from the BCM server");

        // The returned result already names the export file, but that file may not be finished
        // yet; the loop below checks its state by file name.
        ImportCMDBDataResult result = _assetManagementService.importCMDBData(
            importCMDBDataViewType, deviceTypes, groupIds);

        AssetCoreServerInfo config = _assetManagementAdministrationService.getAssetCoreServerConfiguration();
        // Polling budget is one check up front plus at most pollingTries further checks, each
        // after sleeping interval milliseconds. For example, 3 tries at 2000 ms gives up to four
        // checks and about 6 seconds of sleep. With 0 tries only the first check is made.
        int pollingTries = config.getImportPollingTries();
        int tries = 0;
        long interval = config.getImportPollingInterval();

        boolean fileIsAvailable = _assetManagementService.isImportCMDBDataFinished(result.getFileName());
        while (!fileIsAvailable && tries < pollingTries) {
            // Sleep for the configured polling interval
            SleepUtils.idleMilliseconds(interval);

            fileIsAvailable = _assetManagementService.isImportCMDBDataFinished(result.getFileName());

            tries++;
        }

        // The result is returned only once the server reports the file finished; otherwise the
        // wait is treated as a failure.
        if (fileIsAvailable) {
            return result;
        }
        else {
            _importLoggingHelper.debug(
                getImportOperation(),
                "Could not obtain import data from BCM Server URL: {0}",
                result.getUrl());
            // This exception is caught by getAdditionalJobParameters, which closes the import with
            // errors.
            throw new AssetManagementException(
                AssetManagementServiceErrorCode.ERROR_CMDB_IMPORT_CANNOT_GET_URL);
        }
    }

}
