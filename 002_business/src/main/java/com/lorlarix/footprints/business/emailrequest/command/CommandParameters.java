/*
 * Mutable holder that a mail command receives through setCommandParameters. Each field has a plain
 * getter and most have setters, with no checks, copies or defaults beyond Java's own.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.lorlarix.footprints.business.container.attachment.AttachmentData;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * What a mail command needs from the parsed e-mail: its sender, workspace and item type, the
 * values given in its head, subject and body, its attachments and recipients.
 */
public class CommandParameters {

	private String _emailSender;
	/**
	 * These primitive ids read as 0 until set, so an unset workspace or item type cannot be told
	 * apart from the value 0.
	 */
	private long _workspaceId;
	private long _itemTypeId;
	/**
	 * The head, subject and body maps are stored and returned as given, so a change made through a
	 * getter's result changes the values every later reader sees.
	 */
	private Map<String, Object> _headValues;
	private Map<String, Object> _subjectValues;
	private Map<String, Object> _bodyValues;
	/**
	 * Held by reference like the maps, and null if never set.
	 */
	private List<AttachmentData> _attachments;
	private String _messageId;
	private String _localeCode;
	/**
	 * The sender as an application user, kept beside the sender string in _emailSender; either may
	 * be set without the other.
	 */
	private ApplicationUser _senderApplicationUser;
	/**
	 * The recipient arrays are returned as the same array objects, so writing into them alters
	 * what this holder returns afterwards.
	 */
	private String[] _toFieldRecipients;
	private String[] _ccFieldRecipients;
	private String _emailServerAddress;
	private Date _ticketDate;

	public String getEmailSender() {
		return _emailSender;
	}

	public void setEmailSender(String emailSender) {
		_emailSender = emailSender;
	}

	public long getWorkspaceId() {
		return _workspaceId;
	}

	public void setWorkspaceId(long workspaceId) {
		_workspaceId = workspaceId;
	}

	public long getItemTypeId() {
		return _itemTypeId;
	}

	public void setItemTypeId(long itemTypeId) {
		_itemTypeId = itemTypeId;
	}

	public Map<String, Object> getHeadValues() {
		return _headValues;
	}

	public void setHeadValues(Map<String, Object> headValues) {
		_headValues = headValues;
	}

	public Map<String, Object> getSubjectValues() {
		return _subjectValues;
	}

	public void setSubjectValues(Map<String, Object> subjectValues) {
		_subjectValues = subjectValues;
	}

	public Map<String, Object> getBodyValues() {
		return _bodyValues;
	}

	public void setBodyValues(Map<String, Object> bodyValues) {
		_bodyValues = bodyValues;
	}

	public List<AttachmentData> getAttachments() {
		return _attachments;
	}

	public void setAttachments(List<AttachmentData> attachments) {
		_attachments = attachments;
	}

	public String getMessageId() {
		return _messageId;
	}

	public void setMessageId(String messageId) {
		_messageId = messageId;
	}

	/**
	 * Stored as a plain string; no parsing or validation happens here.
	 */
	public String getLocaleCode() {
		return _localeCode;
	}

	public void setLocaleCode(String localeCode) {
		_localeCode = localeCode;
	}

	public ApplicationUser getSenderApplicationUser() {
		return _senderApplicationUser;
	}

	public void setSenderApplicationUser(ApplicationUser senderApplicationUser) {
		_senderApplicationUser = senderApplicationUser;
	}

	public String[] getToFieldRecipients() {
		return _toFieldRecipients;
	}

	public void setToFieldRecipients(String[] toFieldRecipients) {
		_toFieldRecipients = toFieldRecipients;
	}

	public String[] getCcFieldRecipients() {
		return _ccFieldRecipients;
	}

	public void setCcFieldRecipients(String[] ccFieldRecipients) {
		_ccFieldRecipients = ccFieldRecipients;
	}

	public String getEmailServerAddress() {
		return _emailServerAddress;
	}

	public void setEmailServerAddress(String emailServerAddress) {
		_emailServerAddress = emailServerAddress;
	}

	public Date getTicketDate() {
		return _ticketDate;
	}
}
