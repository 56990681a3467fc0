/*
 * Declares voting checks and a reset for item types, reached through VotingServiceHolder.
 */
package com.lorlarix.footprints.core.rule.operation;

public interface VotingServiceDelegate {

    void dropVotingProcesses(Long itemTypeId);

    boolean isVotingInProgress(Long ticketSerialId, Long rootSerialId);

    /**
     * The count is returned as a double, so it may be fractional.
     */
    double getVotesCount(Long ticketSerialId, Long rootSerialId, String companyId);

    boolean canVotingBeStarted(Long itemSerialId, Long ruleSerialId, Long assignedTo);

    boolean canVotingBeSkipped(Long itemSerialId, String criticalState, String votingType);

}
