/*
 * Runs approval voting on dynamic items: it starts a voting process with a set of approvers,
 * records each approver's ballot, closes the process, and reports counts and states. Voting
 * processes are read through a caching helper, and every change is written back by
 * updateVotingProcessInDatabaseAndCache, which updates the DAO first and then the cache. A ballot
 * goes from vote to voteInternal. voteInternal checks the ballot value, the password rule, the
 * approver and the process state, stamps the approver's Vote, saves it, writes an audit entry, and
 * then runs ON_VOTE rules on behalf of the approver. beginVoting must have created the process for
 * the item and voting definition, or voting fails with a not-started error.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.audittrail.AuditTrailService;
import com.lorlarix.footprints.core.dataaccess.JournalManager;
import com.lorlarix.footprints.core.dataaccess.dao.VoteDao;
import com.lorlarix.footprints.core.dataaccess.dao.VotingProcessDao;
import com.lorlarix.footprints.core.dataaccess.lock.Lock;
import com.lorlarix.footprints.core.dataaccess.lock.LockServiceErrorCode;
import com.lorlarix.footprints.core.dataaccess.lock.LockServiceException;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.LockState;
import com.lorlarix.footprints.core.domain.LockType;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.Vote;
import com.lorlarix.footprints.core.rule.VoteHistory;
import com.lorlarix.footprints.core.rule.VotingProcess;
import com.lorlarix.footprints.core.rule.VotingState;
import com.lorlarix.footprints.core.rule.WorkflowRuleTransformerHelper;
import com.lorlarix.footprints.core.rule.operation.argument.SpecialFieldArgument;
import com.lorlarix.footprints.core.security.authentication.AuthenticationUtils;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * {@link DefaultDynamicItemVotingService} provides storing, retrieving, changing methods, properties and information from system about ongoing processes of dynamic item voting.
 *
 */
