/*
 * Processes an incoming email that casts a vote on an item's approval voting. execute extracts a
 * ticket number from the header, subject or body, loads the active item definition version, finds
 * the item, maps the sender's address to a user and checks a security token when the workspace
 * requires one. It then reads VOTE and VOTE COMMENT from the body and passes them to the voting
 * service. For an approve or reject vote it also emails the sender a confirmation built from the
 * affected voting processes, unless voting had already ended. setCommandParameters must be called
 * before execute, because both execute and the security check read the stored parameters.
 */
package com.lorlarix.footprints.business.emailrequest.command;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.changemgmt.DynamicItemVotingService;
import com.lorlarix.footprints.business.changemgmt.DynamicItemVotingServiceErrorCode;
import com.lorlarix.footprints.business.changemgmt.DynamicItemVotingServiceException;
import com.lorlarix.footprints.business.changemgmt.VotingBadEmailAddressException;
import com.lorlarix.footprints.business.changemgmt.VotingEndedException;
import com.lorlarix.footprints.business.changemgmt.VotingInvalidSecurityIdException;
import com.lorlarix.footprints.business.changemgmt.VotingNotFoundSecurityIdException;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.search.CommonSearchQuery;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingConstants;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.EmailValidatorHelper;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.business.emailrequest.MessageParser;
import com.lorlarix.footprints.business.notification.NotificationEmailHelper;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.Vote;
import com.lorlarix.footprints.core.rule.VoteHistory;
import com.lorlarix.footprints.core.rule.VotingProcess;
import com.lorlarix.footprints.core.rule.VotingState;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope gives each bean lookup a new instance, so the parameters stored in _parameters
 * belong to a single command run.
 */
@Component("voteCommand")
@Scope("prototype")
public class VoteCommand extends BaseMailCommand<Object>  {

    private static final String NAME = "VOTE";

    /**
     * Set by setCommandParameters and read by execute and validateVotingSecurityCode; execute
     * fails at once if it is still null.
     */
    private CommandParameters _parameters;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private EmailCommandHelper _commandHelper;
    @Autowired
    private MessageParser _messageParser;
    @Autowired
    private NotificationService _notificationService;
    @Autowired
    private CommonSearchQuery _commonSearchQuery;
    @Autowired
    private DynamicItemVotingService _dynamicItemVotingService;
    @Autowired
    private NotificationAdministrationService _notificationAdministrationService;
    @Autowired
    private EmailValidatorHelper _emailValidationHelper;
    @Autowired
    private NotificationEmailHelper _notificationEmailHelper;
    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;
    @Autowired
    private UserManagementService _userManagementService;

    @Override
    public void setCommandParameters(CommandParameters parameters) {
        _parameters = parameters;
    }

