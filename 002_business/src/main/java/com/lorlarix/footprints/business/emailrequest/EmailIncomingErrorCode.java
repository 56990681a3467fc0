/*
 * Fixed set of error codes for incoming e-mail processing, each a static instance annotated with a
 * code Business.EmailIncoming.NNN and a default message. The class is final and its constructor
 * private, so these 37 constants are its only instances. Messages with {0}, {1} or {2}
 * placeholders are meant to get that many parameters from whoever raises the error.
 * CustomerSignupServiceException shows how such parameters are passed, through an Object...
 * constructor.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Errors of incoming e-mail processing.
 */
public final class EmailIncomingErrorCode extends ErrorCode {
	/**
	 * Kept fixed so serialized instances still match when the class changes.
	 */
	private static final long serialVersionUID = 4597288300725003748L;

	/**
	 * Constants appear in ASCII order of their names, and their codes are numbered 001 to 037 in
	 * that same order; for example, NOT_ sorts before NO_V because T comes before underscore.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.001", defaultMessage = "Could not generate the attachment name.")
	public static final EmailIncomingErrorCode ATTACHMENT_NAME_GENERATION_FAILED = new EmailIncomingErrorCode();

	/**
	 * {0} and {1} are two text parts joined by a space after the colon.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.002", defaultMessage = "Cannot create the ticket: {0} {1}")
	public static final EmailIncomingErrorCode CANNOT_CREATE_TICKET = new EmailIncomingErrorCode();

	/**
	 * Named after Email.delete.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.003", defaultMessage = "Cannot delete the email.")
	public static final EmailIncomingErrorCode CANNOT_DELETE_EMAIL = new EmailIncomingErrorCode();

	/**
	 * Named after EmailConnectionHandler.disconnectFromEmailServer.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.004", defaultMessage = "Cannot disconnect from the email server.")
	public static final EmailIncomingErrorCode CANNOT_DISCONNECT_FROM_EMAIL_SERVER = new EmailIncomingErrorCode();

	/**
	 * Named after EmailConnectionHandler.getAttachments.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.005", defaultMessage = "Cannot get the attachments of the email.")
	public static final EmailIncomingErrorCode CANNOT_GET_ATTACHMENTS = new EmailIncomingErrorCode();

	/**
	 * Named after Email.getCcFieldRecipients.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.006", defaultMessage = "Cannot get the Cc recipients of the email.")
	public static final EmailIncomingErrorCode CANNOT_GET_CC_FIELD_RECIPIENTS = new EmailIncomingErrorCode();

	/**
	 * Named after Email.getContent.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.007", defaultMessage = "Cannot get the content of the email.")
	public static final EmailIncomingErrorCode CANNOT_GET_CONTENT = new EmailIncomingErrorCode();

	@ErrorCodeValue(code = "Business.EmailIncoming.008", defaultMessage = "Cannot get the email client of the email.")
	public static final EmailIncomingErrorCode CANNOT_GET_EMAIL_CLIENT = new EmailIncomingErrorCode();

	/**
	 * Named after Email.getHeader.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.009", defaultMessage = "Cannot get the header of the email.")
	public static final EmailIncomingErrorCode CANNOT_GET_HEADER = new EmailIncomingErrorCode();

	/**
	 * Named after Email.getMessageID.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.010", defaultMessage = "Cannot get the message ID of the email.")
	public static final EmailIncomingErrorCode CANNOT_GET_MESSAGE_ID = new EmailIncomingErrorCode();

	/**
	 * Named after Email.isMimeType.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.011", defaultMessage = "Cannot get the MIME type of the email.")
	public static final EmailIncomingErrorCode CANNOT_GET_MIMETYPE = new EmailIncomingErrorCode();

	/**
	 * Named after Email.getMailFromMultiPart.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.012", defaultMessage = "Cannot get the multipart content of the email.")
	public static final EmailIncomingErrorCode CANNOT_GET_MULTIPART_CONTENT = new EmailIncomingErrorCode();

	/**
	 * Named after Email.getSize.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.013", defaultMessage = "Cannot get the size of the email.")
	public static final EmailIncomingErrorCode CANNOT_GET_SIZE = new EmailIncomingErrorCode();

	/**
	 * Named after Email.getSubject.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.014", defaultMessage = "Cannot get the subject of the email.")
	public static final EmailIncomingErrorCode CANNOT_GET_SUBJECT = new EmailIncomingErrorCode();

	/**
	 * Named after Email.getToFieldRecipients.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.015", defaultMessage = "Cannot get the To recipients of the email.")
	public static final EmailIncomingErrorCode CANNOT_GET_TO_FIELD_RECIPIENTS = new EmailIncomingErrorCode();

	/**
	 * Takes no parameters, unlike the specific read errors above it.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.016", defaultMessage = "Cannot read the email.")
	public static final EmailIncomingErrorCode CANNOT_READ_EMAIL = new EmailIncomingErrorCode();

	@ErrorCodeValue(code = "Business.EmailIncoming.017", defaultMessage = "Contact not found.")
	public static final EmailIncomingErrorCode CONTACT_NOT_FOUND = new EmailIncomingErrorCode();

	/**
	 * Pairs with UPDATE_TICKET_DISABLED below, which covers updates instead of creation.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.018", defaultMessage = "Creating tickets by email is disabled.")
	public static final EmailIncomingErrorCode CREATE_TICKET_DISABLED = new EmailIncomingErrorCode();

	/**
	 * Three parameters: {0} is the server, {1} the account, and {2} extra text such as a cause
	 * message.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.019", defaultMessage = "Error connecting to email server {0} with account {1}. {2}")
	public static final EmailIncomingErrorCode ERROR_CONNECTING_TO_EMAIL_SERVER = new EmailIncomingErrorCode();

	/**
	 * {0} is the ticket, and {1} and {2} are text parts after the colon, as in
	 * CANNOT_CREATE_TICKET.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.020", defaultMessage = "Error updating ticket {0}: {1} {2}")
	public static final EmailIncomingErrorCode ERROR_UPDATING_TICKET = new EmailIncomingErrorCode();

	/**
	 * {0} is the user and {1} the workspace.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.021", defaultMessage = "User {0} is not assigned to workspace {1}.")
	public static final EmailIncomingErrorCode NOT_ASSIGNED_TO_WORKSPACE = new EmailIncomingErrorCode();

	/**
	 * {0} is the status text that failed.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.022", defaultMessage = "The status {0} is not valid.")
	public static final EmailIncomingErrorCode NOT_VALID_STATUS = new EmailIncomingErrorCode();

	@ErrorCodeValue(code = "Business.EmailIncoming.023", defaultMessage = "The ticket number is not valid.")
	public static final EmailIncomingErrorCode NOT_VALID_TICKET_NUMBER = new EmailIncomingErrorCode();

	/**
	 * {0} is the type name the item was expected to have.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.024", defaultMessage = "The item type is not a {0}.")
	public static final EmailIncomingErrorCode NOT_VALID_TYPE = new EmailIncomingErrorCode();

	/**
	 * {0} is the size limit, for example the maxEmailBodySize given to
	 * EmailConnectionHandler.isBodySizeOfEmailValid.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.025", defaultMessage = "The email body is larger than the maximum size of {0}.")
	public static final EmailIncomingErrorCode NO_VALID_BODY_SIZE = new EmailIncomingErrorCode();

	/**
	 * {0} is the address as it was read.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.026", defaultMessage = "The email address {0} is not valid.")
	public static final EmailIncomingErrorCode NO_VALID_EMAIL_ADDRESS = new EmailIncomingErrorCode();

	/**
	 * {0} is the item type and {1} the workspace.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.027", defaultMessage = "Item type {0} is not valid in workspace {1}.")
	public static final EmailIncomingErrorCode NO_VALID_ITEMTYPE = new EmailIncomingErrorCode();

	/**
	 * {0} is the ticket whose code did not match.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.028", defaultMessage = "The security code for ticket {0} is not valid.")
	public static final EmailIncomingErrorCode NO_VALID_SECURITY_CODE = new EmailIncomingErrorCode();

	/**
	 * Unlike NOT_ASSIGNED_TO_WORKSPACE, it names no workspace and takes no parameters.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.029", defaultMessage = "The workspace is not valid.")
	public static final EmailIncomingErrorCode NO_VALID_WORKSPACE = new EmailIncomingErrorCode();

	@ErrorCodeValue(code = "Business.EmailIncoming.030", defaultMessage = "The query is not allowed.")
	public static final EmailIncomingErrorCode QUERY_NOT_ALLOWED = new EmailIncomingErrorCode();

	/**
	 * {0} is where the ticket reference was read from.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.031", defaultMessage = "The ticket given in {0} cannot be found.")
	public static final EmailIncomingErrorCode SPECIFIED_TICKET_CANNOT_BE_FOUND = new EmailIncomingErrorCode();

	/**
	 * {0} is the template that failed to load.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.032", defaultMessage = "The template {0} could not be loaded.")
	public static final EmailIncomingErrorCode TEMPLATE_NOT_LOADED = new EmailIncomingErrorCode();

	@ErrorCodeValue(code = "Business.EmailIncoming.033", defaultMessage = "The ticket date was not found.")
	public static final EmailIncomingErrorCode TICKET_DATE_NOT_FOUND = new EmailIncomingErrorCode();

	/**
	 * {0} is the ticket id that was looked up.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.034", defaultMessage = "Ticket {0} was not found.")
	public static final EmailIncomingErrorCode TICKET_NOT_FOUND_BY_ID = new EmailIncomingErrorCode();

	@ErrorCodeValue(code = "Business.EmailIncoming.035", defaultMessage = "Updating tickets by email is disabled.")
	public static final EmailIncomingErrorCode UPDATE_TICKET_DISABLED = new EmailIncomingErrorCode();

	/**
	 * {0} is the user or team name that was looked up.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.036", defaultMessage = "User or team {0} not found.")
	public static final EmailIncomingErrorCode USER_TEAM_NOT_FOUND = new EmailIncomingErrorCode();

	/**
	 * {0} is the filter word that matched the e-mail.
	 */
	@ErrorCodeValue(code = "Business.EmailIncoming.037", defaultMessage = "The email was filtered out by the word {0}.")
	public static final EmailIncomingErrorCode VACATION_FILTERS_ERROR = new EmailIncomingErrorCode();

	private EmailIncomingErrorCode() {
	}
}
