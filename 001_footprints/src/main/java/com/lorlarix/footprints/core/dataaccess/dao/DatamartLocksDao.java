/*
 * Data access for datamart locks, adding a query for every lock in a given locked or unlocked
 * state.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.DatamartLock;

import java.util.List;

public interface DatamartLocksDao extends BaseDao<DatamartLock> {

    List<DatamartLock> findByLockState(boolean locked);
}
