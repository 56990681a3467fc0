package com.lorlarix.footprints.business.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        operation.setImportStatus(ImportStatus.values()[0]);
        operation.setCreatedBy(1L);
        operation.setCsvFilePath("/imports/users-" + System.nanoTime() + ".csv");
        ImportOperation storedOperation = _importOperationDao.add(operation);
        DateTime now = DateTime.now(DateTimeZone.UTC);
        ImportExecutionRecord old = addExecution(storedOperation, now.minusDays(20), 2);
        ImportExecutionRecord recent = addExecution(storedOperation, now.minusDays(1), 2);

        assertTrue(new ImportErrorResultCleaner().call());

        assertEquals(0, _importErrorResultDao.countByImportExecutionRecordId(old.getId()));
        assertEquals(2, _importErrorResultDao.countByImportExecutionRecordId(recent.getId()));
    }

    private ImportExecutionRecord addExecution(ImportOperation operation, DateTime executionDate, int errors)
    {
        ImportExecutionRecord record = new ImportExecutionRecord();
        record.setImportOperation(operation);
        record.setExecutionDate(executionDate);
        record.setTotalRecords(errors);
        record.setRejectedRecords(errors);
        ImportExecutionRecord stored = _importExecutionRecordDao.add(record);
        for (int line = 1; line <= errors; line++)
        {
            ImportErrorResult error = new ImportErrorResult();
            error.setImportExecutionRecord(stored);
            error.setLineNumber(line);
            error.setRow("user" + line + ",");
            error.setErrorMessage("login missing");
            _importErrorResultDao.add(error);
        }
        return stored;
    }
}
