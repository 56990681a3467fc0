/*
 * Runs a self-service password reset: users register security questions with answers, later fetch
 * the question texts, and submit answers to get an emailed reset link. Answers are lower-cased,
 * prefixed with the username and the scope string, run through the security token manager and
 * encoded before they are stored or compared, so the comparison is between encoded strings.
 * Subclasses supply the enabled flag, account lookup and creation, the scope, the submit path and
 * the password wording, and they can call the protected registration and ticket helpers. When the
 * answers match, the user is emailed a link carrying the username, an expiry in milliseconds and a
 * hash. When they do not match, the account's failure counter and timestamp are updated.
 */
package com.lorlarix.footprints.business.passwordreset;

import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.business.url.UrlService;
import com.lorlarix.footprints.core.dataaccess.dao.PasswordResetQuestionAnswerDao;
import com.lorlarix.footprints.core.dataaccess.dao.PasswordResetRegisteredAccountDao;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.settings.PasswordResetConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestion;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestionAnswer;
import com.lorlarix.footprints.core.domain.core.PasswordResetRegisteredAccount;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.security.SecurityTokenManager;
import com.lorlarix.footprints.core.security.authentication.PasswordResetScope;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.EncodingUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Abstract base: the abstract hooks below carry the parts that differ between password kinds,
 * while answer encoding, answer checking and link building stay here.
 */
@Service("basePasswordResetService")
public abstract class BasePasswordResetService implements PasswordResetService {

	/**
	 * Used twice: to hash security answers and to hash the reset-link parameters.
	 */
	@Autowired
	private SecurityTokenManager _securityTokenManager;

	@Autowired
	private SystemConfigurableObjectService _configurableObjectService;

	@Autowired
	private SystemTimeService _systemTimeService;

	@Autowired
	private NotificationService _notificationService;

	@Autowired
	private UrlService _urlService;

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	@Autowired
	private PasswordResetQuestionAnswerDao _passwordResetQuestionAnswerDao;

	@Autowired
	private PasswordResetRegisteredAccountDao _passwordResetRegisteredAccountDao;

	protected static final Log LOG = LogFactory.getLog();

	/**
	 * Checked first by each of the three public entry points, which throw PASSWORD_RESET_DISABLED
	 * when it returns false.
	 */
	protected abstract boolean isPasswordResetEnabled();

	/**
	 * Receives the answer list after encodeAnswers has replaced each answer with its encoded form.
	 */
	protected abstract void registerUserCore(String username, String password, String email,
			List<PasswordResetQuestionAnswer> questionsWithAnswers);

	/**
	 * May return null; the callers here turn null into USER_NOT_REGISTERED.
	 */
	protected abstract PasswordResetRegisteredAccount getRegisteredAccount(String username);

	/**
	 * Its toString value salts every encoded answer and is also folded into the reset-link hash.
	 */
	protected abstract PasswordResetScope getScope();

	/**
	 * The token is appended straight after this path with no separator, so any "?" or "/" must
	 * already be part of the returned value.
	 */
	protected abstract String getSubmitUrl();

	protected abstract String getPasswordDescription();

	/**
	 * Reads the single tenant-partition password reset configuration; here only its URL validity
	 * minutes are used.
	 */
	protected PasswordResetConfigurationInfo getPasswordResetConfigurationInfo() {
		return _configurableObjectService.findSingleObjectByOwnerIdAndType(
				ConfigurationObjectType.PASSWORD_RESET_CONFIGURATION, PasswordResetConfigurationInfo.class,
				OwnerId.TENANT_PARTITION.getId());
	}

	/**
	 * Deletes each old answer row through the DAO before replacing the list, so earlier answers
	 * are not left stored. A null list is skipped, and the failure counter and timestamp are left
	 * as they were.
	 */
	protected void updateRegistration(PasswordResetRegisteredAccount registeredAccount, String displayName,
			String distinguishedName, String email, List<PasswordResetQuestionAnswer> questionsWithAnswers) {
		if (registeredAccount.getPasswordResetQuestionAnswers() != null) {
			for (PasswordResetQuestionAnswer questionWithAnswer : registeredAccount.getPasswordResetQuestionAnswers()) {
				_passwordResetQuestionAnswerDao.remove(questionWithAnswer);
			}
		}

		registeredAccount.setPasswordResetQuestionAnswers(questionsWithAnswers);
		registeredAccount.setEmail(email);
		registeredAccount.setDisplayName(displayName);
		registeredAccount.setDistinguishedName(distinguishedName);
		_passwordResetRegisteredAccountDao.update(registeredAccount);
	}

