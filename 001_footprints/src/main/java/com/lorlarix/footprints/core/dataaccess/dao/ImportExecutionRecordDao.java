/*
 * Stores the execution records of import operations. The records for one operation can be listed
 * whole or a page at a time using firstResult and maxResults, with a matching count.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.ImportExecutionRecord;

import java.util.List;

public interface ImportExecutionRecordDao extends BaseDao<ImportExecutionRecord> {
	
	List<ImportExecutionRecord> findImportExecutionRecordsByImportOperationId(long importOperationId);

	public List<ImportExecutionRecord> findImportExecutionRecordsByImportOperationId(long importOperationId, int firstResult, int maxResults);

	public int countByImportOperationId(Long importUserOperationId);
	
}
