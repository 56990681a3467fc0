/*
 * Answers an emailed ticket request by mailing the sender all non-null field values of one ticket.
 * execute checks that parameters were set, checks query authorization in the workspace and takes
 * the ticket number from the subject values under key "1". It then loads the active item
 * definition and searches for the ticket while impersonating the sender. A found item is formatted
 * with the sender's profile date format and time zone. parseFieldDefinitionVersions turns it into
 * external-name/value pairs, and generateNotificationBody renders them once as HTML and once as
 * plain text. Each failure throws an IncomingEmailException with its own error code and the
 * CREATE_UPDATE_TICKET_ERROR_SUBJECT subject key.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.search.CommonSearchQuery;
import com.lorlarix.footprints.business.emailrequest.EmailErrorDetails;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.EmailValidatorHelper;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.business.notification.NotificationEmailHelper;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.UserUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * GetTicketCommand retrieves all field values for a specified ticket number and itemType and sends them back to
 * the sender by email.
 */
@Component("getTicketCommand")
@Scope("prototype")
public class GetTicketCommand extends BaseMailCommand<Object> {

    /**
     * Key under which the ticket number must appear in the parsed subject values; a missing key is
     * rejected in execute.
     */
    private final static String TICKET_KEY = "1";
    /**
     * Prefix of both bodies; the mail subject is built separately and uses a lowercase "for".
     */
    private final static String DETAILS_FOR_TICKET = "Details For Ticket ";
    private static final String NAME = "GETTICKET";
    private CommandParameters _parameters;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private EmailValidatorHelper _emailValidationHelper;

    @Autowired
    private NotificationService _notificationService;

    @Autowired
    private CommonSearchQuery _commonSearchQuery;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;

    @Autowired
    private NotificationEmailHelper _notificationEmailHelper;

    @Override
    public void setCommandParameters(final CommandParameters parameters) {
        _parameters = parameters;
    }

    public GetTicketCommand() {
        super(NAME);
    }

    @Override
    @Transactional
    public void execute() {
        // Throws NullPointerException when setCommandParameters was never called.
        Validate.notNull(_parameters);
        // Authorization runs first, so an unauthorized sender gets QUERY_NOT_ALLOWED even when the
        // subject holds no ticket number.
        validateIfUserHasAuthorizationToRunTickets();
        if (!(_parameters.getSubjectValues().containsKey(TICKET_KEY))) {
            final IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.NOT_VALID_TICKET_NUMBER);
            ex.setErrorDetails(new EmailErrorDetails.Builder().subjectKey("CREATE_UPDATE_TICKET_ERROR_SUBJECT").subjectParams(new Object[]{"GetTicket"}).build());
            throw ex;
        }

        final String ticketId;
        // A value of another type fails the String cast, and any Throwable here is turned into
        // NOT_VALID_TICKET_NUMBER. A null value stored under the key is not rejected at this
        // point.
        try {
            ticketId = (String) _parameters.getSubjectValues().get(TICKET_KEY);
            _loggingHelper.debug("found ticket id={0}", ticketId);
        } catch (final Throwable ex) {
            final IncomingEmailException ex1 = new IncomingEmailException(EmailIncomingErrorCode.NOT_VALID_TICKET_NUMBER);
            ex1.setErrorDetails(new EmailErrorDetails.Builder().subjectKey("CREATE_UPDATE_TICKET_ERROR_SUBJECT").subjectParams(new Object[]{"GetTicket"}).build());
            throw ex1;
        }

        // The definition is resolved from the item type in the parameters, so the ticket number is
        // searched only within that item type.
        final ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(_parameters.getItemTypeId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

        // Wrapped in a callback so that the search can run inside the impersonation context set up
        // below.
        final SessionContextExecutionCallback<AggregateDynamicItem> searchDynamicItemByItemNumberCallback = new SessionContextExecutionCallback<AggregateDynamicItem>() {
            @Override
            public AggregateDynamicItem execute() {
                return _commonSearchQuery.searchDynamicItemByItemNumber(itemDefinitionVersion, ticketId, false, DynamicItemDependencies.NO.getFilter());
            }
        };

        // Runs the search with the sender's user id as the impersonated identity.
        final AggregateDynamicItem dynamicItem = SessionContextExecutionCallbackUtils.executeWithImpersonationContext(
                _parameters.getSenderApplicationUser().getId(),
                searchDynamicItemByItemNumberCallback);

        // A null result means no ticket matched, and TICKET_NOT_FOUND_BY_ID is thrown with the
        // requested number.
        if (dynamicItem != null) {
            _loggingHelper.debug("found dynamic item with id={0}", dynamicItem.getId());
            final SystemProfile profile = _userManagementService.getSystemProfileByUserId(_parameters.getSenderApplicationUser().getId());
            final String dateFormat = profile.getDateFormat();
            _loggingHelper.debug("using date format={0}", dateFormat);
            // Later steps read values from the formatted item returned here, not from the raw
            // search result, so dates follow the sender's profile format and time zone.
            final AggregateDynamicItem filteredDynamiItem = _notificationEmailHelper.formatData(dynamicItem, dateFormat, profile.getLocalTimeZone());
            final Map<String, Object> ticketValuesByFieldName = filteredDynamiItem.getDynamicFieldValuesByFieldName();

            // A HashMap, so the field order in both bodies is not defined.
            final Map<String, String> templateValues = new HashMap<String, String>();

            parseFieldDefinitionVersions(templateValues, itemDefinitionVersion, ticketValuesByFieldName);

            // The same map is rendered twice, escaped for HTML and raw for plain text.
            final String htmlText = generateNotificationBody(templateValues, ticketId, true);
            final String plainText = generateNotificationBody(templateValues, ticketId, false);

            final String subject = "Details for Ticket " + ticketId;
            final List<String> senders = Arrays.asList(_parameters.getEmailSender());
            _notificationService.sendNotification(subject,
                    plainText,
                    htmlText,
                    senders, null, null, true,
                    NotificationServiceWrapper.EmailImportance.NORMAL,
                    itemDefinitionVersion);
        } else {
            final IncomingEmailException ex1 = new IncomingEmailException(EmailIncomingErrorCode.TICKET_NOT_FOUND_BY_ID, ticketId);
            ex1.setErrorDetails(new EmailErrorDetails.Builder().subjectKey("CREATE_UPDATE_TICKET_ERROR_SUBJECT").subjectParams(new Object[]{"GetTicket"}).build());
            throw ex1;
        }
    }

