/*
 * Reads and purges Notification rows through named queries of DefaultBaseDao. The three finders
 * that take maxResults bind a notification type together with the QUEUED and ERROR recipient
 * statuses, and they request rows from offset 0 up to maxResults. Two of them also bind the
 * current UTC time as now. Clean-up runs three update queries in a fixed order, recipients first,
 * so notifications left with no recipient can be removed afterwards.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.notification.NotificationRecipientStatusType;
import com.lorlarix.footprints.core.domain.business.notification.NotificationType;
import com.lorlarix.footprints.core.domain.core.Notification;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link NotificationDao}. A notification is to process while one of its
 * recipients is pending (queued, or in error with retries left) and due.
 */
@Repository("notificationDao")
public class DefaultNotificationDao extends DefaultBaseDao<Notification> implements NotificationDao {

    public DefaultNotificationDao() {
        super(Notification.class);
    }

    @Override
    public List<Notification> findNotificationEmails(int maxResults) {
        // Takes its query name from Notification.FIND_NOTIFICATION_EMAILS. Unlike
        // findNotificationsToProcess, it binds no now parameter.
        return executeNamedQueryWithLimits(Notification.FIND_NOTIFICATION_EMAILS, Arrays.asList(
                new QueryParameter("notificationType", NotificationType.NOTIFICATION),
                new QueryParameter("queued", NotificationRecipientStatusType.QUEUED),
                new QueryParameter("error", NotificationRecipientStatusType.ERROR)), 0, maxResults);
    }

    @Override
    public List<Notification> findNotificationsToProcess(int maxResults) {
        // now is read from the clock in UTC on each call, so the same data can give different
        // results at different times. For example, maxResults 50 asks for at most 50 notifications
        // starting at row 0.
        return executeNamedQueryWithLimits("Notification.findNotificationsToProcess", Arrays.asList(
                new QueryParameter("notificationType", NotificationType.NOTIFICATION),
                new QueryParameter("queued", NotificationRecipientStatusType.QUEUED),
                new QueryParameter("error", NotificationRecipientStatusType.ERROR),
                new QueryParameter("now", DateTime.now(DateTimeZone.UTC))), 0, maxResults);
    }

    @Override
    public List<Notification> findMassEmailToProcess(int maxResults) {
        // Same shape as findNotificationsToProcess, but the bound type is MASS_EMAIL and the
        // parameter is named massEmailType.
        return executeNamedQueryWithLimits("Notification.findMassEmailToProcess", Arrays.asList(
                new QueryParameter("massEmailType", NotificationType.MASS_EMAIL),
                new QueryParameter("queued", NotificationRecipientStatusType.QUEUED),
                new QueryParameter("error", NotificationRecipientStatusType.ERROR),
                new QueryParameter("now", DateTime.now(DateTimeZone.UTC))), 0, maxResults);
    }

    @Override
    public List<Notification> findAllMassEmails() {
        // Binds only the MASS_EMAIL type, with no statuses, time or limits, so every row the query
        // matches comes back in one list.
        return executeNamedQuery("Notification.findAllMassEmails", new QueryParameter("massEmailType",
                NotificationType.MASS_EMAIL));
    }

    /**
     * {@inheritDoc} Removes the recipients that are done with (sent, or failed with no retries
     * left), then the notifications (not mass e-mails) that have no recipient left.
     */
    @Override
    public void cleanNotificationRecipientEntireHistory() {
        // Runs first so that the two later deletes can see which notifications have lost their
        // recipients. SUCCESS and ERROR are bound for the query to pick out finished recipients.
        executeNamedQueryUpdate("Notification.deleteFinishedRecipients", new QueryParameter("success",
                NotificationRecipientStatusType.SUCCESS), new QueryParameter("error",
                NotificationRecipientStatusType.ERROR));
        // Attachments are deleted before their notifications, so no attachment row is left
        // pointing at a notification that is already gone.
        executeNamedQueryUpdate("Notification.deleteFinishedNotificationAttachments", new QueryParameter(
                "notificationType", NotificationType.NOTIFICATION));
        // Runs last because it depends on the recipient and attachment deletes above. Binding
        // NOTIFICATION limits the delete to that type.
        executeNamedQueryUpdate("Notification.deleteFinishedNotifications", new QueryParameter("notificationType",
                NotificationType.NOTIFICATION));
    }
}
