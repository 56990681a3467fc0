/*
 * Applies an email-driven update to an existing ticket and saves it. updateTicket finds the ticket
 * by number and checks that it is a TICKET-subtype item not in Deleted status. It validates the
 * security code when the workspace requires one and checks that the sender may update the ticket.
 * It then gathers changed field values, attachments, contact links with the first contact's
 * assets, assignments and new journal notes, loads them onto the item, and passes it to the
 * inherited execute. executeInternal supplies the persistence step. Errors already raised as
 * IncomingEmailException pass through unchanged; any other throwable is wrapped as
 * ERROR_UPDATING_TICKET.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.search.CommonSearchQuery;
import com.lorlarix.footprints.business.emailrequest.EmailErrorDetails;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingConstants;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.EmailValidatorHelper;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.LinksInfo;
import com.lorlarix.footprints.core.domain.business.SecondaryLink;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.settings.ItemEmailIncomingConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * No per-request fields are kept, so the default single shared instance works; all request data
 * arrives as method arguments.
 */
@Component
public class UpdateTicketCommand extends BaseTicketCommand {
    /**
     * Size of the catch-all error parameter array: ticket number, exception class name and cause
     * message.
     */
    private final static int UPDATE_ERROR_PARAMETERS = 3;
    @Autowired
    private EmailCommandHelper _commandHelper;

    @Autowired
    private CommonSearchQuery _commonSearchQuery;

    @Autowired
    private EmailValidatorHelper _emailValidator;

    @Autowired
    private EmailAssigneesCommandHelper _assigneesHelper;

    @Autowired
    private EmailAttachmentsCommandHelper _attachmentsHelper;

    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;

    @Autowired
    private EmailLinkingCommandHelper _linkingHelper;

    @Autowired
    private EmailDynamicItemCommandHelper _dynamicItemHelper;

    @Autowired
    private EmailSecurityCodeHelper _securityCodeHelper;

    public AggregateDynamicItem updateTicket(String ticketNumber, ApplicationUser sessionUser, boolean isDefaultInternalUser,
            Role sessionUserRoleInWorkspace,
            ItemDefinitionVersion itemDefinitionVersion, CommandParameters parameters,
            NotificationWorkspaceConfigurationInfo notificationWorkspaceConfigurationInfo,
            ItemEmailIncomingConfigurationInfo itemConfigurationInfo) {

        try {
            // Assignments and journaling fields are requested in the load because both are read
            // and rebuilt further down.
            AggregateDynamicItem dynamicItem = _commonSearchQuery.searchDynamicItemByItemNumber(itemDefinitionVersion, ticketNumber,
                    true, new DependencyFilter.Builder()
                        .doLoadAssignments()
                        .doLoadJournalingFields()
                    .build());

            // An unknown ticket number ends here with TICKET_NOT_FOUND_BY_ID carrying that number,
            // and the subject names the workspace's external name.
            if (dynamicItem == null) {
                IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.TICKET_NOT_FOUND_BY_ID,
                        new String[] {ticketNumber});
                ex.setErrorDetails(new EmailErrorDetails.Builder()
                    .subjectKey("CREATE_UPDATE_TICKET_ERROR_SUBJECT")
                    .subjectParams(new Object[] {itemDefinitionVersion.getContainerDefinitionVersion().getExternalName()})
                .build());
                throw ex;
            }

            // The return value is ignored; the call matters only for the exceptions it throws.
            checkIsValidTicketToEdit(itemDefinitionVersion, dynamicItem);

            //If the workspace requires a security code for email functions, the code sent in the email is validated.
            if (notificationWorkspaceConfigurationInfo.isSecurityCodeRequired()) {
                _securityCodeHelper.validateSecurityCode(dynamicItem, itemDefinitionVersion, notificationWorkspaceConfigurationInfo,
                        parameters, ticketNumber);
            }

            // Permission depends on the sender address, the session user's role in the workspace,
            // the ticket itself and the item's email configuration.
            boolean isUserEnabledToUpdateTicket = _emailValidator.hasUserAuthorizationToUpdateTicket(parameters.getEmailSender(),
                    itemDefinitionVersion, sessionUserRoleInWorkspace, dynamicItem, itemConfigurationInfo);

            if (!isUserEnabledToUpdateTicket) {
                IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.UPDATE_TICKET_DISABLED);
                ex.setErrorDetails(new EmailErrorDetails.Builder()
                    .subjectKey("CREATE_UPDATE_TICKET_ERROR_SUBJECT")
                    .subjectParams(new Object[] {itemDefinitionVersion.getContainerDefinitionVersion().getExternalName()})
                .build());
                throw ex;
            }

            // The current values are handed to the helper, and only the values it returns are
            // journaled and written back below.
            Map<String, Object> allFieldsValues = dynamicItem.getDynamicFieldValuesByFieldName();

            Map<String, Object> onlyUpdatedFieldValues = _dynamicItemHelper.getFieldValuesOnUpdate(parameters, itemDefinitionVersion,
                    allFieldsValues, itemConfigurationInfo);

            List<AttachmentInfo> attachments = _attachmentsHelper.createAttachments(parameters.getAttachments(),
                    itemDefinitionVersion.getContainerDefinitionVersion());

            List<DynamicItemLink> contactsToLinkInformationList = _linkingHelper.getContactsToLink(parameters, itemDefinitionVersion,
                    dynamicItem.getId(), true);

