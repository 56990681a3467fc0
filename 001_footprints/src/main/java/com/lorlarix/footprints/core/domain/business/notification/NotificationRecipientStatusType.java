package com.lorlarix.footprints.core.domain.business.notification;

/**
 * Delivery state of one recipient of a notification.
 */
public enum NotificationRecipientStatusType {
	QUEUED,
	SUCCESS,
	ERROR
}
