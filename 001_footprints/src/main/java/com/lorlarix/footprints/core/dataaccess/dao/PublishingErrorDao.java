/*
 * Persists publishing errors and lists those recorded under one publishing log.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.PublishingError;

import java.util.List;

public interface PublishingErrorDao extends BaseDao<PublishingError>{

	List<PublishingError> findByPublishingLogId(Long publishingLogId);
	
}
