/*
 * Persists import operations and adds a finder that returns all of them at once.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.ImportOperation;

import java.util.List;

public interface ImportOperationDao extends BaseDao<ImportOperation> {
	
  List<ImportOperation> findAll();

}
