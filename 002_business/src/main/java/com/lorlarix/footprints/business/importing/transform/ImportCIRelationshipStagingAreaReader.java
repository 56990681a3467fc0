/*
 * Reads CI relationship rows from a staging table. Reading is inherited from
 * ImportsStagingAreaReader; this class only supplies the row mapper. The mapper is built from the
 * current staging table specification, that specification's import operation and the container
 * definition service.
 */
package com.lorlarix.footprints.business.importing.transform;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.importing.ImportCIRelationshipStagingAreaRowMapper;
import com.lorlarix.footprints.business.importing.staging.ImportDynamicTableSpecification;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

/**
 * {@link ImportCIRelationshipStagingAreaReader} is responsible for reading rows from the staging area table.
 *
 */
@Component("importCIRelationshipStagingAreaReader")
@Scope("step")
public class ImportCIRelationshipStagingAreaReader extends ImportsStagingAreaReader {
    /**
     * Passed to each row mapper this reader creates.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Override
    protected RowMapper<Object> getRowMapper() {
        // A new mapper is built on every call, from the specification as it stands at that moment.
        ImportDynamicTableSpecification stagingTableSpecification = getImportStagingTableSpecification();
        return new ImportCIRelationshipStagingAreaRowMapper(stagingTableSpecification,
                stagingTableSpecification.getImportOperation(), _containerDefinitionService);
    }
}
