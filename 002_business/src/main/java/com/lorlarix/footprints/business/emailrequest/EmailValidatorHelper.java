package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.emailrequest.command.CommandParameters;
import com.lorlarix.footprints.business.emailrequest.command.EmailCommandHelper;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationHelper;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.ItemEmailIncomingConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class is a helper for validation on email module
 */
@Component
public class EmailValidatorHelper {

    /**
     * Number of days after security code activation during which validateSecurityCode still
     * returns true without checking any code.
     */
    private static final int GRACE_PERIOD_DAYS = 7;
    public static final String TRUNCATED_CC_EMAILS_FIELD_KEY = "_system_truncated_cc_emails_field";
    public static final String CC_EMAILS_FIELD_NAME_KEY = "_system_cc_emails_field_name";

    @Autowired
    private IncomingEmailAdministration _incomingEmailAdministration;

    @Autowired
    private EmailCommandHelper _commandHelper;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private NotificationAdministrationHelper _notificationHelper;

    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;
    
    /**
     * This method is responsible of check if the email sender is an acceptable address in the specified workspace
     * 
     * @param emailSender that sends the email
     * @param workspace where the email is sent
     * @return true if the emailSender is an acceptable address in the workspace
     */
    public boolean isAcceptableEmailAddressInWorkspace(String emailSender, long workspace) {
        // emailSender must be non-null; Validate.notNull throws NullPointerException otherwise,
        // and the filters are matched against it.
        Validate.notNull(emailSender);
        Validate.notNull(workspace);        
        EmailIncomingWorkspaceConfigurationInfo emailIncomingWorkspaceConfigurationInfo = _incomingEmailAdministration
                .getWorkSpaceConfigurationInfo(workspace);
        List<String> noAcceptList = emailIncomingWorkspaceConfigurationInfo.getNoAcceptFilters();
        List<String> onlyAcceptList = emailIncomingWorkspaceConfigurationInfo.getOnlyAcceptFilters();
        List<String> alwaysAcceptList = emailIncomingWorkspaceConfigurationInfo.getAlwaysAcceptFilters();

        return isAcceptableAddress(emailSender, noAcceptList, onlyAcceptList, alwaysAcceptList);
    }

    /**
     * This method is responsible of check if the email sender is an acceptable address in the system
     * 
     * @param emailSender that sends the email
     * @return true if the emailSender is an acceptable address in the system
     */
    public boolean isAcceptableEmailAddressInSystem(String emailSender) {
        Validate.notNull(emailSender);        
        EmailIncomingSystemConfigurationInfo emailIncomingSystemConfigurationInfo = _incomingEmailAdministration
                .getSystemConfigurationInfo();
        List<String> onlyAcceptList = emailIncomingSystemConfigurationInfo.getOnlyAcceptFilters();
        List<String> alwaysAcceptList = emailIncomingSystemConfigurationInfo.getAlwaysAcceptFilters();
        List<String> noAcceptList = emailIncomingSystemConfigurationInfo.getNoAcceptFilters();

        return isAcceptableAddress(emailSender, noAcceptList, onlyAcceptList, alwaysAcceptList);
    }

    /**
     * This method is responsible of check if the email sender is an acceptable address using noAcceptList, onlyAcceptList and alwaysAcceptList
     * 
     * @param emailSender that sends the email
     * @param noAcceptList list of no accept addresses
     * @param onlyAcceptList list of only accept addresses
     * @param alwaysAcceptList list of always accept addresses
     * @return true if the emailSender is an acceptable address using noAcceptList, onlyAcceptList and alwaysAcceptList
     */
    private boolean isAcceptableAddress(String emailSender, List<String> noAcceptList, List<String> onlyAcceptList, List<String> alwaysAcceptList) {
        boolean isInAlwaysAcceptList = alwaysAcceptList.stream().anyMatch(
                filter -> emailSender.toUpperCase().contains(filter.toUpperCase()));
        // If an only-accept list is set and the sender matches none of its entries, only the
        // always-accept list can admit the sender, and the no-accept list is not consulted. A null
        // or empty only-accept list skips this branch.
        if (CollectionUtils.isNotEmpty(onlyAcceptList)
                && onlyAcceptList.stream().noneMatch(filter -> emailSender.toUpperCase().contains(filter.toUpperCase()))) {
            return isInAlwaysAcceptList;
        } else {
            // Always-accept overrides no-accept, so a sender on both lists is accepted. If the
            // always-accept and no-accept lists are both empty, every sender passes.
            return isInAlwaysAcceptList
                    || noAcceptList.stream().noneMatch(filter -> emailSender.toUpperCase().contains(filter.toUpperCase()));
        }
    }

