/*
 * Supplies each run of the notification email job with the batch of notifications to send and the
 * thread pool that sends them. The batch size is read from system configuration on every run, and
 * the DAO picks the notifications. One fixed-size pool is shared by every instance of the job
 * class and is built on first use.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.core.domain.core.Notification;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationEmailSenderJob extends AbstractEmailSenderJob {
    private static final Log LOG = LogFactory.getLog();

    /**
     * Shared by all job instances, and volatile so that the double-checked creation below hands
     * other threads a fully built pool.
     */
    private static volatile ExecutorService _NotificationExecutor;

    @Override
    List<Notification> getNotificationsToProcess() {
        int maxNumberOfNotificationsToSend = getNotificationAdministrationService().getSystemConfigurationInfo()
                .getScheduledJobBatchSize();

        return getNotificationDao().findNotificationsToProcess(maxNumberOfNotificationsToSend);
    }

    @Override
    ExecutorService getNotificationExecutor() {
        if (_NotificationExecutor == null) {
            synchronized (NotificationEmailSenderJob.class) {
                if (_NotificationExecutor == null) {
                    // Pool size is read only when the pool is built, so later changes to the
                    // parameter do not resize it; a non-numeric value throws
                    // NumberFormatException.
                    int threadPoolSize = Integer.parseInt(getNotificationExternalParametersHelper()
                            .getNotificationEmailSenderJobThreadPoolCapacity());
                    _NotificationExecutor = Executors.newFixedThreadPool(threadPoolSize);
                    LOG.debug("Notification Email Sender Scheduled Job Thread Pool size was initialized with size: {0} threads",
                            new Object[]{threadPoolSize});
                }
            }
        }
        return _NotificationExecutor;
    }
}