    public VoteCommand() {
        super(NAME);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void execute() {
        Validate.notNull(_parameters);

        String emailSender = _parameters.getEmailSender();

        String ticketNumber = _commandHelper.getTicketNumberFromEmail(_parameters.getHeadValues(),
            _parameters.getSubjectValues(), _parameters.getBodyValues());

        // A message with no ticket number stops here, before any definition, item or user lookup.
        if (ticketNumber == null) {
            throw new IncomingEmailException(EmailIncomingErrorCode.NOT_VALID_TICKET_NUMBER);
        }

        _loggingHelper.debug("found ticketnumber={0}", ticketNumber);

        ItemDefinitionVersion itemDefinitionVersion =
                _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
                    _parameters.getItemTypeId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

        _commandHelper.validateWorkspaceAndItemTypeAssociation(itemDefinitionVersion, _parameters.getWorkspaceId(),
            _parameters.getItemTypeId());

        // The item is searched by its number within the active definition version and loaded with
        // the RULES dependency filter.
        AggregateDynamicItem dynamicItem = searchDynamicItem(ticketNumber, itemDefinitionVersion,
                DynamicItemDependencies.RULES.getFilter());

        if (dynamicItem == null) {
            // The ticket number is passed as the message argument, so the error can name the
            // number that matched no item.
            throw new DynamicItemVotingServiceException(DynamicItemVotingServiceErrorCode.ITEM_VOTING_BAD_ITEM_ID,
                new String[] {ticketNumber});
        }

        _loggingHelper.debug("found dynamic item with id = {0}", dynamicItem.getId());

        ApplicationUser userFromEmail = _userManagementService.getByEmail(emailSender);

        // A sender address with no user account is rejected. As with the other voting exceptions
        // here, the item is attached so that later handling can refer to it.
        if (userFromEmail == null) {
            VotingBadEmailAddressException votingBadEmailAddressException =  new VotingBadEmailAddressException(
                DynamicItemVotingServiceErrorCode.ITEM_VOTING_BAD_EMAIL_ADDRESS);

            votingBadEmailAddressException.setDynamicItem(dynamicItem);
            throw votingBadEmailAddressException;
        }

        // The security check runs before the body is parsed and before the vote call, so a message
        // that fails it never reaches the voting service.
        validateVotingSecurityCode(_parameters.getWorkspaceId(), itemDefinitionVersion, dynamicItem);

        // Assumes the body values always hold a BODY_CONTENTS entry; without it this call fails on
        // null.
        String body = _parameters.getBodyValues().get("BODY_CONTENTS").toString();

        Map<String, Object> voteValuesByArgument = Maps.newHashMap();
        // Each call looks for the given label in the body; the containsKey checks below treat an
        // entry under that label as present.
        _messageParser.cleanDescriptionField(voteValuesByArgument, body, "VOTE");
        _messageParser.cleanDescriptionField(voteValuesByArgument, body, "VOTE COMMENT");

        // votingState stays null when VOTE is missing or not a known word. The vote call below
        // still runs with null, so a comment-only message reaches the voting service but no
        // confirmation is sent.
        VotingState votingState = null;
        String voteComment = "";

        if (voteValuesByArgument.containsKey("VOTE")) {
             String value = (String)voteValuesByArgument.get("VOTE");
             votingState = getVotingState(value);

             _loggingHelper.debug("Got voting state={0}", votingState);
        }

        if (voteValuesByArgument.containsKey("VOTE COMMENT")) {
            voteComment = voteValuesByArgument.get("VOTE COMMENT").toString();
            _loggingHelper.debug("Got vot comment={0}", voteComment);

        }

        // Null when the helper finds no current voting process for this user; the null is passed
        // unchanged to both isVotingInProgress and vote.
        Long votingDefinitionId = findVotingDefinitionId(dynamicItem, userFromEmail.getId());
        // Read before the vote is cast, so the ended check further down uses the state from before
        // this vote.
        boolean isVotingInProgress = _dynamicItemVotingService.isVotingInProgress(dynamicItem.getId(),
                votingDefinitionId);

        Set<VotingProcess> affectedProcesses =
            voteAndGetAffectedProcesses(emailSender, itemDefinitionVersion, dynamicItem, votingDefinitionId, votingState,
                voteComment, userFromEmail);

        if (votingState != null) {
            // Only APPROVED and REJECTED lead to a confirmation email. DEFERRED or a missing vote
            // skips both the email and the voting-ended check.
            boolean sendEmailToUser = votingState.equals(VotingState.APPROVED) ||
                    votingState.equals(VotingState.REJECTED);

            if (sendEmailToUser) {
                // findCurrentVotingProcess calls next() without checking first, so the returned
                // set must be non-empty at this point.
                VotingProcess currentVotingProcess = findCurrentVotingProcess(affectedProcesses);

                _loggingHelper.debug("Got current voting process with id={0}, isVotingInProgress={1}",
                        currentVotingProcess.getId(), isVotingInProgress);

                // By the time this check runs, the vote has already been submitted; the exception
                // carries the item like the other voting errors.
                if (isVotingInProgress == false) {
                    VotingEndedException exception = new VotingEndedException(
                            DynamicItemVotingServiceErrorCode.ITEM_VOTING_VOTING_ENDED);
                    exception.setDynamicItem(dynamicItem);
                    throw exception;
                }

                sendVotingNotification(affectedProcesses, votingState, emailSender, userFromEmail);
            }
        }

    }

    private Set<VotingProcess> voteAndGetAffectedProcesses(String emailSender,
            ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem, Long votingDefinitionId,
            VotingState votingState, String voteComment, ApplicationUser userFromEmail) {

        Set<VotingProcess> affectedProcesses = null;

        try {
            affectedProcesses = _dynamicItemVotingService
                    .vote(dynamicItem, votingDefinitionId, userFromEmail.getId(), userFromEmail.getLogin(), null,
                            votingState, voteComment, itemDefinitionVersion, emailSender);

        } catch (DynamicItemVotingServiceException ex) {
            // Only voting-service exceptions get the item attached before being rethrown; other
            // exceptions pass through unchanged.
            ex.setDynamicItem(dynamicItem);
            throw ex;
        }
        return affectedProcesses;
    }

    private AggregateDynamicItem searchDynamicItem(String ticketNumber, ItemDefinitionVersion itemDefinitionVersion,
            DependencyFilter filter) {

        return _commonSearchQuery.searchDynamicItemByItemNumber(itemDefinitionVersion,
            ticketNumber, true, filter);
    }

    /**
     * Returns without checks when the workspace does not require a security code. Otherwise it
     * requires the item's created-on date and a SECURITY_TOKEN body value. It then leaves the
     * actual comparison to the validation helper, which receives the item, that date, the
     * workspace configuration and the full parameters.
     */
    protected void validateVotingSecurityCode(Long workspaceId, ItemDefinitionVersion itemDefinitionVersion,
            AggregateDynamicItem dynamicItem) {

        NotificationWorkspaceConfigurationInfo notificationWorkspaceConfigurationInfo =
            _notificationAdministrationService.getWorkspaceConfigurationInfo(workspaceId);

        boolean isSecurityCodeEnabled = notificationWorkspaceConfigurationInfo.isSecurityCodeRequired();

        if (isSecurityCodeEnabled == false) {
            _loggingHelper.debug("security code is not enabled");
            return;
        }

        FieldDefinitionVersion createOnFieldDefVersion = itemDefinitionVersion
                .findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_ON);

        DateTime ticketDate =
            dynamicItem.getDateTimeValueByName(createOnFieldDefVersion.getInternalName());

        if (ticketDate != null) {
            _loggingHelper.debug("Found ticketDate={0}", ticketDate);

        } else {
            // Without a created-on date the token cannot be checked, so the message is rejected
            // here.
            throw new IncomingEmailException(EmailIncomingErrorCode.TICKET_DATE_NOT_FOUND);
        }

        // validate security code
        String securityCode = (String)_parameters.getBodyValues().get("SECURITY_TOKEN");
        if (securityCode == null) {
            throw new VotingNotFoundSecurityIdException(DynamicItemVotingServiceErrorCode.ITEM_VOTING_NOT_FOUND_SECURITY_ID);
        } else {
            // Logs a mask instead of the token value.
            _loggingHelper.debug("Found securityCode={0}", "****");
        }

        boolean isSecurityCodeValidated = _emailValidationHelper.validateSecurityCode(dynamicItem, ticketDate,
                notificationWorkspaceConfigurationInfo, _parameters);

        if (isSecurityCodeValidated == false) {
            throw new VotingInvalidSecurityIdException(DynamicItemVotingServiceErrorCode.ITEM_VOTING_NOT_VALID_SECURITY_ID);
       }
    }

