/*
 * Scheduled job that launches the Spring Batch job for PIM calendar syncing. preRun must be called
 * before run, because it fills this instance's autowired fields from the business Spring context
 * and builds the transaction template that run uses. run launches the batch job with a timestamp
 * parameter and reports success as true and any failure as false. postRun and interrupt do
 * nothing.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class PimSyncingJob implements ScheduledJob {

    private static final String CURRENT_TIME = "currentTime";
    private static final Log LOG = LogFactory.getLog();

    @Autowired
    @Qualifier("pimSyncingJob")
    private Job _pimSyncingJob;
    @Autowired
    private JobLauncher _jobLauncher;
    @Autowired
    private SystemTimeService _systemTimeService;
    @Autowired
    private PlatformTransactionManager _platformTransactionManager;

    /**
     * Created in initTransactionTemplate and null until preRun has run.
     */
    private TransactionTemplate _transactionTemplate;

    /**
     * @return the _transactionTemplate
     */
    protected TransactionTemplate getTransactionTemplate() {
        return _transactionTemplate;
    }

    public boolean run(String[] jobParameters) {
        NopUtils.unused(jobParameters);
        Boolean result = (Boolean) _transactionTemplate.execute(new TransactionCallback() {
            public Object doInTransaction(TransactionStatus mainTransactionStatus) {
                try {
                    // Taking the current time as a parameter makes each launch's parameters
                    // distinct, so Spring Batch treats every run as a new job instance instead of
                    // refusing to rerun a completed one.
                    JobParameters jobLauncherParameters = new JobParametersBuilder().addLong(CURRENT_TIME, _systemTimeService.getTimeMillis())
                                    .toJobParameters();
                    _jobLauncher.run(_pimSyncingJob, jobLauncherParameters);
                } catch (Throwable ex) {
                    LOG.error(ex, "Pim Syncing Job could not perform synchronization.");
                    // Transaction would be rolled back if an error occur
                    mainTransactionStatus.setRollbackOnly();
                    return false;
                }
                return true;
            }
        });
        return result;
    }

    public void preRun(String[] jobParameters) {
        NopUtils.unused(jobParameters);
        ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
        // autowireBean fills the @Autowired fields of this existing instance, and they stay null
        // until this line runs.
        applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
        initTransactionTemplate();
    }

    protected void initTransactionTemplate() {
        _transactionTemplate = new TransactionTemplate(_platformTransactionManager);
        // NOT_SUPPORTED runs the callback with no active transaction and suspends any transaction
        // already bound to the thread.
        _transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
    }

    public void postRun(String[] jobParameters) {
        NopUtils.unused(jobParameters);
        // pending to NOP
    }

    public void interrupt() {
        // pending to Nop
    }

    /**
     * Ties this job to the CALENDAR system component, the same component context the helper uses
     * for its lookups.
     */
    public SystemComponent getSystemComponent() {
        return SystemComponent.CALENDAR;
    }
}
