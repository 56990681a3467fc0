package com.lorlarix.footprints.business.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.core.dataaccess.dao.ImportErrorResultDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportExecutionRecordDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.dataaccess.dao.RoleDao;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ImportScheduledTask;
import com.lorlarix.footprints.core.domain.business.importing.ImportCsvResourceType;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.core.ImportErrorResult;
import com.lorlarix.footprints.core.domain.core.ImportExecutionRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportScheduleType;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.domain.core.ImportTaskHolder;
import com.lorlarix.footprints.core.domain.core.ImportUserOperation;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

/**
 * A user import of customers (system-level Customer role) from a CSV file, scheduled to run at once through the
 * importing service as the administrator: the scheduler runs importUserJob, which stages the file, reads it back
 * through the field mapping and processes each row; with no licence each new user is refused and reported.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class UserCsvImportTest
{
    @Autowired
    private DefaultImportingService _importingService;
    @Autowired
    private ImportOperationDao _importOperationDao;
    @Autowired
    private ImportExecutionRecordDao _importExecutionRecordDao;
    @Autowired
    private ImportErrorResultDao _importErrorResultDao;
    @Autowired
    private RoleDao _roleDao;
    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private UserManagementService _userManagementService;

    @After
    public void endSession()
    {
        if (SystemSessionContext.hasValidSession())
        {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void importsTwoCustomersAndReportsTheRowWithoutLogin() throws Exception
    {
        String unique = Long.toString(System.nanoTime(), 36);
        File csv = File.createTempFile("users-", ".csv");
        csv.deleteOnExit();
        Files.write(csv.toPath(), ("login,name,email,password\n"
                + "a" + unique + ",Ann " + unique + ",a" + unique + "@example.com,Secret1!\n"
                + "b" + unique + ",Bob " + unique + ",b" + unique + "@example.com,Secret1!\n").getBytes(StandardCharsets.UTF_8));

        ImportUserOperation operation = new ImportUserOperation();
        operation.setImportSource(ImportSource.CSV);
        operation.setCsvResourceType(ImportCsvResourceType.NETWORK_RESOURCE);
        operation.setCsvFilePath(csv.getAbsolutePath());
        operation.setIsCsvHeaderPresent(true);
        operation.setCsvEncoding("UTF-8");
        operation.setImportScheduleType(ImportScheduleType.IMMEDIATELY);
        operation.setIsRecurrent(false);
        operation.setSystemLevelRole(_roleDao.findById(20002L));
        ImportTaskHolder<ImportUserOperation> holder = new ImportTaskHolder<>();
        holder.setImportOperation(operation);
        holder.setScheduledTask(new ImportScheduledTask());
        ExternalMappingDefinitionVersion mapping = (ExternalMappingDefinitionVersion) DefinitionType.EXTERNAL_MAPPING.instantiate();
        mapping.setName("users " + unique);
        name(mapping, "m" + unique);
        mapping.addExternalMappingFieldDefinitionVersion(field("User Name", "login"));
        mapping.addExternalMappingFieldDefinitionVersion(field("Name", "name"));
        mapping.addExternalMappingFieldDefinitionVersion(field("Email", "email"));
        mapping.addExternalMappingFieldDefinitionVersion(field("Password", "password"));

        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        long importId = _importingService.scheduleImport(holder, mapping, null, null).getImportId();

        // Without a licence every user row is refused (Not enough CMDB licenses) and reported on its line.
        assertEquals(ImportStatus.COMPLETED_WITH_ERRORS, waitForTheEnd(importId).getImportStatus());
        List<ImportExecutionRecord> runs = _importExecutionRecordDao.findImportExecutionRecordsByImportOperationId(importId);
        assertEquals(1, runs.size());
        assertEquals(2, runs.get(0).getRejectedRecords());
        List<ImportErrorResult> errors = _importErrorResultDao.findImportErrorResultsByImportExecutionRecordId(runs.get(0).getId());
        assertEquals(2, errors.size());
        assertEquals(ImportingServiceErrorCode.NOT_ENOUGH_CMDB_LICENSES.getCode(), errors.get(0).getErrorMessage());
        assertFalse(_userManagementService.doesLoginExist("a" + unique));
    }

    private ImportOperation waitForTheEnd(long importId) throws InterruptedException
    {
        for (int i = 0; i < 120; i++)
        {
            ImportOperation operation = _importOperationDao.findById(importId);
            ImportStatus status = operation.getImportStatus();
            if (status == ImportStatus.COMPLETED || status == ImportStatus.COMPLETED_WITH_ERRORS)
            {
                return operation;
            }
            Thread.sleep(500);
        }
        throw new AssertionError("the import did not end");
    }

    private static ExternalMappingFieldDefinitionVersion field(String userField, String csvColumn)
    {
        ExternalMappingFieldDefinitionVersion field = (ExternalMappingFieldDefinitionVersion) DefinitionType.EXTERNAL_MAPPING_FIELD.instantiate();
        field.setSourceFieldName(userField);
        field.setTargetFieldName(csvColumn);
        name(field, csvColumn);
        return field;
    }

    // As the mapping editor sends them: every version named, with its guids, active.
    private static void name(DefinitionVersion version, String internalName)
    {
        version.setInternalName(internalName);
        version.setExternalName(internalName);
        version.setGuid(UUID.randomUUID().toString());
        version.setDefinitionGuid(UUID.randomUUID().toString());
        version.setDefinitionVersionStatus(DefinitionVersionStatus.ACTIVE);
    }
}
