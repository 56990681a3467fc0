/*
 * Scheduled job that hands the notification recipient history cleanup to a single-thread executor
 * and returns without waiting for it. run creates the pool on first use and submits a
 * NotificationEmailCleaner. postRun then shuts the pool down, which lets the submitted cleanup
 * finish but refuses new tasks.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A scheduled job implementation to perform Notification recipient history cleaning.
 */
public class NotificationEmailCleaningJob implements ScheduledJob {

    private static final Log LOG = LogFactory.getLog();

    private ExecutorService _notificationCleanupExecutor;

    public NotificationEmailCleaningJob() {
        super();
    }

    @Override
    public boolean run(String[] jobParameters) {
        try {
            initializeThreadPool();
            final NotificationEmailCleaner cleaner = new NotificationEmailCleaner();
            // The task catches and logs its own failures, because the returned Future is not kept
            // and nothing else would observe the exception.
            _notificationCleanupExecutor.submit(() -> {
                try {
                    return cleaner.call();
                } catch (Throwable th) {
                    LOG.error(th, "Error cleaning Notification recipient history!");
                    return false;
                }
            });
            // Success is logged and returned as soon as the task is queued; the outcome of the
            // cleanup itself only shows in the task's error log.
            LOG.info(String.format("Notification Email Cleaning job was executed succesfully, job parameters: %s", Arrays.asList(jobParameters)));
            return true;
        } catch (Throwable th) {
            LOG.error(th, "Error executing Notification Email Cleaning job!");
            return false;
        }
    }

    @Override
    public void preRun(String[] jobParameters) {
        NopUtils.unused(jobParameters);
    }

    @Override
    public void postRun(String[] jobParameters) {
        NopUtils.unused(jobParameters);
        // The field stays set after shutdown, so initializeThreadPool does not create a new pool
        // for this instance.
        if (this._notificationCleanupExecutor != null) {
            _notificationCleanupExecutor.shutdown();
        }
    }

    @Override
    public void interrupt() {
        // not implemented yet
    }

    @Override
    public SystemComponent getSystemComponent() {
        return SystemComponent.NOTIFICATION;
    }

    private void initializeThreadPool() {
        if (_notificationCleanupExecutor == null) {
            _notificationCleanupExecutor = Executors.newFixedThreadPool(1);
        }
    }

}
