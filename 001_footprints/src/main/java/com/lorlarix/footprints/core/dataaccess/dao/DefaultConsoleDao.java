/*
 * Spring repository bean named consoleDao that reads Console entities through two named queries;
 * every other persistence operation comes from DefaultBaseDao, whose constructor is given the
 * entity class.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.portal.Console;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link ConsoleDao}.
 */
@Repository("consoleDao")
public class DefaultConsoleDao extends DefaultBaseDao<Console> implements ConsoleDao {

    public DefaultConsoleDao() {
        super(Console.class);
    }

    @Override
    public List<Console> findAll() {
        return executeNamedQuery("Console.findAll");
    }

    @Override
    public Console findBySourceAndUserId(long sourceId, long userId) {
        // Returns the one console for a source and a user, binding the two ids by name as sourceId
        // and userId.
        return executeSingleResultNamedQuery("Console.findBySourceAndUserId", new QueryParameter("sourceId",
                sourceId), new QueryParameter("userId", userId));
    }
}
