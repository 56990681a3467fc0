/*
 * Handles failures raised while an incoming email is processed: each failure is logged and, unless
 * it is a filtered-word failure, a notification describing it is mailed to the sender and, when
 * configured, to selected administrators. handleException is the entry point; it takes the
 * optional EmailErrorDetails carried by an IncomingEmailException and passes them to both the
 * logging step and the mailing step. The mail subject comes from the details' translation key or
 * from a generic translated subject, and the body comes from a per-exception-type translation or
 * from the exception message. Notification and incoming-email settings are fetched from the
 * administration services on each call.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.changemgmt.VoteRequiresPasswordException;
import com.lorlarix.footprints.business.changemgmt.VotingBadApproverIdException;
import com.lorlarix.footprints.business.changemgmt.VotingBadEmailAddressException;
import com.lorlarix.footprints.business.changemgmt.VotingBallotNotClearException;
import com.lorlarix.footprints.business.changemgmt.VotingEndedException;
import com.lorlarix.footprints.business.changemgmt.VotingInvalidSecurityIdException;
import com.lorlarix.footprints.business.changemgmt.VotingNotFoundSecurityIdException;
import com.lorlarix.footprints.business.changemgmt.VotingNotStartedException;
import com.lorlarix.footprints.business.changemgmt.VotingReasonUnknownException;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationService;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.RuleMessageObject;
import com.lorlarix.footprints.core.rule.RuleServiceErrorCode;
import com.lorlarix.footprints.core.rule.RulesValidationException;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IncomingEmailErrorHandler {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Compared with String.equals against the configured "send error notification to" value, so
     * only this exact, case-sensitive text turns on the administrator copies.
     */
    private static final String SEND_ERRORS_ALSO_TO_ADMINISTRATORS = "Send to submitter and specified administrators";

    /**
     * Text the rules framework puts in a field message for an empty required field; when it
     * matches, the mail body gets a translated "required field" message instead of the raw
     * exception text.
     */
    private static final String RULES_FRAMEWORK_REQUIRED_FIELD_TEXT = "Field value is empty.";

    @Autowired
    private IncomingEmailAdministration _incomingEmailAdministration;

    @Autowired
    private NotificationService _notificationService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private EmailExceptionMessageHelper _emailExceptionMessageHelper;

    @Autowired
    private NotificationAdministrationService _notificationAdministrationService;

    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;

    /**
     * Logs the given exception and, unless it is a filtered word exception, sends error notifications.
     * 
     * @param exception the exception to handle
     * @param message the incoming email that caused it
     */
    public void handleException(final Throwable exception, final Email message) {
        EmailErrorDetails errorDetails = null;
        // Only IncomingEmailException carries error details; for any other throwable, errorDetails
        // stays null and the generic subject and no description are used.
        if (exception instanceof IncomingEmailException) {
            errorDetails = ((IncomingEmailException) exception).getErrorDetails();
        }
        // Logging happens first and always, so a failure is recorded even when the notification
        // step returns early or fails.
        handleExceptionLogging(exception, message, errorDetails);
        // Filtered-word rejections are logged but produce no mail to the sender or to
        // administrators.
        if (!(exception instanceof IncomingEmailFilteredWordException)) {
            createUserAndAdministratorsMails(message, errorDetails, exception);
        }
    }

    private void handleExceptionLogging(final Throwable exception, final Email message, final EmailErrorDetails errorDetails) {

        // With no message there is no subject to report, so only the exception is logged; the
        // notification step in handleException is still called with the null message.
        if (message == null) {
            LOG.error(exception, "Exception found on null message.");
            return;
        }

        String exceptionDescription = null;
        // An empty description string is treated like a missing one, so the log shows
        // description=null.
        if (errorDetails != null && StringUtils.isNotEmpty(errorDetails.getDescriptionString())) {
            exceptionDescription = errorDetails.getDescriptionString();
        }
        final String messageSubject = message.getSubject();

        // With extra debug logging on, the full exception is logged; otherwise only a stack trace
        // summary is logged, which keeps log entries short.
        if (_loggingHelper.isExtraDebugLoggingEnabled()) {
            LOG.error(exception, "Error processing email message with subject={0} and description={1}", messageSubject, exceptionDescription);
        } else {
            LOG.error(StackUtils.getStackTraceSummary(exception), "Error processing email message with subject={0} and description={1}", messageSubject,
                    exceptionDescription);
        }
    }

    private void createUserAndAdministratorsMails(final Email message, final EmailErrorDetails errorDetails, Throwable ex) {

        NotificationConfigurationInfo notificationConfigurationInfo = _notificationAdministrationService.getSystemConfigurationInfo();
        // When email notifications are disabled system-wide, nothing is sent; the error has
        // already been logged by this point.
        if (!notificationConfigurationInfo.isNotificationEnabled()) {
            _loggingHelper.debug("Email notifications is not enabled. The notifications for the incoming email exception are not sent.");
            return;
        }

        final EmailIncomingSystemConfigurationInfo incomingEmailSystemConfInfo = _incomingEmailAdministration.getSystemConfigurationInfo();
        // The subject and content are resolved once and then reused for both the administrator
        // mail and the submitter mail.
        final String emailNotificationSubject = resolveEmailNotificationSubject(errorDetails, message);

        final String emailNotificationContent = resolveEmailExceptionContent(ex);

        final boolean sendToAdministrators = shouldSendToAdministrators(incomingEmailSystemConfInfo);

        // Administrators are mailed before the submitter within a single try, so any failure while
        // building or sending the administrator mail also skips the submitter mail; every
        // throwable is caught and only logged, so handleException never fails because of sending.
        try {
            // Mail to administrators
            if (sendToAdministrators) {
                final List<String> administratorsAddresses = getAdministratorsAddresses(incomingEmailSystemConfInfo);
                if (CollectionUtils.isNotEmpty(administratorsAddresses)) {
                    // The administrator mail is sent only when at least one address was resolved,
                    // and the same content is passed for both body arguments.
                    _notificationService.sendNotification(emailNotificationSubject, emailNotificationContent, emailNotificationContent, administratorsAddresses,
                            null, null, true, NotificationServiceWrapper.EmailImportance.NORMAL, null);
                }
            }

            // Mail to submitter
            _notificationService.sendNotification(emailNotificationSubject, emailNotificationContent, emailNotificationContent,
                    Arrays.asList(new String[] { message.getFrom() }), null, null, true, NotificationServiceWrapper.EmailImportance.NORMAL, null);
        } catch (Throwable t) {
            LOG.error(t, "Could not send notification for incoming email request with subject: {0}", emailNotificationSubject);
        }
    }

    private String resolveEmailNotificationSubject(final EmailErrorDetails emailErrorDetails, final Email message) {

        // A non-empty subject key in the error details wins: its translation is used as a
        // String.format pattern filled with the details' subject parameters.
        if (emailErrorDetails != null && !StringUtils.isEmpty(emailErrorDetails.getNotificationSubjectKey())) {
            String translatedSubject = EmailIncomingConstants.getTranslation(emailErrorDetails.getNotificationSubjectKey());
            return String.format(translatedSubject, emailErrorDetails.getNotificationSubjectParameters());
        }
        final String emailIncomingErrorSubject = EmailIncomingConstants.getTranslation("EMAIL_INCOMING_ERROR_SUBJECT");

        // The generic subject pattern is filled with the original email's subject; with a null
        // message, %s renders as the text "null".
        return String.format(emailIncomingErrorSubject, message != null ? message.getSubject() : null);
    }

    private boolean shouldSendToAdministrators(final EmailIncomingSystemConfigurationInfo confInfo) {

        // This reads the configured value and calls equals on it, so the configuration must supply
        // a value here.
        return confInfo.getSendErrorNotificationTo().equals(SEND_ERRORS_ALSO_TO_ADMINISTRATORS);
    }

    private List<String> getAdministratorsAddresses(final EmailIncomingSystemConfigurationInfo confInfo) {

        final List<String> administratorAddresses = Lists.newArrayList();

        final List<String> userToSendError = confInfo.getListsOfAdminsToSendErrors();

        ApplicationUser user = null;
        // Each configured entry is a user id stored as text; a non-numeric entry makes
        // Long.parseLong throw, which ends the loop and is caught by the sending try block, so in
        // that case no mails go out.
        for (String userLogin : userToSendError) {
            Long userId = Long.parseLong(userLogin);
            user = _userManagementService.findUserById(userId);
            // Unknown users and users without a system profile are skipped with a debug entry
            // rather than failing the whole notification.
            if (user == null) {
                _loggingHelper.debug("Administrator User with UserID={0} was not found on the system. Ignoring it for sending the notification.", userId);
                continue;
            }
            final SystemProfile systemProfile = _userManagementService.findUserSystemProfile(user);
            if (systemProfile == null) {
                _loggingHelper.debug("Administrator System Profile for UserID={0} was not found on the system. Ignoring it for sending the notification.", userId);
                continue;
            }
            // The primary email of the system profile is added without any null or duplicate
            // check, so two entries for the same user add the address twice.
            administratorAddresses.add(systemProfile.getPrimaryEmail());
        }

        return administratorAddresses;
    }

    private String resolveEmailExceptionContent(Throwable ex) {

        String content = null;
        String exceptionMessage;

        if (ex instanceof VotingEndedException) {

            exceptionMessage = EmailIncomingConstants.getTranslation("VOTING_STATE_ENDED");
            content = _emailExceptionMessageHelper.buildVotingContentMessage((VotingEndedException) ex, exceptionMessage);

        }

        // The exception type picks the body: most voting exceptions get a translated state text
        // that buildVotingContentMessage wraps with voting details, the two security-id cases use
        // the translation alone, and a password-required vote gets a message built from its
        // dynamic item.
        if (ex instanceof VotingEndedException) {

            exceptionMessage = EmailIncomingConstants.getTranslation("VOTING_STATE_ENDED");
            content = _emailExceptionMessageHelper.buildVotingContentMessage((VotingEndedException) ex, exceptionMessage);

        } else if (ex instanceof VotingBadApproverIdException) {

            exceptionMessage = EmailIncomingConstants.getTranslation("VOTING_BAD_APPROVER_ID");
            content = _emailExceptionMessageHelper.buildVotingContentMessage((VotingBadApproverIdException) ex, exceptionMessage);

        } else if (ex instanceof VotingBallotNotClearException) {

            exceptionMessage = EmailIncomingConstants.getTranslation("VOTING_BALLOT_NOT_CLEAR");
            content = _emailExceptionMessageHelper.buildVotingContentMessage((VotingBallotNotClearException) ex, exceptionMessage);

        } else if (ex instanceof VotingNotStartedException) {

            exceptionMessage = EmailIncomingConstants.getTranslation("VOTING_NOT_STARTED");
            content = _emailExceptionMessageHelper.buildVotingContentMessage((VotingNotStartedException) ex, exceptionMessage);

        } else if (ex instanceof VotingReasonUnknownException) {

            exceptionMessage = EmailIncomingConstants.getTranslation("VOTING_REASON_NOT_KNOWN");
            content = _emailExceptionMessageHelper.buildVotingContentMessage((VotingReasonUnknownException) ex, exceptionMessage);

        } else if (ex instanceof VotingInvalidSecurityIdException) {

            // Invalid and not-found security ids produce only the translated text, with no voting
            // details added.
            content = EmailIncomingConstants.getTranslation("VOTING_NOT_VALID_SECURITY_ID");

        } else if (ex instanceof VotingNotFoundSecurityIdException) {

            content = EmailIncomingConstants.getTranslation("VOTING_NOT_FOUND_SECURITY_ID");

        } else if (ex instanceof VotingBadEmailAddressException) {

            exceptionMessage = EmailIncomingConstants.getTranslation("VOTING_BAD_EMAIL_ADDRESS");
            content = _emailExceptionMessageHelper.buildVotingContentMessage((VotingBadEmailAddressException) ex, exceptionMessage);

        } else if (ex instanceof VoteRequiresPasswordException) {

            content = _emailExceptionMessageHelper.buildVotePasswordRequiredMessage(((VoteRequiresPasswordException) ex).getDynamicItem());

        } else if (ex instanceof RulesValidationException) {

            boolean hasCustomMessage = false;
            RulesValidationException rulesException = (RulesValidationException) ex;
            // Only the first field message is checked. For example, a FAILED_RULE_VALIDATION whose
            // first message text is "Field value is empty." produces the REQUIRED_FIELD
            // translation formatted with that field's external name.
            if (rulesException.getErrorCode() == RuleServiceErrorCode.FAILED_RULE_VALIDATION && CollectionUtils.isNotEmpty(rulesException.getFieldMessages())) {
                RuleMessageObject ruleMessageObject = rulesException.getFieldMessages().get(0);
                if (ruleMessageObject.getText().equals(RULES_FRAMEWORK_REQUIRED_FIELD_TEXT)) {
                    exceptionMessage = EmailIncomingConstants.getTranslation("REQUIRED_FIELD");
                    content = MessageFormatUtils.format(exceptionMessage, ruleMessageObject.getItemFieldExternalName());
                    hasCustomMessage = true;
                }
            }

            // Case of no custom message for exception
            if (!hasCustomMessage) {
                // Any other rules failure, including another error code or no field messages,
                // falls back to the exception's own message.
                content = ex.getMessage();
            }
        } else {

            // Exceptions of any other type use getMessage, which can be null, and that null is
            // passed on as the notification content.
            content = ex.getMessage();
        }

        return content;
    }
}
