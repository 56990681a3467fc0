/*
 * Defines the fixed set of notification error codes as constants of a final class with a private
 * constructor. Each constant gets its code string, Business.Notification.001 to 008, and its
 * default message from its annotation.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Errors of notification e-mails.
 */
public final class NotificationServiceErrorCode extends ErrorCode {
	/**
	 * Kept fixed so that instances serialized before a compatible change of the class can still be
	 * read.
	 */
	private static final long serialVersionUID = 653310086960021208L;

	/**
	 * Needs one parameter for {0}, the mass e-mail that could not be copied.
	 */
	@ErrorCodeValue(code = "Business.Notification.001", defaultMessage = "Cannot copy mass email {0}.")
	public static final NotificationServiceErrorCode CANNOT_COPY_MASS_EMAIL = new NotificationServiceErrorCode();

	@ErrorCodeValue(code = "Business.Notification.002", defaultMessage = "The attachment file was not found.")
	public static final NotificationServiceErrorCode FILE_NOT_FOUND = new NotificationServiceErrorCode();

	/**
	 * Needs the rejected address for {0}; the message covers rejection by either the system
	 * filters or the workspace filters.
	 */
	@ErrorCodeValue(code = "Business.Notification.003", defaultMessage = "The email address {0} is not accepted by the system or workspace filters.")
	public static final NotificationServiceErrorCode INVALID_EMAIL_ADDRESS_ON_FILTERS = new NotificationServiceErrorCode();

	/**
	 * Two codes for disabled sending: 004 as a plain error, and 005 worded to say that no e-mail
	 * went out.
	 */
	@ErrorCodeValue(code = "Business.Notification.004", defaultMessage = "Sending notifications is disabled.")
	public static final NotificationServiceErrorCode NOTIFICATION_SENDING_DISABLED = new NotificationServiceErrorCode();

	@ErrorCodeValue(code = "Business.Notification.005", defaultMessage = "Sending notifications is disabled, so no email was sent.")
	public static final NotificationServiceErrorCode NOTIFICATION_SENDING_DISABLED_WARNING = new NotificationServiceErrorCode();

	/**
	 * Needs two parameters in this order: {0} is the template and {1} is the locale.
	 */
	@ErrorCodeValue(code = "Business.Notification.006", defaultMessage = "Notification template {0} was not found for locale {1}.")
	public static final NotificationServiceErrorCode TEMPLATE_DEFINITION_NOT_FOUND = new NotificationServiceErrorCode();

	@ErrorCodeValue(code = "Business.Notification.007", defaultMessage = "Unsupported messaging protocol.")
	public static final NotificationServiceErrorCode UNSUPPORTED_PROTOCOL = new NotificationServiceErrorCode();

	@ErrorCodeValue(code = "Business.Notification.008", defaultMessage = "User not found.")
	public static final NotificationServiceErrorCode USER_NOT_FOUND = new NotificationServiceErrorCode();

	private NotificationServiceErrorCode() {
	}
}
