/*
 * Stores the error results of import executions. The results for one execution record can be read
 * in full, or a page at a time with a matching count, and results older than a given time can be
 * cleaned out.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.ImportErrorResult;

import java.util.List;

import org.joda.time.DateTime;

public interface ImportErrorResultDao extends BaseDao<ImportErrorResult> {

	List<ImportErrorResult> findImportErrorResultsByImportExecutionRecordId(long importExecutionRecordId);
	
	public List<ImportErrorResult> findImportErrorResultsByImportExecutionRecordId(long importExecutionRecordId, int firstResult, int maxResults);
	
	public int countByImportExecutionRecordId(Long importExecutionRecordId);
	
	void cleanImportErrorResults(DateTime earlierThan);
	
}
