/*
 * Email message built on MessagingItem. Each constructor passes sender, recipients, subject and
 * content to the parent, stores the email-only parts (reply-to, separate bodies, cc and bcc lists,
 * attachments, priority) and marks the protocol as EMAIL. The constructors that take plain-text
 * and HTML bodies choose the parent content through setContent and infer the HTML format from the
 * HTML body. The others take the content and format type directly. List getters return an empty
 * list instead of null, so callers can iterate without null checks.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.messaging.EmailFormatType;
import com.lorlarix.footprints.core.messaging.ProtocolType;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EmailMessagingItem extends MessagingItem {

	private static final Log LOG = LogFactory.getLog();

	private List<String> _ccRecipients;

	private List<String> _bccRecipients;

	private List<File> _attachments;

	/**
	 * Attachments held as raw bytes keyed by name. Unlike the list getters, its getter can return
	 * null.
	 */
	private Map<String, byte[]> _attachmentsByName;

	private EmailFormatType _emailFormatType;

	private String _replyTo;

	private String _plainTextBody;

	private String _htmlBody;

	private List<String> _attachmentsByUri;

	private String _priority;

	public List<String> getCcRecipients() {
		if (_ccRecipients == null) {
			return Collections.emptyList();
		}
		return _ccRecipients;
	}

	public List<String> getBccRecipients() {
		if (_bccRecipients == null) {
			return Collections.emptyList();
		}
		return _bccRecipients;
	}

	public void setAttachments(List<File> attachments) {
		this._attachments = attachments;
	}

	public List<File> getAttachments() {
		if (_attachments == null) {
			return Collections.emptyList();
		}
		return _attachments;
	}

	public void setAttachmentsbyName(Map<String, byte[]> attachmentsByName) {
		this._attachmentsByName = attachmentsByName;
	}

	public Map<String, byte[]> getAttachmentsByName() {
		return _attachmentsByName;
	}

	public EmailFormatType getEmailFormatType() {
		return _emailFormatType;
	}

	public String getReplyTo() {
		return _replyTo;
	}

	public String getPlainTextBody() {
		return _plainTextBody;
	}

	public String getHtmlBody() {
		return _htmlBody;
	}

	public List<String> getAttachmentsByUri() {
		if (_attachmentsByUri == null) {
			return Collections.emptyList();
		}
		return _attachmentsByUri;
	}

	public String getPriority() {
		return _priority;
	}

	public void setPriority(String priority) {
		this._priority = priority;
	}

	public EmailMessagingItem(String fromAddress, String replyTo, List<String> toRecipient, String subject, String plainTextBody, String htmlBody,
			List<String> ccRecipients, List<String> bccRecipients, Map<String, byte[]> attachmentsByName) {
		// setContent has to be static because it runs inside the super call, before the instance
		// is initialized.
		super(fromAddress, toRecipient, subject, setContent(plainTextBody, htmlBody));
		this._replyTo = replyTo;
		this._plainTextBody = plainTextBody;
		this._htmlBody = htmlBody;
		this._ccRecipients = ccRecipients;
		this._bccRecipients = bccRecipients;
		this._attachmentsByName = attachmentsByName;
		// The format is set only when an HTML body is given. Otherwise it stays null and isHtml
		// returns false.
		if (htmlBody != null) {
			this._emailFormatType = EmailFormatType.HTML;
		}
		setProtocolType(ProtocolType.EMAIL);
	}

	/**
	 * Same as the previous constructor, with a priority string stored as given.
	 */
	public EmailMessagingItem(String fromAddress, String replyTo, List<String> toRecipient, String subject, String plainTextBody, String htmlBody,
			List<String> ccRecipients, List<String> bccRecipients, Map<String, byte[]> attachmentsByName, String priority) {
		super(fromAddress, toRecipient, subject, setContent(plainTextBody, htmlBody));
		this._replyTo = replyTo;
		this._plainTextBody = plainTextBody;
		this._htmlBody = htmlBody;
		this._ccRecipients = ccRecipients;
		this._bccRecipients = bccRecipients;
		this._attachmentsByName = attachmentsByName;
		this._priority = priority;
		if (htmlBody != null) {
			this._emailFormatType = EmailFormatType.HTML;
		}
		setProtocolType(ProtocolType.EMAIL);
	}

	public EmailMessagingItem(String fromAddress, String replyTo, List<String> toRecipient, String subject, String plainTextBody, String htmlBody,
			List<String> ccRecipients, List<String> bccRecipients, List<File> attachments) {
		super(fromAddress, toRecipient, subject, setContent(plainTextBody, htmlBody));
		this._replyTo = replyTo;
		this._plainTextBody = plainTextBody;
		this._htmlBody = htmlBody;
		this._ccRecipients = ccRecipients;
		this._bccRecipients = bccRecipients;
		// This variant keeps file attachments instead of named byte arrays, so
		// getAttachmentsByName stays null for it.
		this._attachments = attachments;
		if (htmlBody != null) {
			this._emailFormatType = EmailFormatType.HTML;
		}
		setProtocolType(ProtocolType.EMAIL);
	}

	/**
	 * Prefers the HTML body. A null or empty HTML body makes it return the plain text, which may
	 * itself be null. For example, plain "Hi" with HTML "" gives "Hi".
	 */
	private static String setContent(String plainTextBody, String htmlBody) {
		if (htmlBody == null || htmlBody.equals("")) {
			return plainTextBody;
		}
		return htmlBody;
	}

	/**
	 * The caller chooses the format here; a null emailFormatType makes isHtml return false.
	 */
	public EmailMessagingItem(String fromAddress, List<String> toRecipients, String subject, String contents, List<String> ccRecipients,
			List<String> bccRecipients, List<File> attachments, EmailFormatType emailFormatType) {
		super(fromAddress, toRecipients, subject, contents);
		this._ccRecipients = ccRecipients;
		this._bccRecipients = bccRecipients;
		this._attachments = attachments;
		this._emailFormatType = emailFormatType;
		setProtocolType(ProtocolType.EMAIL);
	}

	public EmailMessagingItem(String fromAddress, List<String> toRecipients, String subject, String contents, EmailFormatType emailFormatType) {
		super(fromAddress, toRecipients, subject, contents);
		this._emailFormatType = emailFormatType;
		setProtocolType(ProtocolType.EMAIL);
	}

	public boolean isHtml() {
		// A null format counts as not HTML, so only an explicit HTML format returns true.
		if (getEmailFormatType() == null || EmailFormatType.HTML != getEmailFormatType()) {
			return false;
		}
		return true;
	}

}
