/*
 * Base scheduled job for sending notification e-mails. preRun autowires the instance from the
 * business Spring context. run then checks whether notifications are enabled and asks the subclass
 * for the notifications to send and the executor to send them on. It submits one
 * NotificationEmailSender per notification and waits for every result. Subclasses choose the
 * notifications and supply the thread pool through the two package-private abstract methods.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationService;
import com.lorlarix.footprints.core.dataaccess.dao.NotificationDao;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.Notification;
import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Base class for scheduled jobs that send notification e-mails.
 */
public abstract class AbstractEmailSenderJob implements ScheduledJob {

    private static final Log LOG = LogFactory.getLog();
    private ApplicationContext _applicationContext;

    @Autowired
    private NotificationDao _notificationDao;

    @Autowired
    private NotificationAdministrationService _notificationAdministrationService;

    @Autowired
    private NotificationExternalParametersHelper _notificationExternalParametersHelper;

    protected NotificationDao getNotificationDao() {
        return _notificationDao;
    }

    protected NotificationAdministrationService getNotificationAdministrationService() {
        return _notificationAdministrationService;
    }

    protected NotificationExternalParametersHelper getNotificationExternalParametersHelper() {
        return _notificationExternalParametersHelper;
    }

    @Override
    public boolean run(String[] jobParameters) {

        NopUtils.unused(jobParameters);

        try {

            NotificationConfigurationInfo notificationConfigurationInfo = _notificationAdministrationService.getSystemConfigurationInfo();

            if (!notificationConfigurationInfo.isNotificationEnabled()) {
                LOG.debug("Email Notifications were not processed because the feature is disabled.");
                // Disabled notifications count as a successful run: the scheduler sees true and
                // nothing is fetched.
                return true; // finish gracefully
            }

            List<Notification> notificationsToProcess = getNotificationsToProcess();

            // The map is keyed by Notification, so if two notifications are equal under equals,
            // only the later future is awaited, although both are still submitted.
            Map<Notification, Future<NotificationStatus>> responsesByNotification = new HashMap<Notification, Future<NotificationStatus>>();
            for (Notification notification : notificationsToProcess) {
                // All sends are submitted before any result is awaited, so they run in parallel up
                // to the executor's capacity.
                Future<NotificationStatus> notificationResponse = getNotificationExecutor().submit(new NotificationEmailSender(notification));
                responsesByNotification.put(notification, notificationResponse);
            }

            for (Map.Entry<Notification, Future<NotificationStatus>> entry : responsesByNotification.entrySet()) {

                try {

                    Notification notification = entry.getKey();

                    // get blocks until that send finishes, so run returns only after every awaited
                    // notification has completed or failed.
                    NotificationStatus notificationStatus = entry.getValue().get();

                    if (notificationStatus == NotificationStatus.SENT) {
                        NopUtils.unused(notification);
                    }

                }catch (Throwable th) {
                    // A failure or interruption while waiting on one notification is logged, and
                    // the loop moves on to the rest.
                    LOG.error("Could not verify status for notification. Reason: " + StackUtils.getStackTraceSummary(th));
                }
            }
            return true;

        } catch (Throwable th) {
            // Any other failure, such as reading the configuration or fetching the notifications,
            // ends the run with false.
            LOG.error(th, "Error executing Notification Email Sender job.");
        }

        return false;
    }

    @Override
    public void preRun(String[] jobParameters) {

        NopUtils.unused(jobParameters);

        // autowireBean fills the @Autowired fields of this existing instance from the business
        // context, including the fields declared in this base class.
        _applicationContext = BusinessSpringContext.getApplicationContext();

        _applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
    }

    @Override
    public void postRun(String[] jobParameters) {
        NopUtils.unused(jobParameters);
    }

    @Override
    public void interrupt() {
    }

    @Override
    public SystemComponent getSystemComponent() {
        return SystemComponent.NOTIFICATION;
    }

    /**
     * Called once per run after the enabled check; an empty list makes run return true without
     * submitting anything.
     */
    abstract List<Notification> getNotificationsToProcess();

    abstract ExecutorService getNotificationExecutor();

}