    /**
     * Case-insensitive match against three words. For example, "APPROVE" gives APPROVED and
     * "defer" gives DEFERRED. "Yes", an empty value or null gives null, because
     * StringUtils.equalsIgnoreCase accepts null.
     */
    private VotingState getVotingState(String value) {

        VotingState votingState = null;
        if (StringUtils.equalsIgnoreCase("Approve", value)) {
            votingState = VotingState.APPROVED;
        } else if (StringUtils.equalsIgnoreCase("Reject", value)) {
            votingState = VotingState.REJECTED;
        } else if (StringUtils.equalsIgnoreCase("Defer", value)) {
            votingState = VotingState.DEFERRED;
        }

        return votingState;
    }

    @SuppressWarnings("boxing")
    private void sendVotingNotification(Set<VotingProcess> affectedProcesses, VotingState votingState,
            String emailSender, ApplicationUser userFromEmail) {

        // Nothing is sent when the voting service returned null or an empty set.
        if (affectedProcesses != null && affectedProcesses.isEmpty() == false) {
            String messageSubject = EmailIncomingConstants.getTranslation("VOTING_RESPONSE_MESSAGE_SUBJECT");

            String messageBody = buildMessageBody(affectedProcesses, votingState, userFromEmail);

            // The confirmation goes only to the address the vote came from.
            List<String> toAddresses = new ArrayList<>();
            toAddresses.add(emailSender);

            _notificationService.sendNotification(messageSubject, messageBody,
                    null, toAddresses, null, null, true, NotificationServiceWrapper.EmailImportance.NORMAL,
                    getItemDefinitionVersion(affectedProcesses));
        }
    }

    /**
     * Fills the body template with five arguments in this order: vote or re-vote text, the vote
     * word, item name, workflow name and approval state name. The last three are found through the
     * current process's voting metadata id, then the active metadata version, then its parent
     * workflow, then that workflow's parent item definition.
     */
    private String buildMessageBody(Set<VotingProcess> affectedProcesses, VotingState votingState,
            ApplicationUser userFromEmail) {
        VotingProcess votingProcess = findCurrentVotingProcess(affectedProcesses);
        String votingStateEmailWord = buildVotingStateToMessage(votingState);
        String voteType = buildVoteTypeToMessage(votingProcess,
            userFromEmail.getId());


        // Unboxed into a long, so this fails on null if the process has no voting metadata id.
        long votingMetadataDefinitionId = votingProcess.getVotingMetadataId();

        VotingMetadataDefinitionVersion votingMetadata = _containerDefinitionService.
            findDefinitionVersionByDefinitionIdAndStatus(votingMetadataDefinitionId, VotingMetadataDefinitionVersion.class,
                DefinitionVersionStatus.ACTIVE);

        WorkflowDefinitionVersion workflowVersion = votingMetadata.getParentWorkflowDefinitionVersion();
        ItemDefinitionVersion itemVersion = workflowVersion.getParentItemDefinitionVersion();

        String stateName = votingMetadata.getApprovalStateName();
        String workflowProcessName = workflowVersion.getExternalName();
        String itemName = itemVersion.getExternalName();

        String notificationBodyTemplate = EmailIncomingConstants.getTranslation(
                "VOTING_RESPONSE_MESSAGE_BODY");

        return MessageFormatUtils.format(notificationBodyTemplate,
                new Object[] { voteType, votingStateEmailWord, itemName, workflowProcessName, stateName });
    }