    private void validateIfUserHasAuthorizationToRunTickets() {
        final boolean isQueryAllowed = _emailValidationHelper.hasUserAuthorizationToUseQueries(_parameters.getSenderApplicationUser(), _parameters.getWorkspaceId());
        if (!isQueryAllowed) {
            final IncomingEmailException ex1 = new IncomingEmailException(EmailIncomingErrorCode.QUERY_NOT_ALLOWED);
            ex1.setErrorDetails(new EmailErrorDetails.Builder().subjectKey("CREATE_UPDATE_TICKET_ERROR_SUBJECT").subjectParams(new Object[]{"GetTicket"}).build());
            throw ex1;
        }
    }


    /**
     * Scans the set in iteration order and returns the internal name of the first field with the
     * given role, or null when no field has it.
     */
    public String getInternalNameByFieldRole(final Set<FieldDefinitionVersion> fields, final FieldRole fieldRole) {
        for (final FieldDefinitionVersion fieldDefVersion : fields) {
            if (fieldDefVersion.getFieldRole() == fieldRole) {
                return fieldDefVersion.getInternalName();
            }
        }
        return null;
    }

    /**
     * Fields whose value is null or absent are skipped. Keys are external names, so a later field
     * with the same external name overwrites an earlier one.
     */
    private void parseFieldDefinitionVersions(final Map<String, String> outTemplateValues, final ItemDefinitionVersion itemDefinitionVersion, final Map<String, Object> ticketValuesByFieldName) {

        final Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldDefinitionVersions();

        for (final FieldDefinitionVersion fieldDefVersion : fields) {
            if (ticketValuesByFieldName.get(fieldDefVersion.getInternalName()) != null) {
                final String key = fieldDefVersion.getExternalName();
                String value = ticketValuesByFieldName.get(fieldDefVersion.getInternalName()).toString();

                // Created-by and updated-by values hold a user id. For example, a value of "42" is
                // replaced by the name of user 42. Long.valueOf throws NumberFormatException when
                // the text is not a number.
                if ((fieldDefVersion.getFieldRole() == FieldRole.ATTRIBUTE_CREATED_BY) ||
                        (fieldDefVersion.getFieldRole() == FieldRole.ATTRIBUTE_UPDATED_BY)) {
                    final String username = UserUtils.getAnyUserNameById(Long.valueOf(value));
                    value = username;
                }
                outTemplateValues.put(key, value);
            }
        }

    }

    /**
     * The header looks like "Details For Ticket 123: " followed by a br tag or a newline. The
     * ticket id is HTML-escaped only in the HTML body.
     */
    private String generateNotificationBody(final Map<String, String> outTemplateValues, final String ticketId, final boolean isHtml) {
        final StringBuilder notificationText = new StringBuilder();
        notificationText.append(DETAILS_FOR_TICKET);
        notificationText.append(isHtml ? StringEscapeUtils.escapeHtml4(ticketId) : ticketId);
        notificationText.append(": ");
        if (isHtml) {
            notificationText.append("<br>");
        } else {
            notificationText.append("\n");
        }
        for (final Map.Entry<String, String> entry : outTemplateValues.entrySet()) {
            final String key = entry.getKey();
            final String value = outTemplateValues.get(key);
            setFieldToNotificationBody(isHtml, notificationText, key, value);
        }
        return notificationText.toString();
    }

    /**
     * Writes one "label: value" line, ended by a br tag in HTML and by a newline in plain text.
     */
    private void setFieldToNotificationBody(final boolean isHtml, final StringBuilder notificationText, final String label, final String value) {
        // Only the HTML body is escaped, so "A&B" becomes "A&amp;B" there but stays "A&B" in plain
        // text.
        notificationText.append(isHtml ? StringEscapeUtils.escapeHtml4(label) : label);
        notificationText.append(": ");
        notificationText.append(isHtml ? StringEscapeUtils.escapeHtml4(value) : value);
        if (isHtml) {
            notificationText.append("<br>");
        } else {
            notificationText.append("\n");
        }

    }
}
