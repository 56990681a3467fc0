/*
 * Runs a background task on a single daemon thread that asks the session service to end expired
 * sessions. start creates the executor and schedules the task after the bean is built, and stop
 * shuts it down when the bean is destroyed. terminateExpiredSessions can also be called directly.
 */
package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Ends expired sessions once a minute, on a daemon timer of its own.
 */
@Component
class DefaultSystemSessionManager implements SystemSessionManager {

    private static final Log LOG = LogFactory.getLog();

    /** Minutes between two runs. */
    private static final long PERIOD_MINUTES = 1L;

    @Autowired
    private DefaultSystemSessionService _systemSessionService;

    private ScheduledExecutorService _timer;

    @PostConstruct
    public void start() {
        // Being a daemon, the thread does not keep the JVM alive by itself.
        _timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            final Thread thread = new Thread(runnable, "system-session-manager");
            thread.setDaemon(true);
            return thread;
        });
        // The first run comes one minute after start, and each later run one minute after the
        // previous one ends. The catch matters because a scheduled task that throws is not run
        // again by the executor.
        _timer.scheduleWithFixedDelay(() -> {
            try {
                terminateExpiredSessions();
            } catch (final RuntimeException e) {
                LOG.error(e, "Could not terminate the expired sessions.");
            }
        }, PERIOD_MINUTES, PERIOD_MINUTES, TimeUnit.MINUTES);
    }

    @PreDestroy
    public void stop() {
        // shutdownNow also interrupts a run that is in progress.
        _timer.shutdownNow();
    }

    @Override
    public void terminateExpiredSessions() {
        _systemSessionService.terminateExpiredSessions();
    }
}
