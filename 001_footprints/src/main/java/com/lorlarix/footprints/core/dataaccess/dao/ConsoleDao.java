/*
 * Data access for consoles: lists all of them or finds the one for a given source id and user id.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.portal.Console;

import java.util.List;

public interface ConsoleDao extends BaseDao<Console> {

    List<Console> findAll();

    Console findBySourceAndUserId(long sourceId, long userId);

}
