/*
 * Answers an incoming email command by mailing the sender a list of active workspace containers
 * and their item types, one line per container and item type pair, in both HTML and plain text.
 * execute first checks that the sender may run queries in the requested workspace. It then loads
 * the active WORKSPACE-subtype containers and maps each incoming email server's default item type
 * id to that server's address. The per-container item lookup runs under the sender's impersonation
 * context and appends to two shared StringBuilders. When nothing was appended, a translated
 * no-results text is sent instead, and setCommandParameters must be called before execute because
 * every input comes from _parameters.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionSubtypeFinder;
import com.lorlarix.footprints.business.container.search.SearchHelper;
import com.lorlarix.footprints.business.container.search.SearchSecurityHelper;
import com.lorlarix.footprints.business.emailrequest.EmailErrorDetails;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingConstants;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.EmailValidatorHelper;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailAdministration;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.core.domain.EmailIncomingServer;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingSystemConfigurationInfo;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope gives each request its own instance, which matters because _parameters and the
 * configuration field hold per-request state.
 */
@Transactional
@Component("listWorkspacesCommand")
@Scope("prototype")
public class ListWorkspacesCommand extends BaseMailCommand<Object> {

    private static final String NAME = "LISTWORKSPACES";

    @Autowired
    private ContainerDefinitionService _containerService;

    @Autowired
    private NotificationService _notificationService;

    @Autowired
    private DefinitionSubtypeFinder _definitionSubtypeFinder;

    @Autowired
    private IncomingEmailAdministration _incomingEmailAdministration;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;

    private EmailIncomingSystemConfigurationInfo _emailIncomingSystemConfigurationInfo;

    /**
     * Request data set by setCommandParameters; execute reads the sender user, the workspace id
     * and the sender address from it.
     */
    private CommandParameters _parameters;

    @Autowired
    private EmailCommandHelper _commandHelper;

    @Autowired
    private SearchSecurityHelper _searchSecurityHelper;

    @Autowired
    private SearchHelper _searchHelper;

    @Autowired
    private EmailValidatorHelper _emailValidationHelper;

    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;

    @Override
    public void setCommandParameters(CommandParameters parameters) {
        _parameters = parameters;
    }

    public ListWorkspacesCommand() {
        super(NAME);
    }

    @Override
    public void execute() {

        // Authorization is checked against the sender user and the request's workspace before
        // anything is loaded; a refusal aborts with QUERY_NOT_ALLOWED and the generic
        // incoming-email error subject.
        boolean isQueryAllowed = _emailValidationHelper.hasUserAuthorizationToUseQueries(_parameters.getSenderApplicationUser(),
                _parameters.getWorkspaceId());

        if (!isQueryAllowed) {
            IncomingEmailException ex = new IncomingEmailException(EmailIncomingErrorCode.QUERY_NOT_ALLOWED);
            ex.setErrorDetails(new EmailErrorDetails.Builder()
                .subjectKey("EMAIL_INCOMING_ERROR_SUBJECT")
            .build());
            throw ex;
        }

        // Only ACTIVE container versions of the WORKSPACE subtype are listed.
        DefinitionSubtype definitionSubtype = _definitionSubtypeFinder.getDefinitionSubtypeByName("WORKSPACE");

        final List<ContainerDefinitionVersion> containers = _containerService.findByTypeAndSubtypeAndStatus(
                DefinitionType.CONTAINER, definitionSubtype,
                DefinitionVersionStatus.ACTIVE, -1, -1);

        _emailIncomingSystemConfigurationInfo = _incomingEmailAdministration.getSystemConfigurationInfo();

        List<EmailIncomingServer> emailServerDefinitionList = _incomingEmailAdministration.getIncomingEmailServers(-1, -1);
        // Keyed by default item type id, so if two servers share a default item type the later
        // server in the list overwrites the earlier, and only one address is shown for that type.
        Map<Long, String> defaultEmailServerItems = Maps.newHashMap();

        for (EmailIncomingServer emailIncomingServer : emailServerDefinitionList) {
            Long defaulItemId = emailIncomingServer.getDefaultItemTypeId();
            String email = emailIncomingServer.getEmailAddress();
            defaultEmailServerItems.put(defaulItemId, email);
        }

        final StringBuilder htmlBodyStringBuilder = new StringBuilder();
        final StringBuilder plainTextBodyStringBuilder = new StringBuilder();

        // The callback closes over the container list, both builders and the map, which is why
        // they are final or effectively final; it returns null because only its side effects on
        // the builders are used.
        SessionContextExecutionCallback<Object> filterItemsAndAddToBodyCallback = new SessionContextExecutionCallback<Object>() {
            @Override
            public Object execute() {
                filterItemsByUserPermissionsAndAddToBody(containers, htmlBodyStringBuilder, plainTextBodyStringBuilder, defaultEmailServerItems);
                return null;
            }
        };

        // Runs the lookup and formatting with the sender's user id as the impersonated identity
        // rather than the current session's.
        SessionContextExecutionCallbackUtils.executeWithImpersonationContext(_parameters.getSenderApplicationUser().getId(),
                filterItemsAndAddToBodyCallback);

        String htmlBody = null;
        String plainTextBody = null;

        // Both builders get a line for every item, so the HTML builder alone decides whether any
        // result exists.
        if (htmlBodyStringBuilder.length() > 0) {
            htmlBody = htmlBodyStringBuilder.toString();
            plainTextBody = plainTextBodyStringBuilder.toString();
        } else {
            String noResults = EmailIncomingConstants.getTranslation("NO_RESULTS");
            htmlBody = noResults;
            plainTextBody = noResults;
        }

        // The reply goes only to the address the command arrived from.
        List<String> senders = Arrays.asList(new String[] {_parameters.getEmailSender()});

        _notificationService.sendNotification("ListWorkspaces Response", plainTextBody, htmlBody, senders, null, null, true,
                NotificationServiceWrapper.EmailImportance.NORMAL, null);

    }

