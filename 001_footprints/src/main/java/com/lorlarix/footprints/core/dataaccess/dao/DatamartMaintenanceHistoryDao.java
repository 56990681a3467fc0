/*
 * Data access for the datamart maintenance history of an item definition: every record, the
 * records of one request type, and the latest record with a given result, optionally narrowed to
 * one request type.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.DatamartMaintenanceHistory;

import java.util.List;

public interface DatamartMaintenanceHistoryDao extends BaseDao<DatamartMaintenanceHistory> {

    List<DatamartMaintenanceHistory> findByItemDefinitionId(Long itemDefinitionId);

    List<DatamartMaintenanceHistory> findByItemDefinitionIdAndRequestType(Long itemDefinitionId, int requestType);

    DatamartMaintenanceHistory getLastByItemDefinitionIdAndRequestResult(Long itemDefinitionId, int requestResult);

    DatamartMaintenanceHistory getLastByItemDefinitionIdAndRequestTypeAndResult(Long itemDefinitionId, int requestType, int requestResult);
}
