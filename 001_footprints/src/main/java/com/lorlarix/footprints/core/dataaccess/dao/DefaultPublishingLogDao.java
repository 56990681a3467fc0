/*
 * Pages, counts and finds the latest PublishingLog rows for container definitions through named
 * queries. The paged finder and the count take the same id list, so a caller can fetch pages with
 * one and size the pager with the other. Both return early on a null or empty list, giving an
 * empty list and 0.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.PublishingLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * DefaultPublishingLogDao class. Logs come newest first; an empty id list finds nothing.
 * 
 */
@Repository
public class DefaultPublishingLogDao extends DefaultBaseDao<PublishingLog> implements PublishingLogDao {

    /** Constructor. */
    public DefaultPublishingLogDao() {
        super(PublishingLog.class);
    }

    @Override
    public List<PublishingLog> findByContainerDefinitionIds(List<Long> containerDefinitionIds, int firstRow,
            int numResults) {
        // Skipping the query here means an empty collection is never bound to
        // containerDefinitionIds.
        if (CollectionUtils.isEmpty(containerDefinitionIds)) {
            return Collections.emptyList();
        }
        // firstRow and numResults go to the paging helper; for example, 0 and 25 give the first 25
        // logs.
        return executeNamedQueryWithLimits(PublishingLog.FIND_BY_CONTAINER_DEFINITION_IDS,
                Arrays.asList(new QueryParameter("containerDefinitionIds", containerDefinitionIds)), firstRow, numResults);
    }

    @Override
    public int countByContainerDefinitionIds(List<Long> containerDefinitionIds) {
        if (CollectionUtils.isEmpty(containerDefinitionIds)) {
            return 0;
        }
        Long count = executeSingleResultNamedQuery(PublishingLog.COUNT_BY_CONTAINER_DEFINITION_IDS, new QueryParameter(
                "containerDefinitionIds", containerDefinitionIds));
        // A null count is read as 0; any other count is narrowed from Long to int.
        return count == null ? 0 : count.intValue();
    }

    @Override
    public PublishingLog findLatestByContainer(Long containerDefinitionId) {
        // Offset 0 and limit 1 keep the first row in the query's order; a container with no logs
        // gives null.
        List<PublishingLog> logs = executeNamedQueryWithLimits(PublishingLog.FIND_LATEST_BY_CONTAINER_DEFINITION_ID,
                Arrays.asList(new QueryParameter("containerDefinitionId", containerDefinitionId)), 0, 1);
        return logs.isEmpty() ? null : logs.get(0);
    }
}
