package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.rule.Vote;

import java.util.List;

/**
 * Database access for Vote object.
 */
public interface VoteDao extends BaseDao<Vote> {

    /**
     * Finds the votes for a dynamic item for an approver.
     *
     * @param aggItem    The {@link AggregateDynamicItem} to find the votes for.
     * @param approverId The approver's id.
     * @return votes for the approver
     */
    List<Vote> findVotesForDynamicItemForApprover(AggregateDynamicItem aggItem, Long approverId);

    /**
     * Finds all the votes associated with all active or completed procedures, for all approvers,
     * for the given aggItem.
     *
     * @param aggItem The {@link AggregateDynamicItem} to find the votes for.
     * @return The votes that match the query.
     */
    List<Vote> findVotesForDynamicItemForAllApprovers(AggregateDynamicItem aggItem);
}