	/**
	 * A new account starts with zero failed resets and no failure timestamp.
	 */
	protected void createRegistration(String username, String displayName, String distinguishedName, String email,
			List<PasswordResetQuestionAnswer> questionsWithAnswers, ApplicationUser applicationUser) {
		PasswordResetRegisteredAccount registeredAccount = new PasswordResetRegisteredAccount();
		registeredAccount.setName(username);
		registeredAccount.setEmail(email);
		registeredAccount.setDisplayName(displayName);
		registeredAccount.setDistinguishedName(distinguishedName);
		registeredAccount.setFailedResetCount(0);
		registeredAccount.setFailedResetTimeStamp(null);
		registeredAccount.setPasswordResetQuestionAnswers(questionsWithAnswers);
		registeredAccount.setApplicationUser(applicationUser);
		_passwordResetRegisteredAccountDao.add(registeredAccount);
	}

	/**
	 * Does nothing unless both ids are non-null and non-zero; no error is raised when one is
	 * missing.
	 */
	protected void createTicket(Long itemDefinitionId, Long templateDefinitionId) {
		if (itemDefinitionId != null && itemDefinitionId != 0 && templateDefinitionId != null
				&& templateDefinitionId != 0) {
			_dynamicItemService.createFromQuickTemplate(itemDefinitionId, templateDefinitionId,
					DynamicItemDependencies.NO.getFilter());
		}
	}

	@Override
	public void registerUser(String username, String password, String email,
			List<PasswordResetQuestionAnswer> questionsWithAnswers) {
		Validate.notEmpty(username);
		Validate.notEmpty(password);
		Validate.notEmpty(email);
		Validate.notNull(questionsWithAnswers);

		if (!isPasswordResetEnabled()) {
			throw new PasswordResetServiceException(PasswordResetServiceErrorCode.PASSWORD_RESET_DISABLED);
		}

		// Must run before encodeAnswers, because this check trims and lower-cases the plain text,
		// which encoding no longer allows.
		validateRepeatedQuestionsAndAnswers(questionsWithAnswers);
		// Rewrites the answers inside the caller's objects, so after this call the caller's list
		// holds encoded answers.
		encodeAnswers(username, questionsWithAnswers);
		registerUserCore(username, password, email, questionsWithAnswers);
	}

	/**
	 * Returns only the question texts, never the stored answers. An account with an empty answer
	 * list yields an empty result.
	 */
	public List<PasswordResetQuestion> getUserQuestions(final String username) {
		Validate.notEmpty(username);

		if (!isPasswordResetEnabled()) {
			throw new PasswordResetServiceException(PasswordResetServiceErrorCode.PASSWORD_RESET_DISABLED);
		}

		// The lookup runs inside the PASSWORD_RESET component session context rather than the
		// caller's.
		PasswordResetRegisteredAccount registeredAccount = SessionContextExecutionCallbackUtils
				.executeWithComponentContext(SystemComponent.PASSWORD_RESET,
						new SessionContextExecutionCallback<PasswordResetRegisteredAccount>() {
							public PasswordResetRegisteredAccount execute() {
								return getRegisteredAccount(username);
							}
						});
		if (registeredAccount == null) {
			throw new PasswordResetServiceException(PasswordResetServiceErrorCode.USER_NOT_REGISTERED);
		}

		List<PasswordResetQuestion> passwordResetQuestions = new ArrayList<PasswordResetQuestion>();
		for (PasswordResetQuestionAnswer passwordResetQuestionAnswer : registeredAccount
				.getPasswordResetQuestionAnswers()) {
			PasswordResetQuestion question = new PasswordResetQuestion();
			question.setQuestion(passwordResetQuestionAnswer.getQuestion());
			passwordResetQuestions.add(question);
		}

		return passwordResetQuestions;
	}

