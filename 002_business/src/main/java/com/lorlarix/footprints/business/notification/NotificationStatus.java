/*
 * Lists the two states a notification can have, QUEUED and SENT.
 */
package com.lorlarix.footprints.business.notification;

public enum NotificationStatus{
	QUEUED,
	SENT;
}
