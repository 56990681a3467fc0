/*
 * Persists publishing logs. Logs for several container definitions can be listed a page at a time
 * with a matching count, or the latest can be fetched for one container.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.PublishingLog;

import java.util.List;

public interface PublishingLogDao extends BaseDao<PublishingLog>{

	List<PublishingLog> findByContainerDefinitionIds(List<Long> containerDefinitionIds, int firstRow, int numResults);
	
	int countByContainerDefinitionIds(List<Long> containerDefinitionIds);

	PublishingLog findLatestByContainer(Long containerDefinitionId);
	
}
