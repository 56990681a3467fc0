/*
 * Repository for Portal rows that finds the system portal and counts how many portals are
 * associated with a given console.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.portal.Portal;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link PortalDao}.
 */
@Repository("portalDao")
public class DefaultPortalDao extends DefaultBaseDao<Portal> implements PortalDao {

    public DefaultPortalDao() {
        super(Portal.class);
    }

    @Override
    public Portal findSystemPortal() {
        // No parameters, with offset 0 and limit 1, so at most one portal is read even if the
        // query matches several.
        List<Portal> portals = executeNamedQueryWithLimits(Portal.FIND_SYSTEM, new ArrayList<QueryParameter>(0),
                0, 1);
        return portals.isEmpty() ? null : portals.get(0);
    }

    @Override
    public Integer countAssociationsWithConsole(long consoleId) {
        Long count = executeSingleResultNamedQuery(Portal.COUNT_ASSOCIATONS_WITH_CONSOLE, new QueryParameter(
                "consoleId", consoleId));
        // The Long count is narrowed to int and then boxed as Integer; a null count would throw
        // NullPointerException.
        return count.intValue();
    }
}
