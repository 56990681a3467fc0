/*
 * Counts, lists and updates NotificationRecipient rows through named queries of DefaultBaseDao,
 * each scoped to one notification id. The count and the listing bind the QUEUED and ERROR
 * statuses, and the listing also binds the current UTC time as now, read on every call.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.notification.NotificationRecipientStatusType;
import com.lorlarix.footprints.core.domain.core.NotificationRecipient;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link NotificationRecipientDao}. A recipient is pending while queued,
 * or in error with retries left.
 */
@Repository("notificationRecipientDao")
public class DefaultNotificationRecipientDao extends DefaultBaseDao<NotificationRecipient> implements
        NotificationRecipientDao {

    public DefaultNotificationRecipientDao() {
        super(NotificationRecipient.class);
    }

    @Override
    public long countPendingRecipientsByNotificationId(long id) {
        // The notification id plus the two pending statuses are bound by name; the query itself
        // decides what counts as pending.
        Long count = executeSingleResultNamedQuery("NotificationRecipient.countPendingByNotificationId",
                new QueryParameter("notificationId", id), new QueryParameter("queued",
                        NotificationRecipientStatusType.QUEUED), new QueryParameter("error",
                        NotificationRecipientStatusType.ERROR));
        // Unboxing relies on the count query always returning a number, 0 when nothing is pending;
        // a null result would throw NullPointerException here.
        return count.longValue();
    }

    @Override
    public List<NotificationRecipient> findRecipientsToProcessByNotificationId(long notificationId) {
        // Because now is taken from the clock at call time, calling again later can return
        // recipients that were not yet due on an earlier call.
        return executeNamedQuery("NotificationRecipient.findToProcessByNotificationId", new QueryParameter(
                "notificationId", notificationId), new QueryParameter("queued", NotificationRecipientStatusType.QUEUED),
                new QueryParameter("error", NotificationRecipientStatusType.ERROR), new QueryParameter("now",
                        DateTime.now(DateTimeZone.UTC)));
    }

    @Override
    public void decrementNotificationRetries(long notificationId) {
        // A bulk update that binds only notificationId, so it acts on every recipient row the
        // query matches for that notification. The number of changed rows is not returned.
        executeNamedQueryUpdate("NotificationRecipient.decrementRetriesByNotificationId", new QueryParameter(
                "notificationId", notificationId));
    }
}
