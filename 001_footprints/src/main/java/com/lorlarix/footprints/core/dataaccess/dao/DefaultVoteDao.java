/*
 * Reads the votes cast on one dynamic item, for a single approver or for all approvers, through
 * named queries declared on VotingProcess. An item is matched by the pair of its definition id and
 * its own id, both taken from the AggregateDynamicItem. Null arguments throw NullPointerException
 * from Validate.notNull before any query is built.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.rule.Vote;
import com.lorlarix.footprints.core.rule.VotingProcess;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link VoteDao}.
 */
@Repository("voteDao")
public class DefaultVoteDao extends DefaultBaseDao<Vote> implements VoteDao {

    public DefaultVoteDao() {
        super(Vote.class);
    }

    @Override
    public List<Vote> findVotesForDynamicItemForApprover(AggregateDynamicItem aggItem, Long approverId) {
        Validate.notNull(aggItem);
        Validate.notNull(approverId);
        // The item must match on both definition id and id. approverId narrows the result to that
        // approver's votes.
        return executeNamedQuery(VotingProcess.NAMED_QUERY_FIND_VOTES_FOR_DYNAMIC_ITEM_FOR_APPROVER,
                new QueryParameter("itemDefinitionId", aggItem.getDefinitionId()), new QueryParameter(
                        "dynamicItemId", aggItem.getId()), new QueryParameter("approverId", approverId));
    }

    @Override
    public List<Vote> findVotesForDynamicItemForAllApprovers(AggregateDynamicItem aggItem) {
        Validate.notNull(aggItem);
        // The same item match is used without an approver filter, so votes of every approver on
        // the item come back.
        return executeNamedQuery(VotingProcess.NAMED_QUERY_FIND_VOTES_FOR_DYNAMIC_ITEM_FOR_ALL_APPROVERS,
                new QueryParameter("itemDefinitionId", aggItem.getDefinitionId()), new QueryParameter(
                        "dynamicItemId", aggItem.getId()));
    }
}
