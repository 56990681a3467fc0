/*
 * Builds a JavaMail MimeMessage from a MessagingItem and sends it over a Session created anew for
 * each message from the current messaging configuration, so configuration changes apply to the
 * next send. sendMessage is the synchronous path: it counts the attempt, sends, and sets the
 * item's status to SENT or ERROR. queueMessage hands the item to one background thread, where a
 * failed send is scheduled again after RETRY_DELAY_SECONDS while the attempt count stays within
 * the limit. The item object itself carries the attempt count and status between these calls, and
 * the executor stops when the bean is destroyed.
 */
package com.lorlarix.footprints.core.messaging;

import com.lorlarix.footprints.core.domain.core.EmailMessagingItem;
import com.lorlarix.footprints.core.domain.core.MessagingItem;
import com.lorlarix.footprints.core.filestorage.FileStorageService;
import com.lorlarix.footprints.core.messaging.email.EmailProviderConfigurationConstants;
import com.lorlarix.footprints.core.messaging.email.EmailProviderConfigurationManager;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.activation.DataHandler;
import javax.annotation.PreDestroy;
import javax.mail.Authenticator;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sends e-mail and SMS items through JavaMail to the SMTP server that the messaging configuration
 * names (an SMS item goes as a plain text mail to its recipients' gateway addresses). Queued items
 * are sent in the background and retried up to the configured retry count.
 */
@Service
public class DefaultMessagingService implements MessagingService {

	private static final Log LOG = LogFactory.getLog();

	/**
	 * createSession compares this and ENCRYPTION_SSL with the configured method case-sensitively,
	 * so any other value, null included, turns on neither STARTTLS nor SSL.
	 */
	private static final String ENCRYPTION_TLS = "TLS";

	private static final String ENCRYPTION_SSL = "SSL";

	private static final String CHARSET = "UTF-8";

	/**
	 * Used when the configuration gives no retry count; sendQueuedMessage shows how it bounds
	 * attempts.
	 */
	private static final int DEFAULT_MAX_RETRY_COUNT = 3;

	private static final long RETRY_DELAY_SECONDS = 30L;

	@Autowired
	private DefaultMessagingConfigurationInfoChangeListener _messagingConfiguration;

	@Autowired
	private EmailProviderConfigurationManager _emailProviderConfigurationManager;

	/**
	 * Optional bean; when it is absent, any item with attachments by URI fails in addAttachments
	 * with an IOException.
	 */
	@Autowired(required = false)
	private FileStorageService _fileStorageService;

	/**
	 * One thread runs every queued send and retry in turn, so a slow SMTP connection delays the
	 * rest of the queue.
	 */
	private final ScheduledExecutorService _queueExecutor = Executors.newSingleThreadScheduledExecutor();

	@Override
	public void sendMessage(MessagingItem message) {
		// The attempt is counted before the message is built, so a failure while building also
		// counts toward the retry limit.
		message.setSendAttempts(message.getSendAttempts() + 1);
		try {
			Transport.send(createMessage(message));
		} catch (MessagingException | IOException ex) {
			// Only JavaMail and I/O failures reach this handler; the unchecked
			// MessagingServiceException for an unsupported protocol or a missing SMTP setting
			// passes through with the status unchanged.
			message.setStatusType(StatusType.ERROR);
			LOG.error("Could not send message {0}: {1}", message, ex.getMessage());
			throw new MessagingServiceException(MessagingServiceErrorCode.CANNOT_SEND_MESSAGE, ex);
		}
		message.setStatusType(StatusType.SENT);
	}

	@Override
	public void queueMessage(MessagingItem message) {
		// Returns at once; the caller sees no failure, only the status that the background thread
		// later sets on the item.
		_queueExecutor.execute(() -> sendQueuedMessage(message));
	}

	@PreDestroy
	public void destroy() {
		// shutdownNow interrupts a send in progress and drops queued items and scheduled retries,
		// which are then never sent.
		_queueExecutor.shutdownNow();
	}

	private void sendQueuedMessage(MessagingItem message) {
		try {
			sendMessage(message);
		} catch (MessagingServiceException ex) {
			// Read on every failure, so a changed retry count applies to items already waiting.
			final Integer maxRetryCount = _messagingConfiguration.getMessagingConfigurationInfo().getQueuedMsgMaxRetryCount();
			// With the default 3, attempts 1, 2 and 3 fail with 1, 2, 3 <= 3 and are retried;
			// after the fourth fails, 4 > 3 ends it. Configuration errors from createMessage or
			// createSession are caught here too and retried the same way.
			if (message.getSendAttempts() <= (maxRetryCount != null ? maxRetryCount : DEFAULT_MAX_RETRY_COUNT)) {
				message.setStatusType(StatusType.RETRY);
				// The retry runs on the same thread, which can send other queued items during the
				// delay.
				_queueExecutor.schedule(() -> sendQueuedMessage(message), RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * Any protocol other than EMAIL or SMS is rejected before a session is opened. A
	 * non-EmailMessagingItem gets one plain text body; an EmailMessagingItem also gets CC, BCC,
	 * reply-to and priority headers, and its body goes straight into the message when it has no
	 * attachments, or otherwise becomes the first part of a multipart/mixed followed by the
	 * attachments.
	 */
	private MimeMessage createMessage(MessagingItem message) throws MessagingException, IOException {
		final ProtocolType protocolType = message.getProtocolType();
		if (protocolType != ProtocolType.EMAIL && protocolType != ProtocolType.SMS) {
			throw new MessagingServiceException(MessagingServiceErrorCode.UNSUPPORTED_PROTOCOL);
		}
		final MimeMessage mimeMessage = new MimeMessage(createSession());
		mimeMessage.setFrom(new InternetAddress(message.getFromAddress()));
		mimeMessage.setRecipients(RecipientType.TO, toAddresses(message.getToRecipients()));
		mimeMessage.setSubject(message.getSubject(), CHARSET);

		if (!(message instanceof EmailMessagingItem)) {
			mimeMessage.setText(message.getContent(), CHARSET);
			return mimeMessage;
		}

		final EmailMessagingItem email = (EmailMessagingItem) message;
		mimeMessage.setRecipients(RecipientType.CC, toAddresses(email.getCcRecipients()));
		mimeMessage.setRecipients(RecipientType.BCC, toAddresses(email.getBccRecipients()));
		// InternetAddress.parse takes a comma-separated list, so one reply-to string can name
		// several addresses.
		if (StringUtils.isNotBlank(email.getReplyTo())) {
			mimeMessage.setReplyTo(InternetAddress.parse(email.getReplyTo()));
		}
		if (StringUtils.isNotBlank(email.getPriority())) {
			mimeMessage.setHeader("X-Priority", getXPriority(email.getPriority()));
		}

		// getAttachments and getAttachmentsByUri are read without a null check and must be
		// non-null, while a null getAttachmentsByName counts as no attachments.
		if (email.getAttachments().isEmpty() && email.getAttachmentsByUri().isEmpty()
				&& (email.getAttachmentsByName() == null || email.getAttachmentsByName().isEmpty())) {
			setBody(mimeMessage, email);
			return mimeMessage;
		}
		final MimeMultipart mixed = new MimeMultipart("mixed");
		final MimeBodyPart body = new MimeBodyPart();
		setBody(body, email);
		mixed.addBodyPart(body);
		addAttachments(email, mixed);
		mimeMessage.setContent(mixed);
		return mimeMessage;
	}

	/**
	 * Plain text, HTML, or both as alternatives when the item has a plain text body beside its HTML.
	 */
	private static void setBody(MimePart part, EmailMessagingItem email) throws MessagingException {
		// Without HTML the plain text body wins and content is the fallback; with HTML the HTML
		// body wins and content is its fallback.
		if (!email.isHtml()) {
			part.setText(email.getPlainTextBody() != null ? email.getPlainTextBody() : email.getContent(), CHARSET);
			return;
		}
		final String html = email.getHtmlBody() != null ? email.getHtmlBody() : email.getContent();
		if (StringUtils.isBlank(email.getPlainTextBody())) {
			part.setText(html, CHARSET, "html");
			return;
		}
		// The plain text part comes first and the HTML part last, since mail clients show the last
		// alternative they can render.
		final MimeMultipart alternative = new MimeMultipart("alternative");
		final MimeBodyPart text = new MimeBodyPart();
		text.setText(email.getPlainTextBody(), CHARSET);
		alternative.addBodyPart(text);
		final MimeBodyPart htmlPart = new MimeBodyPart();
		htmlPart.setText(html, CHARSET, "html");
		alternative.addBodyPart(htmlPart);
		part.setContent(alternative);
	}

	/**
	 * Attachments are added in a fixed order: files, then named byte arrays in the map's iteration
	 * order, then content read by URI.
	 */
	private void addAttachments(EmailMessagingItem email, MimeMultipart multipart) throws MessagingException, IOException {
		for (File file : email.getAttachments()) {
			final MimeBodyPart part = new MimeBodyPart();
			part.attachFile(file);
			multipart.addBodyPart(part);
		}
		final Map<String, byte[]> attachmentsByName = email.getAttachmentsByName() != null
				? email.getAttachmentsByName() : Collections.<String, byte[]>emptyMap();
		for (Map.Entry<String, byte[]> attachment : attachmentsByName.entrySet()) {
			multipart.addBodyPart(createAttachment(attachment.getKey(), attachment.getValue()));
		}
		for (String uri : email.getAttachmentsByUri()) {
			if (_fileStorageService == null) {
				throw new IOException("No file storage service to read attachment " + uri);
			}
			try (InputStream content = _fileStorageService.getFile(URI.create(uri))) {
				// The name is the last path segment; the leading '/' makes a path with no slash,
				// such as report.pdf, give itself instead of an empty string, while
				// docs/report.pdf gives report.pdf.
				multipart.addBodyPart(createAttachment(StringUtils.substringAfterLast("/" + URI.create(uri).getPath(), "/"),
						IOUtils.toByteArray(content)));
			}
		}
	}

	private static MimeBodyPart createAttachment(String name, byte[] content) throws MessagingException, UnsupportedEncodingException {
		final MimeBodyPart part = new MimeBodyPart();
		// Every attachment is sent with the generic binary type, whatever its name.
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(content, "application/octet-stream")));
		// encodeText leaves an ASCII name unchanged and turns any other into a UTF-8 encoded word;
		// the null encoding lets JavaMail choose B or Q.
		part.setFileName(MimeUtility.encodeText(name, CHARSET, null));
		return part;
	}

	/**
	 * A JavaMail session on the configured SMTP server, with authentication when the configuration
	 * asks for it, and STARTTLS or SSL after its encryption method.
	 */
	private Session createSession() {
		// Read on each call, so every session reflects the current settings.
		final MessagingConfigurationInfo configurationInfo = _messagingConfiguration.getMessagingConfigurationInfo();
		final String serverName = configurationInfo.getSmtpServerName();
		if (StringUtils.isBlank(serverName)) {
			throw new MessagingServiceException(MessagingServiceErrorCode.SMTP_SERVER_NAME_NOT_DEFINED);
		}
		final Long port = configurationInfo.getSmtpServerPort();
		if (port == null) {
			throw new MessagingServiceException(MessagingServiceErrorCode.SMTP_SERVER_PORT_NOT_DEFINED);
		}
		final String encryptionMethod = configurationInfo.getEncryptionMethod();
		final Properties properties = _emailProviderConfigurationManager.getEmailConnectionPropertiesForEmailAddress(
				EmailProviderConfigurationConstants.SMTP_PROTOCOL, String.valueOf(port),
				ENCRYPTION_TLS.equals(encryptionMethod), ENCRYPTION_SSL.equals(encryptionMethod));
		properties.setProperty("mail.smtp.host", serverName);

		// A null useAuthentication counts as false and gives a session without credentials.
		if (!Boolean.TRUE.equals(configurationInfo.getUseAuthentication())) {
			return Session.getInstance(properties);
		}
		final String userName = configurationInfo.getSmtpUsername();
		if (StringUtils.isBlank(userName)) {
			throw new MessagingServiceException(MessagingServiceErrorCode.SMTP_SERVER_USERNAME_NOT_DEFINED);
		}
		final String password = configurationInfo.getSmtpPassword();
		// Only a null password is rejected; an empty one is sent as it is.
		if (password == null) {
			throw new MessagingServiceException(MessagingServiceErrorCode.SMTP_SERVER_PASSWORD_NOT_DEFINED);
		}
		properties.setProperty(EmailProviderConfigurationConstants.SMTP_AUTHENTICATION_PROPERTY, "true");
		return Session.getInstance(properties, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(userName, password);
			}
		});
	}

	/**
	 * Each entry is parsed strictly and a malformed one throws AddressException, which sendMessage
	 * turns into ERROR; an empty list gives an empty array.
	 */
	private static InternetAddress[] toAddresses(List<String> recipients) throws AddressException {
		final InternetAddress[] addresses = new InternetAddress[recipients.size()];
		for (int i = 0; i < addresses.length; i++) {
			addresses[i] = new InternetAddress(recipients.get(i));
		}
		return addresses;
	}

	/**
	 * The X-Priority value of a priority given as a {@link MessagePriority} name or description.
	 */
	private static String getXPriority(String priority) {
		// Only the enum names HIGH and LOW, compared ignoring case, map to 1 and 5; any other
		// string gives 3.
		if (MessagePriority.HIGH.name().equalsIgnoreCase(priority)) {
			return "1";
		}
		if (MessagePriority.LOW.name().equalsIgnoreCase(priority)) {
			return "5";
		}
		return "3";
	}
}
