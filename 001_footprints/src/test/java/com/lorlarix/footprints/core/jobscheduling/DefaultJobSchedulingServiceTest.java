/*
 * Drives the scheduling service of the Spring context with jobs in group BackgroundTest. Each
 * job's only parameter is its unique name, so CountingTestJob's per-name counters tell one test's
 * runs from another's. Runs happen on scheduler threads, so checks poll through waitFor against a
 * deadline. Each test deletes its job in finally, and the blocking job is released first so
 * deletion is not held up by it.
 */
package com.lorlarix.footprints.core.jobscheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.TriggerType;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultJobSchedulingServiceTest
{
    @Autowired
    private JobSchedulingService _jobSchedulingService;

    /**
     * The scheduler instance comes from the service itself, and the name is the only job
     * parameter, which CountingTestJob uses as its counter key.
     */
    private JobConfigurationDetail newJob(String name, TriggerType triggerType, String jobClass)
    {
        final JobConfigurationDetail job = new JobConfigurationDetail();
        job.setName(name);
        job.setGroupName("BackgroundTest");
        job.setJobClass(jobClass);
        job.setSchedulerInstance(_jobSchedulingService.getJobSchedulerInstance());
        job.setJobParameterValues(new String[] { name });
        job.setTriggerType(triggerType);
        job.setTriggerFrequency(1);
        job.setEnabled(true);
        return job;
    }

    /**
     * Polls every 50 ms until the condition holds or the deadline passes. It then evaluates the
     * condition once more and returns that result, so a condition that turns true at the last
     * moment still passes.
     */
    private static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException
    {
        final long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * The scheduler runs from the context's start, exported over RMI on its instance's port; a job
     * with a secondly trigger runs twice, does not run while paused and runs again once resumed.
     */
    @Test
    public void secondlyJobRunsIsPausedAndResumes() throws Exception
    {
        assertTrue(_jobSchedulingService.isSchedulerRunning());
        // The factory, asked for the service's own instance id, must return an instance carrying
        // the same id.
        assertEquals(_jobSchedulingService.getSchedulerInstanceId(),
                     JobSchedulingFactory.getInstance(_jobSchedulingService.getSchedulerInstanceId(), true)
                                         .getSchedulerInstanceId());

        final String name = "SecondlyJob-" + System.nanoTime();
        _jobSchedulingService.createJob(newJob(name, TriggerType.SECONDLY, CountingTestJob.class.getName()));
        try
        {
            // Two runs of a secondly trigger with frequency 1 should come well within ten seconds.
            assertTrue(waitFor(() -> CountingTestJob.count(CountingTestJob.RUNS, name) >= 2, 10000));
            assertTrue(CountingTestJob.count(CountingTestJob.PRE_RUNS, name) >= 2);

            _jobSchedulingService.pauseJob(name, "BackgroundTest");
            assertTrue(waitFor(() -> !_jobSchedulingService.isJobRunning(name, "BackgroundTest"), 5000));
            // The assertion below compares this post-run count with the run count, so it needs
            // them to be equal once nothing is running.
            final int runsWhenPaused = CountingTestJob.count(CountingTestJob.POST_RUNS, name);
            // Two and a half seconds spans at least two secondly firings, so a paused trigger that
            // still fired would raise the run count.
            Thread.sleep(2500);
            assertEquals(runsWhenPaused, CountingTestJob.count(CountingTestJob.RUNS, name));

            _jobSchedulingService.resumeJob(name, "BackgroundTest");
            assertTrue(waitFor(() -> CountingTestJob.count(CountingTestJob.RUNS, name) > runsWhenPaused, 10000));
        }
        finally
        {
            _jobSchedulingService.deleteJob(_jobSchedulingService.getJobConfiguration(name, "BackgroundTest"));
        }
        // After deleteJob the stored configuration is gone, so the lookup returns null.
        assertNull(_jobSchedulingService.getJobConfiguration(name, "BackgroundTest"));
    }

    @Test
    public void cronJobShowsItsNextRun() throws Exception
    {
        final String name = "CronJob-" + System.nanoTime();
        final JobConfigurationDetail job = newJob(name, TriggerType.CRON, CountingTestJob.class.getName());
        // The expression fires daily at 12:30:00. The reference time of 13:00 UTC is already past
        // that, so the expected next execution is 12:30 UTC on the following day.
        job.setCron("0 30 12 * * ?");
        job.setTimeZone("UTC");
        _jobSchedulingService.createJob(job);
        try
        {
            final JobConfigurationDetail stored = _jobSchedulingService.getJobConfiguration(name, "BackgroundTest");
            final DateTime reference = new DateTime(2026, 3, 1, 13, 0, DateTimeZone.UTC);
            // The next run is computed from the cron and time zone read back from storage, so this
            // also checks that createJob kept both.
            final Date next = _jobSchedulingService.calculateNextExecution(stored.getCron(), reference,
                                                                          stored.getTimeZone());
            assertEquals(new DateTime(2026, 3, 2, 12, 30, DateTimeZone.UTC).toDate(), next);
        }
        finally
        {
            _jobSchedulingService.deleteJob(_jobSchedulingService.getJobConfiguration(name, "BackgroundTest"));
        }
    }

    /**
     * Removing a job while it runs is refused and leaves it scheduled: it runs again once the
     * running execution ends.
     */
    @Test
    public void runningJobIsNotRemovedAndRunsAgain() throws Exception
    {
        final String name = "RunningJob-" + System.nanoTime();
        _jobSchedulingService.createJob(newJob(name, TriggerType.SECONDLY, BlockingTestJob.class.getName()));
        try
        {
            // Waits until the blocking job is inside run, so the removal below meets a running
            // execution.
            assertTrue(waitFor(() -> _jobSchedulingService.isJobRunning(name, "BackgroundTest"), 10000));
            try
            {
                _jobSchedulingService.removeJob(name, "BackgroundTest");
                fail("A running job was removed.");
            }
            catch (JobSchedulingServiceException ex)
            {
                // The refusal comes as MAX_TIME_TO_WAIT_EXCEEDED, and the job stays scheduled for
                // the check that follows.
                assertEquals(JobSchedulingServiceErrorCode.MAX_TIME_TO_WAIT_EXCEEDED, ex.getErrorCode());
            }
            // RUNS is read before the release, so a later increase can only come from a new
            // execution.
            final int runs = BlockingTestJob.RUNS.get();
            // A latch of count 1 opens once and stays open, so the current run and every later run
            // return at once.
            BlockingTestJob.RELEASE.countDown();
            assertTrue(waitFor(() -> BlockingTestJob.RUNS.get() > runs, 10000));
        }
        finally
        {
            // A second countDown on an open latch does nothing. If the test failed before
            // releasing, it frees a still-blocked run so deletion can proceed.
            BlockingTestJob.RELEASE.countDown();
            _jobSchedulingService.deleteJob(_jobSchedulingService.getJobConfiguration(name, "BackgroundTest"), 10L,
                                            Boolean.FALSE);
        }
    }

    /** Runs until the test releases it. */
    public static class BlockingTestJob extends CountingTestJob
    {
        /**
         * Static and shared across all tests in the JVM: once counted down, it never blocks again.
         */
        static final CountDownLatch RELEASE = new CountDownLatch(1);

        /**
         * This static counter hides CountingTestJob.RUNS and counts every call to this override,
         * whatever the job name.
         */
        static final AtomicInteger RUNS = new AtomicInteger();

        @Override
        public boolean run(String[] args)
        {
            RUNS.incrementAndGet();
            try
            {
                RELEASE.await();
            }
            catch (InterruptedException ex)
            {
                // Restores the interrupt flag so the calling thread still sees the interruption
                // after run returns.
                Thread.currentThread().interrupt();
            }
            return true;
        }
    }

    @Test
    public void jobOfAnUnknownClassIsRefused()
    {
        final String name = "UnknownClassJob-" + System.nanoTime();
        try
        {
            // An unknown class name must be refused at creation with JOB_EXECUTION_ERROR, and no
            // configuration may be left stored.
            _jobSchedulingService.createJob(newJob(name, TriggerType.IMMEDIATE, "com.lorlarix.footprints.NoSuchJob"));
            fail("A job of an unknown class was accepted.");
        }
        catch (JobSchedulingServiceException ex)
        {
            assertEquals(JobSchedulingServiceErrorCode.JOB_EXECUTION_ERROR, ex.getErrorCode());
        }
        assertNull(_jobSchedulingService.getJobConfiguration(name, "BackgroundTest"));
    }
}
