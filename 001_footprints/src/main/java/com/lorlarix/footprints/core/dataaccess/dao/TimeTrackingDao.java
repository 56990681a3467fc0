package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.TimeEntry;

import java.util.List;

public interface TimeTrackingDao extends BaseDao<TimeEntry> {

    List<TimeEntry> findEntriesByItemId(Long dynamicItemKey, Long fieldId, int firstResult, int maxResults);

    Long countEntriesByItemId(Long dynamicItemKey, Long fieldId);

    /**
     * Takes the definition key first and the item key second, the reverse of the name's order. The
     * other three overloads keep the same order.
     */
    Long[] findDurationAndCostByItemIdAndDefinitionId(Long definitionKey, Long dynamicItemKey);

    /**
     * pkList names entries to leave out of the totals.
     */
    Long[] findDurationAndCostByItemIdAndDefinitionIdWithoutIds(Long definitionKey, Long dynamicItemKey,
                                                                List<Long> pkList);

    Long[] findDurationAndCostByItemIdAndDefinitionId(Long definitionKey, Long dynamicItemKey,
                                                      Long timeTrackerFieldId);

    Long[] findDurationAndCostByItemIdAndDefinitionIdWithoutIds(Long definitionKey, Long dynamicItemKey,
                                                                Long timeTrackerFieldId, List<Long> pkList);
}
