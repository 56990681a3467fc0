/*
 * Declares the import operations: looking up import operations and their scheduled tasks by id,
 * creating and deleting jobs, and resolving external mapping definition versions.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ImportScheduledTask;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;
import com.lorlarix.footprints.core.domain.core.ImportOperation;

/**
 * Schedules and runs imports and looks up their operations and external mappings.
 */
public interface ImportingService {

    ImportOperation findImportOperationById(Long id);

    ImportScheduledTask findImportScheduledTaskByImportId(Long id);

    /**
     * A job is created from its name alone, while both deletions take a name and a group, so
     * callers must know the group when deleting.
     */
    void createJob(String jobName, ImportOperation importOperation);

    void deleteJob(String jobName, String groupName);

    void deleteObsoleteJob(String jobName, String groupName);

    /**
     * The mapping for CI relationship imports is resolved from the operation itself, while the
     * generic lookup below takes a definition id.
     */
    ExternalMappingDefinitionVersion getExternalMappingForCIRelationshipsImport(ImportCIRelationshipsOperation importOperation);

    ExternalMappingDefinitionVersion getExternalMappingDefinitionVersion(Long definitionId);
}
