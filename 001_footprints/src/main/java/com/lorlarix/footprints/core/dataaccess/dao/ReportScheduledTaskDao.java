/*
 * Persists report scheduled tasks and lists the scheduled ones.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.analytics.schedule.ReportScheduledTask;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * NOT_SUPPORTED suspends any caller transaction, so these methods run outside a transaction.
 */
@Transactional(propagation = Propagation.NOT_SUPPORTED)
public interface ReportScheduledTaskDao extends BaseDao<ReportScheduledTask> {

	List<ReportScheduledTask> findScheduledTasks();
	
}
