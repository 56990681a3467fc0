/*
 * Records one step in a vote: when it happened, the resulting state, comments and the voter's
 * email, plus a back-reference to the vote. These entries live in a vote's TreeSet, so compareTo
 * decides both their order and which entries count as duplicates there. compareTo reads the same
 * four fields as equals and hashCode.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

/**
 * Sorted by timestamp, then state, comments and voter email. Equality and hash use the same fields,
 * never the id or the owning vote.
 */
public class VoteHistory implements DomainObject, Comparable<VoteHistory> {
    private static final long serialVersionUID = 920781532444335119L;
    
    private Long _id;
    
    private DateTime _timestamp;
    private VotingState _votingState;
    private String _comments;
    /**
     * Left out of equals, hashCode and compareTo, so comparing histories never walks back into the
     * vote.
     */
    private Vote _vote;
    
    private String _votedByEmail;
    
    /**
     * Timestamp and state are required; comments and email may be null.
     */
    public VoteHistory(DateTime timestamp,
                       VotingState votingState,
                       String comments,
                       String votedByEmail) {
        Validate.notNull(timestamp);
        Validate.notNull(votingState);
        setTimestamp(timestamp);
        _votingState = votingState;
        _comments = comments;
        _votedByEmail = votedByEmail;
    }

    public VoteHistory() {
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
    
    public VotingState getVotingState() {
        return _votingState;
    }
    
    public void setVotingState(VotingState votingState) {
        _votingState = votingState;
    }
    
    public String getComments() {
        return _comments;
    }
    
    public void setComments(String comments) {
        _comments = comments;
    }
    
    public String getVotedByEmail() {
        return _votedByEmail;
    }
    
    public void setVotedByEmail(String votedByEmail) {
        _votedByEmail = votedByEmail;
    }
    
    public Vote getVote() {
        return _vote;
    }
    
    public void setVote(Vote vote) {
        _vote = vote;
    }
    
    // Orders by timestamp, then by the other fields of equals; null entries and null timestamps sort last
    @Override
    public int compareTo(VoteHistory that) {
        // For example, two histories with the same timestamp, one APPROVED and one REJECTED, are
        // ordered by the enum's declaration order, so APPROVED sorts first.
        int before = -1;
        int after = 1;
        if (that == null) return before;
        if (getTimestamp() == null) return after;
        if (that.getTimestamp() == null) return before;
        // Equal timestamps fall through to the other fields, so a sorted set keeps histories that
        // differ in state, comments or voter email.
        return new CompareToBuilder().
            append(getTimestamp(), that.getTimestamp()).
            append(_votingState, that._votingState).
            append(_comments, that._comments).
            append(_votedByEmail, that._votedByEmail).
            toComparison();
    }
    
    @Override
    public int hashCode() {
        return new HashCodeBuilder().
            append(_timestamp).
            append(_votingState).
            append(_comments).
            append(_votedByEmail).
            toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj
            || obj instanceof VoteHistory
            && equals((VoteHistory)obj);
    }

    /**
     * Timestamps are compared with DateTime.equals, which also checks the zone. Two histories at
     * the same instant in different zones are therefore not equal, even though compareTo returns
     * zero for them.
     */
    private boolean equals(VoteHistory object) {
        return new EqualsBuilder().
            append(_timestamp, object._timestamp).
            append(_votingState, object._votingState).
            append(_comments, object._comments).
            append(_votedByEmail, object._votedByEmail).
            isEquals();
    }
}
