/*
 * Holds a single approver's vote inside a voting process, with its state, comments and a sorted
 * history of vote entries. A new vote starts in VOTING_IN_PROGRESS. addVoteHistory links each
 * history back to the vote, and VotingProcess.addVote sets the vote's process before storing it.
 * Hash and equality read the owning process's ids rather than the process itself, so the process's
 * own hash over its votes does not loop back.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

public class Vote implements DomainObject {
    private static final long serialVersionUID = -6328134627490589215L;
    
    private Long _id;
    
    private DateTime _timestamp;
    private Long _approverId;
    private String _comments;
    private VotingState _votingState;
    
    /**
     * Must be set before hashCode or equals runs, since both call its getters; a null process
     * throws a NullPointerException there.
     */
    private VotingProcess _votingProcess;
    /**
     * The TreeSet orders by VoteHistory.compareTo. Only histories equal in every compared field
     * compare as 0, so only the first one added of those is kept.
     */
    private Set<VoteHistory> _voteHistories = new TreeSet<>();
    
    /**
     * Both arguments are required; Validate.notNull throws a NullPointerException for a null one.
     */
    public Vote(DateTime timestamp, Long approverId) {
        Validate.notNull(timestamp);
        Validate.notNull(approverId);
        _timestamp = timestamp;
        _approverId = approverId;
        _votingState = VotingState.VOTING_IN_PROGRESS;
    }
    
    public Vote() {
    }
    
    @Override
    public Long getId() {
        return _id;
    }
    
    public void setId(Long id) {
        _id = id;
    }
    
    public DateTime getTimestamp() {
        return _timestamp;
    }
    
    public void setTimestamp(DateTime timestamp) {
        _timestamp = timestamp;
    }
    
    public Long getApproverId() {
        return _approverId;
    }
    
    public void setApproverId(Long approverId) {
        _approverId = approverId;
    }
    
    public String getComments() {
        return _comments;
    }
    
    public void setComments(String comments) {
        _comments = comments;
    }
    
    public VotingState getVotingState() {
        return _votingState;
    }
    
    public void setVotingState(VotingState votingState) {
        _votingState = votingState;
    }
    
    public VotingProcess getVotingProcess() {
        return _votingProcess;
    }
    
    public void setVotingProcess(VotingProcess votingProcess) {
        _votingProcess = votingProcess;
    }

    public Set<VoteHistory> getVoteHistories() {
        return _voteHistories;
    }
    
    public void setVoteHistories(Set<VoteHistory> voteHistory) {
        _voteHistories = voteHistory;
    }
    
    /**
     * The back-reference is set even when the TreeSet drops the history as a duplicate.
     */
    public void addVoteHistory(VoteHistory voteHistory ) {
        Validate.notNull(voteHistory);
        voteHistory.setVote(this);
        getVoteHistories().add(voteHistory);
    }

    /**
     * Uses the approver and the three process ids. Changing any of them while the vote sits in a
     * hash-based set, such as the process's vote set, leaves it under its old hash, so contains
     * and remove miss it.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().
            append(_approverId).
            append(_votingProcess.getItemDefinitionId()).
            append(_votingProcess.getVotingMetadataId()).
            append(_votingProcess.getDynamicItemId()).
            toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj
            || obj instanceof Vote
            && equals((Vote)obj);
    }

    /**
     * Compares every field hashCode uses plus more, so equal votes always have equal hashes. The
     * histories compare as sets, and VoteHistory equality leaves out the owning vote, so this does
     * not recurse.
     */
    private boolean equals(Vote object) {
        return new EqualsBuilder().
            append(_timestamp, object._timestamp).
            append(_approverId, object._approverId).
            append(_comments, object._comments).
            append(_votingState, object._votingState).
            append(_votingProcess.getItemDefinitionId(), object._votingProcess.getItemDefinitionId()).
            append(_votingProcess.getVotingMetadataId(), object._votingProcess.getVotingMetadataId()).
            append(_votingProcess.getDynamicItemId(), object._votingProcess.getDynamicItemId()).
            append(_voteHistories, object._voteHistories).
            isEquals();
    }
}
