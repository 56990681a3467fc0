/*
 * Queries PortalLwo rows: a paged listing, look-ups over a list of ids ordered by name, a count,
 * and a look-up by name. The two id-list methods share the FIND_BY_IDS_ORDERED_BY_NAME query;
 * findByIdsOrderedByName keeps every match and getFirstAvailableByIds keeps only the first.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.portal.PortalLwo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link PortalLdao}.
 */
@Repository("portalLdao")
public class DefaultPortalLdao extends DefaultBaseDao<PortalLwo> implements PortalLdao {

    public DefaultPortalLdao() {
        super(PortalLwo.class);
    }

    @Override
    public List<PortalLwo> findAll(int firstResult, int maxResults) {
        // An empty parameter list with caller-supplied paging; firstResult 0 and maxResults 20 ask
        // for the first twenty.
        return executeNamedQueryWithLimits(PortalLwo.FIND_ALL, new ArrayList<QueryParameter>(0), firstResult,
                maxResults);
    }

    @Override
    public List<PortalLwo> findByIdsOrderedByName(List<Long> ids) {
        // A null or empty id list returns an empty list with no query, so no empty collection is
        // ever bound to ids.
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        return executeNamedQuery(PortalLwo.FIND_BY_IDS_ORDERED_BY_NAME, new QueryParameter("ids", ids));
    }

    /**
     * {@inheritDoc} The first by name.
     */
    @Override
    public PortalLwo getFirstAvailableByIds(List<Long> ids) {
        // Same guard as findByIdsOrderedByName, but this method answers null rather than an empty
        // list.
        if (CollectionUtils.isEmpty(ids)) {
            return null;
        }
        // Reuses the name-ordered query with limit 1. For example, ids of portals named Beta and
        // Alpha give the Alpha portal.
        List<PortalLwo> portals = executeNamedQueryWithLimits(PortalLwo.FIND_BY_IDS_ORDERED_BY_NAME,
                Arrays.asList(new QueryParameter("ids", ids)), 0, 1);
        return portals.isEmpty() ? null : portals.get(0);
    }

    @Override
    public int countAll() {
        Long count = executeSingleResultNamedQuery(PortalLwo.COUNT_ALL);
        // The count is narrowed from Long to int; a null result would throw NullPointerException.
        return count.intValue();
    }

    @Override
    public PortalLwo findByName(String name) {
        // A null name throws NullPointerException before the query runs.
        Validate.notNull(name);
        return executeSingleResultNamedQuery(PortalLwo.FIND_BY_NAME, new QueryParameter("name", name));
    }
}
