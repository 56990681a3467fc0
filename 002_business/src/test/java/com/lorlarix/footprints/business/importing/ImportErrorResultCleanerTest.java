/*
 * Integration test of ImportErrorResultCleaner. It stores a user import operation with two runs,
 * one 20 days old and one 1 day old, each holding two error rows, and then calls the cleaner
 * directly. Afterwards it checks that both runs still exist and that only the recent run keeps its
 * error rows.
 */
package com.lorlarix.footprints.business.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.core.dataaccess.dao.ImportErrorResultDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportExecutionRecordDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.domain.core.ImportErrorResult;
import com.lorlarix.footprints.core.domain.core.ImportExecutionRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.domain.core.ImportUserOperation;

/**
 * The import error purge (the work of ImportErrorResultCleaningJob): error rows of executions older than 15 days go,
 * newer ones stay.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ImportErrorResultCleanerTest
{
    /**
     * DAOs of the running server, used to store the operation and read back its runs and error
     * counts.
     */
    @Autowired
    private ImportOperationDao _importOperationDao;

    @Autowired
    private ImportExecutionRecordDao _importExecutionRecordDao;

    @Autowired
    private ImportErrorResultDao _importErrorResultDao;

    @Test
    public void purgesTheErrorsOfOldExecutions()
    {
        ImportUserOperation operation = new ImportUserOperation();
        // The first status constant is used, since the test does not depend on which status the
        // operation has.
        operation.setImportStatus(ImportStatus.values()[0]);
        operation.setCreatedBy(1L);
        // The nanoTime suffix gives each run a different file path.
        operation.setCsvFilePath("/imports/users-" + System.nanoTime() + ".csv");
        // The operation is stored first, so the runs attach to a stored entity and can later be
        // found by its id.
        ImportOperation storedOperation = _importOperationDao.add(operation);
        // As the import code closes its runs: errors added to the run, the runs to the operation, the operation saved.
        DateTime now = DateTime.now(DateTimeZone.UTC);
        // The runs go into an ArrayList, so the list handed to the entity can grow, unlike the
        // fixed-size view from Arrays.asList.
        storedOperation.setImportExecutionRecords(new ArrayList<ImportExecutionRecord>(Arrays.asList(
                execution(now.minusDays(20)), execution(now.minusDays(1)))));
        _importOperationDao.update(storedOperation);

        // The cleaner runs directly, outside any scheduled job, and must return true.
        assertTrue(new ImportErrorResultCleaner().call());

        List<ImportExecutionRecord> records = _importExecutionRecordDao.findImportExecutionRecordsByImportOperationId(
                storedOperation.getId());
        assertEquals(2, records.size());
        for (ImportExecutionRecord record : records)
        {
            // The cutoff is taken from the same "now" as the runs. The run from 20 days ago falls
            // before now minus 15 days and should have 0 errors left; the run from 1 day ago does
            // not and keeps its 2.
            boolean old = record.getExecutionDate().isBefore(now.minusDays(15));
            assertEquals(old ? 0 : 2, _importErrorResultDao.countByImportExecutionRecordId(record.getId()));
        }
    }

    private static ImportExecutionRecord execution(DateTime executionDate)
    {
        ImportExecutionRecord record = new ImportExecutionRecord();
        record.setExecutionDate(executionDate);
        for (int line = 1; line <= 2; line++)
        {
            ImportErrorResult error = new ImportErrorResult();
            error.setLineNumber(line);
            error.setRow("user" + line + ",");
            error.setErrorMessage("login missing");
            record.addError(error);
        }
        return record;
    }
}
