/*
 * Pages and counts the time entries of an item field and computes their totals through named
 * queries. All four total methods end in totals(), which binds the parameters, runs a single-row
 * query and turns its two columns into a two-element Long array. The WithoutIds variants fall back
 * to their plain counterparts when the id list is null or empty, so the ids parameter is bound
 * only when there are ids.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.TimeEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * DefaultTimeTrackingDao class. The totals are {duration, cost}: the sum of the entries' durations
 * and of duration times hourly rate over 60; the user overloads count one user's entries.
 * 
 */
@Repository
public class DefaultTimeTrackingDao extends DefaultBaseDao<TimeEntry> implements TimeTrackingDao {

    /** Constructor. */
    public DefaultTimeTrackingDao() {
        super(TimeEntry.class);
    }

    @Override
    public List<TimeEntry> findEntriesByItemId(Long dynamicItemKey, Long fieldId, int firstResult, int maxResults) {
        // The field id is bound under the query name definitionId.
        return executeNamedQueryWithLimits(TimeEntry.FIND_ENTRIES_BY_ITEM_ID, Arrays.asList(new QueryParameter("itemId",
                dynamicItemKey), new QueryParameter("definitionId", fieldId)), firstResult, maxResults);
    }

    @Override
    public Long countEntriesByItemId(Long dynamicItemKey, Long fieldId) {
        return executeSingleResultNamedQuery(TimeEntry.COUNT_ENTRIES_BY_ITEM_ID, new QueryParameter("itemId",
                dynamicItemKey), new QueryParameter("definitionId", fieldId));
    }

    @Override
    public Long[] findDurationAndCostByItemIdAndDefinitionId(Long dynamicItemKey, Long definitionKey) {
        return totals(TimeEntry.DURATION_BY_DEFINITION_ID, dynamicItemKey, definitionKey, null);
    }

    @Override
    public Long[] findDurationAndCostByItemIdAndDefinitionIdWithoutIds(Long dynamicItemKey, Long definitionKey,
            List<Long> pkList) {
        if (CollectionUtils.isEmpty(pkList)) {
            return findDurationAndCostByItemIdAndDefinitionId(dynamicItemKey, definitionKey);
        }
        // With pkList [5, 7], the ids-aware query runs with definitionId, itemId and ids bound to
        // [5, 7].
        return totals(TimeEntry.DURATION_BY_DEFINITION_ID_AND_IDS, dynamicItemKey, definitionKey, pkList);
    }

    @Override
    public Long[] findDurationAndCostByItemIdAndDefinitionId(Long dynamicItemKey, Long definitionKey,
            Long userId) {
        // The user id joins definitionId and itemId as an extra parameter, and the null pkList
        // means no ids binding.
        return totals(TimeEntry.DURATION_BY_DEFINITION_ID_AND_USER_ID, dynamicItemKey, definitionKey, null,
                new QueryParameter("userId", userId));
    }

    @Override
    public Long[] findDurationAndCostByItemIdAndDefinitionIdWithoutIds(Long dynamicItemKey, Long definitionKey,
            Long userId, List<Long> pkList) {
        if (CollectionUtils.isEmpty(pkList)) {
            return findDurationAndCostByItemIdAndDefinitionId(dynamicItemKey, definitionKey, userId);
        }
        return totals(TimeEntry.DURATION_BY_DEFINITION_ID_AND_IDS_AND_USER_ID, dynamicItemKey, definitionKey, pkList,
                new QueryParameter("userId", userId));
    }

    private Long[] totals(String queryName, Long dynamicItemKey, Long definitionKey, List<Long> pkList,
            QueryParameter... moreParameters) {
        // Copies the varargs into a growable list, because Arrays.asList alone is fixed-size and
        // the adds below would throw UnsupportedOperationException.
        List<QueryParameter> parameters = new ArrayList<QueryParameter>(Arrays.asList(moreParameters));
        parameters.add(new QueryParameter("definitionId", definitionKey));
        parameters.add(new QueryParameter("itemId", dynamicItemKey));
        if (pkList != null) {
            parameters.add(new QueryParameter("ids", pkList));
        }
        // Each total query yields one row of two columns, duration then cost.
        Object[] row = executeSingleResultNamedQuery(queryName, parameters);
        if (row == null) {
            // With no row, the totals are zero duration and zero cost rather than null.
            return new Long[] { 0L, 0L };
        }
        // The columns are cast to Long, so the query must return them as Long values.
        return new Long[] { (Long) row[0], (Long) row[1] };
    }
}
