/*
 * States of a vote or voting process, with helpers giving the class-qualified name and a quoted
 * SQL literal such as 'APPROVED'.
 */
package com.lorlarix.footprints.core.rule;

public enum VotingState {

    APPROVED, REJECTED, DEFERRED,
    VOTING_IN_PROGRESS, VOTING_WAS_NOT_STARTED, VOTING_WAS_FINISHED_BY_CHANGING_APPROVAL_STATE_MANUALLY;
    
    public String getFullyQualifiedName() {
        return getDeclaringClass().getName() + "." + toString();
    }
    
    public String getSqlName() {
        return "'" + this.name() + "'";
    }
}
