package com.lorlarix.footprints.business.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lorlarix.footprints.core.dataaccess.dao.ImportErrorResultDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportExecutionRecordDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.domain.core.ImportErrorResult;
import com.lorlarix.footprints.core.domain.core.ImportExecutionRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.domain.core.ImportUserOperation;
import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The import error purge from the started server: the daily ImportErrorResultCleaningJob that the start schedules,
 * run as the scheduler runs it, removes the error results of import runs older than 15 days and keeps the others.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ImportErrorResultPurgeTest
{
    private static final String JOB_NAME = "ImportErrorResultCleaningJob";

    @Autowired
    private JobSchedulingService _jobSchedulingService;
    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private ImportOperationDao _importOperationDao;
    @Autowired
    private ImportExecutionRecordDao _importExecutionRecordDao;
    @Autowired
    private ImportErrorResultDao _importErrorResultDao;

    @Test
    public void theDailyPurgeRemovesTheErrorsOfRunsOlderThanFifteenDays() throws Exception
    {
        JobConfigurationDetail job = _jobSchedulingService.getJobConfiguration(JOB_NAME, JOB_NAME);
        assertNotNull(job);
        assertEquals(TriggerType.DAILY, job.getTriggerType());

        DateTime now = DateTime.now(DateTimeZone.UTC);
        Long oldRun = addRunWithTwoErrors(now.minusDays(20));
        Long recentRun = addRunWithTwoErrors(now.minusDays(14));

        final ScheduledJob scheduledJob = (ScheduledJob) Class.forName(job.getJobClass()).getDeclaredConstructor().newInstance();
        final String[] parameters = job.getJobParameterValues();
        Boolean result = _systemSessionService.executeWithComponentContext(scheduledJob.getSystemComponent(),
                new SessionContextExecutionCallback<Boolean>()
                {
                    @Override
                    public Boolean execute()
                    {
                        scheduledJob.preRun(parameters);
                        try
                        {
                            return scheduledJob.run(parameters);
                        }
                        finally
                        {
                            scheduledJob.postRun(parameters);
                        }
                    }
                });
        assertEquals(Boolean.TRUE, result);

        // the cleaner runs on the job's own thread
        for (int i = 0; i < 300 && _importErrorResultDao.countByImportExecutionRecordId(oldRun) > 0; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(0, _importErrorResultDao.countByImportExecutionRecordId(oldRun));
        assertEquals(2, _importErrorResultDao.countByImportExecutionRecordId(recentRun));
    }

    private Long addRunWithTwoErrors(DateTime executionDate)
    {
        ImportUserOperation operation = new ImportUserOperation();
        operation.setImportStatus(ImportStatus.COMPLETED_WITH_ERRORS);
        operation.setCreatedBy(1L);
        operation.setCsvFilePath("/imports/users-" + System.nanoTime() + ".csv");
        ImportOperation storedOperation = _importOperationDao.add(operation);

        ImportExecutionRecord record = new ImportExecutionRecord();
        record.setImportOperation(storedOperation);
        record.setExecutionDate(executionDate);
        record.setTotalRecords(2);
        record.setRejectedRecords(2);
        ImportExecutionRecord storedRecord = _importExecutionRecordDao.add(record);
        for (int line = 1; line <= 2; line++)
        {
            ImportErrorResult error = new ImportErrorResult();
            error.setImportExecutionRecord(storedRecord);
            error.setLineNumber(line);
            error.setRow("user" + line + ",");
            error.setErrorMessage("login missing");
            _importErrorResultDao.add(error);
        }
        return storedRecord.getId();
    }
}
