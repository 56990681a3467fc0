/*
 * Lists all import operations with one parameterless named query on the inherited base DAO.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.ImportOperation;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultImportOperationDao class.
 * 
 */
@Repository
public class DefaultImportOperationDao extends DefaultBaseDao<ImportOperation> implements ImportOperationDao {

    /** Constructor. */
    public DefaultImportOperationDao() {
        super(ImportOperation.class);
    }

    @Override
    public List<ImportOperation> findAll() {
        // No filter; whatever the named query selects is returned.
        return executeNamedQuery(ImportOperation.FIND_ALL);
    }
}