    /**
     * This method is responsible of check if the emailUser has authorization to create new tickets using email requests
     * 
     * @param userRole of user submitting the new ticket
     * @param incomingConfigurationInfo the incoming configuration
     * @return true if the emailUser has authorization to create new tickets
     */
    public boolean hasRoleAuthorizationToCreateTickets(Role userRole, ItemEmailIncomingConfigurationInfo incomingConfigurationInfo) {        
        boolean hasAuthorization = false;        
        // Only CUSTOMER and AGENT roles can be authorised; any other type gets false. userRole and
        // its type must be non-null because equals is called on the type.
        if (userRole.getType().equals(UserType.CUSTOMER)) {
            hasAuthorization = incomingConfigurationInfo.areCustomersAllowedToCreateNewRequest();
        } else if (userRole.getType().equals(UserType.AGENT)) {
            hasAuthorization = incomingConfigurationInfo.areAgentsAllowedToCreateNewTickets();
        }
        
        return hasAuthorization;
    }

    /**
     * This method is responsible of check if the Session User has authorization to use Queries, in the incoming configuration
     * 
     * @param applicationUser user executing the action
     * @return true if the user has authorization to use Queries
     */
    public boolean hasUserAuthorizationToUseQueries(ApplicationUser applicationUser, Long workspaceId) {
        Validate.notNull(workspaceId);
        boolean hasAuthorization = false;        
        // A missing user, or a user with no role in the workspace, yields false rather than an
        // exception. Only workspaceId is required to be non-null.
        if (applicationUser == null) {
            _loggingHelper.debug("Command did not find user. Not authorized.");
            return false;
        }
        
        Role userRole = _commandHelper.getUserRoleByEmailAddressAndWorkspace(applicationUser, workspaceId); 
        if (userRole == null) {
            _loggingHelper.debug("Command did not find role on WS={1}. Not authorized.", workspaceId);
            return false;
        }
        
        EmailIncomingWorkspaceConfigurationInfo emailIncomingWorkspaceConfigurationInfo = _incomingEmailAdministration
                .getWorkSpaceConfigurationInfo(workspaceId);       
        // As for ticket creation, role types other than CUSTOMER and AGENT are never allowed to
        // send commands.
        if (userRole.getType().equals(UserType.CUSTOMER)) {
            hasAuthorization = emailIncomingWorkspaceConfigurationInfo.areCustomersAllowedToSendCommands();                        
            _loggingHelper.debug("Result of the validation for customers executing commands={0}", hasAuthorization);
        } else if (userRole.getType().equals(UserType.AGENT)) {
            hasAuthorization = emailIncomingWorkspaceConfigurationInfo.areAgentsAllowedToSendCommands();
            _loggingHelper.debug("Result of the validation for agents executing commands={0}", hasAuthorization);
        }
        
        return hasAuthorization;
    }
    
    /**
     * This method is responsible of check if the Session User has authorization to update tickets, in the incoming configuration
     * 
     * @param emailSender of user that wants to edit a ticket
     * @param itemDefinitionVersion of the item
     * @param sessionUserRoleInWorkspace of user that wants to edit a ticket
     * @param dynamicItem a ticket to work with
     * @param incomingConfigurationInfo the incoming configuration
     * @return true if the user has authorization to update tickets
     */
    public boolean hasUserAuthorizationToUpdateTicket(String emailSender, ItemDefinitionVersion itemDefinitionVersion,
            Role sessionUserRoleInWorkspace, AggregateDynamicItem dynamicItem, ItemEmailIncomingConfigurationInfo incomingConfigurationInfo) {
        Validate.notNull(itemDefinitionVersion);                
        // The anyone-may-edit setting skips all role checks. Only when it is off are
        // sessionUserRoleInWorkspace, dynamicItem and emailSender read.
        boolean hasAuthorization = incomingConfigurationInfo.isAnyoneAllowedToEditTickets();
        if (!hasAuthorization) {
            if (sessionUserRoleInWorkspace.getType().equals(UserType.AGENT)) {
                hasAuthorization = incomingConfigurationInfo.areAgentsAllowedToEditTickets();
            } else if (sessionUserRoleInWorkspace.getType().equals(UserType.CUSTOMER)) {
                hasAuthorization = incomingConfigurationInfo.areCustomersAllowedToEditTickets();
                // if it is a customer and Customers are Allowed To Edit the tickets, it has to validate if the user is the ticket creator or a ticket contact
                if (hasAuthorization) {
                    // The creator check reads only a field of the ticket. The contact check
                    // queries linked items and runs only when the creator check fails.
                    hasAuthorization = isATicketCreator(itemDefinitionVersion, dynamicItem);
                    if (!hasAuthorization) {
                        hasAuthorization = isATicketContact(emailSender, itemDefinitionVersion, dynamicItem);
                    }
                }
            }
        }
        
        return hasAuthorization;
    }