            // Starts empty so the item gets an empty secondary-link list when no contact is
            // linked.
            List<SecondaryLink> assetsFromContact = Lists.newArrayList();

            // A fresh LinksInfo carries only the contact links created by this email.
            LinksInfo links = new LinksInfo();

            if (CollectionUtils.isNotEmpty(contactsToLinkInformationList)) {

                _loggingHelper.debug("there were contacts found to link so we are looking now for assets");

                links.getCreatedLinks().addAll(contactsToLinkInformationList);

                //Only the assets of the first contact to link are used
                assetsFromContact = _linkingHelper.getAssociatedAssets(contactsToLinkInformationList.get(0), sessionUser);

            }

            Map<Long, List<Assignment>> assigneesMap = _assigneesHelper.getAssignments(itemDefinitionVersion, dynamicItem, parameters);

            // New journal notes for the changed fields come first and the ticket's existing notes
            // follow; the list is built before setJournalNotes replaces the item's notes.
            List<JournalNote> journalNotes = Lists.newArrayList(_commandHelper.createJournalFields(itemDefinitionVersion,
                    onlyUpdatedFieldValues, sessionUser.getId(), isDefaultInternalUser));

            journalNotes.addAll(dynamicItem.getJournalNotes());

            // The dependency filter is switched before the rebuilt collections are set, and the
            // flat assignment list is cleared while assigneesMap carries the assignments.
            dynamicItem.setDependencyFilter(DynamicItemDependencies.CONSTRUCT.getFilter());
            dynamicItem.setAssignments(Lists.newArrayList());
            dynamicItem.setAssignmentsMap(assigneesMap);
            dynamicItem.setAttachments(attachments);
            dynamicItem.setLinks(links);
            dynamicItem.setSecondaryLinks(assetsFromContact);
            dynamicItem.setJournalNotes(journalNotes);

            // Changed fields are written last, onto an item that already holds its other loaded
            // values.
            onlyUpdatedFieldValues.forEach(dynamicItem::setDynamicFieldValue);

            return execute(itemDefinitionVersion, dynamicItem, itemConfigurationInfo, sessionUserRoleInWorkspace, sessionUser,
                    isDefaultInternalUser);

        } catch (IncomingEmailException ex) {
            // Rethrown unchanged so errors raised above keep their own code and subject details
            // instead of being wrapped below.
            throw ex;
        } catch (Throwable ex) {
            // Catching Throwable also catches Errors; a NullPointerException on ticket 1234 would
            // become ERROR_UPDATING_TICKET with parameters 1234, NullPointerException and the
            // cause message, keeping the original as cause.
            _loggingHelper.debug("Error updating ticket");
            String[] errorParameters = new String[UPDATE_ERROR_PARAMETERS];
            errorParameters[0] = ticketNumber;
            errorParameters[1] = ex.getClass().getSimpleName();
            errorParameters[2] = StackUtils.getCauseMessage(ex);
            throw new IncomingEmailException(EmailIncomingErrorCode.ERROR_UPDATING_TICKET, errorParameters, ex);
        }

    }

    @Override
    protected AggregateDynamicItem executeInternal(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem,
            RuleExecutionScope ruleExecutionScope) {

        // Saves by the definition version's id and returns the stored item, whose id is logged.
        AggregateDynamicItem updatedItem = _dynamicItemHelper.update(itemDefinitionVersion.getId(), dynamicItem, ruleExecutionScope);

        _loggingHelper.debug("Successfully updated dynamic item.", updatedItem.getId());

        return updatedItem;

    }

    /**
     * Both failures throw instead of returning false, so any normal return is true.
     */
    private boolean checkIsValidTicketToEdit(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem) {

        DefinitionSubtype subtype = itemDefinitionVersion.getDefinition().getDefinitionSubtype();

        // The subtype name is matched case-insensitively, so "Ticket" passes as well as "TICKET".
        if (!"TICKET".equalsIgnoreCase(subtype.getName())) {
            IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.NOT_VALID_TYPE, new String[] {"TICKET"});
            ex.setErrorDetails(new EmailErrorDetails.Builder()
                .subjectKey("CREATE_UPDATE_TICKET_ERROR_SUBJECT")
                .subjectParams(new Object[] {itemDefinitionVersion.getContainerDefinitionVersion().getExternalName()})
            .build());
            throw ex;
        }

        //Tickets in the Deleted status cannot be updated by email.
        Object status = null;

        // If the item type has no status-role field, status stays null and the Deleted check below
        // cannot fail.
        FieldDefinitionVersion statusField = itemDefinitionVersion.findFieldByFieldRole(FieldRole.STATUS);

        if (statusField != null) {
            status = dynamicItem.getDynamicFieldValue(statusField.getName());
        }

        // The stored value's text is compared case-sensitively with "Deleted", while the error
        // message shows the translated word.
        if (status != null && status.toString().equals("Deleted")) {
            IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.NOT_VALID_STATUS,
                    new Object[] {EmailIncomingConstants.getTranslation("Deleted")});
            ex.setErrorDetails(new EmailErrorDetails.Builder()
                .subjectKey("CREATE_UPDATE_TICKET_ERROR_SUBJECT")
                .subjectParams(new Object[] {itemDefinitionVersion.getContainerDefinitionVersion().getExternalName()})
            .build());
            throw ex;
        }

        return true;

    }

}
