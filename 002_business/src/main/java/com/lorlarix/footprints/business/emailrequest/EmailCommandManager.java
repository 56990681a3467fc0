/*
 * Turns one incoming email into a mail command and runs it, with one entry point for messages
 * already exposed as Email and one for Microsoft Graph messages wrapped as OAuthMailEmail. Both
 * parse the header, body and subject into argument maps and resolve the workspace and item type
 * from them. They then validate the sender, the workspace and vacation filters, pick a command
 * name, and look up the sender's user and locale. Finally they build CommandParameters, get a
 * MailCommand from the factory and run it. Each entry runs in a new transaction, and the Graph
 * path checks the size twice, before and after downloading attachments.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.microsoft.graph.models.extensions.Attachment;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.requests.extensions.IAttachmentCollectionRequest;
import com.lorlarix.footprints.business.container.attachment.AttachmentData;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.business.emailrequest.command.CommandParameters;
import com.lorlarix.footprints.business.emailrequest.command.EmailCommandHelper;
import com.lorlarix.footprints.business.emailrequest.command.MailCommand;
import com.lorlarix.footprints.core.domain.EmailIncomingServer;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.UserManagementServiceException;
import com.lorlarix.footprints.infrastructure.utility.common.TypeConvertionUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeUtility;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * A Spring singleton shared by every caller; all fields are injected collaborators that the
 * methods only read, so per-message state lives in locals and in the CommandParameters each call
 * builds.
 */
@Component
public class EmailCommandManager {

	/**
	 * Placeholder used when the incoming subject is null or empty; the subject parser, the debug
	 * log and the SPECIFIED_TICKET_CANNOT_BE_FOUND error see it, while the validation step still
	 * reads the raw subject from the message.
	 */
	public static final String EMPTY_EMAIL_SUBJECT = "<No Title>";

	@Autowired
	private EmailCommandFactory _emailCommandFactory;
	/**
	 * Supplies both body size checks and, for the classic path only, the attachment list.
	 */
	@Autowired
	private EmailConnectionHandler _emailConnectionHandler;
	/**
	 * Produces maps from argument name to value; the keys WORKSPACE, WS, ITEMTYPE, VOTE, "0" and
	 * the Message-Id key are read from these maps below.
	 */
	@Autowired
	private MessageParser _messageParser;
	@Autowired
	private EmailValidatorHelper _emailValidator;
	@Autowired
	private ContainerDefinitionService _containerDefinitionService;
	/**
	 * Source of the system configuration used for vacation filters, which is fetched separately
	 * from the systemConfInfo passed into the process methods.
	 */
	@Autowired
	private IncomingEmailAdministration _incomingEmailAdministration;
	@Autowired
	private EmailCommandHelper _commandHelper;
	@Autowired
	private UserManagementService _userManagementService;
	@Autowired
	private IncomingEmailLoggingHelper _loggingHelper;
	@Autowired
	private SystemTimeService _systemTimeService;
	
