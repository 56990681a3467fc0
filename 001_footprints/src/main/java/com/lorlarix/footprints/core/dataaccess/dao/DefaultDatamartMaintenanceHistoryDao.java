/*
 * Reads datamart maintenance history entries for an item definition through named queries on
 * DatamartMaintenanceHistory. Two finders return every matching entry. Two getters each fetch a
 * one-row page from offset 0 and pass it to first, which turns it into an entry or null. Request
 * type and request result are plain ints, bound as requestType and requestResult.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.DatamartMaintenanceHistory;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultDatamartMaintenanceHistoryDao class. The "last" entries are the ones with the latest end
 * date.
 * 
 */
@Repository
public class DefaultDatamartMaintenanceHistoryDao extends DefaultBaseDao<DatamartMaintenanceHistory> implements
        DatamartMaintenanceHistoryDao {

    /** Constructor. */
    public DefaultDatamartMaintenanceHistoryDao() {
        super(DatamartMaintenanceHistory.class);
    }

    @Override
    public List<DatamartMaintenanceHistory> findByItemDefinitionId(Long itemDefinitionId) {
        return executeNamedQuery(DatamartMaintenanceHistory.FIND_BY_ITEM_DEFINITION_ID,
                new QueryParameter("itemDefinitionId", itemDefinitionId));
    }

    @Override
    public List<DatamartMaintenanceHistory> findByItemDefinitionIdAndRequestType(Long itemDefinitionId, int requestType) {
        return executeNamedQuery(DatamartMaintenanceHistory.FIND_BY_ITEM_DEFINITION_ID_AND_LOAD_TYPE,
                new QueryParameter("itemDefinitionId", itemDefinitionId), new QueryParameter("requestType", requestType));
    }

    @Override
    public DatamartMaintenanceHistory getLastByItemDefinitionIdAndRequestResult(Long itemDefinitionId, int requestResult) {
        // Offset 0 with limit 1 fetches a single row, and the query's ordering decides which entry
        // that is. When no row matches, the method returns null rather than throwing.
        return first(executeNamedQueryWithLimits(DatamartMaintenanceHistory.FIND_BY_ITEM_DEFINITION_ID_AND_LOAD_RESULT_IN_ORDER,
                Arrays.asList(new QueryParameter("itemDefinitionId", itemDefinitionId),
                        new QueryParameter("requestResult", requestResult)), 0, 1));
    }

    @Override
    public DatamartMaintenanceHistory getLastByItemDefinitionIdAndRequestTypeAndResult(Long itemDefinitionId,
            int requestType, int requestResult) {
        // Works like the getter above but adds requestType as a third parameter, and it uses a
        // different named query constant.
        return first(executeNamedQueryWithLimits(
                DatamartMaintenanceHistory.GET_LAST_BY_ITEM_DEFINITION_ID_AND_REQUEST_TYPE_AND_LOAD_RESULT,
                Arrays.asList(new QueryParameter("itemDefinitionId", itemDefinitionId),
                        new QueryParameter("requestType", requestType), new QueryParameter("requestResult", requestResult)),
                0, 1));
    }

    /**
     * Shared by both getters so that an empty page becomes null. The list passed in must not be
     * null, or isEmpty throws NullPointerException.
     */
    private static DatamartMaintenanceHistory first(List<DatamartMaintenanceHistory> entries) {
        return entries.isEmpty() ? null : entries.get(0);
    }
}
