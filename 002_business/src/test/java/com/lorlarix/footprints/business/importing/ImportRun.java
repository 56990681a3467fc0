/*
 * Static helpers that the import tests share, called in order. withAuditFields is used when the
 * target definition is published; csv with fromCsv, or immediately alone, builds the
 * ImportTaskHolder; mapping pairs item fields with source columns. After the import is scheduled,
 * waitForTheEnd polls it and outcome sums up its last run. immediately and fromCsv read the
 * current session's user, so a session must be open when they are called.
 */
package com.lorlarix.footprints.business.importing;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.core.dataaccess.dao.ImportErrorResultDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportExecutionRecordDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ImportScheduledTask;
import com.lorlarix.footprints.core.domain.business.importing.ImportCsvResourceType;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.core.ImportErrorResult;
import com.lorlarix.footprints.core.domain.core.ImportExecutionRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportScheduleType;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.domain.core.ImportTaskHolder;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;

/**
 * Shared setup of the import tests: a CSV file, the field mapping as the mapping editor sends it, the task holder of an
 * import run at once, and the wait for the scheduled run to end.
 */
final class ImportRun
{
    /**
     * Only static helpers, so there are no instances.
     */
    private ImportRun()
    {
    }

    /** The item's audit fields that an import fills (created and updated by and on), with the given fields. */
    static FieldDefinitionVersion[] withAuditFields(FieldDefinitionVersion... fields)
    {
        // The given fields come first and the four audit fields follow, so one phone field gives
        // five fields in all.
        List<FieldDefinitionVersion> all = new ArrayList<>(Arrays.asList(fields));
        all.add(audit("createdBy", FieldType.NUMBERFIELD, FieldRole.ATTRIBUTE_CREATED_BY));
        all.add(audit("createdOn", FieldType.DATETIMEFIELD, FieldRole.ATTRIBUTE_CREATED_ON));
        all.add(audit("updatedBy", FieldType.NUMBERFIELD, FieldRole.ATTRIBUTE_UPDATED_BY));
        all.add(audit("updatedOn", FieldType.DATETIMEFIELD, FieldRole.ATTRIBUTE_UPDATED_ON));
        return all.toArray(new FieldDefinitionVersion[all.size()]);
    }

    private static FieldDefinitionVersion audit(String name, FieldType type, FieldRole role)
    {
        FieldDefinitionVersion field = TicketWorkspace.field(name, type);
        // The audit role is set through the field's configuration settings.
        field.updateValue(FieldConfigurationSettings.FIELD_ROLE, role);
        return field;
    }

