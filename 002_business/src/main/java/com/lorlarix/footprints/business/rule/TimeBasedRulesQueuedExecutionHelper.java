/*
 * Runs time-based rule tasks on a thread pool whose size comes from the system preferences. init
 * builds the pool and registers a listener that resizes it whenever preferences change, enqueue
 * hands tasks to it, and shutdown stops it when the bean is destroyed. init must run before
 * enqueue, since the executor is created there.
 */
package com.lorlarix.footprints.business.rule;

import com.lorlarix.footprints.core.systempreference.SystemPreferences;
import com.lorlarix.footprints.core.systempreference.SystemPreferencesService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

public class TimeBasedRulesQueuedExecutionHelper {
    private static final Log LOG = LogFactory.getLog();

    private static final int KEEP_ALIVE_TIME_SECONDS = 30;
    private static final int TERMINATION_PERIOD_FIRST = 5;
    private static final int TERMINATION_PERIOD_SECOND = 60;

    private int _shutdownTimeoutSeconds;
    private BlockingQueue<Runnable> _blockingQueue;
    private ThreadPoolExecutor _timeBasedJobsExecutor;

    @Autowired
    private SystemPreferencesService _prefsService;

    public int getShutdownTimeoutSeconds() {
        return _shutdownTimeoutSeconds;
    }

    public void setShutdownTimeoutSeconds(int shutdownTimeoutSeconds) {
        _shutdownTimeoutSeconds = shutdownTimeoutSeconds;
    }

    public void enqueue(Runnable job) {
        _timeBasedJobsExecutor.execute(job);
    }

    @PreDestroy
    public void shutdown() {
        // Waits up to 5 minutes for queued and running tasks to finish, then interrupts them and
        // waits 60 more seconds, logging if threads are still running. The null check covers a
        // bean whose init never completed.
        if (_timeBasedJobsExecutor != null) {
            _timeBasedJobsExecutor.shutdown();
            try {
                if (!_timeBasedJobsExecutor.awaitTermination(TERMINATION_PERIOD_FIRST, TimeUnit.MINUTES)) {
                    _timeBasedJobsExecutor.shutdownNow();
                    if (!_timeBasedJobsExecutor.awaitTermination(TERMINATION_PERIOD_SECOND, TimeUnit.SECONDS)) {
                        LOG.error("Executor service did not terminate");
                    }
                }
            } catch (InterruptedException ie) {
                // If the waiting thread is interrupted, the pool is stopped at once and the
                // interrupt flag is set again for the caller.
                _timeBasedJobsExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    @PostConstruct
    public void init() {
        _blockingQueue = new LinkedBlockingQueue<>();
        SystemPreferences systemPreferences = getSystemPreferences();
        int maxThreads = systemPreferences.getMaxConcurrentTimeBasedRulesProcessors();
        Validate.isTrue(maxThreads > 0);
        // A ThreadPoolExecutor rejects a task after shutdown or when its queue is full; this
        // handler only logs, so the rejected task is dropped.
        RejectedExecutionHandler rejectedExecutionHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                NopUtils.unused(executor);
                LOG.error("Time-based rules execution was rejected. Task: {0} " + r.toString());
            }
        };

        // Core and maximum sizes are equal and the queue is unbounded, so at most maxThreads tasks
        // run at once and the rest wait in the queue. allowCoreThreadTimeOut lets even core
        // threads exit after 30 idle seconds.
        _timeBasedJobsExecutor = new NonDuplicatesThreadPoolExecutor(maxThreads, maxThreads, KEEP_ALIVE_TIME_SECONDS, TimeUnit.SECONDS,
                _blockingQueue, rejectedExecutionHandler);
        _timeBasedJobsExecutor.allowCoreThreadTimeOut(true);

        _prefsService.addPreferencesChangeListener(new Runnable() {
            @Override
            public void run() {
                reconfigureExecutor();
            }
        });
    }

    /**
     * The call order keeps the core size from ever rising above the maximum, which
     * ThreadPoolExecutor requires. Growing from 4 to 8 raises the maximum first, then the core;
     * shrinking from 8 to 4 lowers the core first, then the maximum.
     */
    private void reconfigureExecutor() {
        SystemPreferences systemPreferences = getSystemPreferences();
        int maxJobs = systemPreferences.getMaxConcurrentTimeBasedRulesProcessors();
        if (maxJobs > _timeBasedJobsExecutor.getMaximumPoolSize()) {
            _timeBasedJobsExecutor.setMaximumPoolSize(maxJobs);
        }
        _timeBasedJobsExecutor.setCorePoolSize(maxJobs);
        _timeBasedJobsExecutor.setMaximumPoolSize(maxJobs);
    }

    private SystemPreferences getSystemPreferences() {
        SystemPreferences preferences = _prefsService.getAllPreferences();
        Validate.notNull(preferences, "Application is not configured correctly. Can't get System Preferences.");
        return preferences;
    }

}
