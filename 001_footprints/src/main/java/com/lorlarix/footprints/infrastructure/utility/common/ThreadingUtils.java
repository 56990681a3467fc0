package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jsoup.helper.Validate;

public class ThreadingUtils {

    /** Initialize logging. */
    private static final Log LOG = LogFactory.getLog();

    /**
     * Constructor protected to force static access.
     */
    protected ThreadingUtils() {
        // Default constructor.
    }

    /**
     * Shut down the executor service and wait for its termination, forcing shutdown if it does not terminate in time.
     * 
     * @param executorService
     *            Executor service to be shutdown.
     * @param waitTimeoutMilliseconds
     *            how long to wait
     */
    @SuppressWarnings("checkstyle:emptycatchblock")
    public static void shutdownExecutor(ExecutorService executorService, int waitTimeoutMilliseconds) {
        Validate.notNull(executorService);
        // Rejects zero as well as negative timeouts.
        Validate.isTrue(waitTimeoutMilliseconds > 0, "Executor Service shutdown timeout cannot be a negative value");

        try {
            executorService.shutdown();
            // Waits at most the timeout for queued and running tasks. shutdownNow then interrupts
            // running tasks but does not wait for them to end.
            if (!executorService.awaitTermination(waitTimeoutMilliseconds, TimeUnit.MILLISECONDS)) {
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            try {
                executorService.shutdownNow();
            } catch (Throwable th) {
                LOG.error("Could not shutdown executor service instance." + StackUtils.getStackTraceSummary(th));
            }
        }
    }
}
