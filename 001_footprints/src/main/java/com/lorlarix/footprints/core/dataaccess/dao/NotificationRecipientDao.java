/*
 * Tracks recipients of a notification: it counts the pending ones, lists those to process and
 * decrements the retry count for a notification id.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.NotificationRecipient;

import java.util.List;

public interface NotificationRecipientDao extends BaseDao<NotificationRecipient> {
	
	long countPendingRecipientsByNotificationId(long id);

	List<NotificationRecipient> findRecipientsToProcessByNotificationId(long notificationId);

	void decrementNotificationRetries(long notificationId);

}
