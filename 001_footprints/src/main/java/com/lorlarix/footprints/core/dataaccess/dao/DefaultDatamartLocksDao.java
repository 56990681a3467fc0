/*
 * Repository of DatamartLock rows with one finder. It binds the given boolean as the locked
 * parameter of the DatamartLock.FIND_BY_LOCK_STATE named query.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.DatamartLock;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultDatamartLocksDao class.
 * 
 */
@Repository
public class DefaultDatamartLocksDao extends DefaultBaseDao<DatamartLock> implements DatamartLocksDao {

    /** Constructor. */
    public DefaultDatamartLocksDao() {
        super(DatamartLock.class);
    }

    @Override
    public List<DatamartLock> findByLockState(boolean locked) {
        return executeNamedQuery(DatamartLock.FIND_BY_LOCK_STATE, new QueryParameter("locked", locked));
    }
}
