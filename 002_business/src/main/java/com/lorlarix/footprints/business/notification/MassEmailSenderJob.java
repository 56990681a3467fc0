/*
 * Mass-email variant of the sender job. Each run fetches pending mass e-mail notifications, up to
 * the configured scheduled-job batch size, and sends them on a fixed thread pool shared by every
 * instance of this class.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.core.domain.core.Notification;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Mass email sender job.
 * It is responsible for grabbing pending Notifications.
 * After this, it delegates to a thread to perform the e-mail sending operation.
 */
public class MassEmailSenderJob extends AbstractEmailSenderJob {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Static and created lazily, so every run and every instance reuse the same pool once it
     * exists.
     */
    private volatile static ExecutorService _NotificationExecutor;

    @Override
    List<Notification> getNotificationsToProcess() {

        int maxNumberOfNotificationsToSend = getNotificationAdministrationService().getSystemConfigurationInfo().getScheduledJobBatchSize();

        return getNotificationDao().findMassEmailToProcess(maxNumberOfNotificationsToSend);
    }

    @Override
    ExecutorService getNotificationExecutor() {

        // Locking on the class ensures only one caller creates the pool. The size is read from the
        // external parameters only at creation, so a later change to that setting does not resize
        // the pool. A non-numeric value makes parseInt throw, which run catches before returning
        // false.
        synchronized (MassEmailSenderJob.class) {
            if (_NotificationExecutor == null) {

                int threadPoolSize = Integer
                        .parseInt(getNotificationExternalParametersHelper()
                                .getNotificationEmailSenderJobThreadPoolCapacity());

                _NotificationExecutor = Executors.newFixedThreadPool(threadPoolSize);

                LOG.debug("Mass Email Sender Scheduled Job Thread Pool size was initialized with size: {0} threads", threadPoolSize);

            }
        }

        return _NotificationExecutor;
    }
}
