/*
 * Persists import scheduled tasks and finds the one tied to a given import id.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.analytics.schedule.ImportScheduledTask;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * NOT_SUPPORTED makes Spring suspend any caller transaction, so these methods run outside a
 * transaction.
 */
@Transactional(propagation = Propagation.NOT_SUPPORTED)
public interface ImportScheduledTaskDao extends BaseDao<ImportScheduledTask> {

	ImportScheduledTask findByImportId(long importId);
	
}
