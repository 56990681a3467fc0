/*
 * Spring repository for ImportUserOperation entities; it adds no methods of its own, so all of its
 * data access comes from DefaultBaseDao.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.ImportUserOperation;

import org.springframework.stereotype.Repository;

/**
 * DefaultImportUserOperationDao class.
 * 
 */
@Repository
public class DefaultImportUserOperationDao extends DefaultBaseDao<ImportUserOperation> implements ImportUserOperationDao {

    /** Constructor. */
    public DefaultImportUserOperationDao() {
        // Gives DefaultBaseDao the entity class that its inherited operations work on.
        super(ImportUserOperation.class);
    }
}
