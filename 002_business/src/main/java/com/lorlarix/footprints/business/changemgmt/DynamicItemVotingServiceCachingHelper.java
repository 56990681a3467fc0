/*
 * Caches voting processes keyed by the pair (dynamic item id, voting metadata definition id), with
 * VotingProcessDao as the source. After construction, initCache registers a bounded, transactional
 * LRU cache together with a loader that reads a process from the DAO for a given key. The two
 * getters build the key from their arguments. The put method builds it from the process's own ids
 * in the same order, so an entry it stores is found again by the getters.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CacheValueLoader;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.dataaccess.dao.VotingProcessDao;
import com.lorlarix.footprints.core.rule.VotingProcess;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicItemVotingServiceCachingHelper
{
    /**
     * 5 * 60 = 300, five hours if read as minutes, as the name says.
     */
    private static final int TIME_TO_LIVE_IN_MINUTES = 5 * 60;
    private static final int TIME_TO_IDLE_IN_MINUTES = 0;
    /**
     * Holds at most 1000 entries; the LRU policy drops the least recently used one when the limit
     * is reached.
     */
    private static final int CACHE_SIZE = 1000;
    private static final String VOTING_PROCESS_CACHE = "VotingProcessCache";

    @Autowired
    private CachingService<Pair<Long, Long>, VotingProcess> _cacheService;
    
    @Autowired
    private VotingProcessDao _votingProcessDao;
    
    @PostConstruct
    private void initCache()
    {
        // The first element of the pair is the dynamic item id and the second the voting metadata
        // definition id; every key built in this class must keep that order.
        CacheValueLoader<Pair<Long, Long>, VotingProcess> valueLoader = new CacheValueLoader<Pair<Long, Long>, VotingProcess> ()
        {
            @Override
            public VotingProcess loadValueByKey(Pair<Long, Long> key)
            {
                Long dynamicItemId = key.getFirstElement();
                Long votingDefinitionId = key.getSecondElement();
                return loadVoteFromDB(dynamicItemId, votingDefinitionId);
            }
        };

        _cacheService.createCache(new CacheConfigurationInfo(VOTING_PROCESS_CACHE, CacheEvictionPolicy.LRU, CACHE_SIZE, TIME_TO_LIVE_IN_MINUTES, TIME_TO_IDLE_IN_MINUTES, CacheTransactionMode.TRANSACTIONAL), valueLoader);
    }
    
    private VotingProcess loadVoteFromDB(Long dynamicItemId, Long votingDefinitionId)
    {
        return _votingProcessDao.findVotingProcessByVotingMetadataId(dynamicItemId, votingDefinitionId);
    }
    
    public VotingProcess getVotingProcessFromCache(Long dynamicItemId, Long votingMetadataDefinitionId)
    {
        return _cacheService.getObject(VOTING_PROCESS_CACHE, new Pair<Long, Long>(dynamicItemId, votingMetadataDefinitionId));
    }

    public VotingProcess getVotingProcessFromCacheForUpdate(Long dynamicItemId, Long votingMetadataDefinitionId)
    {
        // Uses the same key as getVotingProcessFromCache but goes through the service's
        // getObjectForUpdate instead of getObject.
        return _cacheService.getObjectForUpdate(VOTING_PROCESS_CACHE, new Pair<Long, Long>(dynamicItemId, votingMetadataDefinitionId));
    }

    public void putVotingProcessToCache(VotingProcess votingProcess)
    {
        // The key comes from the process itself, so its dynamic item id and voting metadata id
        // must already be set.
        _cacheService.putObject(VOTING_PROCESS_CACHE, new Pair<Long, Long>(votingProcess.getDynamicItemId(), votingProcess.getVotingMetadataId()), votingProcess);
    }
    
}
