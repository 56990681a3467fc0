/*
 * Declares the operations on approval voting of dynamic items, mostly addressed by item and voting
 * definition id. It covers starting and finishing voting for a set of approver ids, casting a
 * vote, and counting the votes of a field. It also lists, fetches and drops voting processes, and
 * checks whether voting is in progress, can start, or can be skipped between two statuses.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.VotingProcess;
import com.lorlarix.footprints.core.rule.VotingState;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface DynamicItemVotingService {

	/**
	 * The voter is given by id, by login and password, and by voting e-mail together with the
	 * state and comments. The call returns a set of voting processes.
	 */
	Set<VotingProcess> vote(AggregateDynamicItem dynamicItem, Long votingDefinitionId, Long approverId, String approverLogin, String approverPassword, VotingState votingState, String comments, ItemDefinitionVersion ticketDefinitionVersion, String votedByEmail );

	double getVotesCount(Long dynamicItemId, Long votingDefinitionId, String field);

	void beginVoting(AggregateDynamicItem dynamicItem, Long votingDefinitionId, Collection<Long> approvers);

	void finishVoting(AggregateDynamicItem dynamicItem, Long votingDefinitionId);

	List<VotingProcess> getVotingProcesses(AggregateDynamicItem dynamicItem);

	VotingProcess getVotingProcess(Long dynamicItemId, Long votingDefinitionId);

	void dropVotingProcesses(Long votingDefinitionId);

	boolean isVotingInProgress(Long dynamicItemId, Long votingDefinitionId);

	boolean canVotingBeStarted(Long itemDefinitionId, Long dynamicItemId, Long votingDefinitionId);

	boolean canVotingBeSkipped(Long workflowDefinitionId, String prevStatus, String newStatus);

}
