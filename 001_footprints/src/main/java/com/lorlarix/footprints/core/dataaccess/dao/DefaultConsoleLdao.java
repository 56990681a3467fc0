/*
 * Repository bean consoleLdao that reads ConsoleLwo rows through named queries. It offers a paged
 * list of source consoles with a matching count, a look-up by name, and the user-specific consoles
 * of one source. Each method binds its arguments by name and hands them to a DefaultBaseDao query
 * helper.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.portal.ConsoleLwo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link ConsoleLdao}.
 */
@Repository("consoleLdao")
public class DefaultConsoleLdao extends DefaultBaseDao<ConsoleLwo> implements ConsoleLdao {

    public DefaultConsoleLdao() {
        super(ConsoleLwo.class);
    }

    @Override
    public List<ConsoleLwo> findAllSource(int firstResult, int maxResults) {
        // An empty parameter list is passed because this query binds nothing; the offset and page
        // size go unchanged to executeNamedQueryWithLimits.
        return executeNamedQueryWithLimits("ConsoleLwo.findAllSource", new ArrayList<QueryParameter>(0),
                firstResult, maxResults);
    }

    @Override
    public int countAllSource() {
        // The count query's result is read as a Long and narrowed to int with intValue.
        Long count = executeSingleResultNamedQuery("ConsoleLwo.countAllSource");
        return count.intValue();
    }

    @Override
    public ConsoleLwo findByName(String name) {
        // A null name fails here with Validate's NullPointerException before any query runs.
        Validate.notNull(name);
        return executeSingleResultNamedQuery("ConsoleLwo.findByName", new QueryParameter("name", name));
    }

    @Override
    public List<ConsoleLwo> findUserSpecificBySource(long sourceItemId) {
        return executeNamedQuery("ConsoleLwo.findUserSpecificBySource", new QueryParameter("sourceId",
                sourceItemId));
    }
}
