/*
 * Launches importUserJob directly, with an operation id that is not stored, and expects the run to
 * fail. It then reads Spring Batch's metadata tables in the tenant's system schema with plain SQL.
 * It checks that the job execution, its importOperationId parameter and exactly one step execution
 * were saved, and that the step read zero rows.
 */
package com.lorlarix.footprints.business.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;

import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The import jobs from the started server, launched as ImportExecutionStrategy launches them (the job's incrementer,
 * then importOperationId and isValidation): the job repository keeps the execution, its parameters and its steps in
 * Batch's tables of the static schema. The operation id is not there, so the first step fails before reading a row
 * (ImportListener's IMPORT_NOT_FOUND).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ImportJobRepositoryTest
{
    /**
     * The job launcher, the import job bean and the server's data source come from the running
     * context.
     */
    @Autowired
    private JobLauncher _jobLauncher;
    @Autowired
    @Qualifier("importUserJob")
    private Job _importUserJob;
    @Autowired
    @Qualifier("dataSource")
    private DataSource _dataSource;

    @Test
    public void theJobRepositoryKeepsALaunchedImportJobWithItsParametersAndSteps() throws Exception
    {
        // The negated clock value gives a fresh negative id on each run.
        long missingOperationId = -System.currentTimeMillis();
        // Starts from the incrementer's first parameters, getNext(null), so each launch makes a
        // new job instance, and then adds the two parameters the import job reads.
        JobParameters jobParameters = new JobParametersBuilder(_importUserJob.getJobParametersIncrementer().getNext(null))
                .addLong("importOperationId", missingOperationId)
                .addString("isValidation", "false")
                .toJobParameters();

        // The assertions that follow read the final status straight from the returned execution.
        JobExecution execution = _jobLauncher.run(_importUserJob, jobParameters);

        assertEquals(BatchStatus.FAILED, execution.getStatus());
        assertFalse(execution.getAllFailureExceptions().isEmpty());
        JdbcTemplate jdbc = new JdbcTemplate(_dataSource);
        // Batch's tables live in the schema named after the tenant id with "_system" appended.
        String schema = BootstrapUtils.getTenantId() + "_system";
        // The join on the job instance also checks that the stored execution belongs to
        // importUserJob.
        assertEquals("FAILED", jdbc.queryForObject("SELECT e.status FROM " + schema + ".batch_job_execution e"
                + " JOIN " + schema + ".batch_job_instance i ON i.job_instance_id = e.job_instance_id"
                + " WHERE e.job_execution_id = ? AND i.job_name = 'importUserJob'", String.class, execution.getId()));
        // Batch stores a Long parameter in the long_val column, keyed by the parameter's name.
        assertEquals(Long.valueOf(missingOperationId), jdbc.queryForObject("SELECT long_val FROM " + schema + ".batch_job_execution_params"
                + " WHERE job_execution_id = ? AND key_name = 'importOperationId'", Long.class, execution.getId()));
        // Each step row becomes "name:status:read_count", and exactly one row is expected: the
        // staging step, failed, with 0 rows read.
        List<String> steps = jdbc.queryForList("SELECT step_name || ':' || status || ':' || read_count FROM " + schema + ".batch_step_execution"
                + " WHERE job_execution_id = ?", String.class, execution.getId());
        assertEquals("[importUserStagingStep:FAILED:0]", steps.toString());
    }
}
