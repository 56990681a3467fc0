/*
 * Persists import user operations using only the base DAO operations.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.ImportUserOperation;

public interface ImportUserOperationDao extends BaseDao<ImportUserOperation> {

}
