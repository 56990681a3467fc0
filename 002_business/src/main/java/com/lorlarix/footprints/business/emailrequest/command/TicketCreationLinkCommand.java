/*
 * Replies to an incoming email command with the URL for creating a new record of the requested
 * item type. execute checks that the sender may run queries in the workspace and loads the ACTIVE
 * version of the item type. It then passes that version to the command helper's workspace
 * association check and mails the create URL back to the sender as plain text.
 * setCommandParameters must be called before execute because every input comes from _parameters.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.emailrequest.EmailErrorDetails;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.EmailValidatorHelper;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.business.url.UrlService;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.rule.operation.action.UrlRecordOperationType;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope keeps the per-request _parameters field from being shared between requests.
 */
@Component("ticketCreationLinkCommand")
@Scope("prototype")
public class TicketCreationLinkCommand extends BaseMailCommand<Object> {

    private static final String NAME = "TICKETCREATIONLINK";

    @Autowired
    private NotificationService _notificationService;

    @Autowired
    private EmailValidatorHelper _emailValidationHelper;

    @Autowired
    private UrlService _externalURLService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private EmailCommandHelper _commandHelper;

    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;

    private CommandParameters _parameters;

    @Override
    public void setCommandParameters(CommandParameters parameters) {
        _parameters = parameters;
    }

    public TicketCreationLinkCommand() {
        super(NAME);
    }

    @Override
    @Transactional
    public void execute() {

        String emailSender = _parameters.getEmailSender();
        Long workspaceId = _parameters.getWorkspaceId();
        long itemTypeId = _parameters.getItemTypeId();

        boolean isQueryAllowed = _emailValidationHelper.hasUserAuthorizationToUseQueries(_parameters.getSenderApplicationUser(),
                workspaceId);

        // On refusal the error subject is filled with the TicketCreationLink command name rather
        // than a workspace name.
        if (!isQueryAllowed) {
            IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.QUERY_NOT_ALLOWED);
            ex.setErrorDetails(new EmailErrorDetails.Builder()
                .subjectKey("CREATE_UPDATE_TICKET_ERROR_SUBJECT")
                .subjectParams(new Object[] {"TicketCreationLink"})
            .build());
            throw ex;
        }

        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(itemTypeId, ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        // The item version, workspace id and item type id are handed to the association check
        // before the URL is built or any mail is sent.
        _commandHelper.validateWorkspaceAndItemTypeAssociation(itemDefinitionVersion, workspaceId, itemTypeId);

        // The null argument means no existing record is passed; the URL is asked for with the
        // CREATE operation.
        String createTicketUrl = _externalURLService.getRecordUrl(itemDefinitionVersion, null, UrlRecordOperationType.CREATE);

        List<String> senders = Arrays.asList(new String[] {emailSender});

        // Only a plain-text body is sent, with the HTML body left null, and the item definition
        // version is passed along with the notification.
        _notificationService.sendNotification("Create Ticket URL", "Create Ticket URL\n" + createTicketUrl, null, senders, null, null,
                true, NotificationServiceWrapper.EmailImportance.NORMAL, itemDefinitionVersion);

    }

}
