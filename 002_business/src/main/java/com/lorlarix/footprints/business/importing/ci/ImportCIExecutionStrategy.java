/*
 * Runs a configuration-item import as a Spring Batch job and, when the source is the asset core
 * server, first has that server produce the data file and waits until it is ready. getImportJob
 * and getAdditionalJobParameters override the base strategy's hooks. getAdditionalJobParameters
 * calls findFileFromAssetCore, which picks a CMDB view type and calls importCMDBData once, or
 * twice for devices with the two results joined by semicolons. importCMDBData requests the export,
 * then polls with the configured tries and interval, and throws AssetManagementException if the
 * file never becomes available. Prototype scope gives each bean lookup a new instance.
 */
package com.lorlarix.footprints.business.importing.ci;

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
import com.lorlarix.footprints.core.domain.business.importing.ImportCIOperation;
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

@Component("importCIExecutionStrategy")
@Scope(value="prototype")
public class ImportCIExecutionStrategy extends ImportExecutionStrategy {

    /**
     * Job parameter key for the file URL; for the device view its value holds two semicolon-joined
     * URLs.
     */
    private static final String ASSET_CORE_IMPORT_FILE_URL = "assetCoreImportFileUrl";
    
    /**
     * Job parameter key for the file name, joined the same way as the URL for devices.
     */
    private static final String ASSET_CORE_IMPORT_FILE_NAME = "assetCoreImportFileName";
    
    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    @Autowired
    @Qualifier("importCIJob")
    private Job _importCIJob;
    
    @Autowired
    private AssetManagementService _assetManagementService;
    
    @Autowired
    private AssetManagementAdministrationService _assetManagementAdministrationService;

    @Autowired
    private DefaultImportingServiceHelper _defaultImportingServiceHelper;

    
    @Override
    protected Job getImportJob() {
        return _importCIJob;
    }
    
    @Override
    protected Map<String, String> getAdditionalJobParameters(boolean isValidationMode) {
        Map<String, String> additionalJobParameters = Maps.newHashMap();
        // Validation runs get no file parameters, so they send no request to the asset core
        // server.
        if (isValidationMode) {
            return additionalJobParameters;
        }
        // The cast assumes the operation on this strategy is an ImportCIOperation; any other type
        // fails with ClassCastException.
        ImportCIOperation operation = (ImportCIOperation) getImportOperation();
        try {
            if (operation.getImportSource() == ImportSource.ASSET_CORE) {
                ImportCMDBDataResult resultFile = findFileFromAssetCore(operation);
                additionalJobParameters.put(ASSET_CORE_IMPORT_FILE_URL,  resultFile.getUrl());
                additionalJobParameters.put(ASSET_CORE_IMPORT_FILE_NAME,  resultFile.getFileName());
            } else {
                // For other sources each key maps to its own name, so both parameters are present
                // but carry no real location.
                additionalJobParameters.put(ASSET_CORE_IMPORT_FILE_URL,  ASSET_CORE_IMPORT_FILE_URL);
                additionalJobParameters.put(ASSET_CORE_IMPORT_FILE_NAME,  ASSET_CORE_IMPORT_FILE_NAME);
            }
        } catch (AssetManagementException ex) {
            _importLoggingHelper.error(operation, "Import CI operation failed.", ex);
            _defaultImportingServiceHelper.closeImportWithErrorCode(getImportOperation(), 
                    ImportStatus.COMPLETED_WITH_ERRORS, 
                    ImportingServiceErrorCode.BCM_IMPORT_ERROR.getCode());
        }
        return additionalJobParameters;
    }
    
    public ImportCMDBDataResult findFileFromAssetCore(ImportCIOperation importOperation) {
        // DEVICE is the default, so a data view type matching none of the three branches makes a
        // single DEVICE request without the financial data.
        ImportCMDBDataViewType importCMDBDataViewType = ImportCMDBDataViewType.DEVICE;
        String[] deviceTypes = importOperation.getAssetCoreImportTypes();
        String[] groupIds = importOperation.getAssetCoreDeviceGroups();
        if (importOperation.getAssetCoreDataViewType() == AssetCoreImportDataViewType.DEVICE) {
            return getImportCMDBDataResultForDevices(deviceTypes, groupIds);
        } else if (importOperation.getAssetCoreDataViewType() == AssetCoreImportDataViewType.SOFTWARE_CATALOG) {
            importCMDBDataViewType = ImportCMDBDataViewType.SOFTWARE_CATALOG;
        } else if (importOperation.getAssetCoreDataViewType() == AssetCoreImportDataViewType.SOFTWARE) {
            importCMDBDataViewType = ImportCMDBDataViewType.SOFTWARE;
        }
        return importCMDBData(importCMDBDataViewType, deviceTypes, groupIds);
    }

    /**
     * When importing devices we obtain two results:
     *   1) For DEVICE view type.
     *   2) For DEVICE_FINANCIAL_DATA view type.
     * Their URLs and file names are passed to the job joined by ";".
     * @param deviceTypes the device types on which to fetch the result.
     * @param groupIds the groups ids on which to fetch the result.
     * @return the ImportCMDBDataResult.
     */
    private ImportCMDBDataResult getImportCMDBDataResultForDevices(String[] deviceTypes, String[] groupIds) {
        ImportCMDBDataResult devices = importCMDBData(ImportCMDBDataViewType.DEVICE, deviceTypes, groupIds);
        // The second request runs only after the first file is ready, because each importCMDBData
        // call polls to completion before returning.
        ImportCMDBDataResult financialData = importCMDBData(ImportCMDBDataViewType.DEVICE_FINANCIAL_DATA, deviceTypes, groupIds);
        ImportCMDBDataResult mergedResult = new ImportCMDBDataResult();
        // Example: URLs a and b become "a;b", so both values list devices first and financial data
        // second.
        mergedResult.setUrl(devices.getUrl() + ";" + financialData.getUrl());
        mergedResult.setFileName(devices.getFileName() + ";" + financialData.getFileName());
        return mergedResult;
    }


    public ImportCMDBDataResult importCMDBData(ImportCMDBDataViewType importCMDBDataViewType, String[] deviceTypes, String[] groupIds) {
        _importLoggingHelper.debug(getImportOperation(), "Obtaining CMDB data from the BCM server");
        // The export is started first, and the file name it returns is the handle that is polled.
        ImportCMDBDataResult result = _assetManagementService.importCMDBData(importCMDBDataViewType, deviceTypes, groupIds);
        
        AssetCoreServerInfo config = _assetManagementAdministrationService.getAssetCoreServerConfiguration();
        int pollingTries = config.getImportPollingTries();
        // The loop makes one check right away, then up to pollingTries further checks, each after
        // sleeping interval milliseconds. For example, 5 tries at 2000 ms waits at most about 10
        // seconds after the first check. Zero or negative tries means a single check.
        int tries = 0;
        long interval = config.getImportPollingInterval();
        
        boolean fileIsAvailable = _assetManagementService.isImportCMDBDataFinished(result.getFileName());
        while (!fileIsAvailable && tries < pollingTries) {
            SleepUtils.idleMilliseconds(interval);
            fileIsAvailable = _assetManagementService.isImportCMDBDataFinished(result.getFileName());
            tries++;
        }
        
        if (!fileIsAvailable) {
            // Only the URL is logged, at debug level, before the exception.
            _importLoggingHelper.debug(getImportOperation(), "Could not obtain import data from BCM Server URL: {0}", result.getUrl());
            throw new AssetManagementException(AssetManagementServiceErrorCode.ERROR_CMDB_IMPORT_CANNOT_GET_URL);
        }
        return result;
    }
    
}