    /**
     * Follows the same metadata-to-workflow-to-item chain as buildMessageBody to give the
     * notification service the item definition of the current process.
     */
    private ItemDefinitionVersion getItemDefinitionVersion(Set<VotingProcess> affectedProcesses) {
        VotingProcess votingProcess = findCurrentVotingProcess(affectedProcesses);

        long votingMetadataDefinitionId = votingProcess.getVotingMetadataId();

        VotingMetadataDefinitionVersion votingMetadata = _containerDefinitionService.
            findDefinitionVersionByDefinitionIdAndStatus(votingMetadataDefinitionId, VotingMetadataDefinitionVersion.class,
                DefinitionVersionStatus.ACTIVE);

        WorkflowDefinitionVersion workflowVersion = votingMetadata.getParentWorkflowDefinitionVersion();
        return workflowVersion.getParentItemDefinitionVersion();
    }

    /**
     * Returns the first process in iteration order whose state is VOTING_IN_PROGRESS; otherwise it
     * returns the last one. For example, an iteration of [ended A, in-progress B, C] gives B, and
     * [ended A, ended C] gives C. The result depends on the set's iteration order, and an empty
     * set makes next() throw.
     */
    private VotingProcess findCurrentVotingProcess(Set<VotingProcess> votes) {
        Iterator<VotingProcess> votingProcess = votes.iterator();
        VotingProcess currentVotingProcess = votingProcess.next();
        while (votingProcess.hasNext()) {
            // The last element is never tested, but it is returned anyway when the loop ends, so
            // the result is the same.
            if (currentVotingProcess.getVotingState().equals(VotingState.VOTING_IN_PROGRESS)) {
                return currentVotingProcess;
            }

            currentVotingProcess = votingProcess.next();
        }

        return currentVotingProcess;
    }

    /**
     * Returns an empty word for any state other than APPROVED or REJECTED; execute calls this only
     * for those two.
     */
    private String buildVotingStateToMessage(VotingState votingState) {
        if (votingState.equals(VotingState.APPROVED)) {
            return EmailIncomingConstants.getTranslation("VOTE_APPROVAL");
        }

        if (votingState.equals(VotingState.REJECTED)) {
            return EmailIncomingConstants.getTranslation("VOTE_AGAINTS_APPROVAL");
        }

        return "";
    }

    /**
     * Counts APPROVED and REJECTED entries in this approver's vote history and stops as soon as
     * there are two. For example, [APPROVED] keeps VOTE_TEXT, and [APPROVED, DEFERRED, REJECTED]
     * reaches a count of 2 and switches to RE_VOTE_TEXT. DEFERRED entries never count.
     */
    private String buildVoteTypeToMessage(VotingProcess votingProcess, Long userId) {
        String voteType = EmailIncomingConstants.getTranslation("VOTE_TEXT");
        boolean isReVoteType = false;

        // Needs the process to have a vote recorded for this user; a null vote would fail on the
        // next line.
        Vote voteByApprover = votingProcess.getVoteByApprover(userId);
        Set<VoteHistory> voteHistory = voteByApprover.getVoteHistories();
        int votesCount = 0;
        for (VoteHistory vote : voteHistory) {
            VotingState votingState = vote.getVotingState();
            if (votingState.equals(VotingState.APPROVED) || votingState.equals(VotingState.REJECTED)) {
               if (++votesCount > 1) {
                    isReVoteType = true;
                    break;
                }
            }
        }

        if (isReVoteType) {
            voteType = EmailIncomingConstants.getTranslation("RE_VOTE_TEXT");
        }

        return voteType;
    }

    /**
     * Gives the voting metadata id of the user's current voting process as the voting definition
     * id, or null when there is no such process.
     */
    private Long findVotingDefinitionId(AggregateDynamicItem dynamicItem, Long userId) {
        VotingProcess currentVotingProcess = _notificationEmailHelper
                .getCurrentVotingProcess(dynamicItem, userId);

        if (currentVotingProcess != null) {
           return currentVotingProcess.getVotingMetadataId();
        }

        return null;
    }

}
