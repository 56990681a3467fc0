/*
 * Data access for queued datamart maintenance requests, filtered by item definition id, integer
 * request type and integer request state in several combinations. One further query returns every
 * pending request in order.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.DatamartMaintenanceRequest;

import java.util.List;

public interface DatamartMaintenanceQueueDao extends BaseDao<DatamartMaintenanceRequest> {
    List<DatamartMaintenanceRequest> findByItemDefinitionId(Long itemDefinitionId);

    List<DatamartMaintenanceRequest> findByItemDefinitionIdAndRequestType(Long itemDefinitionId, int requestType);

    List<DatamartMaintenanceRequest> getAllPendingRequestsInOrder();

    List<DatamartMaintenanceRequest> findByItemDefinitionIdAndRequestTypeAndState(Long itemDefinitionId, int requestType, int requestState);

    List<DatamartMaintenanceRequest> findByRequestTypeAndState(int requestType, int requestState);

    List<DatamartMaintenanceRequest> findByRequestType(int requestType);

    List<DatamartMaintenanceRequest> findByRequestState(int requestState);
}