	public boolean requestPasswordReset(String username, List<PasswordResetQuestionAnswer> questionsWithAnswers) {
		Validate.notEmpty(username);
		Validate.notNull(questionsWithAnswers);

		if (!isPasswordResetEnabled()) {
			throw new PasswordResetServiceException(PasswordResetServiceErrorCode.PASSWORD_RESET_DISABLED);
		}

		PasswordResetRegisteredAccount registeredAccount = getRegisteredAccount(username);
		if (registeredAccount == null) {
			throw new PasswordResetServiceException(PasswordResetServiceErrorCode.USER_NOT_REGISTERED);
		}

		// Encodes the submitted answers exactly as registration did, so plain equals in
		// validateAnswers can compare them with the stored values. The caller's list is changed in
		// place.
		encodeAnswers(username, questionsWithAnswers);

		boolean success = false;
		if (validateAnswers(registeredAccount, questionsWithAnswers)) {
			// The link goes only to the address stored on the account, not to one given in this
			// request.
			List<String> toAddress = Arrays.asList(registeredAccount.getEmail());
			String emailSubject = "Password Reset";
			String emailBody = getEmailBody(username);
			_notificationService.sendNotification(emailSubject, emailBody, null, toAddress, null, null, true,
					NotificationServiceWrapper.EmailImportance.NORMAL, null);
			success = true;
		} else {
			// Each failed attempt adds one to the counter and stamps the current UTC time. No
			// limit on the counter is enforced in this method.
			registeredAccount.setFailedResetCount(registeredAccount.getFailedResetCount() + 1);
			registeredAccount.setFailedResetTimeStamp(_systemTimeService.getCurrentUtcDateTime().toDate());
			_passwordResetRegisteredAccountDao.update(registeredAccount);
			LOG.warn("Password for user {0} cannot be reset. Reason: {1}", username,
					PasswordResetServiceErrorCode.INVALID_ANSWERS.getDefaultMessage());
		}

		return success;
	}

	/**
	 * Comparison ignores case and surrounding spaces, so "Pet name?" and " pet NAME? " count as
	 * repeats and raise REPEATED_QUESTIONS. For each entry the question is checked before the
	 * answer.
	 */
	private static void validateRepeatedQuestionsAndAnswers(List<PasswordResetQuestionAnswer> questionsWithAnswers) {
		Set<String> uniqueQuestions = new HashSet<String>();
		Set<String> uniqueAnswers = new HashSet<String>();

		for (PasswordResetQuestionAnswer questionWithAnswer : questionsWithAnswers) {
			if (!uniqueQuestions.add(questionWithAnswer.getQuestion().trim().toLowerCase())) {
				throw new PasswordResetServiceException(PasswordResetServiceErrorCode.REPEATED_QUESTIONS);
			}

			if (!uniqueAnswers.add(questionWithAnswer.getAnswer().trim().toLowerCase())) {
				throw new PasswordResetServiceException(PasswordResetServiceErrorCode.REPEATED_ANSWERS);
			}
		}
	}

	/**
	 * Only lower-casing is applied, not trimming. For username "ann" and answer "Rex", the hashed
	 * text is "ann" followed by the scope string and then "rex", so the same answer differs
	 * between users and scopes.
	 */
	private void encodeAnswers(String username, List<PasswordResetQuestionAnswer> questionsWithAnswers) {
		String salt = getScope().toString();
		for (PasswordResetQuestionAnswer questionWithAnswer : questionsWithAnswers) {
			String encodedText = generateSecurityToken(username + salt + questionWithAnswer.getAnswer().toLowerCase());
			encodedText = EncodingUtils.encode(encodedText);
			questionWithAnswer.setAnswer(encodedText);
		}
	}

	/**
	 * The text goes in as UTF-8 bytes, and the token bytes come back out as a UTF-8 string.
	 */
	private String generateSecurityToken(String textToEncode) {
		byte[] plainData = EncodingUtils.getUTF8Bytes(textToEncode);
		byte[] hashData = _securityTokenManager.generateSecurityToken(plainData);
		return EncodingUtils.convertUTF8BytesToString(hashData);
	}