    /**
     * This method is responsible of check if the emailSender is a ticket contact of the dynamicItem in the itemDefinitionVersion
     * 
     * @param emailSender of user that wants to edit a ticket
     * @param itemDefinitionVersion of the item
     * @param dynamicItem a ticket to work with
     * @return true if the emailSender is a ticket contact of the dynamicItem in the itemDefinitionVersion
     */
    private boolean isATicketContact(String emailSender, ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem) {
        // search Ticket linked to Contact
        Long linkTypeDefinitionId = _linkTypeHelper.getID(LinkTypeNameEnum.TICKET_TO_CONTACT);
        List<AggregateDynamicItem> linksOfTicketToContact = _containerDynamicItemService
                .findLinkedDynamicItemsByLinkTypeDefinitionId(linkTypeDefinitionId, itemDefinitionVersion.getId(), dynamicItem.getId(),
                        DynamicItemDependencies.NO.getFilter());
        // if it is linked to a contact it will be found only one relation
        if (!linksOfTicketToContact.isEmpty()) {
            // Only the first linked contact is compared; any further linked contacts are ignored.
            AggregateDynamicItem contact = linksOfTicketToContact.get(0);
            // The email field is looked up on the contact definition's active version. A contact
            // definition with no EMAIL-role field never matches.
            ItemDefinitionVersion contactDefinitionVersion = (ItemDefinitionVersion) _containerDefinitionService
                    .findActiveVersionByDefinitionId(contact.getDefinitionId());
            FieldDefinitionVersion emailField = contactDefinitionVersion.findFieldByFieldRole(FieldRole.EMAIL);
            if (emailField == null) {
                return false;
            }
            String contactEmailValue = (String) contact.getDynamicFieldValue(emailField.getName());
            // This is an exact, case-sensitive comparison, unlike the address filters. A null
            // contact email never matches.
            return emailSender.equals(contactEmailValue);
        } else {
            // There is not a contact linked to the ticket
            return false;
        }
    }

    /**
     * This method is responsible of check if the Session User is the ticket creator
     * 
     * @param itemDefinitionVersion of the item
     * @param dynamicItem a ticket to work with
     * @return true if the Session User is the ticket creator
     */
    private boolean isATicketCreator(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem) {
        // this is to support customers that can edit their tickets
        // the ticket has a CREATED_BY field, therefore it has to validate who created the ticket
        FieldDefinitionVersion createdByField = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_BY);
        // Without a CREATED_BY-role field, no one counts as the creator.
        if (createdByField == null) {
            return false;
        }
        Object value = dynamicItem.getDynamicFieldValue(createdByField.getName());
        if (value != null) {
            // The stored value is parsed as a numeric id, so a non-numeric value throws
            // NumberFormatException. It is compared with the current session user or component id.
            Long createdBy = Long.parseLong(value.toString());
            return createdBy.equals(SystemSessionContext.getUserIdOrComponentId());
        } else {
            return false;
        }
    }
    
    /**
     * Validates if the user can use system, using the security code
     * @param dynamicItem that the user wants to interact with
     * @param ticketDate of the dynamicItem
     * @param workspaceConfigurationInfo result of the workspace configuration info searching
     * @param commandParameters use on the message
     * @return true if the security code is valid or is not required yet
     */
    public boolean validateSecurityCode(AggregateDynamicItem dynamicItem, DateTime ticketDate,
            NotificationWorkspaceConfigurationInfo workspaceConfigurationInfo, CommandParameters commandParameters) {
        // With no activation date, security codes are not enforced and every message passes.
        DateTime securityCodeActivation = workspaceConfigurationInfo.getDateOfSecurityCodeActivation();
        if (securityCodeActivation != null) {
            DateTime now = DateTime.now();
            // Example: with activation on the 1st at 10:00, the grace period ends on the 8th at
            // 10:00. Messages at or before that instant pass without a code; later ones need a
            // valid one.
            DateTime gracePeriod = securityCodeActivation.plusDays(GRACE_PERIOD_DAYS);
            boolean isDateOutOfGracePeriod = gracePeriod.isBefore(now);
            if (isDateOutOfGracePeriod) {
                return isValidSecurityCode(dynamicItem.getId(), ticketDate, commandParameters);
            }
        }
        return true;
    }

    /**
     * Checks that the security code is valid
     * @param ticketId of the item that the user wants to work with
     * @param ticketDate of the item
     * @param commandParameters use on the message
     * @return true if the security code is valid
     */
    private boolean isValidSecurityCode(Long ticketId, DateTime ticketDate, CommandParameters commandParameters) {
        // A missing SECURITY_TOKEN body value fails validation.
        String securityCode = (String) commandParameters.getBodyValues().get("SECURITY_TOKEN");
        if (securityCode != null) {
            // Only the text before the first run of eight dashes is kept, so "abc--------xyz"
            // gives "abc". A token made only of that separator splits to an empty array and
            // returns false. A token that begins with the separator leaves an empty first part,
            // which Validate.notEmpty rejects with IllegalArgumentException.
            String[] securityCodeTemp = securityCode.split("--------");
            if (securityCodeTemp.length > 0) {
                securityCode = securityCodeTemp[0];
                Validate.notEmpty(securityCode);
                String workspaceIdString = String.valueOf(commandParameters.getWorkspaceId());
                // Ticket id, workspace id and ticket date are all passed as strings, the date in
                // DateTime.toString() ISO 8601 form.
                return _notificationHelper.isValidSecurityCode(securityCode, ticketId.toString(), workspaceIdString, "",
                        ticketDate.toString());
            }
        }
        return false;
    }
}
