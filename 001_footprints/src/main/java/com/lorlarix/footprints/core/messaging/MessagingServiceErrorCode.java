/*
 * Closed set of error codes for messaging failures, each a singleton constant whose code and
 * default message come from its ErrorCodeValue annotation. Codes run from Core.Messaging.001 to
 * 012, then jump to 015 for the retry count. The private constructor prevents new instances, so
 * only these constants exist. They are meant to be passed to MessagingServiceException.
 */
package com.lorlarix.footprints.core.messaging;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class MessagingServiceErrorCode extends ErrorCode {
	private static final long serialVersionUID = -3396582691101096967L;

	/**
	 * Used when no mail sender is available to deliver a message.
	 */
	@ErrorCodeValue(code="Core.Messaging.001", defaultMessage="Mail Sender dependency is not satisfied. Cannot send message.")
	public static final MessagingServiceErrorCode NO_MAIL_SENDER_DEFINED = new MessagingServiceErrorCode();
	
	/**
	 * Used when a messaging item has no destination address.
	 */
	@ErrorCodeValue(code="Core.Messaging.002", defaultMessage="Messaging Item does not have a destination address. Cannot send message.")
	public static final MessagingServiceErrorCode EMAIL_RECIPIENTS_NOT_DEFINED = new MessagingServiceErrorCode();
	
	@ErrorCodeValue(code="Core.Messaging.003", defaultMessage="Could not create message.")
	public static final MessagingServiceErrorCode CANNOT_CREATE_MESSAGE = new MessagingServiceErrorCode();
	
	@ErrorCodeValue(code="Core.Messaging.004", defaultMessage="Messaging I/O error.")
	public static final MessagingServiceErrorCode MESSAGE_IO_ERROR = new MessagingServiceErrorCode();
	
	@ErrorCodeValue(code="Core.Messaging.005", defaultMessage="Could not send message.")
	public static final MessagingServiceErrorCode CANNOT_SEND_MESSAGE = new MessagingServiceErrorCode();
	
	@ErrorCodeValue(code="Core.Messaging.006", defaultMessage="Unsupported messaging protocol.")
	public static final MessagingServiceErrorCode UNSUPPORTED_PROTOCOL = new MessagingServiceErrorCode();
		
	@ErrorCodeValue(code="Core.Messaging.007", defaultMessage="From Address not defined.")
	public static final MessagingServiceErrorCode FROM_ADDRESS_NOT_DEFINED = new MessagingServiceErrorCode();
	
	@ErrorCodeValue(code="Core.Messaging.008", defaultMessage="Content is null or empty.")
	public static final MessagingServiceErrorCode CONTENT_NOT_DEFINED = new MessagingServiceErrorCode();
	
	/**
	 * Codes 009 to 012 cover the SMTP server name, port, username and password settings, one code
	 * per setting.
	 */
	@ErrorCodeValue(code="Core.Messaging.009", defaultMessage="SMTP Server Name is not defined.")
	public static final MessagingServiceErrorCode SMTP_SERVER_NAME_NOT_DEFINED = new MessagingServiceErrorCode();
	
	@ErrorCodeValue(code="Core.Messaging.010", defaultMessage="SMTP Server Port is not defined.")
	public static final MessagingServiceErrorCode SMTP_SERVER_PORT_NOT_DEFINED = new MessagingServiceErrorCode();
	
	@ErrorCodeValue(code="Core.Messaging.011", defaultMessage="SMTP Username is not defined.")
	public static final MessagingServiceErrorCode SMTP_SERVER_USERNAME_NOT_DEFINED = new MessagingServiceErrorCode();
	
	@ErrorCodeValue(code="Core.Messaging.012", defaultMessage="SMTP password is not defined.")
	public static final MessagingServiceErrorCode SMTP_SERVER_PASSWORD_NOT_DEFINED = new MessagingServiceErrorCode();
	
	/**
	 * Pairs with the QUEUED_MSG_MAX_RETRY_COUNT setting; codes 013 and 014 are not declared in
	 * this class.
	 */
	@ErrorCodeValue(code="Core.Messaging.015", defaultMessage="Queued Message maximum retry count not defined.")
	public static final MessagingServiceErrorCode QUEUED_MSG_MAX_RETRY_COUNT_NOT_DEFINED = new MessagingServiceErrorCode();
	
	/**
	 * Private, so no codes beyond the constants above can be created.
	 */
	private MessagingServiceErrorCode() { }
}
