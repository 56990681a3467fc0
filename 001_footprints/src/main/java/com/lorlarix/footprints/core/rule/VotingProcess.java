/*
 * Represents a voting round on one dynamic item of an item definition under one voting definition.
 * It holds the votes cast so far and an overall state that starts at VOTING_IN_PROGRESS. Votes
 * enter through addVote, which sets each vote's back-reference first, and getVoteByApprover finds
 * a vote by its approver. The constants hold query names for finding processes and votes and for
 * dropping processes.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

public class VotingProcess implements DomainObject {
    private static final long serialVersionUID = -1606175401536718100L;
    public static final String NAMED_QUERY_FIND_VOTING_PROCESS_BY_VOTING_METADATA_ID = "VotingProcess.findVotingProcessByVotingMetadataId";
    public static final String NAMED_QUERY_FIND_VOTING_PROCESSES_FOR_DYNAMIC_ITEM = "VotingProcess.findVotingProcessesForDynamicItem";
    public static final String NAMED_QUERY_FIND_VOTES_FOR_DYNAMIC_ITEM_FOR_ALL_APPROVERS = "VotingProcess.findVotesForDynamicItemForAllApprovers";
    public static final String NAMED_QUERY_FIND_VOTES_FOR_DYNAMIC_ITEM_FOR_APPROVER = "VotingProcess.findVotesForDynamicItemForApprover";
    public static final String NAMED_QUERY_DROP_VOTING_PROCESSES = "VotingProcess.dropVotingProcesses";
    
    private Long _id;
    
    private Long _itemDefinitionId;
    private Long _dynamicItemId;
    /**
     * Read and written through the VotingMetadataId getter and setter.
     */
    private Long _votingDefinitionId;
    private VotingState _votingState;

    private Set<Vote> _votes = new HashSet<Vote>();

    private DateTime _timestamp;
    
    public VotingProcess() {
    }
    
    /**
     * All three ids are required; a null throws a NullPointerException from Validate.notNull.
     */
    public VotingProcess(Long itemDefinitionId, Long dynamicItemId, Long votingDefinitionId) {
        Validate.notNull(itemDefinitionId);
        Validate.notNull(dynamicItemId);
        Validate.notNull(votingDefinitionId);
        _itemDefinitionId = itemDefinitionId;
        _dynamicItemId = dynamicItemId;
        _votingDefinitionId = votingDefinitionId;
        this.setVotingState(VotingState.VOTING_IN_PROGRESS);
    }
    
    @Override
    public Long getId() {
        return _id;
    }
    
    public void setId(Long id) {
        _id = id;
    }
    
    public Long getItemDefinitionId() {
        return _itemDefinitionId;
    }

    public void setItemDefinitionId(Long itemDefinitionId) {
        this._itemDefinitionId = itemDefinitionId;
    }
    
    public Long getDynamicItemId() {
        return _dynamicItemId;
    }

    public void setDynamicItemId(Long dynamicItemId) {
        this._dynamicItemId = dynamicItemId;
    }

    public Long getVotingMetadataId() {
        return _votingDefinitionId;
    }
    
    public void setVotingMetadataId(Long votingMetadataId) {
        this._votingDefinitionId = votingMetadataId;
    }

    public VotingState getVotingState() {
        return _votingState;
    }
    
    public void setVotingState(VotingState votingState) {
        _votingState = votingState;
    }
    
    public Set<Vote> getVotes() {
        return _votes;
    }

    public void setVotes(Set<Vote> votes) {
        _votes = votes;
    }
    
    /**
     * The back-reference has to be set before add, because Vote.hashCode reads this process's ids;
     * adding a vote whose process is still null would throw a NullPointerException. Once a vote is
     * added, changing this process's ids moves that vote's hash, and the HashSet can no longer
     * find it.
     */
    public void addVote(Vote vote) {
        Validate.notNull(vote);
        vote.setVotingProcess(this);
        getVotes().add(vote);
    }
    
    public DateTime getTimestamp() {
        return _timestamp;
    }
    
    public void setTimestamp(DateTime timestamp) {
        _timestamp = timestamp;
    }
    
    /**
     * Linear scan that returns the first vote whose approver matches, or null when none does. If
     * several votes share an approver, the one returned depends on HashSet iteration order.
     */
    public Vote getVoteByApprover(Long approverId) {
        Validate.notNull(approverId);
        Vote rval = null;
        for (Vote vote : getVotes()) {
            if (approverId.equals(vote.getApproverId())) {
                rval = vote;
                break;
            }
        }
        return rval;
    }

    @Override
    public int hashCode() {
        // Includes the votes, whose hashes read this process's ids but not this process's hash, so
        // the computation ends.
        return new HashCodeBuilder().
            append(_itemDefinitionId).
            append(_dynamicItemId).
            append(_votingDefinitionId).
            append(_votingState).
            append(_votes).
            append(_timestamp).
            toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj
            || obj instanceof VotingProcess
            && equals((VotingProcess)obj);
    }

    private boolean equals(VotingProcess object) {
        return new EqualsBuilder().
            append(_itemDefinitionId, object._itemDefinitionId).
            append(_dynamicItemId, object._dynamicItemId).
            append(_votingDefinitionId, object._votingDefinitionId).
            append(_votingState, object._votingState).
            append(_votes, object._votes).
            append(_timestamp, object._timestamp).
            isEquals();
    }
}