    /** A CSV file holding the given lines. */
    static File csv(String... lines) throws IOException
    {
        // A new temporary file on each call, deleted when the JVM exits.
        File csv = File.createTempFile("import-", ".csv");
        csv.deleteOnExit();
        // Lines are joined with "\n" and a final newline is added, so csv("a", "b") writes
        // "a\nb\n" in UTF-8.
        Files.write(csv.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        return csv;
    }

    /** The operation reads the CSV file (with its header). */
    static <T extends ImportOperation> ImportTaskHolder<T> fromCsv(T operation, File csv)
    {
        operation.setImportSource(ImportSource.CSV);
        operation.setCsvResourceType(ImportCsvResourceType.NETWORK_RESOURCE);
        // The file is given by its absolute path, under the network-resource type.
        operation.setCsvFilePath(csv.getAbsolutePath());
        operation.setIsCsvHeaderPresent(true);
        operation.setCsvEncoding("UTF-8");
        return immediately(operation);
    }

    /** The operation of the session's user runs at once, once. */
    static <T extends ImportOperation> ImportTaskHolder<T> immediately(T operation)
    {
        // The creator is the session's user, or its component id.
        operation.setCreatedBy(SystemSessionContext.getUserIdOrComponentId());
        operation.setImportScheduleType(ImportScheduleType.IMMEDIATELY);
        operation.setIsRecurrent(false);
        ImportTaskHolder<T> holder = new ImportTaskHolder<>();
        holder.setImportOperation(operation);
        // An empty scheduled task goes with the IMMEDIATELY schedule type, and
        // setIsRecurrent(false) makes it run only once.
        holder.setScheduledTask(new ImportScheduledTask());
        return holder;
    }

    /**
     * A mapping of target fields to source columns (a CSV column by its position), in pairs: field, column, field,
     * column...; the fields of an item (null for users) also by their definition guid, as the mapping editor sends them.
     */
    static ExternalMappingDefinitionVersion mapping(ItemDefinitionVersion item, String... fieldsAndColumns)
    {
        // Base 36 keeps the suffix short; for example, a nanoTime of 1296 gives "100".
        String unique = Long.toString(System.nanoTime(), 36);
        ExternalMappingDefinitionVersion mapping = (ExternalMappingDefinitionVersion) DefinitionType.EXTERNAL_MAPPING.instantiate();
        mapping.setName("mapping " + unique);
        name(mapping, "m" + unique);
        // Steps through the arguments two at a time, so their count must be even; an odd count
        // makes fieldsAndColumns[i + 1] overrun the array.
        for (int i = 0; i < fieldsAndColumns.length; i += 2)
        {
            ExternalMappingFieldDefinitionVersion field = (ExternalMappingFieldDefinitionVersion) DefinitionType.EXTERNAL_MAPPING_FIELD.instantiate();
            field.setSourceFieldName(fieldsAndColumns[i]);
            field.setTargetFieldName(fieldsAndColumns[i + 1]);
            // A null item gives an empty list, so no field guid is set.
            for (FieldDefinitionVersion itemField : item == null ? new ArrayList<FieldDefinitionVersion>() : item.findFieldDefinitionVersions())
            {
                // Matches by internal name, and if several fields share the name, the last one's
                // guid wins.
                if (itemField.getInternalName().equals(fieldsAndColumns[i]))
                {
                    field.setSourceFieldGuid(itemField.getDefinitionGuid());
                }
            }
            // The mapping field's internal name is the column itself, for example "0" or
            // "telephoneNumber".
            name(field, fieldsAndColumns[i + 1]);
            mapping.addExternalMappingFieldDefinitionVersion(field);
        }
        return mapping;
    }

    static ImportOperation waitForTheEnd(ImportOperationDao operationDao, long importId) throws InterruptedException
    {
        // Polls up to 240 times, 500 ms apart, for about two minutes in all.
        for (int i = 0; i < 240; i++)
        {
            ImportOperation operation = operationDao.findById(importId);
            ImportStatus status = operation.getImportStatus();
            // Any of these four statuses ends the wait, and any other status means another poll.
            if (status == ImportStatus.COMPLETED || status == ImportStatus.COMPLETED_WITH_ERRORS
                    || status == ImportStatus.FILE_VALIDATION_ERRORS || status == ImportStatus.CREATED_AND_VERIFIED)
            {
                return operation;
            }
            Thread.sleep(500);
        }
        // Fails the test once the time is up.
        throw new AssertionError("the import did not end");
    }

    /** The last run of the import: "created/updated/rejected" and its errors, each as "line:message". */
    static String outcome(ImportExecutionRecordDao recordDao, ImportErrorResultDao errorDao, long importId)
    {
        // Takes the last record in the order the DAO returns them, as the latest run; an import
        // with no record makes get(-1) throw.
        List<ImportExecutionRecord> runs = recordDao.findImportExecutionRecordsByImportOperationId(importId);
        ImportExecutionRecord run = runs.get(runs.size() - 1);
        // For example, two created, none updated and one rejected gives "2/0/1", and each error
        // then adds " line:message".
        StringBuilder outcome = new StringBuilder().append(run.getCreatedRecords()).append('/').append(run.getUpdatedRecords())
                .append('/').append(run.getRejectedRecords());
        for (ImportErrorResult error : errorDao.findImportErrorResultsByImportExecutionRecordId(run.getId()))
        {
            outcome.append(' ').append(error.getLineNumber()).append(':').append(error.getErrorMessage());
        }
        return outcome.toString();
    }

    // As the mapping editor sends them: every version named, with its guids, active.
    static void name(DefinitionVersion version, String internalName)
    {
        version.setInternalName(internalName);
        version.setExternalName(internalName);
        version.setGuid(UUID.randomUUID().toString());
        version.setDefinitionGuid(UUID.randomUUID().toString());
        version.setDefinitionVersionStatus(DefinitionVersionStatus.ACTIVE);
    }
}