	/**
	 * Every registered question must appear among the submitted ones, matched exactly and
	 * case-sensitively, with an equal encoded answer. Extra submitted questions are ignored. A
	 * repeated submitted question keeps its last answer. An account with no registered answers
	 * passes.
	 */
	private static boolean validateAnswers(PasswordResetRegisteredAccount registeredAccount,
			List<PasswordResetQuestionAnswer> sumbittedQuestionsWithAnswers) {
		List<PasswordResetQuestionAnswer> registeredQuestionsWithAnswers = registeredAccount
				.getPasswordResetQuestionAnswers();
		Map<String, String> submitted = new HashMap<String, String>();
		for (PasswordResetQuestionAnswer submittedQuestionWithAnswer : sumbittedQuestionsWithAnswers) {
			submitted.put(submittedQuestionWithAnswer.getQuestion(), submittedQuestionWithAnswer.getAnswer());
		}

		for (PasswordResetQuestionAnswer registeredQuestionWithAnswer : registeredQuestionsWithAnswers) {
			String registeredQuestion = registeredQuestionWithAnswer.getQuestion();
			String registeredAnswer = registeredQuestionWithAnswer.getAnswer();
			if (!submitted.containsKey(registeredQuestion) || !registeredAnswer.equals(submitted.get(registeredQuestion))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The placeholders are filled in this order: username, password description, link, then
	 * validity in minutes.
	 */
	private String getEmailBody(String username) {
		String bodyTemplate = "%s,\n\n"
				+ "You are receiving this email because a request to reset your %s has been submitted. To reset your password, click the following link or paste it into your browser:\n\n"
				+ "%s\n\n"
				+ "This is a one-time reset login that expires after %d minutes. No change will be made to your password if the login is not used before it expires. If you did not submit this request, do not use this URL and notify your system administrator that a password reset request was unexpectedly received.\n\n\n"
				+ "Thank you.";

		PasswordResetConfigurationInfo passwordResetConfigurationInfo = getPasswordResetConfigurationInfo();
		// Must not be null, because it is unboxed when passed to the int parameter below.
		Integer urlValidityDuration = passwordResetConfigurationInfo.getUrlValidityDuration();
		String baseUrl = getSubmitUrl();
		String url = buildPasswordResetUrl(baseUrl, username, urlValidityDuration);
		String passwordDescription = getPasswordDescription();
		return String.format(bodyTemplate, username, passwordDescription, url, urlValidityDuration);
	}

	/**
	 * The link is built as root URL, then the subclass submit path, then the query token.
	 */
	private String buildPasswordResetUrl(String baseUrl, String username, int urlValidityDuration) {
		Validate.notEmpty(baseUrl);
		Validate.notEmpty(username);

		String rootUrl = _urlService.getRootUrl();
		String encodedToken = getPasswordResetToken(username, urlValidityDuration);
		StringBuilder urlPasswordReset = new StringBuilder();
		urlPasswordReset.append(rootUrl);
		urlPasswordReset.append(baseUrl);
		urlPasswordReset.append(encodedToken);

		return urlPasswordReset.toString();
	}

	/**
	 * The hash covers the raw username, the expiry and the scope, while the link carries the
	 * URL-encoded username, the expiry and the hash, but not the scope. For username "a b", the
	 * link holds "username=a+b&expires=<millis>&hash=<h>", where h is built from "username=a
	 * b&expires=<millis>&scope=<scope>".
	 */
	private String getPasswordResetToken(String username, int urlValidityDuration) {
		String usernameParameterName = "username";
		String expiresParameterName = "expires";
		String scopeParameterName = "scope";
		String hashParameterName = "hash";
		String expirationDate = getUrlExpirationDate(urlValidityDuration);
		String passwordResetToken = usernameParameterName + "=" + username;
		passwordResetToken += "&" + expiresParameterName + "=" + expirationDate;
		String hash = getEncodedToken(passwordResetToken + "&" + scopeParameterName + "=" + getScope());
		passwordResetToken = usernameParameterName + "=" + encodeQueryValue(username) + "&" + expiresParameterName
				+ "=" + expirationDate + "&" + hashParameterName + "=" + hash;
		return passwordResetToken;
	}

	/**
	 * Adds the validity minutes to the system time and returns epoch milliseconds. For example, 30
	 * minutes adds 1,800,000 ms. The default time zone of Calendar does not change the millisecond
	 * value.
	 */
	private String getUrlExpirationDate(int urlValidityDuration) {
		long currentDateTimeMillis = _systemTimeService.getTimeMillis();
		Calendar expirationDate = Calendar.getInstance();
		expirationDate.setTimeInMillis(currentDateTimeMillis);
		expirationDate.add(Calendar.MINUTE, urlValidityDuration);
		return String.valueOf(expirationDate.getTimeInMillis());
	}

	/**
	 * URL-encodes the hash string so that it can sit inside a query parameter.
	 */
	private String getEncodedToken(String textToEncode) {
		String encodedToken = null;
		try {
			encodedToken = URLEncoder.encode(generateSecurityToken(textToEncode), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			LOG.error(ex, PasswordResetServiceErrorCode.PASSWORD_RESET_ERROR.getDefaultMessage());
		}
		return encodedToken;
	}

	/**
	 * Java requires every platform to support UTF-8, so the checked exception is rethrown as
	 * unchecked rather than handled.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
