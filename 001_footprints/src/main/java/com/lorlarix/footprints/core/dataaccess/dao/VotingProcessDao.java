package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.rule.VotingProcess;

import java.util.List;

/**
 * Every method is scoped by the voting directory's definition id, so each call must name the
 * directory the item or metadata belongs to. dropVotingProcesses clears the whole directory, votes
 * included.
 */
public interface VotingProcessDao extends BaseDao<VotingProcess> {

    /**
     * Returns the votes on this item, along with the voting procedures attached to them.
     *
     * @param votingDirectoryId The definition id of the voting directory to look in.
     * @param dynamicItemKey    The item to get the procedures for.
     * @return A list of {@link VotingProcess} procedures that exist on the given item.
     */
    List<VotingProcess> findVotingProcessesForDynamicItem(Long votingDirectoryId, Long dynamicItemKey);

    /**
     * Finds the voting process linked to the given voting metadata.
     *
     * @param votingDirectoryId The definition id of the voting directory to look in.
     * @param metadataKey       VotingMetadata pkey.
     * @return the matching {@link VotingProcess}
     */
    VotingProcess findVotingProcessByVotingMetadataId(Long votingDirectoryId, Long metadataKey);

    /**
     * Removes all voting processes and votes.
     *
     * @param votingDirectoryId The definition id of the voting directory.
     */
    void dropVotingProcesses(Long votingDirectoryId);
}
