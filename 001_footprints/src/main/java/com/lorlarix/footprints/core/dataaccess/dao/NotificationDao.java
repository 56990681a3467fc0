/*
 * Reads batches of notification emails, pending notifications and mass emails, each capped by
 * maxResults. It also lists all mass emails and cleans out the notification recipient history.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.Notification;

import java.util.List;

public interface NotificationDao extends BaseDao<Notification> {


	List<Notification> findNotificationEmails(int maxResults);
	
	List<Notification> findNotificationsToProcess(int maxResults);
	
	List<Notification> findMassEmailToProcess(int maxResults);
	
	List<Notification> findAllMassEmails();
	
	void cleanNotificationRecipientEntireHistory();

}