    /**
     * For each container, fetches its item definitions through the search helper and appends one
     * line per item to each body; a container with no items contributes no line at all.
     */
    private void filterItemsByUserPermissionsAndAddToBody(Collection<ContainerDefinitionVersion> containers,
            StringBuilder htmlBodyStringBuilder, StringBuilder plainTextBodyStringBuilder, Map<Long, String> defaultEmailServerItems) {

        for (ContainerDefinitionVersion containerDefinitionVersion : containers) {

            Collection<ItemDefinitionVersion> filteredItems = _searchHelper.fetchItemsByContainer(containerDefinitionVersion);

            Long containerDefinitionId = containerDefinitionVersion.getDefinition().getId();
            String containerName = containerDefinitionVersion.getExternalName();

            for (ItemDefinitionVersion itemDefinitionVersion : filteredItems) {
                Long itemDefinitionId = itemDefinitionVersion.getDefinition().getId();

                addItemToBody(htmlBodyStringBuilder, containerDefinitionId, containerName, itemDefinitionId, defaultEmailServerItems, true);

                addItemToBody(plainTextBodyStringBuilder, containerDefinitionId, containerName, itemDefinitionId, defaultEmailServerItems, false);
            }

        }
    }

    /**
     * Formats one line, e.g. container "Service Desk" with id 12 and item type 34 gives
     * WORKSPACE=Service Desk - WS=12 - ITEMTYPE=34. If 34 is some server's default item type, " *
     * [address]" is added, with two spaces because both appended pieces carry one. The line then
     * ends with <br> for HTML or a newline for plain text.
     */
    private void addItemToBody(StringBuilder stringBuilder, Long containerDefinitionId, String containerName, Long itemDefinitionId,
            Map<Long, String> defaultEmailServerItems, boolean isHtml) {

        stringBuilder.append("WORKSPACE");
        stringBuilder.append("=");
        stringBuilder.append(containerName);
        stringBuilder.append(" - ");
        stringBuilder.append("WS");
        stringBuilder.append("=");
        stringBuilder.append(containerDefinitionId.toString());
        stringBuilder.append(" - ");
        stringBuilder.append("ITEMTYPE");
        stringBuilder.append("=");
        stringBuilder.append(itemDefinitionId.toString());

        if (defaultEmailServerItems.containsKey(itemDefinitionId)) {
            //is email server item type.
            stringBuilder.append(" * ");
            stringBuilder.append(" [" + defaultEmailServerItems.get(itemDefinitionId) + "]");
        }

        if (isHtml) {
            stringBuilder.append("<br>");
        } else {
            stringBuilder.append("\n");
        }
    }

}
