/*
 * The test walks one import operation through its statuses, reading it back from
 * ImportOperationDao after each step. It is CREATED after scheduling, CREATED_AND_VERIFIED after
 * the validation job and COMPLETED after runTask. The validation job is driven by hand with one
 * single-element parameter array for preRun, run and postRun. The import id links the job, the DAO
 * lookups and ImportRun.outcome; runTask instead takes the scheduled task's own id.
 */
package com.lorlarix.footprints.business.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.dao.ImportErrorResultDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportExecutionRecordDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ImportScheduledTask;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportScheduleType;
import com.lorlarix.footprints.core.domain.core.ImportSolutionOperation;
import com.lorlarix.footprints.core.domain.core.ImportTaskHolder;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

/**
 * A manual-only solution import from a CSV file: scheduled by the administrator, validated by the validation job (a dry
 * run of importSolutionJob), then run on request through the importing service.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ValidatedImportTest
{
    @Autowired
    private DefaultImportingService _importingService;
    @Autowired
    private DefaultContainerDefinitionService _definitionService;
    @Autowired
    private ImportOperationDao _importOperationDao;
    @Autowired
    private ImportExecutionRecordDao _importExecutionRecordDao;
    @Autowired
    private ImportErrorResultDao _importErrorResultDao;
    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private UserManagementService _userManagementService;

    /**
     * Ends the administrator session opened in the test, only if one is still valid.
     */
    @After
    public void endSession()
    {
        if (SystemSessionContext.hasValidSession())
        {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void validatesAManualImportAndRunsItOnRequest() throws Exception
    {
        ItemDefinitionVersion solution = TicketWorkspace.publish("SOLUTION", null, _definitionService, _systemSessionService,
                _userManagementService, ImportRun.withAuditFields(TicketWorkspace.field("cost", FieldType.NUMBERFIELD)));
        ImportSolutionOperation operation = new ImportSolutionOperation();
        operation.setItemDefinition(solution.getDefinition());
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        ImportTaskHolder<ImportSolutionOperation> holder = ImportRun.fromCsv(operation, ImportRun.csv("title,cost", "Restart it,10", "Plug it in,20"));
        // Set after the holder is built and before scheduleImport, so the operation is stored as
        // manual-only. As the next assertion shows, it stays CREATED rather than becoming ready
        // for import.
        operation.setImportScheduleType(ImportScheduleType.MANUAL_ONLY);
        ImportScheduledTask task = _importingService.scheduleImport(holder, ImportRun.mapping(solution, "title", "0", "cost", "1"), null, null);
        ImportOperation stored = _importOperationDao.findById(task.getImportId());
        // A scheduled-once import is READY_FOR_IMPORT at this point; the manual one has not moved
        // on.
        assertEquals(ImportStatus.CREATED, stored.getImportStatus());

        // The validation job, as the scheduler runs it, on the operation made ready for validation: a dry run.
        stored.setImportStatus(ImportStatus.READY_FOR_VALIDATION);
        // The new status is written to storage before the job starts, because the job is handed
        // nothing but the import id as a string.
        _importOperationDao.update(stored);
        // The job's only parameter is the import id as text, e.g. "57" for import 57.
        String[] parameters = { task.getImportId().toString() };
        ValidateImportJob validation = new ValidateImportJob();
        // preRun, run and postRun are called in that order, as runJob does in the notification
        // tests, and run must return true.
        validation.preRun(parameters);
        assertTrue(validation.run(parameters));
        validation.postRun(parameters);
        assertEquals(ImportStatus.CREATED_AND_VERIFIED, ImportRun.waitForTheEnd(_importOperationDao, task.getImportId()).getImportStatus());

        // Then run on request: both solutions are created.
        assertTrue(_importingService.runTask(task.getId()));
        assertEquals(ImportStatus.COMPLETED, ImportRun.waitForTheEnd(_importOperationDao, task.getImportId()).getImportStatus());
        // Two rows were created and none refused, where the CSV tests with a bad cost give
        // "2/0/1".
        assertEquals("2/0/0", ImportRun.outcome(_importExecutionRecordDao, _importErrorResultDao, task.getImportId()));
    }
}
