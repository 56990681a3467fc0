/*
 * Creates the staging table for an import operation inside a transaction. It takes the mapping
 * from the CI-relationships lookup for ImportCIRelationshipsOperation instances and from the
 * operation's mapping definition id otherwise. It then builds an ImportDynamicTableSpecification
 * from the operation and mapping. Last, it drops any table with that schema and name and publishes
 * the new definition.
 */
package com.lorlarix.footprints.business.importing.staging;

import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportStagingTableHelper;
import com.lorlarix.footprints.business.importing.ImportingService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;
import com.lorlarix.footprints.core.domain.core.ImportOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Handles the creation and removal of staging tables.
 */
@Component
public class ImportStagingAreaHandler {

  @Autowired
  private DataAccessService _dataAccessService;
  @Autowired
  private ImportingService _importingService;
  @Autowired
  private ImportStagingTableHelper _stagingTableHelper;
  @Autowired
  private ImportLoggingHelper _importLoggingHelper;
  /**
   * Shared by every call on this instance, so one call's drop and publish cannot interleave with
   * another's.
   */
  private Object _stagingAreaLock = new Object();

  @Transactional
  public ImportDynamicTableSpecification createStagingTable(ImportOperation importOperation) {

    _importLoggingHelper.debug(importOperation, "Creating staging table for import operation");
    ExternalMappingDefinitionVersion mapping = null;
    if (importOperation instanceof ImportCIRelationshipsOperation) {
      mapping = _importingService.getExternalMappingForCIRelationshipsImport( (ImportCIRelationshipsOperation) importOperation);
    } else {
      mapping = _importingService.getExternalMappingDefinitionVersion(importOperation.getExternalMappingDefinition().getId());
    }

    final ImportDynamicTableSpecification stagingTableSpecificiation = new ImportDynamicTableSpecification(importOperation, mapping);

    synchronized (_stagingAreaLock) {
      _importLoggingHelper.debug(importOperation, "Deleting previously existing staging table {0}", stagingTableSpecificiation.getName());
      // Dropping first means a repeated run under the same table name starts from a freshly
      // published, empty table.
      _stagingTableHelper.deleteExistingTable(stagingTableSpecificiation.getSchemaName(), stagingTableSpecificiation.getName());
      _dataAccessService.publishDefinitionToDatabase(stagingTableSpecificiation);
    }

    return stagingTableSpecificiation;
  }
}