	/**
	 * Suspends any caller transaction and commits or rolls back on its own; a
	 * UserManagementServiceException thrown out of here does not mark it for rollback.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, noRollbackFor = UserManagementServiceException.class)
	public void processMessage(Email message, EmailIncomingServer emailIncomingServer, EmailIncomingSystemConfigurationInfo systemConfInfo) {
		
		String emailSender = message.getFrom();
		// A null sender stops processing here with a NullPointerException, before any parsing or
		// lookup.
		Validate.notNull(emailSender);
		
		String emailSubject = null;
		if ((message.getSubject() != null) && (!message.getSubject().isEmpty())) {
			emailSubject = message.getSubject();
		} else {
			emailSubject = EMPTY_EMAIL_SUBJECT;
		}
		
		// The three maps are parsed once and reused for workspace resolution, command detection
		// and the command parameters.
		final Map<String, Object> headerValuesByArgument = _messageParser.parseHeader(message);
		final Map<String, Object> bodyValuesByArgument = _messageParser.parseMessageBody(message);
		final Map<String, Object> subjectValuesByArgument = _messageParser.parseSubject(emailSubject);
		
		final Map<String, Long> workspaceAndItemtypeValuesByName = this.getWorkspaceAndItemType(subjectValuesByArgument, bodyValuesByArgument, headerValuesByArgument, emailIncomingServer, emailSubject);
		
		// Unboxing cannot fail because getWorkspaceAndItemType either throws or puts both keys.
		final long workspaceId = workspaceAndItemtypeValuesByName.get("WORKSPACE");
		final long itemTypeId = workspaceAndItemtypeValuesByName.get("ITEMTYPE");
		
		_loggingHelper.debug("Detected workspaceId={0} and itemTypeId={1} for email with subject={2}", workspaceId, itemTypeId, emailSubject);
		
		// Validation runs before the user lookup and command creation, so a rejected email never
		// reaches a command.
		this.validateIfEmailIsAcceptableForSystemAndWorkspace(workspaceId, message, emailSender);
		
		final String emailCommandName = detectCommandName(subjectValuesByArgument, bodyValuesByArgument);
		// The user is looked up within the resolved workspace; a null result is allowed and leads
		// to the system locale below.
		ApplicationUser appUser = this._userManagementService.getByEmail(emailSender, workspaceId);
		String localeCode = getLocaleCodeByApplicationUser(appUser);
		
		CommandParameters commandParameters = this.buildCommandParameters(headerValuesByArgument, bodyValuesByArgument, subjectValuesByArgument, 
				workspaceId, itemTypeId, emailSender, message, localeCode, appUser, emailIncomingServer);
		
		String logEntry = String.format("Email Command: %s  Locale: %s  Subject: %s", emailCommandName, localeCode, emailSubject);
		
		_loggingHelper.logCommandParameters(logEntry, commandParameters);
		
		// The factory builds the command from the name and parameters; runCommand then also
		// receives the original message.
		final MailCommand<Object> command = _emailCommandFactory.getCommandInstance(emailCommandName, commandParameters);
		
		command.runCommand(message);
		
	}
	
	
	/**
	 * Same pipeline and transaction rules as processMessage for a Graph message; graphClient is
	 * used only to download attachments.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, noRollbackFor = UserManagementServiceException.class)
	public void processOAuthMessage(Message messagee, EmailIncomingServer emailIncomingServer, EmailIncomingSystemConfigurationInfo systemConfInfo
			,IGraphServiceClient graphClient) {
		
		// Wrapping the Graph message as an Email lets the shared parser, validator and size check
		// handle both paths.
		Email mail = new OAuthMailEmail(messagee);
		// First size check, on the message alone, so an oversized email is rejected before any
		// parsing or attachment download.
		checkEmailBodySize(mail, systemConfInfo);
	
		
		String emailSender = mail.getFrom();
		Validate.notNull(emailSender);
		
		String emailSubject = null;
		if ((mail.getSubject() != null) && (!mail.getSubject().isEmpty())) {
			emailSubject = mail.getSubject();
		} else {
			emailSubject = EMPTY_EMAIL_SUBJECT;
		}
		
		final Map<String, Object> headerValuesByArgument = _messageParser.parseHeader(mail);
		final Map<String, Object> bodyValuesByArgument = _messageParser.parseMessageBody(mail);
		final Map<String, Object> subjectValuesByArgument = _messageParser.parseSubject(emailSubject);
		
		final Map<String, Long> workspaceAndItemtypeValuesByName = this.getWorkspaceAndItemType(subjectValuesByArgument, bodyValuesByArgument, headerValuesByArgument, emailIncomingServer, emailSubject);
		
		final long workspaceId = workspaceAndItemtypeValuesByName.get("WORKSPACE");
		final long itemTypeId = workspaceAndItemtypeValuesByName.get("ITEMTYPE");
		
		_loggingHelper.debug("Detected workspaceId={0} and itemTypeId={1} for email with subject={2}", workspaceId, itemTypeId, emailSubject);
		
		this.validateIfEmailIsAcceptableForSystemAndWorkspace(workspaceId, mail, emailSender);
		
		final String emailCommandName = detectCommandName(subjectValuesByArgument, bodyValuesByArgument);
		ApplicationUser appUser = this._userManagementService.getByEmail(emailSender, workspaceId);
		String localeCode = getLocaleCodeByApplicationUser(appUser);
		
		// Unlike the classic path, attachments are fetched from Graph inside this call, so their
		// sizes are only known afterwards.
		CommandParameters commandParameters = this.buildOAuthCommandParameters(headerValuesByArgument, bodyValuesByArgument, subjectValuesByArgument, 
				workspaceId, itemTypeId, emailSender, mail, localeCode, appUser, emailIncomingServer, messagee, graphClient);
		
		List<AttachmentData> attachments = commandParameters.getAttachments();
		
		// Sum of the attachment sizes reported by Graph; it stays 0 when the list is empty or
		// null, which happens when the Graph request gave no page. Example: two attachments of 300
		// and 700 give 1000.
		long attachmentsSize = 0 ;
		
		if( attachments != null && !attachments.isEmpty()) {
			
			for ( AttachmentData attachment : attachments) {
				
				attachmentsSize += attachment.getAttachmentInfo().getSize();
				
			}
		}
		
		// Second size check, now including the attachment total, before the command is created.
		checkOAuthEmailBodySize(mail,attachmentsSize, systemConfInfo);
		
		String logEntry = String.format("Email Command: %s  Locale: %s  Subject: %s", emailCommandName, localeCode, emailSubject);
		
		_loggingHelper.logCommandParameters(logEntry, commandParameters);
		
		final MailCommand<Object> command = _emailCommandFactory.getCommandInstance(emailCommandName, commandParameters);
		
		command.runCommand(mail);
		
	}
	
	private void checkEmailBodySize(Email message, EmailIncomingSystemConfigurationInfo systemConfInfo) {

		// The limit comparison is left to the connection handler; the configured maximum becomes
		// the error's only argument.
		boolean isBodySizeValid = _emailConnectionHandler.isBodySizeOfEmailValid(message, systemConfInfo.getMaximumBodySize());
		
		if (!isBodySizeValid) {
			
			IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.NO_VALID_BODY_SIZE, new String[]{systemConfInfo.getMaximumBodySize().toString()});
			ex.setErrorDetails(new EmailErrorDetails.Builder().subjectKey("EMAIL_INCOMING_ERROR_SUBJECT").build());
			throw ex;
		}

	}
	
	private void checkOAuthEmailBodySize(Email message,long attachmentSize, EmailIncomingSystemConfigurationInfo systemConfInfo) {

		// Overload that also receives the attachment total; how body and attachments are weighed
		// against the limit is decided by the connection handler.
		boolean isBodySizeValid = _emailConnectionHandler.isBodySizeOfEmailValid(message, attachmentSize,systemConfInfo.getMaximumBodySize());
		
		if (!isBodySizeValid) {
			
			IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.NO_VALID_BODY_SIZE, new String[]{systemConfInfo.getMaximumBodySize().toString()});
			ex.setErrorDetails(new EmailErrorDetails.Builder().subjectKey("EMAIL_INCOMING_ERROR_SUBJECT").build());
			throw ex;
		}

	}

	protected boolean isValidCommand(String command) {
		// Being protected, it can be overridden, and detectCommandName goes through it instead of
		// calling the factory directly.
		return _emailCommandFactory.isValidCommand(command);
	}

	/**
	 * Applies four checks in order and throws on the first failure: sender accepted system-wide,
	 * workspace an active container, sender accepted in that workspace, and no active vacation
	 * filter word in the subject. Each exception carries the EMAIL_INCOMING_ERROR_SUBJECT key with
	 * the raw subject as parameter.
	 */
	private void validateIfEmailIsAcceptableForSystemAndWorkspace(long workspaceId, Email message, String emailSender) {
		
		if (!_emailValidator.isAcceptableEmailAddressInSystem(emailSender)) {
			IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.NO_VALID_EMAIL_ADDRESS, new String[]{emailSender});
			ex.setErrorDetails(new EmailErrorDetails.Builder().subjectKey("EMAIL_INCOMING_ERROR_SUBJECT").subjectParams(new Object[]{message.getSubject()}).description("Email is not valid on a system level").build());
			throw ex;
		}
		
