/*
 * Answers the FPHELP email command with a welcome message sent back to the sender. The HTML and
 * plain-text templates are loaded from the classpath as UTF-8. The configured system default
 * reply-to address is put in place of a keyword in the HTML body, and both bodies are sent through
 * NotificationService. The bean is prototype-scoped, so each instance keeps its own parameters,
 * and setCommandParameters must be called before execute.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.lorlarix.footprints.business.emailrequest.EmailErrorDetails;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationService;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.infrastructure.utility.common.EncodingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class is responsible for executing the FPHelp command. This
 * implementation simply sends a welcome message.
 */
@Component("fpHelpCommand")
@Scope("prototype")
public class FpHelpCommand extends BaseMailCommand<Object> {

	/**
	 * Size of the read chunk in getFileContent; it limits each read, not the size of a template.
	 */
	private static final int BUFFER_SIZE = 1024;

	/**
	 * Resource names are resolved from the root of the context class loader's classpath.
	 */
	private static final String URI_WELCOME_TEMPLATE_HTML = "welcome.html";
	private static final String URI_WELCOME_TEMPLATE_TXT = "welcome.txt";

	private static final String NAME = "FPHELP";

	/**
	 * Name of the System Notification Default Reply-to Address Keyword value to be replaced for its replyTo address.
	 */
	private static final String REPLY_TO_ADDRESS_KEYWORD = "[SystemNotificationDefaultReplyToAddress]";

	/**
	 * Stays null until setCommandParameters runs; execute dereferences it to get the sender.
	 */
	private CommandParameters _parameters;

	@Autowired
	private NotificationService _notificationService;

	@Autowired
	private NotificationAdministrationService _notificationConfigurationService;

	@Autowired
	@SuppressWarnings("unused")
	private EmailCommandHelper _commandHelper;

	@Autowired
	@SuppressWarnings("unused")
	private IncomingEmailLoggingHelper _loggingHelper;

	/**
	 * Constructor.
	 */
	public FpHelpCommand() {
		super(NAME);
	}

	@Override
	public void setCommandParameters(CommandParameters parameters) {
		_parameters = parameters;
	}

	@Override
	public void execute() {
		String subject = "FPHelp";
		String bodyHtml = "";
		String plainText = "";
		// Both templates are loaded before anything is sent, so a failure on either one sends
		// nothing.
		try {
			bodyHtml = getFileContent(URI_WELCOME_TEMPLATE_HTML);
			plainText = getFileContent(URI_WELCOME_TEMPLATE_TXT);
		} catch (IOException ex) {
			// The message names both templates because the catch cannot tell which read failed.
			IncomingEmailException incomingEmailException = new IncomingEmailException(
			        EmailIncomingErrorCode.TEMPLATE_NOT_LOADED, URI_WELCOME_TEMPLATE_HTML + " or "
			                + URI_WELCOME_TEMPLATE_TXT);
			incomingEmailException
			        .setErrorDetails(new EmailErrorDetails.Builder().subjectKey("EMAIL_INCOMING_ERROR_SUBJECT").build());
			throw incomingEmailException;
		}

		// The configuration is fetched only after both templates have loaded.
		String replyToAddress = getDefaultReplyToAddress();

		// Only the HTML body gets the substitution, and every occurrence of the keyword is
		// replaced. The plain-text body is sent as loaded. String.replace needs a non-null
		// address.
		bodyHtml = bodyHtml.replace(REPLY_TO_ADDRESS_KEYWORD, replyToAddress);

		// The reply goes only to the original sender, as a one-element fixed-size list.
		List<String> senders = Arrays.asList(_parameters.getEmailSender());
		// CC and attachments are passed as empty lists, not null.
		List<String> ccAddresses = new ArrayList<String>();
		List<String> attachments = new ArrayList<String>();

		_notificationService.sendNotification(subject, plainText, bodyHtml, senders, ccAddresses, attachments, true,
		        NotificationServiceWrapper.EmailImportance.NORMAL, null);

	}

	/**
	 * Gets the file content of a given path.
	 * 
	 * @param path
	 *            the path where the file is
	 * @return String representing the file content
	 * @throws IOException
	 *             if the file can't be read
	 */
	public String getFileContent(String path) throws IOException {

		// Get the path as a resource
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// Null when the resource is absent, which leads to the else branch.
		InputStream is = classLoader.getResourceAsStream(path);
		if (is != null) {

			Writer writer = new StringWriter();
			Reader reader = null;

			char[] buffer = new char[BUFFER_SIZE];
			try {
				// Decodes as UTF-8 whatever the platform default charset is.
				reader = new BufferedReader(new InputStreamReader(is, EncodingUtils.UTF8_CHARSET));
				int n;
				// Writing exactly n chars keeps stale buffer content out of the result. For
				// example, a 2500-char file is read as 1024, 1024 and 452 chars, then -1 ends the
				// loop.
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				// The reader is still null if its construction threw; closing it also closes the
				// wrapped stream.
				if (reader != null) {
					reader.close();
				}
			}
			return writer.toString();
		} else {
			// This unchecked exception is not an IOException, so execute's catch does not wrap it,
			// and it propagates without error details.
			throw new IncomingEmailException(EmailIncomingErrorCode.TEMPLATE_NOT_LOADED, path);
		}
	}

	/**
	 * Helper method to obtain the default reply-to address configured with the System Notification Configuration.
	 * 
	 * @return String representing the default reply-to address
	 */
	private String getDefaultReplyToAddress() {

		// Read on every call; the value is not cached.
		NotificationConfigurationInfo notificationConfigurationInfo = _notificationConfigurationService
		        .getSystemConfigurationInfo();

		return notificationConfigurationInfo.getDefaultReplyToAddress();
	}
}
