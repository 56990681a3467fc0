/*
 * Sends one notification to each of its pending recipients as a Callable, running inside the
 * NOTIFICATION system component's session context. call first injects the Spring dependencies into
 * this instance, then processNotifications reads the system configuration, may mail a start notice
 * to a mass mailing's creator, fills the default reply-to and from name, and loads attachments up
 * to a size limit. Each recipient then gets a freshly built message, with pauses between batches,
 * and its outcome is written back through the recipient DAO: success, rescheduled retry or closed
 * error. The shared _notification is changed along the way (defaults, appended body text,
 * start-email flag), and the result is SENT or QUEUED.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationHelper;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationService;
import com.lorlarix.footprints.business.notification.template.NotificationImagesHelper;
import com.lorlarix.footprints.core.dataaccess.dao.NotificationDao;
import com.lorlarix.footprints.core.dataaccess.dao.NotificationRecipientDao;
import com.lorlarix.footprints.core.domain.business.notification.NotificationRecipientStatusType;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.AttachmentByUri;
import com.lorlarix.footprints.core.domain.core.EmailMessagingItem;
import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.core.domain.core.MessagingItem;
import com.lorlarix.footprints.core.domain.core.Notification;
import com.lorlarix.footprints.core.domain.core.NotificationRecipient;
import com.lorlarix.footprints.core.domain.core.SmsMessagingItem;
import com.lorlarix.footprints.core.filestorage.FileStorageService;
import com.lorlarix.footprints.core.filestorage.FileStorageServiceException;
import com.lorlarix.footprints.core.messaging.EmailFormatType;
import com.lorlarix.footprints.core.messaging.MessagingService;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.SleepUtils;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;
import com.sun.mail.smtp.SMTPAddressFailedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mail.MailAuthenticationException;
import org.springframework.mail.MailSendException;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class NotificationEmailSender implements Callable<NotificationStatus> {
	private static final Log LOG = LogFactory.getLog();
	private static final String LISTED_FILE_BULLET_POINT = "- ";
	private static final String PLAIN_TEXT_NEW_LINE = "\n";
	private static final String HTML_NEW_LINE = "<br>";
	/**
	 * Uses HTML line breaks; addNotAttachedFilesNames turns every break into a newline before
	 * appending this text to a plain-text body.
	 */
	private static final String NOT_ATTACHED_FILES_LIST_MESSAGE_HEADER = "<br><br>_____________________________________________________________________<br>Maximum attachments size exceeded. The following files were not attached:<br><br>";
	private static final String RIGHT_BRACKET_WITH_WHITE_SPACE = "] ";
	private static final String LEFT_BRACKET = "[";
	/**
	 * An SMTP address failure with this return code is treated as permanent, so manageError leaves
	 * the recipient no retries.
	 */
	private static final int ADDRESS_FAILED_EXCEPTION_CODE = 550;
	private static final String START_MASS_EMAILS_MESSAGE_SUBJECT = "Mass Mailing Start";
	private static final String START_MASS_EMAILS_MESSAGE_BODY = "has started sending your mass mailing with subject '";
	private static final String END_MASS_EMAILS_MESSAGE_SUBJECT = "Mass Mailing Complete";
	private static final String END_MASS_EMAILS_MESSAGE_BODY = "has completed sending your mass mailing with subject '";
	private static final String SERVER_NAME = "FootPrints ";
	/**
	 * Matches the literal HTML break so the list of skipped files can be rewritten with plain-text
	 * newlines.
	 */
	private static Pattern _PATTERN = Pattern.compile(HTML_NEW_LINE);
	private static final String IN_EMAIL_ADDRESS = "in email address: ";
	private static final int HOUR_IN_MILLIS = 60 * 60 * 1000;
	private static final String GMT = "GMT";
    private static final Long SIZE_CONVERSION_FACTOR = 1024L;
    private static final String UTF_8 = "UTF-8";

	/**
	 * Changed while sending: default reply-to and from name, appended bodies and the start-email
	 * flag. Every later message built in the same run sees those changes.
	 */
	private final Notification _notification;
    private MessagingService _messagingService;
    
	@Autowired
	private UserManagementService _userManagementService;
	@Autowired
	private NotificationAdministrationHelper _notificationAdministrationHelper;
	@Autowired
	private NotificationImagesHelper _notificationImagesHelper;
	@Autowired
	private SystemTimeService _systemTimeService;
	@Autowired
	private NotificationRecipientDao _notificationRecipientDao;
	@Autowired
	private NotificationDao _notificationDao;
	@Autowired
	private NotificationExternalParametersHelper _notificationExternalParametersHelper;
	private FileStorageService _fileStorageService;
    
    private NotificationAdministrationService _notificationConfigurationService;

	@Autowired
	public void setMessagingService(MessagingService messagingService) {
		_messagingService = messagingService;
	}

	@Autowired
	public void setFileStorageService(FileStorageService fileStorageService) {
		_fileStorageService = fileStorageService;
	}
	

	@Autowired
	public void setNotificationConfigurationService(NotificationAdministrationService notificationConfigurationService) {
		_notificationConfigurationService = notificationConfigurationService;
	}

	/**
	 * The instance is created with new, so no dependency is set until call runs
	 * getApplicationContext.
	 */
	public NotificationEmailSender(Notification emailNotification) {
		_notification = emailNotification;
	}


	@Override
	public NotificationStatus call() {
    	// Must run first: it autowires this object's fields and setters, and every later step
    	// relies on those services.
    	getApplicationContext();

    	NotificationStatus executionResult = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.NOTIFICATION, new SessionContextExecutionCallback<NotificationStatus>() {
			@Override
			public NotificationStatus execute() {
				return processNotifications();
			}
		});

		return executionResult;
	}

	private NotificationStatus processNotifications() {
		NotificationConfigurationInfo notificationConfigurationInfo = _notificationConfigurationService.getSystemConfigurationInfo();
		Long maximumAttachmentSize = notificationConfigurationInfo.getAttachmentsSize();
		// The configured limit is multiplied by 1024 before being compared with file sizes, e.g.
		// 500 becomes 512000.
		maximumAttachmentSize = maximumAttachmentSize * SIZE_CONVERSION_FACTOR;
		MessagingItem message = null;
		int sentEmailsCounter = 0;
		long startTime = System.currentTimeMillis();

		// Runs before the recipient loop, so the creator is told a mailing has started even when
		// no recipient is sent in this run.
		sendStartEmail(notificationConfigurationInfo);

		setDefaultNotificationValues(notificationConfigurationInfo);

		Map<String, byte[]> attachments = null;
		if (_notification.getAttachmentsByUri() != null) {
			// The attachment map is built once and shared by every recipient's message. Loading it
			// may also append a list of skipped files to the notification bodies.
			attachments = getValidAttachments(_notification.getAttachmentsByUri(), maximumAttachmentSize);
		}

		int rescheduledRecipientCount = 0;
		List<NotificationRecipient> recipientsToProcess = _notificationRecipientDao.findRecipientsToProcessByNotificationId(_notification.getId());
		// Compared with the list size at the end: if the list holds fewer recipients than the
		// pending count, the notification stays QUEUED even when every processed recipient
		// succeeds.
		long pendingRecipientCount = _notificationRecipientDao.countPendingRecipientsByNotificationId(_notification.getId());

		for (NotificationRecipient recipient : recipientsToProcess) {

			// Invalid recipients are closed at once as ERROR with no retries, are never counted as
			// rescheduled and skip the batch-pause check below.
			if (!isValidRecipient(recipient)) {
				recipient.setRetriesCount(0);
				recipient.setCompletedDate(_systemTimeService.getCurrentUtcDateTime());
				recipient.setStatus(NotificationRecipientStatusType.ERROR);
				updateRecipientTransactionally(recipient);
				continue;
			}

			// Built per recipient because %GMT% is replaced with that recipient's own offset. It
			// sits outside the try, so an exception here, such as an unsupported protocol, leaves
			// the loop and the method.
			message = generateMessage(attachments, recipient.getRecipientContact());
			try {
				sendNotificationToRecipient(recipient, message);
				// Only successful sends count toward the batch size; failed ones do not bring the
				// next pause closer.
				sentEmailsCounter++;
			} catch (Throwable ex) {
				manageError(recipient, ex);
				// A failed recipient counts as rescheduled only if it has no completed date (manageError
				// rescheduled it), still has retries left and the message status is ERROR. Any other failure
				// is closed here with no retries left.
				if (recipient.getCompletedDate() == null && recipient.getRetriesCount() > 0 && message.getStatusType().name().equals("ERROR")) {
					rescheduledRecipientCount++;
				} else {
					// Reached, for example, when manageError dropped the retries to zero, or
					// rescheduled the recipient while the message status was not ERROR. The status
					// stays ERROR from manageError.
					recipient.setRetriesCount(0);
					recipient.setCompletedDate(_systemTimeService.getCurrentUtcDateTime());
					updateRecipientTransactionally(recipient);
				}
			}

			// Pauses when either the time window or the batch size is used up. With
			// messagesPerBatch 50 the loop sleeps after the 50th success, then restarts both
			// counters; with 0 it pauses after every recipient that gets this far.
			if (isTimeForBreak(startTime) || isBatchCompleted(sentEmailsCounter)) {
				SleepUtils.idleMilliseconds(_notification.getDelayBetweenBatches());
				startTime = System.currentTimeMillis();
				sentEmailsCounter = 0;
			}

		}

		NotificationStatus result = null;
		// SENT also triggers the completion email to the creator. Any rescheduled recipient leaves
		// the notification QUEUED so a later run can pick it up.
		if (rescheduledRecipientCount == 0 && pendingRecipientCount == recipientsToProcess.size()) {
			result = NotificationStatus.SENT;
			sendEndEmail(notificationConfigurationInfo);
		} else {
			result = NotificationStatus.QUEUED;
		}
		return result;
	}
	

	private void sendNotificationToRecipient(NotificationRecipient recipient, MessagingItem message) {
		// If sendMessage throws, the recipient is not marked here; the caller's catch hands it to
		// manageError.
		_messagingService.sendMessage(message);
		recipient.setCompletedDate(_systemTimeService.getCurrentUtcDateTime());
		recipient.setStatus(NotificationRecipientStatusType.SUCCESS);
		updateRecipientTransactionally(recipient);
	}

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	private void updateRecipientTransactionally(NotificationRecipient recipient) {
		updateRecipient(recipient);
	}

	private void updateRecipient(NotificationRecipient recipient) {
		// A recipient without an id has never been stored, so its new state is kept only in
		// memory.
		if (recipient.getId() != null) {
			_notificationRecipientDao.update(recipient);
		}
	}

	private boolean isBatchCompleted(int sentEmailsCounter) {
		return sentEmailsCounter >= _notification.getMessagesPerBatch();
	}

	private boolean isTimeForBreak(long startTime) {
		// The window starts at the loop's start or at the end of the last pause. A time before the
		// mandatory break of 0 makes every recipient that reaches the check trigger a pause.
		return System.currentTimeMillis() - startTime >= _notification.getTimeBeforeMandatoryBreak();
	}
	
	private void setDefaultNotificationValues(NotificationConfigurationInfo notificationConfigurationInfo) {
		// Null or empty values fall back to the configured defaults. Because _notification is
		// changed in place, the defaults stay if it is saved later, as sendStartEmail does.
		if (_notification.getReplyTo() == null || _notification.getReplyTo().isEmpty()) {
			_notification.setReplyTo(notificationConfigurationInfo.getDefaultReplyToAddress());
		}

		if (_notification.getFromName() == null || _notification.getFromName().isEmpty()) {
			_notification.setFromName(notificationConfigurationInfo.getDefaultFromName());
		}

	}

	protected ApplicationContext getApplicationContext() {
		ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
		// Fills the @Autowired fields and setter-injected services on this instance from the
		// business application context.
		applicationContext.getAutowireCapableBeanFactory().autowireBean(this);

		return applicationContext;
	}

	private void sendStartEmail(NotificationConfigurationInfo notificationConfigurationInfo) {
		// The persisted flag keeps the start notice to one per mailing, even when a QUEUED
		// notification is processed again.
		if (_notification.isMassEmailNotification() && !_notification.getIsStartEmailSent()) {
			sendNotificationToMassEmailCreator(START_MASS_EMAILS_MESSAGE_SUBJECT, START_MASS_EMAILS_MESSAGE_BODY + _notification.getSubject()
					+ "'", SERVER_NAME, notificationConfigurationInfo);
			_notification.setIsStartEmailSent(true);
			updateNotificationTransactionally();
		}
	}

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	private void updateNotificationTransactionally() {
		_notificationDao.update(_notification);
	}

	private void sendEndEmail(NotificationConfigurationInfo notificationConfigurationInfo) {
		// Unlike the start notice, there is no flag here; it is sent every time a run ends with
		// SENT.
		if (_notification.isMassEmailNotification()) {
			sendNotificationToMassEmailCreator(END_MASS_EMAILS_MESSAGE_SUBJECT, END_MASS_EMAILS_MESSAGE_BODY + _notification.getSubject() + "'",
					SERVER_NAME, notificationConfigurationInfo);
		}
	}

	private void sendNotificationToMassEmailCreator(String subject, String body, String serverName,
			NotificationConfigurationInfo notificationConfigurationInfo) {
		String sender = getSenderForStartAndEndEmail(notificationConfigurationInfo);
		String recipient = getCreatedByEmailAddress();

		// Skipped when the creator has no address or messagesPerBatch is not positive. A send
		// failure is only logged, so the mailing itself continues.
		if (!StringUtils.isEmpty(recipient) && _notification.getMessagesPerBatch() > 0) {
			List<String> recipients = new ArrayList<String>();
			recipients.add(recipient);
			EmailMessagingItem startMessage = createMessage(subject, body, serverName, recipients, sender);

			try {
				_messagingService.sendMessage(startMessage);
			} catch (Throwable ex) {
				LOG.error("Could not send email to mass email creator. Check mass email creator address - {0}. Error reason: {1}", recipient,
						StackUtils.getStackTraceSummary(ex));
			}
		}
	}

	/**
	 * Builds a "Name <address>" sender from the configured defaults, e.g. "Desk" and "a@b" give
	 * "Desk <a@b>". A null part is appended as the text "null".
	 */
	private String getSenderForStartAndEndEmail(NotificationConfigurationInfo notificationConfigurationInfo) {
		String defaultReplyToAddress = notificationConfigurationInfo.getDefaultReplyToAddress();
		String defaultFromName = notificationConfigurationInfo.getDefaultFromName();

		StringBuilder fromAddress = new StringBuilder();
		fromAddress.append(defaultFromName);
		fromAddress.append(" <");
		fromAddress.append(defaultReplyToAddress);
		fromAddress.append(">");

		return fromAddress.toString();
	}

	/**
	 * Prefixes the server name to both subject and body, so the start notice reads "<server
	 * name>Mass Mailing Start" with the body "<server name>has started sending your mass mailing
	 * with subject 'X'". The message is always plain text.
	 */
	private EmailMessagingItem createMessage(String messageSubject, String messageBody, String serverName, List<String> subList, String fromAddress) {
		StringBuilder subject = new StringBuilder();
		StringBuilder body = new StringBuilder();
		subject.append(serverName);
		subject.append(messageSubject);
		body.append(serverName);
		body.append(messageBody);
		return new EmailMessagingItem(fromAddress, subList, subject.toString(), body.toString(), EmailFormatType.PLAINTEXT);
	}

	private MessagingItem generateMessage(Map<String, byte[]> attachmentsByName, String recipient) {

		String plainTextBody = replaceGMT(_notification.getPlainTextBody(), recipient);
		String htmlBody = replaceGMT(_notification.getHtmlBody(), recipient);

		// Image sources are rewritten only for a non-empty HTML body; a null or empty body passes
		// through as is.
		if (StringUtils.isNotEmpty(htmlBody)) {
			htmlBody = _notificationImagesHelper.configureImagesSourceOnHtml(htmlBody);
		}
		MessagingItem message = null;

		switch (_notification.getProtocol()) {
		case EMAIL:
			message = new EmailMessagingItem(_notification.getFromAddress(), _notification.getReplyTo(), Arrays.asList(recipient),
					_notification.getSubject(), plainTextBody, htmlBody, null, null, attachmentsByName, _notification.getPriority());
			break;
		// SMS messages carry only the plain-text body; the HTML body, reply-to, priority and
		// attachments are dropped.
		case SMS:
			message = new SmsMessagingItem(_notification.getFromAddress(), Arrays.asList(recipient), _notification.getSubject(), plainTextBody);
			break;
		default:
			throw new NotificationServiceException(NotificationServiceErrorCode.UNSUPPORTED_PROTOCOL);
		}
		return message;
	}

	/**
	 * Replaces every %GMT% with the whole-hour raw offset of the recipient's profile time zone. An
	 * offset of -18000000 ms gives "GMT-5"; +19800000 ms gives 19800000 / 3600000 = 5, so "GMT5",
	 * with the half hour dropped and no plus sign. An address with no matching user gets an empty
	 * string.
	 */
	private String replaceGMT(String content, String userEmail) {
		if (content != null) {
			String gmtTime = "";
			ApplicationUser applicationUser = _userManagementService.getByEmail(userEmail);

			if (applicationUser != null) {
				SystemProfile systemProfile = _userManagementService.findUserSystemProfile(applicationUser);

				TimeZone timeZone = DateTimeZoneUtils.getTimeZone(systemProfile.getLocalTimeZone());
				int gmt = timeZone.getRawOffset() / HOUR_IN_MILLIS;

				gmtTime = GMT + String.valueOf(gmt);
			}

			return content.replaceAll("%GMT%", gmtTime);
		}

		return null;
	}

	/**
	 * Works out the retries left. A recipient with no id starts from the configured maximum minus
	 * one (for example "3" gives 2), and a stored one loses one retry. Permanent address errors,
	 * SMTP code 550 or AddressException, set it to 0. Above 0 the recipient is scheduled for the
	 * retry interval from now; otherwise it is closed with a completed date. Either way the status
	 * becomes ERROR and is saved.
	 */
	private void manageError(NotificationRecipient recipient, Throwable ex) {
		int retriesCount = 0;
		if (recipient.getId() == null) {
			retriesCount = Integer.parseInt(_notificationExternalParametersHelper.getNotificationEmailSenderJobMaxNumberOfRetries()) - 1;
		} else {
			retriesCount = recipient.getRetriesCount() - 1;
		}

		// Only the cause of the thrown exception is examined, and for MailSendException only its
		// first message exception's cause.
		if (ex.getCause() instanceof MailSendException) {
			MailSendException mailSendException = (MailSendException) ex.getCause();
			if (mailSendException.getMessageExceptions()[0].getCause() instanceof SMTPAddressFailedException) {

				SMTPAddressFailedException smtpAddressFailedException = (SMTPAddressFailedException) mailSendException.getMessageExceptions()[0]
						.getCause();

				if (smtpAddressFailedException.getReturnCode() == ADDRESS_FAILED_EXCEPTION_CODE) {
					LOG.error("Could not send email notification. Invalid email address: {0}, Reason:{1}", recipient.getRecipientContact(),
							StackUtils.getStackTraceSummary(ex));
					retriesCount = 0;
				}
			} else if (mailSendException.getMessageExceptions()[0].getCause() instanceof ConnectException) {
				LOG.error(ex, "Could not send email notification. Mail server connection failed.");
			}

		} else if (ex.getCause() instanceof MailAuthenticationException) {
			LOG.error("Could not send email notification because mail authentication failed. Reason: " + StackUtils.getStackTraceSummary(ex));
		} else if (ex.getCause() instanceof AddressException) {
			LOG.error("Could not send email notification. Invalid email address: {0}, Reason: {1}", recipient.getRecipientContact(),
					StackUtils.getStackTraceSummary(ex));
			retriesCount = 0;
		} else {
			LOG.error("Could not send email notification. Reason: " + StackUtils.getStackTraceSummary(ex));
		}

		recipient.setRetriesCount(retriesCount);
		if (retriesCount > 0) {
			recipient.setScheduledDate(getNewScheduledDate());
			LOG.debug(ex, "Could not send email notification. Rescheduled recipient: {0}", recipient.getRecipientContact());
		} else {
			recipient.setScheduledDate(null);
			recipient.setCompletedDate(_systemTimeService.getCurrentUtcDateTime());
			LOG.debug(ex, "Could not send email notification. Unreachable recipient: {0}. Notification was not sent", recipient.getRecipientContact());
		}
		recipient.setStatus(NotificationRecipientStatusType.ERROR);
		updateRecipientTransactionally(recipient);
	}

	private List<String> validateRecipients(String recipients) {
		List<String> filteredRecipients = new ArrayList<String>();

		// Splits on ';' and drops empty pieces, so "a;;b" is checked as two addresses. Addresses
		// the helper rejects are logged at debug level and left out.
		for (String emailAddress : recipients.split(";")) {
			if (!emailAddress.isEmpty()) {
				boolean isAcceptableAddresInSystem = _notificationAdministrationHelper.isAcceptableEmailAddressInSystem(emailAddress);
				if (isAcceptableAddresInSystem) {
					filteredRecipients.add(emailAddress);
				} else {
					NotificationServiceException exception = new NotificationServiceException(NotificationServiceErrorCode.INVALID_EMAIL_ADDRESS_ON_FILTERS,
							emailAddress);
					LOG.debug(exception.getMessage());
				}
			}
		}
		return filteredRecipients;
	}
	
	private boolean isValidRecipient(NotificationRecipient recipient) {
		boolean isValid = true;
		
		if (StringUtils.isEmpty(recipient.getRecipientContact())) {
			isValid = false;
			LOG.debug("Recipient email address is empty");
		}

		// The short-circuit skips the helper call when the contact is already known to be empty.
		isValid = isValid && _notificationAdministrationHelper.isAcceptableEmailAddressInSystem(recipient.getRecipientContact());

		if (!isValid) {
			LOG.debug("Not acceptable email address in system: email address {0}", recipient.getRecipientContact());
		}
		
		return isValid;
	}

	/**
	 * Fetches file info for every URI (missing files are logged and skipped), sorts by size and
	 * attaches greedily from smallest up while the running total stays within the limit. With
	 * limit 1024 and sizes 500, 300 and 400, the files of 300 and 400 are attached (total 700) and
	 * the 500 one is listed as not attached. Since the order is ascending, once one file is
	 * skipped all larger ones are skipped too.
	 */
	private Map<String, byte[]> getValidAttachments(List<AttachmentByUri> attachmentsByUri, long maximumAttachmentSize) {
		Map<String, byte[]> attachments = new HashMap<String, byte[]>();
		List<FileInfo> attachmentsInfo = new ArrayList<FileInfo>();
		try {

			for (AttachmentByUri attachmentByUri : attachmentsByUri) {
				try {
					FileInfo fileInfo = _fileStorageService.getFileInfo(URI.create(attachmentByUri.getUri()));
					attachmentsInfo.add(fileInfo);
				} catch (FileStorageServiceException ex) {
					LOG.error(NotificationServiceErrorCode.FILE_NOT_FOUND.getDefaultMessage(), attachmentByUri.getUri());
				}
			}

			// Ordering attachments by size
			Collections.sort(attachmentsInfo, new Comparator<FileInfo>() {
				public int compare(FileInfo file1, FileInfo file2) {
					long file1Size = file1.getSize();
					long file2Size = file2.getSize();
					if (file1Size > file2Size) {
						return 1;
					} else if (file1Size < file2Size) {
						return -1;
					} else {
						return 0;
					}
				}
			});

			long totalSize = 0;

			StringBuilder notAttachedFilesNames = new StringBuilder();

			for (FileInfo info : attachmentsInfo) {
				if ((totalSize + info.getSize()) <= maximumAttachmentSize) {
					// Takes the text between the last '/' and the first '?', e.g.
					// ".../My%20File.pdf?v=1" gives "My%20File.pdf", decoded to "My File.pdf". A
					// URI without '?' makes substring throw, and the outer catch then returns only
					// the files gathered so far.
					String fileName = info.getUri().substring(info.getUri().lastIndexOf("/") + 1, info.getUri().indexOf("?"));
					InputStream fileStream = null;
					try {
						fileName = URLDecoder.decode(fileName, UTF_8);
						fileStream = _fileStorageService.getFile(info);
						attachments.put(fileName, IOUtils.toByteArray(fileStream));
						totalSize += info.getSize();
					} catch (UnsupportedEncodingException ex) {
						LOG.debug("unable to decode fileName=" + fileName + ". Using the unencoded name.");
					} catch (IOException ex) {
						LOG.error("Unable to get attachment by its fileName=" + fileName + ". Attachment was not added to the message! Reason: "
								+ StackUtils.getStackTraceSummary(ex));
						// A failed read still adds the name with empty content and does not add to
						// the total, so the message carries a zero-length attachment.
						attachments.put(fileName, new byte[0]);
					} finally {
						IOUtils.closeQuietly(fileStream);
					}
				} else {
					notAttachedFilesNames.append(LISTED_FILE_BULLET_POINT + new File(info.getUri()).getName());
					// The line separator follows the presence of an HTML body;
					// addNotAttachedFilesNames converts the breaks again for the plain-text copy.
					if (_notification.getHtmlBody() != null) {
						notAttachedFilesNames.append(HTML_NEW_LINE);
					} else {
						notAttachedFilesNames.append(PLAIN_TEXT_NEW_LINE);
					}
				}
			}
			if (notAttachedFilesNames.length() > 0) {
				addNotAttachedFilesNames(notAttachedFilesNames);
			}

		} catch (Throwable ex) {
			// Any unexpected failure keeps whatever attachments were already loaded and lets
			// sending go on.
			LOG.error(ex, "Unable to validate all attachments:" + attachmentsByUri + ". Attachments were not added to the message!");
		}

		return attachments;
	}

	private void addNotAttachedFilesNames(StringBuilder notAttachedFilesNames) {
		// The header is inserted before the list. The HTML body gets the text as is, while the
		// plain-text body gets it with each HTML break turned into a newline.
		notAttachedFilesNames.insert(0, NOT_ATTACHED_FILES_LIST_MESSAGE_HEADER);

		if ((_notification.getPlainTextBody() != null) && (_notification.getHtmlBody() != null)) {
			Matcher matcher = _PATTERN.matcher(notAttachedFilesNames.toString());
			_notification.setHtmlBody(_notification.getHtmlBody().concat(notAttachedFilesNames.toString()));
			_notification.setPlainTextBody(_notification.getPlainTextBody().concat(matcher.replaceAll(PLAIN_TEXT_NEW_LINE)));

		} else if ((_notification.getPlainTextBody() == null) && (_notification.getHtmlBody() != null)) {
			_notification.setHtmlBody(_notification.getHtmlBody().concat(notAttachedFilesNames.toString()));

		} else {
			Matcher matcher = _PATTERN.matcher(notAttachedFilesNames.toString());
			_notification.setPlainTextBody(_notification.getPlainTextBody().concat(matcher.replaceAll(PLAIN_TEXT_NEW_LINE)));
		}
	}

	private String getCreatedByEmailAddress() {
		Long createdById = _notification.getCreatedBy();
		String createdByEmailAddress = null;
		if (createdById != null) {

			try {
				ApplicationUser applicationUser = _userManagementService.getUserById(createdById);
				// The cast expects an agent profile. Any failure, including a profile of another
				// type, is logged and yields null, which suppresses the creator emails.
				AgentSystemProfile systemProfile = (AgentSystemProfile) _userManagementService.findUserSystemProfile(applicationUser);
				createdByEmailAddress = systemProfile.getPrimaryEmail();
			} catch (Throwable ex) {
				LOG.error(NotificationServiceErrorCode.USER_NOT_FOUND.getDefaultMessage(), createdById, StackUtils.getStackTraceSummary(ex));
			}

		}

		return createdByEmailAddress;
	}

	/**
	 * The interval is read as whole minutes from a string parameter, e.g. "15" schedules the retry
	 * 15 minutes after the current UTC time.
	 */
	private DateTime getNewScheduledDate() {
		return _systemTimeService.getCurrentUtcDateTime().plusMinutes(
				Integer.parseInt(_notificationExternalParametersHelper.getNotificationEmailSenderJobIntervalBetweenRetries()));
	}
}
