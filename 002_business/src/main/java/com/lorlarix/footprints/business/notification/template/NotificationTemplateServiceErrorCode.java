/*
 * Defines the notification template error codes as constants of a class whose constructor is
 * private, so no other instances of this type can be made. Each constant gets its code and default
 * message from @ErrorCodeValue, and {0} in a message marks where one parameter goes.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Errors of notification templates.
 */
public final class NotificationTemplateServiceErrorCode extends ErrorCode {
	/**
	 * Declared explicitly so the serialization identity of the class does not change when the
	 * class is recompiled.
	 */
	private static final long serialVersionUID = 7240959768749380785L;

	@ErrorCodeValue(code = "Business.NotificationTemplate.001", defaultMessage = "Container {0} is not valid.")
	public static final NotificationTemplateServiceErrorCode INVALID_CONTAINER_ID = new NotificationTemplateServiceErrorCode();

	@ErrorCodeValue(code = "Business.NotificationTemplate.002", defaultMessage = "Item {0} is not valid.")
	public static final NotificationTemplateServiceErrorCode INVALID_ITEM_ID = new NotificationTemplateServiceErrorCode();

	@ErrorCodeValue(code = "Business.NotificationTemplate.003", defaultMessage = "Template {0} is not valid.")
	public static final NotificationTemplateServiceErrorCode INVALID_TEMPLATE = new NotificationTemplateServiceErrorCode();

	@ErrorCodeValue(code = "Business.NotificationTemplate.004", defaultMessage = "Template {0} cannot be deleted.")
	public static final NotificationTemplateServiceErrorCode TEMPLATE_CANNOT_BE_DELETED = new NotificationTemplateServiceErrorCode();

	/**
	 * This is the only code here whose message takes no parameter.
	 */
	@ErrorCodeValue(code = "Business.NotificationTemplate.005", defaultMessage = "Error processing the template.")
	public static final NotificationTemplateServiceErrorCode TEMPLATE_PROCESSING_ERROR = new NotificationTemplateServiceErrorCode();

	private NotificationTemplateServiceErrorCode() {
	}
}