@Service
public class DefaultDynamicItemVotingService
    implements DynamicItemVotingService, Translatable {

    /**
     * Shared logger, used only by the null-process warning in canVotingBeStarted and the
     * missing-workflow error in canVotingBeSkipped.
     */
    private static final Log LOG =
            LogFactory.getLog();

    /**
     * Scale factor that turns a vote fraction into a percentage in getVotesCounts.
     */
    private static final double PERCENT_100 = 100d;

    /**
     * The only ballot values a caller may cast; vote rejects anything else before any lookup, and
     * voteInternal checks the same three values again.
     */
    private static final Set<VotingState> ALLOWED_VOTING_STATES =
        Sets.newHashSet( VotingState.APPROVED, VotingState.REJECTED, VotingState.DEFERRED);
    /**
     * Process states counted as over: vote skips such processes when it picks them itself, and
     * canVotingBeStarted ignores them. DEFERRED and VOTING_IN_PROGRESS are not in this set, so
     * processes in those states still count as open.
     */
    private static final Set<VotingState> VOTING_STATES_FINISHED =
            Sets.newHashSet(VotingState.APPROVED, VotingState.REJECTED,
                    VotingState.VOTING_WAS_FINISHED_BY_CHANGING_APPROVAL_STATE_MANUALLY);

    /**
     * Marks the audit message below as translatable text in the audit-trail namespace, under the
     * same element name as the key that the audit call uses.
     */
    @TranslatableSpecification (
            namespace = TranslationNamespace.AUDIT_TRAIL,
            element = "VOTING_HISTORY_MESSAGE",
            usageType = StringUsageType.MESSAGE_TEXT)

    private static final String VOTING_HISTORY_MESSAGE =
        "{0} voted \"{1}\" for the approval process \"{2} -> {3}\" and added a comment \"{4}\"";

    /**
     * Key passed to AuditMessage; the five placeholders of the message are filled in order with
     * approver login, ballot name, workflow external name, approval state name and comments.
     */
    private static final String VOTING_HISTORY_MESSAGE_KEY =
        "VOTING_HISTORY_MESSAGE";


    @Autowired
    private JournalManager _journalManager;

    @Autowired
    private SystemTimeService _systemTimeService;

    @Autowired
    private AuditTrailService _auditTrailService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    /**
     * Source of voting processes by item id and voting definition id; every write through this
     * class also puts the process back here.
     */
    @Autowired
    private DynamicItemVotingServiceCachingHelper  _votingServiceCachingHelper;

    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;

    @Autowired
    private VoteDao _voteDao;

    @Autowired
    private VotingProcessDao _votingProcessDao;

    /**
     * Used only by canVotingBeSkipped to decide whether one workflow status directly follows
     * another.
     */
    @Autowired
    private WorkflowRuleTransformerHelper  _workflowRuleTransformerHelper;

    /**
     * @see com.lorlarix.footprints.business.changemgmt.DynamicItemVotingService#vote(com.lorlarix.footprints.core.domain.AggregateDynamicItem,
     *            java.lang.Long, java.lang.Long, java.lang.String, java.lang.String,
     * @param ticketDefinitionVersion
     * @param votedByEmail
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    @Lock(type = LockType.DYNAMIC_ITEM, state = LockState.BACKGROUND_PROCESS, helperParentKeyExpression = "#ticketDefinitionVersion.id", dynamicItemIdExpression = "#dynamicItem.id")
    public Set<VotingProcess> vote(AggregateDynamicItem dynamicItem, Long votingDefinitionId,
             Long approverId, String approverLogin, String approverPassword,
             VotingState votingState, String comments, ItemDefinitionVersion ticketDefinitionVersion,
             String votedByEmail ) {

        // Collects each process that received this ballot; being a set, it holds each process
        // once.
        Set<VotingProcess> affectedProcesses = Sets.newHashSet();

        // Rejects states such as VOTING_IN_PROGRESS or the manual-finish state, which are process
        // states and not ballots a user can cast.
        if (!ALLOWED_VOTING_STATES.contains( votingState )) {
            throw new VotingBallotNotClearException(DynamicItemVotingServiceErrorCode.ITEM_VOTING_BALLOT_NOT_CLEAR,
                new String[] { "Wrong voting state specified" });
        }

        // With an explicit voting definition the ballot goes to that process only; without one it
        // goes to every open process where this approver has a vote.
        if (votingDefinitionId != null) {
            VotingProcess votingProcess = voteInternal( dynamicItem, votingDefinitionId, approverId, approverLogin,
                approverPassword, votingState, comments, ticketDefinitionVersion, votedByEmail );

            affectedProcesses.add( votingProcess );
        } else {
            // Votes of this approver across all voting processes of the item; each carries its
            // process, so the open definitions can be derived from it.
            List<Vote> votes = getAllVotingsForApprover( dynamicItem, approverId );

            // No vote at all means the approver was never added to any voting on this item.
            if (votes.isEmpty()) {
                throw new VotingNotStartedException(DynamicItemVotingServiceErrorCode.ITEM_VOTING_VOTING_NOT_STARTED);
            }

            // A set, so a definition reached through several votes is voted on only once.
            Set<Long> activeVotingDefIds = Sets.newHashSet();
            for (Vote vote : votes) {
                VotingProcess votingProcess = vote.getVotingProcess();
                // Closed processes are skipped silently. For example, with votes in definition 10
                // (APPROVED) and 11 (VOTING_IN_PROGRESS), only 11 receives the ballot.
                if (VOTING_STATES_FINISHED.contains( votingProcess.getVotingState() )) {
                    continue;
                }

                activeVotingDefIds.add( votingProcess.getVotingMetadataId() );
            }

            // The approver had votes, but every one of their processes is closed.
            if (activeVotingDefIds.isEmpty()) {
                throw new VotingEndedException(DynamicItemVotingServiceErrorCode.ITEM_VOTING_VOTING_ENDED);
            }

            // Stops at the first failing definition; processes already voted on in this loop stay
            // in affectedProcesses, but the set is not returned because the error is thrown.
            for (Long votingDefId : activeVotingDefIds) {
                try {
                    VotingProcess votingProcess =
                            voteInternal( dynamicItem, votingDefId, approverId, approverLogin, approverPassword,
                                votingState, comments, ticketDefinitionVersion, votedByEmail );

                    affectedProcesses.add( votingProcess );
                } catch (Throwable ex) {
                    DynamicItemVotingServiceException votingException;

                    if (ex instanceof DynamicItemVotingServiceException) {
                        votingException = (DynamicItemVotingServiceException) ex;
                    } else {
                        votingException =
                                new VotingReasonUnknownException(DynamicItemVotingServiceErrorCode.ITEM_VOTING_REASON_NOT_KNOWN,
                                    ex);
                    }

                    // Records the failing definition id on the exception before it is rethrown.
                    votingException.setVotingDefinitionId( Sets.newHashSet( votingDefId ) );
                    throw votingException;
                }
            }
        }

        return affectedProcesses;
    }

    /**
     * Casts one ballot in one process. The order is: validate the input, check the password rule,
     * load the process, check the approver and state, update the vote, save, audit, then run the
     * rules.
     */
    private VotingProcess voteInternal(AggregateDynamicItem dynamicItem, Long votingDefinitionId,
            Long approverId, String approverLogin, String approverPassword,
             VotingState votingState, String comments, ItemDefinitionVersion ticketDefinitionVersion,
             String votedByEmail ) {

        // The item must already be stored: its id and definition id are needed to find the process
        // and to audit.
        Validate.notNull( dynamicItem );
        Validate.notNull( votingDefinitionId );
        Validate.notNull( dynamicItem.getId() );
        Validate.notNull( dynamicItem.getDefinitionId() );
        Validate.notNull( votingState );

        Validate.isTrue( votingState == VotingState.APPROVED || votingState == VotingState.REJECTED ||
            votingState == VotingState.DEFERRED );

        // Throws reason-unknown when no ACTIVE metadata version exists for the definition, so an
        // inactive voting definition cannot take ballots.
        VotingMetadataDefinitionVersion votingMetadata = getVotingDefinitionVersion( votingDefinitionId );

        Validate.notNull( votingMetadata );

        // When the metadata demands it, the caller must prove identity with a password; the
        // remaining checks only run once that succeeds.
        if (votingMetadata.isApprovalPasswordRequired()) {

            // password can't be required in case of guest user and system session
            // however onbehalfOf session can missleed us. So do check if this is not
            // an component session without any user identity
            boolean isComponentWithoutUserIdentity =
                SystemSessionContext.isComponentSession() &&
                        !SystemSessionContext.isOnBehalfOfSession();

            boolean isGuest =
                SystemSessionContext.isGuestUserSession();

            // Both kinds of session are refused outright before any password check is attempted.
            if (isComponentWithoutUserIdentity || isGuest) {

                throw new VoteRequiresPasswordException(
                    DynamicItemVotingServiceErrorCode.CANNOT_VOTE_APPROVAL_PASSWORD_IS_REQUIRED, dynamicItem);
            }

            // Checks the given password against the identity of the current session user.
            AuthenticationUtils.validateCurrentUserIdentity( approverPassword );
        }

        Long dynamicItemId = dynamicItem.getId();

        // The for-update lookup is used here and in the other mutating methods, while the
        // read-only methods use getVotingProcess.
        VotingProcess votingProcess = getVotingProcessForUpdate( dynamicItemId, votingDefinitionId );

        // No process for this item and definition means beginVoting was never called for it; the
        // ids are added to the message for diagnosis.
        if (votingProcess == null) {
            throw new VotingNotStartedException(DynamicItemVotingServiceErrorCode.ITEM_VOTING_VOTING_NOT_STARTED,
                new String[] { String.format( "[votingMetadataId=%1$s; ticketId=%2$s; approverId=%3$s]",
                       votingDefinitionId, dynamicItemId, approverId ) });
        }

        // Fails with a bad-approver error when none of the process's votes belongs to this
        // approver.
        validateApprover( votingProcess.getVotes(), approverId );
        // Only a process in VOTING_IN_PROGRESS accepts ballots; a closed or deferred process makes
        // this throw a lock error.
        validateVotingState( dynamicItem, ticketDefinitionVersion, votingProcess );
        // validateApprover has already matched the approver, so this lookup is expected to find
        // the vote; the null check reports an inconsistency if it does not.
        Vote existedVote = votingProcess.getVoteByApprover( approverId );

        if (existedVote == null) {
            throw new DynamicItemVotingServiceException(DynamicItemVotingServiceErrorCode.ITEM_VOTING_ERROR,
                    new String[] { "Voting process exists but Vote for user is not found" });
        }

        // One timestamp is used for both the vote and its history entry, so the two match.
        DateTime timestamp = _systemTimeService.getCurrentUtcDateTime();
        existedVote.setTimestamp( timestamp );
        existedVote.setVotingState( votingState );
        existedVote.setComments( comments );
        // The vote holds only the latest ballot, while each ballot, including who sent it by
        // email, is appended to the vote's history.
        existedVote.addVoteHistory(
                new VoteHistory( timestamp, votingState, comments, votedByEmail ) );

        // Saved before auditing and before the rules run, so the stored and cached process already
        // carries this ballot.
        updateVotingProcessInDatabaseAndCache( votingProcess );

        // The ballot state is logged by its enum name, and the workflow and approval state names
        // come from the voting metadata.
        _auditTrailService.auditBusinessEvent(new AuditMessage( VOTING_HISTORY_MESSAGE_KEY,
                new String[] { approverLogin, votingState.name(),
                               votingMetadata.getParentWorkflowDefinitionVersion().getExternalName(),
                               votingMetadata.getApprovalStateName(), comments }), dynamicItem );

        // run the ON_VOTE rules on behalf of the approver
        SessionContextExecutionCallbackUtils.executeWithOnBehalfOfContext(
            approverId, new SessionContextExecutionCallback<Object>() {

                @Override
                public Object execute() {
                    // Runs after the save and cache update, so any count read through this service
                    // while the rules run already includes this ballot. The item is updated
                    // against the given definition version and only ON_VOTE-triggered rules are
                    // selected.
                    _containerDynamicItemService.update( ticketDefinitionVersion.getId(), dynamicItem,
                        RuleExecutionScope.ALL_RULES,
                        Sets.newHashSet( RuleTrigger.ON_VOTE ), false, DynamicItemDependencies.NO.getFilter() );
                    return null;
                }
            } );

        return votingProcess;
    }

    /* package */ void validateVotingState(AggregateDynamicItem dynamicItem,
        ItemDefinitionVersion itemDefinitionVersion, VotingProcess votingProcess) {
        // Only processes in VOTING_IN_PROGRESS pass. For any other state the item number is looked
        // up for the message and an error is thrown.
        if (votingProcess.getVotingState() != VotingState.VOTING_IN_PROGRESS) {
            FieldRole fieldRole;
            String recordNumber = "";

            // The first field with the ITEM_NUMBER role supplies the record number. Without such a
            // field it stays empty, and the message shows only the definition name followed by a
            // space.
            for (FieldDefinitionVersion fieldDefinitionVersion : itemDefinitionVersion.findFieldDefinitionVersions()) {
                fieldRole = fieldDefinitionVersion.getFieldRole();
                if (FieldRole.ITEM_NUMBER.equals( fieldRole )) {
                    recordNumber =
                        (String) dynamicItem.getDynamicFieldValue( fieldDefinitionVersion.getInternalName() );
                    break;
                }
            }

            // Reported as a lock error on the voting item, naming the item definition and record
            // number.
            throw new LockServiceException(LockServiceErrorCode.LOCK_ON_VOTING_DYNAMIC_ITEM,
                    new Object[] { itemDefinitionVersion.getExternalName() + " " + recordNumber });
        }
    }

    /**
     * Builds the five special-field values rules can read, keyed by SpecialField name. It needs an
     * existing transaction.
     */
    @Transactional(propagation = Propagation.MANDATORY)
    public Map<String, Double> getVotesCounts(Long dynamicItemId, Long votingDefinitionId) {

        Validate.notNull( dynamicItemId );
        Validate.notNull( votingDefinitionId );

        Map<String, Double> counters = Maps.newHashMap();
        int approvedCount = 0;
        int rejectedCount = 0;
        // Starts at 1 so the percentage divisions below stay finite when no process exists, giving
        // 0 counts, 1 approver and 0.0 percentages.
        int allApproversCount = 1;
        VotingProcess votingResult = getVotingProcess( dynamicItemId, votingDefinitionId );
        // The metadata lookup below only checks that an active version still exists; it throws
        // when it does not and is otherwise unused.
        if (votingResult != null) {

            VotingMetadataDefinitionVersion votingMetadata =
                getVotingDefinitionVersion( votingDefinitionId );

            Validate.notNull( votingMetadata );

            // Every vote counts as an approver, including those still in progress or deferred.
            allApproversCount = votingResult.getVotes().size();

            // Only APPROVED and REJECTED ballots are counted; other states add nothing to either
            // count.
            for (Vote vote : votingResult.getVotes()) {
                VotingState votingState = vote.getVotingState();

                if (votingState == VotingState.APPROVED) {
                    ++approvedCount;
                } else if (votingState == VotingState.REJECTED) {
                    ++rejectedCount;
                }
            }
        }
        counters.put( SpecialFieldArgument.SpecialField.NUMBER_OF_APPROVAL_VOTES.name(), (double)approvedCount );
        counters.put( SpecialFieldArgument.SpecialField.NUMBER_OF_REJECTION_VOTES.name(), (double)rejectedCount );
        counters.put( SpecialFieldArgument.SpecialField.NUMBER_OF_APPROVERS.name(), (double)allApproversCount );
        // Example: 4 votes, 3 approved and 1 rejected, give 75.0 approval and 25.0 rejection
        // percent; deferred and pending votes count in the divisor only.
        counters.put( SpecialFieldArgument.SpecialField.APPROVAL_VOTES_PERCENTAGE.name(),
            approvedCount * PERCENT_100 / allApproversCount );
        counters.put( SpecialFieldArgument.SpecialField.REJECTION_VOTES_PERCENTAGE.name(),
            rejectedCount * PERCENT_100 / allApproversCount );
        return counters;
    }

    /**
     * Returns one of the values built by getVotesCounts. A field name that is not one of the five
     * SpecialField keys throws IllegalStateException.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public double getVotesCount(Long dynamicItemId, Long votingDefinitionId, String field) {

        Validate.notNull( dynamicItemId );
        Validate.notNull( votingDefinitionId );

        Map<String, Double> counters = getVotesCounts( dynamicItemId, votingDefinitionId );
        if (!counters.containsKey( field )) {
            throw new IllegalStateException();
        }
        return counters.get( field );
    }

    /**
     * Reports VOTING_WAS_NOT_STARTED when no process exists; otherwise returns this approver's
     * current vote state from the cached process.
     */
    @Transactional(propagation = Propagation.MANDATORY)
    public VotingState getVoteState(Long dynamicItemId, Long votingDefinitionId, Long approverId) {
        Validate.notNull( dynamicItemId );
        Validate.notNull( votingDefinitionId );
        Validate.notNull( approverId );

        VotingProcess votingResult = getVotingProcess( dynamicItemId, votingDefinitionId );
        if (votingResult == null) {
            return VotingState.VOTING_WAS_NOT_STARTED;
        } else {
            return votingResult.getVoteByApprover( approverId ).getVotingState();
        }
    }

    /**
     * Reads votes of every approver for the item straight from the DAO, bypassing the cache.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<Vote> findVotesForDynamicItemForAllApprovers(AggregateDynamicItem dynamicItem) {
        return _voteDao.findVotesForDynamicItemForAllApprovers( dynamicItem );
    }

    /**
     * Used by vote when no voting definition is given, to find all processes this approver takes
     * part in.
     */
    private List<Vote> getAllVotingsForApprover(AggregateDynamicItem dynamicItem, Long approverId) {
        return _voteDao.findVotesForDynamicItemForApprover( dynamicItem, approverId );
    }

    /**
     * Creates the process, or restarts it, with exactly the given approvers. It must run inside an
     * existing transaction.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void beginVoting(AggregateDynamicItem dynamicItem, Long votingDefinitionId, Collection<Long> approvers) {
        Validate.notEmpty( approvers );
        Validate.notNull( votingDefinitionId );
        Validate.notNull( dynamicItem );

        // An existing process is reused, so restarting a voting keeps its history rather than
        // creating a second process for the same item and definition.
        VotingProcess votingProcess =
                getVotingProcessForUpdate( dynamicItem.getId(), votingDefinitionId );

        // Restarts the whole process as in progress, whatever state it had before.
        if (votingProcess != null) {
            votingProcess.setVotingState( VotingState.VOTING_IN_PROGRESS );
            // Starts as every current vote by approver id; each approver still listed is removed
            // below, so what is left are votes to drop.
            Map<Long, Vote> approversToVotes = new HashMap<>();
            for (Vote vote : votingProcess.getVotes()) {
                approversToVotes.put( vote.getApproverId(), vote );
            }
            for (Long approver : approvers) {
                Vote vote = votingProcess.getVoteByApprover( approver );
                // A new approver gets a fresh vote; a returning approver's earlier ballot is reset
                // to in progress with a new timestamp, while its history is kept.
                if (vote == null) {
                    votingProcess.addVote( new Vote( _systemTimeService.getCurrentUtcDateTime(), approver ) );
                } else {
                    vote.setVotingState( VotingState.VOTING_IN_PROGRESS );
                    vote.setTimestamp( _systemTimeService.getCurrentUtcDateTime() );
                }
                approversToVotes.remove( approver );
            }
            // drop votes of approvers that are no longer in the list
            if (approversToVotes.size() > 0) {
                // Example: existing voters 1, 2 and 3 with the new list 2 and 4 give 2 reset, 4
                // added, and the votes of 1 and 3 removed.
                votingProcess.getVotes().removeAll( approversToVotes.values() );
            }
        } else {
            // The first start for this item and definition builds a process keyed by item
            // definition, item and voting definition, with one new vote per approver.
            votingProcess =
                new VotingProcess( dynamicItem.getDefinitionId(), dynamicItem.getId(), votingDefinitionId );

            for (Long approver : approvers) {
                votingProcess.addVote( new Vote( _systemTimeService.getCurrentUtcDateTime(), approver ) );
            }
        }

        // The process timestamp marks the latest start or restart.
        votingProcess.setTimestamp( _systemTimeService.getCurrentUtcDateTime() );
        updateVotingProcessInDatabaseAndCache( votingProcess );
    }

    /**
     * Closes an open process as finished manually. It throws when no process exists, and leaves a
     * process already APPROVED or REJECTED unchanged.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void finishVoting(AggregateDynamicItem dynamicItem, Long votingDefinitionId) {
        final VotingProcess votingResult = getVotingProcessForUpdate(dynamicItem.getId(),votingDefinitionId);
        if(votingResult == null) {
            throw new IllegalStateException( String.format("Voting does not exists: [ticketId=%1$s; votingMetadataId=%2$s]",
                    dynamicItem.getId(), votingDefinitionId) );
        }
        // Only the process state changes; the individual votes keep whatever state they had.
        if(votingResult.getVotingState() != VotingState.APPROVED
                && votingResult.getVotingState() != VotingState.REJECTED) {
            votingResult.setVotingState(VotingState.VOTING_WAS_FINISHED_BY_CHANGING_APPROVAL_STATE_MANUALLY);
            updateVotingProcessInDatabaseAndCache(votingResult);
        }
    }

    /**
     * Lists every voting process of the item, read through the DAO rather than the cache.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<VotingProcess> getVotingProcesses(AggregateDynamicItem dynamicItem) {
        Validate.notNull( dynamicItem );
        return findVotingProcesses( dynamicItem.getDefinitionId(), dynamicItem.getId() );
    }

    /**
     * Same as the overload above, for callers that hold ids rather than the item.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<VotingProcess> getVotingProcesses(long itemDefinitionId, long dynamicItemId) {
        return findVotingProcesses( itemDefinitionId, dynamicItemId );
    }

    private List<VotingProcess> findVotingProcesses(long itemDefinitionId, long dynamicItemId) {
        return _votingProcessDao.findVotingProcessesForDynamicItem( itemDefinitionId, dynamicItemId );
    }

    /**
     * Passes when any vote in the process belongs to the approver, and throws bad-approver with
     * the id otherwise; a null approver id fails validation first.
     */
    private void validateApprover(Set<Vote> allApprovers, Long approverId) {
        Validate.notNull( approverId );

        for (Vote vote : allApprovers) {
            if (vote.getApproverId().equals( approverId )) {
                return;
            }
        }

        throw new VotingBadApproverIdException(DynamicItemVotingServiceErrorCode.ITEM_VOTING_BAD_APPROVER_ID,
            new String[] { approverId.toString() });
    }

    /**
     * Read-only lookup; returns null when no process exists, which callers treat as not started.
     */
    @Override
    public VotingProcess getVotingProcess(Long dynamicItemId, Long votingDefinitionId) {
        return _votingServiceCachingHelper.getVotingProcessFromCache( dynamicItemId, votingDefinitionId );
    }

    private VotingProcess getVotingProcessForUpdate(Long dynamicItemId, Long votingDefinitionId) {
        return _votingServiceCachingHelper.getVotingProcessFromCacheForUpdate( dynamicItemId, votingDefinitionId );
    }

    /**
     * The DAO is updated before the cache, so the cache is refreshed only when the database update
     * returns normally.
     */
    private void updateVotingProcessInDatabaseAndCache(VotingProcess votingProcess) {
        _votingProcessDao.update( votingProcess );
        _votingServiceCachingHelper.putVotingProcessToCache( votingProcess );
    }

    /**
     * Only the ACTIVE version of the voting definition is used. A missing one throws
     * reason-unknown instead of returning null, so callers never get null from here.
     */
    private VotingMetadataDefinitionVersion getVotingDefinitionVersion(Long votingDefinitionId) {
        VotingMetadataDefinitionVersion votingMetadata =
            _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
                votingDefinitionId, VotingMetadataDefinitionVersion.class, DefinitionVersionStatus.ACTIVE );

        if (votingMetadata == null) {
            throw new VotingReasonUnknownException(DynamicItemVotingServiceErrorCode.ITEM_VOTING_ERROR,
                new String[] { String.format( "Could not find VotingMetadataDefinitionVersion with id: %1$s",
                    votingDefinitionId ) });
        }
        return votingMetadata;
    }

    /**
     * Removes every voting process of the given definition through the DAO only; the cache is not
     * touched here.
     */
    @Override
    public void dropVotingProcesses(Long votingDefinitionId) {
        _votingProcessDao.dropVotingProcesses( votingDefinitionId );
    }

    /**
     * True only for an existing process in VOTING_IN_PROGRESS; a null id or missing process gives
     * false.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public boolean isVotingInProgress(Long dynamicItemId, Long votingDefinitionId) {

        if ((dynamicItemId == null) || (votingDefinitionId == null)) {
            return false;
        }

        VotingProcess votingResult = getVotingProcess( dynamicItemId, votingDefinitionId );

        if (votingResult != null) {
            VotingState votingState = votingResult.getVotingState();
            if (votingState == VotingState.VOTING_IN_PROGRESS) {
                return true;
            }
        }

        return false;
    }

    /**
     * A voting can start when no process exists yet, or when none of the item's processes for this
     * definition is still open.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public boolean canVotingBeStarted(Long itemDefinitionId, Long dynamicItemId, final Long votingDefinitionId) {
        Validate.notNull( votingDefinitionId );

        // Without item ids there is nothing to start a voting on, so the answer is false.
        if (itemDefinitionId == null || dynamicItemId == null) {
            return false;
        }

        VotingProcess votingResult = getVotingProcess( dynamicItemId, votingDefinitionId );
        // The cache is checked first; only when a process exists does the method load the full
        // list from the DAO.
        if (votingResult == null) {
            return true;
        }

        List<VotingProcess> allVotingProcesses =
            findVotingProcesses( itemDefinitionId, dynamicItemId );

        Collection<VotingProcess> notFinishedProcesses =
            Collections2.filter( allVotingProcesses, new Predicate<VotingProcess>() {

                @Override
                public boolean apply(VotingProcess votingProcess) {
                    if (votingProcess == null) {
                        LOG.warn( "Voting process reference is null. Cannot check if voting can start.", new Object[0] );
                        return false;
                    }
                    // Keeps processes of the same definition that are not over; for example, a
                    // DEFERRED process for this definition still blocks a new start.
                    return (votingProcess.getVotingMetadataId().longValue() == votingDefinitionId.longValue()) &&
                            !VOTING_STATES_FINISHED.contains( votingProcess.getVotingState() );
                }
            } );

        // Any open process left for the definition means voting is already under way.
        return notFinishedProcesses.size() == 0;
    }

    /**
     * Delegates to the workflow helper with the ACTIVE workflow version; a missing workflow is
     * logged and gives false.
     */
    @Override
    public boolean canVotingBeSkipped(Long workflowDefinitionId, String prevStatus, String newStatus) {
        WorkflowDefinitionVersion workflowDefinitionVersion =
            _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus( workflowDefinitionId,
                WorkflowDefinitionVersion.class, DefinitionVersionStatus.ACTIVE );
        if (workflowDefinitionVersion == null) {
            LOG.error( "Workflow with id {0} is not found.", workflowDefinitionId );
            return false;
        }
        return _workflowRuleTransformerHelper.isStatusNext( workflowDefinitionVersion, prevStatus, newStatus );
    }
}
