/*
 * Reads the queue of datamart maintenance requests through named queries on
 * DatamartMaintenanceRequest. The finders filter by item definition id, request type and request
 * state in different combinations. Each method binds its arguments as named parameters and returns
 * the full list, without paging. getAllPendingRequestsInOrder is the only method that sets a value
 * itself: it binds PENDING_STATE as requestState.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.DatamartMaintenanceRequest;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultDatamartMaintenanceQueueDao class. Pending requests are those in state 0.
 * 
 */
@Repository
public class DefaultDatamartMaintenanceQueueDao extends DefaultBaseDao<DatamartMaintenanceRequest> implements
        DatamartMaintenanceQueueDao {

    /** The state of a request that waits to be processed. */
    private static final int PENDING_STATE = 0;

    /** Constructor. */
    public DefaultDatamartMaintenanceQueueDao() {
        super(DatamartMaintenanceRequest.class);
    }

    @Override
    public List<DatamartMaintenanceRequest> findByItemDefinitionId(Long itemDefinitionId) {
        return executeNamedQuery(DatamartMaintenanceRequest.FIND_BY_ITEM_DEFINITION_ID,
                new QueryParameter("itemDefinitionId", itemDefinitionId));
    }

    @Override
    public List<DatamartMaintenanceRequest> findByItemDefinitionIdAndRequestType(Long itemDefinitionId, int requestType) {
        return executeNamedQuery(DatamartMaintenanceRequest.FIND_BY_ITEM_DEFINITION_ID_AND_REQUEST_TYPE,
                new QueryParameter("itemDefinitionId", itemDefinitionId), new QueryParameter("requestType", requestType));
    }

    @Override
    public List<DatamartMaintenanceRequest> getAllPendingRequestsInOrder() {
        // Binds the same requestState name as findByRequestState, but runs a separate named query,
        // GET_ALL_REQUESTS_BY_STATE_IN_ORDER. Calling findByRequestState(0) therefore does not
        // reach this query.
        return executeNamedQuery(DatamartMaintenanceRequest.GET_ALL_REQUESTS_BY_STATE_IN_ORDER,
                new QueryParameter("requestState", PENDING_STATE));
    }

    @Override
    public List<DatamartMaintenanceRequest> findByItemDefinitionIdAndRequestTypeAndState(Long itemDefinitionId,
            int requestType, int requestState) {
        // Binds all three filters. findByRequestTypeAndState does the same filtering across every
        // item definition.
        return executeNamedQuery(DatamartMaintenanceRequest.FIND_ALL_REQUESTS_FOR_ITEM_AND_REQUEST_TYPE_BY_STATE,
                new QueryParameter("itemDefinitionId", itemDefinitionId), new QueryParameter("requestType", requestType),
                new QueryParameter("requestState", requestState));
    }

    @Override
    public List<DatamartMaintenanceRequest> findByRequestTypeAndState(int requestType, int requestState) {
        return executeNamedQuery(DatamartMaintenanceRequest.FIND_ALL_REQUESTS_BY_REQUEST_TYPE_AND_STATE,
                new QueryParameter("requestType", requestType), new QueryParameter("requestState", requestState));
    }

    @Override
    public List<DatamartMaintenanceRequest> findByRequestType(int requestType) {
        // Filters on the request type alone, so requests in every state are returned.
        return executeNamedQuery(DatamartMaintenanceRequest.FIND_ALL_REQUESTS_BY_REQUEST_TYPE,
                new QueryParameter("requestType", requestType));
    }

    @Override
    public List<DatamartMaintenanceRequest> findByRequestState(int requestState) {
        return executeNamedQuery(DatamartMaintenanceRequest.FIND_ALL_REQUESTS_BY_STATE,
                new QueryParameter("requestState", requestState));
    }
}
