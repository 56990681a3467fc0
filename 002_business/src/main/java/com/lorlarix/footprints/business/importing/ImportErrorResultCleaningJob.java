/*
 * Runs the import error cleanup asynchronously as a scheduled job under the IMPORT system
 * component. run() lazily creates a single-thread executor, submits a new cleaner and returns
 * without waiting, so success means the task was queued, not that it finished. postRun() shuts
 * that executor down, which lets an already queued cleanup finish but accepts no new tasks.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Class ImportErrorResultCleaningJob.
 */
public class ImportErrorResultCleaningJob implements ScheduledJob {
    
    /** The Constant LOG. */
    private static final Log LOG = LogFactory.getLog();

    /** The import error result cleanup executor. */
    private ExecutorService _importErrorResultCleanupExecutor;

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.core.jobscheduling.ScheduledJob#run(java.lang.String[])
     */
    @Override
    public boolean run(String[] jobParameters) {
        try {
            // The pool is created only while the field is null and then reused, and its single
            // thread runs this instance's cleanups one at a time.
            initializeThreadPool();
            final ImportErrorResultCleaner cleaner = new ImportErrorResultCleaner();
            // The returned Future is not kept, so the cleaner's result never reaches run(); the
            // inner catch is the only place its failures are logged, and it turns them into a
            // false task result.
            _importErrorResultCleanupExecutor.submit(() -> {
                try {
                    return cleaner.call();
                } catch (Throwable th) {
                    LOG.error(th, "Error executing Import Error Result Cleaner!");
                    return false;
                }
            });
            // Logged straight after submission, before the cleaner has run.
            LOG.info(String.format("Import Error Result Cleaning job was executed succesfully, job parameters: %s", Arrays.asList(jobParameters)));
        } catch (Throwable th) {
            // Reached only if creating the pool or submitting the task throws, and then the job
            // reports failure.
            LOG.error(th, "Error executing Import Error Result Cleaning job!");
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.core.jobscheduling.ScheduledJob#preRun(java.lang.String[])
     */
    @Override
    public void preRun(String[] jobParameters) {
        NopUtils.unused(jobParameters);
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.core.jobscheduling.ScheduledJob#postRun(java.lang.String[])
     */
    @Override
    public void postRun(String[] jobParameters) {
        NopUtils.unused(jobParameters);
        // The field stays null when run() never created the pool.
        if(_importErrorResultCleanupExecutor != null) {
            // shutdown() neither waits for nor cancels the submitted cleanup; it still runs to
            // completion.
            _importErrorResultCleanupExecutor.shutdown();
        }        
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.core.jobscheduling.ScheduledJob#interrupt()
     */
    @Override
    public void interrupt() {
        
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.core.jobscheduling.ScheduledJob#getSystemComponent()
     */
    @Override
    public SystemComponent getSystemComponent() {
        // Matches the component the cleaner uses for its session context.
        return SystemComponent.IMPORT;
    }

    /**
     * Initialize thread pool.
     */
    private void initializeThreadPool() {
        if(_importErrorResultCleanupExecutor == null) {
            _importErrorResultCleanupExecutor = Executors.newFixedThreadPool(1);
        }
    }

}
