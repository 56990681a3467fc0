package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.TimeEntry;

import java.util.List;

public interface TimeTrackingDao extends BaseDao<TimeEntry> {

    List<TimeEntry> findEntriesByItemId(Long dynamicItemKey, Long fieldId, int firstResult, int maxResults);

    Long countEntriesByItemId(Long dynamicItemKey, Long fieldId);

    /**
     * Takes the item key first and the definition key second, in the name's order (as its callers
     * pass them). The other three overloads keep the same order.
     */
    Long[] findDurationAndCostByItemIdAndDefinitionId(Long dynamicItemKey, Long definitionKey);

    /**
     * pkList names entries to leave out of the totals.
     */
    Long[] findDurationAndCostByItemIdAndDefinitionIdWithoutIds(Long dynamicItemKey, Long definitionKey,
                                                                List<Long> pkList);

    Long[] findDurationAndCostByItemIdAndDefinitionId(Long dynamicItemKey, Long definitionKey,
                                                      Long userId);

    Long[] findDurationAndCostByItemIdAndDefinitionIdWithoutIds(Long dynamicItemKey, Long definitionKey,
                                                                Long userId, List<Long> pkList);
}
