package com.lorlarix.footprints.core.domain.business.notification;

/**
 * Whether a notification was sent for an item event or as a mass e-mail.
 */
public enum NotificationType {
	NOTIFICATION,
	MASS_EMAIL
}
