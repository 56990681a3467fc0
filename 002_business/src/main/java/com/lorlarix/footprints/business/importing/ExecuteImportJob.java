package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Scheduled job that executes imports.
 * 
 * 
 */
public class ExecuteImportJob implements ScheduledJob {

    // ======================================== INSTANCE FIELDS =========================================

    private static final int POOL_SIZE = 5; // how many threads

    /** Executor for managing the running of import jobs. */
    private ThreadPoolExecutor _importsToRunExecutor;

    @Autowired
    private ImportOperationDao _importOperationDao;

    @Autowired
    private ImportExecutionStrategyFactory _importExecutionStrategyFactory;
    
    @Autowired
    private SystemTimeService _systemTimeService;
    
    @Autowired
    private ImportPublishingHelper _importPublishingHelper;
    
    @Autowired
    private ImportLoggingHelper _importLoggingHelper;
    

    // ===================================== INTERFACE ====================================

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean run(String[] jobParameters) {

        Long importOperationId = null;
        boolean isImmediateRun = false;
        // Missing parameters are a no-op that still reports success. An unparsable id reports
        // failure.
        if (jobParameters == null || jobParameters.length == 0) {
            _importLoggingHelper.debug("No job parameters specified. Exiting job execution.");
            return true;
        }

        // Convert specified param as Long
        try {
            // Parameter 0 is the operation id. The optional parameter 1 forces a run regardless of
            // the schedule date; Boolean.parseBoolean treats anything but "true" (any case) as
            // false.
            importOperationId = Long.parseLong(jobParameters[0]);
            if (jobParameters.length > 1) {
                isImmediateRun = Boolean.parseBoolean(jobParameters[1]);
            }
        } catch (NumberFormatException ex) {
            _importLoggingHelper.error("Could not convert job parameter into a Long. Value specfied: "
                + jobParameters[0]);
            return false;
        }

        try {

            ImportOperation importOperationToExecute = _importOperationDao.findById(importOperationId);

            // check whether we should run the job (depending on whether it was recurrent and when the next execution planned is)
            if (isImmediateRun || shouldExecuteCronJob(importOperationToExecute)) {

                ImportExecutionStrategy importExecutionStrategy = _importExecutionStrategyFactory.getExecutor(importOperationToExecute);
                importExecutionStrategy.setImportOperation(importOperationToExecute);
                // The import runs on the pool, and true is returned once it is submitted. Failures
                // inside the import itself do not change this result.
                _importsToRunExecutor.submit(importExecutionStrategy);
            }

            return true;

        } catch (Throwable th) {
            // Any Throwable from the lookup or the submission, including a rejected submission,
            // makes the job report false.
            _importLoggingHelper.error(th, "Error executing Import job.");
        }

        return false;
    }

    @Override
    public SystemComponent getSystemComponent() {
        return SystemComponent.IMPORT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void preRun(String[] jobParameters) {
        
        // to avoid sonar violations
        NopUtils.unused(jobParameters);

        // we need to Autowire the scheduled bean, otherwise it won't be initialized
        ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
        // Autowiring has to happen first, since the publishing helper used next is an injected
        // field.
        applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
        
        // Wait for publishing to complete.
        _importPublishingHelper.waitForPublishingToComplete(null, null);

        // The pool is created only once and holds five threads. Further imports queue until a
        // thread is free.
        if (_importsToRunExecutor == null) {
            _importsToRunExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(POOL_SIZE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void postRun(String[] jobParameters) {

        // to avoid sonar violations
        NopUtils.unused(jobParameters); 
        
        if (_importsToRunExecutor != null) {
            // shutdown lets already submitted imports finish but accepts no new ones.
            _importsToRunExecutor.shutdown();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void interrupt() {
        // intentionally empty: running imports are not interrupted
    }
    
    /**
     * Return whether a recurrent import should run now.
     * @param importOperation the import operation to check
     * @return true if the scheduled date has been reached
     */
    private boolean shouldExecuteCronJob(ImportOperation importOperation) {
        
        DateTime nextRunTimeExecution = importOperation.getScheduleDate();
        DateTime currentTime = _systemTimeService.getCurrentUtcDateTime();
        
        boolean shouldExecuteCronJob = false;
        // The import runs when the current time is at or past the schedule date. For example, a
        // 10:00 schedule checked at exactly 10:00 runs.
        if (currentTime.isAfter(nextRunTimeExecution) || currentTime.isEqual(nextRunTimeExecution)) {
            shouldExecuteCronJob = true;
        }
        
        _importLoggingHelper.debug(importOperation, "Checking whether recurrent import task should be executed. Next run time: {0}, result: {1}.", nextRunTimeExecution, shouldExecuteCronJob);
        return shouldExecuteCronJob;
    }

}