		// Checked before the workspace-level address rule, so an unknown or inactive workspace id
		// reports NO_VALID_WORKSPACE rather than an address error.
		if (!isWorkspaceValid(workspaceId)) {
			IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.NO_VALID_WORKSPACE);
			ex.setErrorDetails(new EmailErrorDetails.Builder().subjectKey("EMAIL_INCOMING_ERROR_SUBJECT").description("Workspace " + workspaceId + " is not valid.").subjectParams(new Object[]{message.getSubject()}).build());
			throw ex;
		}
		
		boolean isEmailValidInWorkspace = _emailValidator.isAcceptableEmailAddressInWorkspace(emailSender, workspaceId);
		
		if (!isEmailValidInWorkspace) {
			IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.NO_VALID_EMAIL_ADDRESS, new String[]{emailSender});
			ex.setErrorDetails(new EmailErrorDetails.Builder().subjectKey("EMAIL_INCOMING_ERROR_SUBJECT").subjectParams(new Object[]{message.getSubject()}).description("Email " + emailSender + " is not valid for workspace " + workspaceId).build());
			throw ex;
		}
		
		// The subject passed here is the raw one and may be null, in which case no filter can
		// match.
		String subjectFilteredWord = this.findFilteredWordsAtEmailMessageSubject(message.getSubject(), emailSender, workspaceId, _incomingEmailAdministration.getSystemConfigurationInfo());
		 
		
		if (StringUtils.isNotBlank(subjectFilteredWord))
		{
			// A filtered-word subclass of IncomingEmailException, carrying the matched filter word
			// as its argument.
			IncomingEmailException ex = new IncomingEmailFilteredWordException(EmailIncomingErrorCode.VACATION_FILTERS_ERROR, new String[]{subjectFilteredWord});
			ex.setErrorDetails(new EmailErrorDetails.Builder().subjectKey("EMAIL_INCOMING_ERROR_SUBJECT").subjectParams(new Object[]{message.getSubject()}).description("There is an active vacation filter").build());
			throw ex;
		}
		
	}
	
	// Header wins over subject, subject over body; the server defaults apply only if none of them names a workspace and item type.
	private Map<String, Long> getWorkspaceAndItemType(Map<String, Object> subjectValuesByArgument, Map<String, Object> bodyValuesByArgument, Map<String, Object>headerValuesByArgument, EmailIncomingServer emailIncomingServer, String subject ) {
		
		long workspaceId;
		long itemType;
		Map<String, Long> valuesByName = new HashMap<String, Long>();
			
		// A source counts only if it names a workspace, under WORKSPACE or WS, together with an
		// item type. Example: a header with only WS=3 and a subject with WS=5 and ITEMTYPE=8
		// resolve to 5 and 8 from the subject.
		if((headerValuesByArgument.containsKey("WORKSPACE") || headerValuesByArgument.containsKey("WS")) && headerValuesByArgument.containsKey("ITEMTYPE") ) {
			
			workspaceId = this.getWorkspaceId(headerValuesByArgument);
			itemType = this.getItemTypeId(headerValuesByArgument);
			
		}else if ((subjectValuesByArgument.containsKey("WORKSPACE") || subjectValuesByArgument.containsKey("WS"))  && subjectValuesByArgument.containsKey("ITEMTYPE") ) {
			
			workspaceId = this.getWorkspaceId(subjectValuesByArgument);
			itemType = this.getItemTypeId(subjectValuesByArgument);
			
		}else if ( (bodyValuesByArgument.containsKey("WORKSPACE") || bodyValuesByArgument.containsKey("WS"))  && bodyValuesByArgument.containsKey("ITEMTYPE")) {
			
			workspaceId = this.getWorkspaceId(bodyValuesByArgument);
			itemType = this.getItemTypeId(bodyValuesByArgument);
			
		}else if (subjectValuesByArgument.containsKey("WORKSPACE") || subjectValuesByArgument.containsKey("WS")  || subjectValuesByArgument.containsKey("ITEMTYPE") ) {
			
			// A partial reference in the subject, such as WS=5 without ITEMTYPE, is rejected
			// rather than defaulted; partial values in the header or body are ignored and the
			// server defaults apply.
			throw new IncomingEmailException(EmailIncomingErrorCode.SPECIFIED_TICKET_CANNOT_BE_FOUND, new String[]{subject});
			
		}else {
			
			// Reached only when the subject names neither value and no source names both.
			workspaceId = emailIncomingServer.getDefaultWorkspaceId();
			itemType = emailIncomingServer.getDefaultItemTypeId();
		}
		
		valuesByName.put("WORKSPACE", workspaceId);
		valuesByName.put("ITEMTYPE", itemType);
		
		return valuesByName;
		
	}
	
	private long getWorkspaceId(Map<String, Object> valuesByArgument) {
		
		// WS takes precedence over WORKSPACE when both are present: {WS=7, WORKSPACE=9} gives 7.
		if(valuesByArgument.containsKey("WS")) {
			return extractNumericPartAndConvertToLong(valuesByArgument.get("WS"));
		}
		return extractNumericPartAndConvertToLong(valuesByArgument.get("WORKSPACE"));
	}
	
	private long getItemTypeId(Map<String, Object> valuesByArgument) {
		// Callers check containsKey("ITEMTYPE") first, so the key is present, though its value may
		// still convert to 0.
		return extractNumericPartAndConvertToLong(valuesByArgument.get("ITEMTYPE"));
	}
	
	private long extractNumericPartAndConvertToLong(Object objectToConvert) {
		String stringToConvert = String.valueOf(objectToConvert);
		// Splits on every non-digit and keeps the first token, so only leading digits count: "42"
		// and "42 Support" both give 42. A value with no digits at all, including a missing key
		// rendered as "null", splits to an empty array and yields 0, as does a value with no leading
		// digits or with too many of them.
		String[] numericTokens = stringToConvert.split("[^\\d]");
		if (numericTokens.length > 0) {
			// Null means the leading token could not be converted, and the method falls through to
			// 0.
			Long numericValue = TypeConvertionUtils.toLongValueOrNull(numericTokens[0]);
			if (numericValue != null) {
				return numericValue;
			}
		}
		return 0L;
	}

	/**
	 * True only for a version of a CONTAINER definition whose status is ACTIVE; a lookup exception
	 * or a null result counts as invalid instead of propagating.
	 */
	private boolean isWorkspaceValid(long workspaceId) {
		
		DefinitionVersion definitionObject;
		try {
			definitionObject = _containerDefinitionService.findActiveVersionByDefinitionId(workspaceId);
		} catch (DefinitionServiceException ex) {
			return false;
		}
		if (definitionObject != null) {
			DefinitionType definitionType = definitionObject.getDefinition().getDefinitionType();
			DefinitionVersionStatus definitionStatus = definitionObject.getDefinitionVersionStatus();
			if (definitionType.equals(DefinitionType.CONTAINER) && definitionStatus.equals(DefinitionVersionStatus.ACTIVE)) {
				return true;
			}
		}
		
		return false;
		
	}
	
	/**
	 * Returns the matched filter word when the email must be rejected, or null when it may pass.
	 */
	private String findFilteredWordsAtEmailMessageSubject(String messageSubject, String emailAddress, Long workspaceId, EmailIncomingSystemConfigurationInfo emailIncomingSystemConfigurationInfo) {
		String vacationFilterFoundWord = null;
		List<String> vacationFilterList = emailIncomingSystemConfigurationInfo.getVacationFilters();
			
		// Filters are matched case-insensitively as substrings, and the first match ends the
		// search. Example: the filter "Out of Office" matches the subject "RE: OUT OF OFFICE
		// today".
		for (String vacationFilter : vacationFilterList) {
			if (messageSubject != null && messageSubject.toUpperCase().contains(vacationFilter.toUpperCase())) {
				vacationFilterFoundWord = vacationFilter;
				_loggingHelper.debug("Found a vacation filter. Going to evaluate if it is active or not. filter={0}", vacationFilter);
				break;
			} else {
				_loggingHelper.debug("Not Found a vacation filter={0} in the subject", vacationFilter);
			}
		}
		
		if (vacationFilterFoundWord != null) {
			// The screening mode is compared, ignoring case, against three fixed phrases; any
			// other value lets the email pass.
			String emailVacationFilter = emailIncomingSystemConfigurationInfo.getOutOfOfficeProgramFilter();
				
			if (emailVacationFilter.equalsIgnoreCase("Screen all email for Out of Office filters")) {
				_loggingHelper.debug("The system is filtering all email Addresses, the email shall not pass");
				return vacationFilterFoundWord;
				
			} else if (emailVacationFilter.equalsIgnoreCase("Only screen Agent email for Out of Office filters")) {
				// Looked up by address alone, without the workspace; an unknown sender skips the
				// role check and passes.
				ApplicationUser user = _userManagementService.getByEmail(emailAddress);
					
				if (user != null) {
					Role emailUserRole= _commandHelper.getUserRoleByEmailAddressAndWorkspace(user, workspaceId);
					// The role is resolved for this workspace, and only the AGENT user type blocks
					// the email; every other type lets it pass.
					if (emailUserRole.getType().equals(UserType.AGENT)){
						_loggingHelper.debug("Admin or Agent detected, the email is going to be filtered");
						return vacationFilterFoundWord;
					} else {
						_loggingHelper.debug("Email does not belong to admin or agent. Email is going to pass.");
						return null;
					}
				}
			} else if (emailVacationFilter.equalsIgnoreCase("No screening for Out of Office filters")) {
				_loggingHelper.debug("No emails should be filtered. Going forward with it.");
				return null;
			}
		} 
		
		return null;
	}

	/**
	 * Picks the name in priority order: a valid command under key "0" of the subject, then VOTE if
	 * the body has that key, else CREATEUPDATETICKET. Example: a subject "0" of "FOO" that the
	 * factory rejects, with VOTE in the body, gives VOTE.
	 */
	private String detectCommandName(Map<String, Object> subjectValuesByArgument, Map<String, Object> bodyValuesByArgument) {
		
		if (subjectValuesByArgument.containsKey("0")) {
			// The value is cast to String, so the subject parser must store this entry as a
			// string.
			String commandName = (String) subjectValuesByArgument.get("0");
			_loggingHelper.debug("Found command {0} in the subject", commandName);
			if (this.isValidCommand(commandName)) {
				return commandName;
			}
		}
		
		if (bodyValuesByArgument.containsKey("VOTE") ) {
			_loggingHelper.debug("Found vote keyword in the body, so the vote command will be used");
			return "VOTE";
		}
		
		_loggingHelper.debug("Special keyword not found, returning create/update ticket command");
		return "CREATEUPDATETICKET";
		
	}

	/**
	 * Falls back to the system locale for an unknown sender or one without a system profile;
	 * otherwise the profile language becomes the locale code.
	 */
	private String getLocaleCodeByApplicationUser(ApplicationUser appUser) {
		if ((appUser == null)) {
			return SystemSessionContext.getSystemLocaleCode();
		}
		final SystemProfile systemProfile = _userManagementService.findUserSystemProfile(appUser);
		if (systemProfile == null) {
			return SystemSessionContext.getSystemLocaleCode();
		}
		return systemProfile.getLanguage();
	}

	/**
	 * Assembles everything a command needs on the classic path; attachments come from the
	 * connection handler rather than from a Graph request.
	 */
	private CommandParameters buildCommandParameters(Map<String, Object> headerValuesByArgument, Map<String, Object> bodyValuesByArgument, Map<String, Object> subjectValuesByArgument, long workspaceId, long itemTypeId, String emailSender, Email message, String localeCode, ApplicationUser senderApplicationUser, EmailIncomingServer emailServer) {
		final CommandParameters commandParameters = new CommandParameters();
		
		commandParameters.setEmailSender(emailSender);
		commandParameters.setSubjectValues(subjectValuesByArgument);
		commandParameters.setHeadValues(headerValuesByArgument);
		commandParameters.setBodyValues(bodyValuesByArgument);
		commandParameters.setWorkspaceId(workspaceId);
		commandParameters.setItemTypeId(itemTypeId);
		commandParameters.setAttachments(_emailConnectionHandler.getAttachments(message));		
		// Requires the parsed header to hold a value under this exact key; if it is absent,
		// toString throws a NullPointerException that propagates out of processing.
		commandParameters.setMessageId(headerValuesByArgument.get("IncomingEmailConstants.Message-Id").toString());
		commandParameters.setLocaleCode(localeCode);
		commandParameters.setSenderApplicationUser(senderApplicationUser);
		commandParameters.setToFieldRecipients(message.getToFieldRecipients());
		commandParameters.setCcFieldRecipients(message.getCcFieldRecipients());
		commandParameters.setEmailServerAddress(emailServer.getEmailAddress());
		
		return commandParameters;
	}
	
	
	/**
	 * Sets the same fields as buildCommandParameters, except that attachments are built here from
	 * a Graph download.
	 */
	private CommandParameters buildOAuthCommandParameters(Map<String, Object> headerValuesByArgument, Map<String, Object> bodyValuesByArgument, Map<String, Object> subjectValuesByArgument, long workspaceId, long itemTypeId, String emailSender, Email message, String localeCode, ApplicationUser senderApplicationUser, EmailIncomingServer emailServer, Message mail,IGraphServiceClient graphClient) {
		final CommandParameters commandParameters = new CommandParameters();
		
		commandParameters.setEmailSender(emailSender);
		commandParameters.setSubjectValues(subjectValuesByArgument);
		commandParameters.setHeadValues(headerValuesByArgument);
		commandParameters.setBodyValues(bodyValuesByArgument);
		commandParameters.setWorkspaceId(workspaceId);
		commandParameters.setItemTypeId(itemTypeId);
		if(mail != null && mail.hasAttachments) {
			
			// Attachments are read from the mailbox of the receiving server's address, in its
			// Inbox folder, under the Graph id of the message.
			final IAttachmentCollectionRequest attachmentsPage = graphClient.users(emailServer.getEmailAddress()).mailFolders("Inbox").messages(mail.id).attachments()
		    		.buildRequest();
			if(attachmentsPage != null) {
				// Calling get sends the request, and only the current page of the response is
				// read.
				final List<Attachment> attachmentsData = attachmentsPage.get().getCurrentPage();
				List<AttachmentData> attachmentDataToStore = new ArrayList<AttachmentData>();
				if (attachmentsData != null) {
					for (Attachment attachment : attachmentsData) {
						AttachmentData attachmentData = new AttachmentData();
						// Reads the contentBytes property from the raw JSON and Base64-decodes it,
						// holding the whole attachment in memory as a byte stream.
						attachmentData.setInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(attachment.getRawObject().get("contentBytes").getAsString())));
						String attachmentCompleteFileName = attachment.name;
						String fileExtension ="";
						// The extension and the base name both come from the MIME-decoded file
						// name; a decoding failure is logged and leaves an empty string rather
						// than aborting the message.
						try {
							fileExtension = FilenameUtils.getExtension(MimeUtility.decodeText(attachmentCompleteFileName));
						} catch (UnsupportedEncodingException e1) {
							_loggingHelper.debug("Issue getting file extension");
						}
						String fileName = "";
						try {
							fileName = getFileName(attachmentCompleteFileName);
						} catch (UnsupportedEncodingException e) {
							_loggingHelper.debug("Issue getting file name");
						}
						// The size comes from Graph metadata, and it is this value that
						// processOAuthMessage sums for its second size check.
						AttachmentInfo.Builder builder = new AttachmentInfo.Builder(null, fileName, fileExtension, _systemTimeService);
						builder.size(attachment.size.longValue());
						AttachmentInfo attachmentInfo = builder.build();
						attachmentData.setAttachmentInfo(attachmentInfo);
						attachmentDataToStore.add(attachmentData);
					}
					// Set only when both the request and its page are non-null; otherwise no
					// attachment list is set on the parameters.
					commandParameters.setAttachments(attachmentDataToStore);
				}
			}
			

		}
		else {
			
			// An empty list, not null, when the message is null or Graph reports no attachments.
			commandParameters.setAttachments(new ArrayList<AttachmentData>());		
		}
		commandParameters.setMessageId(headerValuesByArgument.get("IncomingEmailConstants.Message-Id").toString());
		commandParameters.setLocaleCode(localeCode);
		commandParameters.setSenderApplicationUser(senderApplicationUser);
		commandParameters.setToFieldRecipients(message.getToFieldRecipients());
		commandParameters.setCcFieldRecipients(message.getCcFieldRecipients());
		commandParameters.setEmailServerAddress(emailServer.getEmailAddress());
		
		return commandParameters;
	}
	
	private String getFileName(String fileFullName) throws UnsupportedEncodingException {
		// Drops the first and last characters when the decoded base name starts with "<". Example:
		// "<scan01>.png" has base name "<scan01>" and becomes "scan01".
		String fileName = FilenameUtils.getBaseName(MimeUtility.decodeText(fileFullName));
		if (fileName.startsWith("<")) {
			fileName = fileName.substring(1, fileName.length() - 1);
		}
		return fileName;
	}
	
	

}
