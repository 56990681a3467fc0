package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.rule.VotingProcess;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link VotingProcessDao}.
 */
@Repository("votingProcessDao")
public class DefaultVotingProcessDao extends DefaultBaseDao<VotingProcess> implements VotingProcessDao {

    public DefaultVotingProcessDao() {
        super(VotingProcess.class);
    }

    /**
     * {@inheritDoc} The caller passes the item definition id first, then the item id.
     */
    @Override
    public List<VotingProcess> findVotingProcessesForDynamicItem(Long votingDirectoryId, Long dynamicItemKey) {
        Validate.notNull(votingDirectoryId);
        Validate.notNull(dynamicItemKey);
        return executeNamedQuery(VotingProcess.NAMED_QUERY_FIND_VOTING_PROCESSES_FOR_DYNAMIC_ITEM,
                new QueryParameter("itemDefinitionId", votingDirectoryId), new QueryParameter("dynamicItemId",
                        dynamicItemKey));
    }

    /**
     * {@inheritDoc} Its caller (the voting cache) passes the item id first, then the voting
     * metadata definition id: the process is the one of that item for that metadata.
     */
    @Override
    public VotingProcess findVotingProcessByVotingMetadataId(Long votingDirectoryId, Long metadataKey) {
        Validate.notNull(votingDirectoryId);
        Validate.notNull(metadataKey);
        return executeSingleResultNamedQuery(VotingProcess.NAMED_QUERY_FIND_VOTING_PROCESS_BY_VOTING_METADATA_ID,
                new QueryParameter("dynamicItemId", votingDirectoryId), new QueryParameter("votingMetadataId",
                        metadataKey));
    }

    /**
     * {@inheritDoc} Its caller passes the voting metadata definition id; the vote histories, votes
     * and processes of that metadata are removed.
     */
    @Override
    public void dropVotingProcesses(Long votingDirectoryId) {
        Validate.notNull(votingDirectoryId);
        QueryParameter metadataId = new QueryParameter("votingMetadataId", votingDirectoryId);
        executeNamedQueryUpdate("VotingProcess.dropVoteHistories", metadataId);
        executeNamedQueryUpdate("VotingProcess.dropVotes", metadataId);
        executeNamedQueryUpdate(VotingProcess.NAMED_QUERY_DROP_VOTING_PROCESSES, metadataId);
    }
}
