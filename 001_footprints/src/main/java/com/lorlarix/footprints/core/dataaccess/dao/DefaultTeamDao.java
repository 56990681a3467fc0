/*
 * Reads teams through named queries, either as full Team entities or as light teams built by the
 * query itself. Full-entity lookups go through the base DAO's executeNamedQuery and single-result
 * helpers. Every light-team list goes through executeNamedQueryForLightTeams, which asks for plain
 * objects. Methods taking a collection of ids return an empty list without querying when the
 * collection is null or empty, and most other lookups reject null ids up front.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.search.query.GridParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link TeamDao}. Light teams carry the id, name, team lead id and
 * workspace id only.
 */
@Repository("teamDao")
public class DefaultTeamDao extends DefaultBaseDao<Team> implements TeamDao {

    public DefaultTeamDao() {
        super(Team.class);
    }

    @Override
    public List<Team> findByWorkspaceId(Long workspaceId) {
        // Validate.notNull throws a NullPointerException, so a null id fails here before any
        // query, as in the other single-key lookups below.
        Validate.notNull(workspaceId);
        return executeNamedQuery(Team.FIND_BY_WORKSPACE_ID, new QueryParameter("workspaceId", workspaceId));
    }

    @Override
    public List<Team> findByItemDefinitionId(Long itemDefinitionId) {
        Validate.notNull(itemDefinitionId);
        return executeNamedQuery(Team.FIND_BY_ITEM_DEFINITION_ID, new QueryParameter("itemDefinitionId",
                itemDefinitionId));
    }

    @Override
    public List<Team> findAll() {
        // Runs the same FIND_ALL query as the paged overload, with no limits.
        return executeNamedQuery(Team.FIND_ALL);
    }

    /**
     * {@inheritDoc} The page is counted from 0; the teams come ordered by name.
     */
    @Override
    public List<Team> findAll(int page, int pageSize, GridParameters gridParms) {
        // The first row is page times pageSize. Page 2 with pageSize 25 starts at row 50 and
        // returns at most 25 teams, rows 50 to 74. It uses the same named query as findAll(), only
        // with limits and no parameters.
        return executeNamedQueryWithLimits(Team.FIND_ALL, new ArrayList<QueryParameter>(0), page * pageSize,
                pageSize);
    }

    @Override
    public Long countAll() {
        return executeSingleResultNamedQuery(Team.COUNT_ALL);
    }

    @Override
    public Team getLightTeamByNameAndWorkspaceId(String name, Long workspaceId) {
        Validate.notNull(name);
        Validate.notNull(workspaceId);
        return executeSingleResultNamedQuery(Team.GET_LIGHT_BY_NAME_AND_WORKSPACE_ID, new QueryParameter("name",
                name), new QueryParameter("workspaceId", workspaceId));
    }

    @Override
    public List<Team> findLightTeamsByUserId(Long userId) {
        Validate.notNull(userId);
        return executeNamedQueryForLightTeams(Team.FIND_LIGHT_BY_USER_ID, new QueryParameter("userId", userId));
    }

    @Override
    public List<Team> findLightTeamsByUserIdAndItemDefId(Long userId, Long containerDefinitionId) {
        Validate.notNull(userId);
        Validate.notNull(containerDefinitionId);
        return executeNamedQueryForLightTeams(Team.FIND_LIGHT_BY_USER_ID_AND_ITEM_DEF_ID, new QueryParameter(
                "userId", userId), new QueryParameter("containerDefinitionId", containerDefinitionId));
    }

    @Override
    public List<Team> findLightTeamsByContainerId(Long containerId) {
        Validate.notNull(containerId);
        return executeNamedQueryForLightTeams(Team.FIND_LIGHT_TEAMS_BY_CONTAINER_ID, new QueryParameter(
                "containerId", containerId));
    }

    @Override
    public List<Team> findAllLightTeams() {
        // Lists every team in light form, with no parameters and no limits.
        return executeNamedQueryForLightTeams(Team.FIND_ALL_LIGHT_TEAMS);
    }

    @Override
    public List<Team> findTeamsByUserId(Long userId) {
        Validate.notNull(userId);
        return executeNamedQuery(Team.FIND_BY_USER_ID, new QueryParameter("userId", userId));
    }

    @Override
    public Team getLightTeamById(Long teamId) {
        Validate.notNull(teamId);
        return executeSingleResultNamedQuery(Team.GET_LIGHT_TEAM_BY_ID, new QueryParameter("teamId", teamId));
    }

    @Override
    public List<Team> findTeamsByWorkspaceIds(Collection<Long> workspaceIds) {
        // A null or empty collection returns an immutable empty list without querying, so callers
        // must not add to the result in that case.
        if (CollectionUtils.isEmpty(workspaceIds)) {
            return Collections.emptyList();
        }
        return executeNamedQuery(Team.FIND_BY_WORKSPACE_IDS, new QueryParameter("workspaceIds", workspaceIds));
    }

    @Override
    public Team findTeamByTeamIdAndUserId(Long teamId, Long userId) {
        Validate.notNull(teamId);
        Validate.notNull(userId);
        return executeSingleResultNamedQuery(Team.FIND_TEAM_BY_TEAM_ID_USER_ID, new QueryParameter("teamId", teamId),
                new QueryParameter("userId", userId));
    }

    @Override
    public List<Team> findLightTeamsByTeamIds(Collection<Long> teamIds) {
        // Same short-circuit as findTeamsByWorkspaceIds: no query runs for a null or empty id
        // collection.
        if (CollectionUtils.isEmpty(teamIds)) {
            return Collections.emptyList();
        }
        return executeNamedQueryForLightTeams(Team.FIND_LIGHT_TEAMS_BY_TEAM_IDS, new QueryParameter("teamIds",
                teamIds));
    }

    /**
     * Light teams are built by the query (select new Team(...)), so they come back as plain objects.
     */
    private List<Team> executeNamedQueryForLightTeams(String queryName, QueryParameter... queryParameters) {
        // The varargs become a fixed-size list. The call passes -1 for both first result and max
        // results, the same pair that every unpaged object query in these DAOs uses.
        return executeNamedQueryForObjectWithLimits(queryName, Arrays.asList(queryParameters), -1, -1);
    }
}
