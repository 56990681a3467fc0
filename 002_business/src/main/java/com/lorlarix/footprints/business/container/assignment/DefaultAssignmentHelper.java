/*
 * Answers assignment questions for container items: which assignments an item holds, which users
 * and teams can be assigned within given containers, and how many there are. Assignment rows come
 * from AssignmentDao and definitions from ContainerDefinitionService. User and team lookups go to
 * the two user-management services, and each of those calls is wrapped in
 * executeWithComponentContext with SYSTEM. The type-ahead search builds three select criteria,
 * unions them with duplicates removed and runs the union through DataAccessService. Results become
 * DTOs, trees or maps, and a shared pseudo team with id -1 stands for users that are not reached
 * through a team.
 */
package com.lorlarix.footprints.business.container.assignment;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.DynamicResultObject;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.QueryFilterParameter;
import com.lorlarix.footprints.core.dataaccess.QueryOrderParameter;
import com.lorlarix.footprints.core.dataaccess.criteria.CriteriaBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessMultipleSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.Restrictions;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.ExistsExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.MultipleConditionExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.SimpleExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SimpleOperator;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;
import com.lorlarix.footprints.core.dataaccess.criteria.object.WildcardString;
import com.lorlarix.footprints.core.dataaccess.dao.AssignmentDao;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.business.usermanagement.TeamInformation;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserInformation;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils.executeWithComponentContext;
import static com.lorlarix.footprints.core.systemsession.SystemComponent.SYSTEM;

@Component
public class DefaultAssignmentHelper implements AssignmentHelper {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Literal column expression that fills the user-name slot of team rows and the team-name slot
     * of individual-user rows, so all three branches of the search union yield the same four
     * columns.
     */
    private static final String EMPTY_STRING = "''";
    /**
     * Literal for an id column that a row does not have: the user id of team rows and the team id
     * of individual-user rows. The same -1 marks no team in _generalTeam and in
     * transformToAssignmentDto.
     */
    private static final String MINUS_ONE = "-1";
    private static final String USER_ID_NAME = "user_id";
    private static final String TEAM_ID_NAME = "team_id";
    private static final String USER_NAME = "user_name";
    private static final String TEAM_NAME = "team_name";
    /**
     * Column name as it arrives in caller criteria; processSortingGroupingFiltering replaces it
     * with the double-quoted alias below.
     */
    private static final String USER_NAME_CC = "userName";
    private static final String USER_NAME_ALIAS = "\"userName\"";
    private static final String TEAM_NAME_CC = "teamName";
    private static final String APP_USER_ALIAS= "u";
    private static final String APP_PROFILE_LINK_ALIAS = "link";
    private static final String APP_USER_PROF_ALIAS = "prof";
    private static final String APP_USER_TYPE_ALIAS = "uType";
    private static final String CFG_SETTING_VAL_ALIAS = "val";
    private static final String CFG_SETTING_ALIAS = "setting";
    private static final String AGENT_TEAM_ALIAS = "agent";
    private static final String TEAM_ALIAS = "team";

    private static final String NAME ="name";
    private static final String PLAIN_NAME = "plainName";
    private static final String WORKSPACE = "workspace";
    private static final String PERCENT_SIGN = "%";

    /**
     * Position of team_name in each search row, whose columns always come in the order user_id,
     * team_id, user_name, team_name.
     */
    private static final int TEAM_NAME_INDEX = 3;
    /**
     * Row cap applied to each of the three search branches separately, so the union returns at
     * most 75 rows, fewer once duplicates are removed.
     */
    private static final int DEFAULT_LIMIT_TYPE_AHEAD = 25;

    /**
     * Orders teams by String.compareTo on their names, which is case-sensitive: Zeta sorts before
     * alpha because upper-case letters come first.
     */
    private static final Comparator<Team> TEAMS_COMPARE = new Comparator<Team>() {
        @Override
        public int compare(Team o1, Team o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Spring injects these fields after construction, so the constructor must not use them; it
     * only builds _generalTeam.
     */
    @Autowired
    private AssignmentDao _assignmentDao;
    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private UserManagementTeamService _userManagementTeamService;
    @Autowired
    private ContainerDefinitionService _definitionService;
    @Autowired
    private DataAccessService _dataAccessService;

    /**
     * Pseudo team built once per instance and shared by all calls. It heads the list of individual
     * users in getContainersUsers and stands in for a null team id in getTeamById. It is only read
     * to build new DTOs.
     */
    private final Team _generalTeam;

    /**
     * Id -1 matches the value the search rows and transformToAssignmentDto use for no team.
     */
    public DefaultAssignmentHelper() {
        _generalTeam = new Team();
        _generalTeam.setId(-1L);
        _generalTeam.setName("Individual Users");
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.business.container.assignment.AssignmentHelper#findAssigneesByItem(long, long)
     */
    @Override
    public List<Assignment> findAssigneesByItem(long itemDefinitionId, long itemId) {
        // Assignments are looked up by item definition id, not version id, together with the
        // item's id.
        return _assignmentDao.findByItemId(itemDefinitionId, itemId);
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.business.container.assignment.AssignmentHelper#findAssigneesByItemAndField(long, long, long)
     */
    @Override
    public List<Assignment> findAssigneesByItemAndField(long itemDefinitionId, long itemId, long fieldId) {
        // Passes true as the last DAO argument; findAssigneesByItemAndFieldWithoutCache below is
        // the same call with false.
        return _assignmentDao.findByItemIdAndFieldId(itemDefinitionId, itemId, fieldId, true);
    }

    @Override
    public List<Assignment> findAssigneesByItemAndFieldWithoutCache(long itemDefinitionId, long itemId, long fieldId) {
        return _assignmentDao.findByItemIdAndFieldId(itemDefinitionId, itemId, fieldId, false);
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.business.container.assignment.AssignmentHelper#getUsersByTeam()
     */
    @Override
    public List<AssignmentComponentDto> getUsersByTeam(final Long containerDefinitionId) {
        // Wraps the single id in a set and leaves out users that have a delete date.
        return getContainersUsers(Sets.newHashSet(containerDefinitionId), false);
    }

    @Override
    public List<AssignmentComponentDto> getAllUsersByTeam(final Long containerDefinitionId) {
        // Same tree as getUsersByTeam, but users with a delete date stay in and are flagged as
        // deleted in their DTOs.
        return getContainersUsers(Sets.newHashSet(containerDefinitionId), true);
    }

    @Override
    public Integer countUsersByTeam(final Long id, final Boolean isTeam) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("countUsersByTeam: count by id = {0}, isTeam = {1}", id, isTeam);
        }

        int count = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<Integer>() {
            @Override
            public Integer execute() {
                // A positive id counts team members when isTeam is true, or the workspace's agents
                // when it is false. A null, zero or negative id counts all agents and ignores
                // isTeam. For example, id 5 with isTeam true calls countTeamMembers(5), and id 0
                // calls countAllAgents().
                if (id != null && id > 0) {
                    if (isTeam) {
                        return _userManagementService.countTeamMembers(id);
                    } else {
                        return _userManagementService.countAgentByWorkspaceId(id);
                    }
                }
                return _userManagementService.countAllAgents();
            }
        });

        return count;
    }

    /**
     * Counts the rows that the criteria-based getUsersByTeamPerPage pages through with the same
     * arguments. A true isTeam counts within teamId and ignores containerIds. Anything else, null
     * included, counts within containerIds and passes no team. userType must be non-null because
     * its ordinal is read even in the debug line.
     */
    @Override
    public Integer countAllUsersWithFiltering(final Set<Long> containerIds, final Long teamId, final Boolean isTeam,
            final QueryExecutionCriteria queryExecutionCriteria, final UserType userType) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("countAllUsersWithFiltering: get by containerIds = {0}, teamId = {1} isTeam = {2}, queryExecutionCriteria = {3}, userType = {4}",
                    containerIds, teamId, isTeam, queryExecutionCriteria, userType.ordinal());
        }

        Integer count = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<Integer>() {
            @Override
            public Integer execute() {
                if ((isTeam != null) && isTeam) {
                    return countAllNamesWithSortingGrouping(queryExecutionCriteria, null, userType, teamId);
                } else {
                    return countAllNamesWithSortingGrouping(queryExecutionCriteria, containerIds, userType, null);
                }
            }
        });

        return count;
    }

    /**
     * The rewrite must run before the DAO call, because the DAO reads the renamed columns. The
     * user type reaches the DAO as its ordinal, not as the enum.
     */
    private Integer countAllNamesWithSortingGrouping(QueryExecutionCriteria queryExecutionCriteria, Set<Long> containerIds, UserType userType,
            Long teamId) {
        processSortingGroupingFiltering(queryExecutionCriteria);
        return _assignmentDao.countUserInfoByContainerIdAndParams(queryExecutionCriteria, containerIds, userType.ordinal(), teamId);
    }

    @Override
    public Integer countUsersByContainerIds(final Set<Long> ids) {
        return executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<Integer>() {
            @Override
            public Integer execute() {
                // An empty or null id set counts all agents rather than none.
                if (CollectionUtils.isEmpty(ids)) {
                    return _userManagementService.countAllAgents();
                }

                return _userManagementService.countAgentsByWorkspaceIds(ids);
            }
        });
    }

    /**
     * Uses the same team/container switch as countAllUsersWithFiltering, then keeps only the id
     * and name of each UserInformation. The debug line reads the limit and the first result from
     * the criteria, so the criteria must be non-null.
     */
    @Override
    public List<AssignmentUserDto> getUsersByTeamPerPage(final Set<Long> containerIds, final Long teamId, final Boolean isTeam,
            final QueryExecutionCriteria queryExecutionCriteria, final UserType userType) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getUsersByTeamPerPage: get by containerIds = {0}, teamId = {1}, isTeam = {2}, limit = {3}, start = {4}",
                    containerIds, teamId, isTeam, queryExecutionCriteria.getMaxQueryResults(), queryExecutionCriteria.getFirstResult());
        }

        Collection<UserInformation> assignees = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<Collection<UserInformation>>() {
            @Override
            public Collection<UserInformation> execute() {
                if ((isTeam != null) && isTeam) {
                    return findAllUsersInfoWithSortingGrouping(queryExecutionCriteria, null, userType, teamId);
                } else {
                    return findAllUsersInfoWithSortingGrouping(queryExecutionCriteria, containerIds, userType, null);
                }
            }
        });

        return createAssignmentDtoList(assignees);
    }

    /**
     * Public variant that returns full UserInformation rows. It changes the given criteria the
     * same way the count does, so a count and a page fetch run on one criteria object see the same
     * filters.
     */
    @Override
    public Collection<UserInformation> findAllUsersInfoWithSortingGrouping(QueryExecutionCriteria queryExecutionCriteria, Set<Long> containerIds,
            UserType userType, Long teamId) {
        processSortingGroupingFiltering(queryExecutionCriteria);
        return _assignmentDao.findUserInfoByContainerIdAndParams(queryExecutionCriteria, containerIds, userType.ordinal(), teamId);
    }

    /**
     * Rewrites the criteria in place, so the caller's object changes. plainName becomes name and
     * userName becomes the quoted alias. Filters on workspace are dropped, because containers are
     * passed to the DAO as a separate argument. A LIKE value, which the DAO binds as a parameter,
     * becomes a prefix pattern, for example jo becomes jo%. Because such values already end with
     * a percent sign, running the same criteria through this again leaves them unchanged.
     */
    private void processSortingGroupingFiltering(QueryExecutionCriteria queryExecutionCriteria) {
        List<QueryFilterParameter> queryFilterParameters = queryExecutionCriteria.getQueryFilterParameters();
        List<QueryOrderParameter> queryOrderParameters = queryExecutionCriteria.getQueryOrderParameters();

        // Filters to drop are collected here and removed after the loops, because removing from a
        // list while a for-each loop walks it would change the list under its iterator.
        Set<QueryFilterParameter> queryFilterParametersFieldsToRemove = Sets.newHashSet();
        Set<QueryOrderParameter> queryOrderParametersFieldsToRemove = Sets.newHashSet();

        for (QueryFilterParameter queryFilterParameter : queryFilterParameters) {
            if (PLAIN_NAME.equals(queryFilterParameter.getColumnName())) {
                queryFilterParameter.setColumnName(NAME);
            }

            // Runs after the plainName check, so a filter just renamed to name is not matched
            // again; each filter is renamed at most once.
            if (USER_NAME_CC.equals(queryFilterParameter.getColumnName())) {
                queryFilterParameter.setColumnName(USER_NAME_ALIAS);
            }

            // A workspace filter is only marked for removal and never gets the LIKE rewrite.
            if (WORKSPACE.equals(queryFilterParameter.getColumnName())) {
                queryFilterParametersFieldsToRemove.add(queryFilterParameter);
            } else if (SimpleOperator.LIKE.equals(queryFilterParameter.getQueryOperator()) &&
                    !queryFilterParameter.getColumnValue().toString().endsWith(PERCENT_SIGN)) {
                queryFilterParameter.setColumnValue(queryFilterParameter.getColumnValue() + PERCENT_SIGN);
            }
        }

        for (QueryOrderParameter queryOrderParameter : queryOrderParameters) {
            if (PLAIN_NAME.equals(queryOrderParameter.getColumnName())) {
                queryOrderParameter.setColumnName(NAME);
                break;
            } else if (USER_NAME_CC.equals(queryOrderParameter.getColumnName())) {
                queryOrderParameter.setColumnName(USER_NAME_ALIAS);
            }
        }

        queryFilterParameters.removeAll(queryFilterParametersFieldsToRemove);
        queryOrderParameters.removeAll(queryOrderParametersFieldsToRemove);
    }

    /**
     * Keeps the order of the DAO result; each entry carries only the user id and name.
     */
    private List<AssignmentUserDto> createAssignmentDtoList(Collection<UserInformation> assignees) {
        List<AssignmentUserDto> result = Lists.newArrayList();

        for (UserInformation userInfo : assignees) {
            Long userId = userInfo.getId();
            String userName = userInfo.getName();

            result.add(new AssignmentUserDto(userId, userName));
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.business.container.assignment.AssignmentHelper#getUsersByTeamPerPage()
     */
    @Override
    public List<AssignmentUserDto> getUsersByTeamPerPage(final Set<Long> containerIds, final GridParameters gridParameters, final UserType userType) {
        List<AssignmentUserDto> result = Lists.newArrayList();

        // A null or empty container set returns an empty list without any query. Otherwise the
        // grid parameters go to findAllNamesWithSortingGrouping with no team id, and the service's
        // order is kept.
        if (CollectionUtils.isNotEmpty(containerIds)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("getUsersByTeamPerPage: get by containerIds = {0}, limit = {1}, start = {2}, page = {3}",
                        containerIds, gridParameters.getLimit(), gridParameters.getOffset(), gridParameters.getPage());
            }


            Collection<UserInformation> assignees = executeWithComponentContext(SYSTEM, () -> _userManagementService.findAllNamesWithSortingGrouping(gridParameters, containerIds, userType, null));

            for (UserInformation userInfo : assignees) {
                Long userId = userInfo.getId();
                String userName = userInfo.getName();

                result.add(new AssignmentUserDto(userId, userName));
            }
        }

        return result;
    }

    @Override
    public List<AssignmentTeamDto> getTeamsByContainerPerPage(final Long containerDefinitionId, final GridParameters gridParameters) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getTeamsByContainer: get by containerDefinitionId = {0}", containerDefinitionId);
        }

        List<AssignmentTeamDto> list = Lists.newArrayList();
        List<TeamInformation> teamsByWorkspaceId = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<List<TeamInformation>>() {
            @Override
            public List<TeamInformation> execute() {
                // A null or negative id asks for teams of all containers by passing null. Zero
                // counts as an id here and is sent as a one-element set.
                if (containerDefinitionId != null && containerDefinitionId >= 0) {
                    return _userManagementTeamService.findAllNamesWithSortingAndFiltering(gridParameters, Sets.newHashSet(containerDefinitionId));
                } else {
                    return _userManagementTeamService.findAllNamesWithSortingAndFiltering(gridParameters, null);
                }
            }
        });

        // Keeps the service's order; a null or empty result gives an empty list.
        if (CollectionUtils.isNotEmpty(teamsByWorkspaceId)) {
            for (TeamInformation team : teamsByWorkspaceId) {
                list.add(new AssignmentTeamDto( team.getId(), team.getName()));
            }
        }

        return list;
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.business.container.assignment.AssignmentHelper#getTeamsByContainer()
     */
    @Override
    public List<AssignmentTeamDto> getTeamsByContainer(final Long containerDefinitionId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getTeamsByContainer: get by containerDefinitionId = {0}", containerDefinitionId);
        }

        List<AssignmentTeamDto> list = Lists.newArrayList();
        List<Team> teamsByWorkspaceId = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<List<Team>>() {
            @Override
            public List<Team> execute() {
                // Only a positive id narrows the result to one workspace, and zero or negative
                // returns every team. The id is unboxed by this comparison, so callers pass a
                // non-null value.
                if (containerDefinitionId > 0) {
                    return _userManagementTeamService.findTeamsByWorkspaceId(containerDefinitionId);
                } else {
                    return _userManagementTeamService.findAll();
                }
            }
        });

        if (CollectionUtils.isNotEmpty(teamsByWorkspaceId)) {
            // Sorts the list the service returned in place, so teams come out in TEAMS_COMPARE
            // order, not service order, each reduced to id and name.
            Collections.sort(teamsByWorkspaceId, TEAMS_COMPARE);
            for (Team team : teamsByWorkspaceId) {
                list.add(new AssignmentTeamDto(team.getId(), team.getName()));
            }
        }

        return list;
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.business.container.assignment.AssignmentHelper#getTeamsByItem()
     */
    @Override
    public List<AssignmentTeamDto> getTeamsByItem(final Long containerItemDefinitionId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getTeamsByContainer: get by containerItemDefinitionId={0}", containerItemDefinitionId);
        }

        List<AssignmentTeamDto> list = Lists.newArrayList();
        // Teams linked to one item definition, sorted by name the same way as in
        // getTeamsByContainer.
        List<Team> teamsByWorkspaceId = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<List<Team>>() {
            @Override
            public List<Team> execute() {
                return _userManagementTeamService.findByItemDefinitionId(containerItemDefinitionId);
            }
        });

        if (CollectionUtils.isNotEmpty(teamsByWorkspaceId)) {
            Collections.sort(teamsByWorkspaceId, TEAMS_COMPARE);
            for (Team team : teamsByWorkspaceId) {
                list.add(new AssignmentTeamDto(team.getId(), team.getName()));
            }
        }

        return list;
    }

    /**
     * Set variant of getTeamsByItem: the teams for all given item definitions, sorted by name.
     */
    @Override
    public List<AssignmentTeamDto> getTeamsByItems(final Set<Long> containerItemDefinitionIds) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getTeamsByContainer: get by containerItemDefinitionId={0}", containerItemDefinitionIds);
        }

        List<AssignmentTeamDto> list = Lists.newArrayList();
        List<Team> teamsByWorkspaceId = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<List<Team>>() {
            @Override
            public List<Team> execute() {
                return _userManagementTeamService.findByItemDefinitionIds(containerItemDefinitionIds);
            }
        });

        if (CollectionUtils.isNotEmpty(teamsByWorkspaceId)) {
            Collections.sort(teamsByWorkspaceId, TEAMS_COMPARE);
            for (Team team : teamsByWorkspaceId) {
                list.add(new AssignmentTeamDto(team.getId(), team.getName()));
            }
        }

        return list;
    }

    /**
     * Paged and filtered through the grid parameters. A null or empty set means no container
     * restriction, and no sort is applied here.
     */
    @Override
    public List<AssignmentTeamDto> getTeamsByContainersPerPage(final Set<Long> containerIds, final GridParameters gridParameters) {
        List<AssignmentTeamDto> list = Lists.newArrayList();

        List<TeamInformation> teamsByWorkspaceId = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<List<TeamInformation>>() {
            @Override
            public List<TeamInformation> execute() {
                if (CollectionUtils.isNotEmpty(containerIds)) {
                    return _userManagementTeamService.findAllNamesWithSortingAndFiltering(gridParameters, containerIds);
                } else {
                    return _userManagementTeamService.findAllNamesWithSortingAndFiltering(gridParameters, null);
                }
            }
        });

        if (CollectionUtils.isNotEmpty(teamsByWorkspaceId)) {
            for (TeamInformation team : teamsByWorkspaceId) {
                list.add(new AssignmentTeamDto(team.getId(), team.getName()));
            }
        }

        return list;
    }

    @Override
    public List<AssignmentTeamDto> getTeamsByContainers(final Set<Long> containerIds) {
        List<AssignmentTeamDto> list = Lists.newArrayList();

        List<Team> teamsByWorkspaceId = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<List<Team>>() {
            @Override
            public List<Team> execute() {
                if (CollectionUtils.isNotEmpty(containerIds)) {
                    return _userManagementTeamService.findTeamsByWorkspaceIds(containerIds);
                } else {
                    return _userManagementTeamService.findAll();
                }
            }
        });

        if (CollectionUtils.isNotEmpty(teamsByWorkspaceId)) {
            // Sorts a copy, so the list the service returned is left in its own order.
            List<Team> teams = Lists.newArrayList(teamsByWorkspaceId);
            Collections.sort(teams, TEAMS_COMPARE);
            for (Team team : teams) {
                list.add(new AssignmentTeamDto(team.getId(), team.getName()));
            }
        }

        return list;
    }

    /**
     * Type-ahead search over users and teams. Three selects share one pattern: individual users by
     * user name, team members by team or user name, and teams by name. Each select is limited to
     * 25 rows. The union removes duplicates and orders by team name, then user name. Each row
     * becomes an AssignmentEntry of user id, team id, user name, team name and a deleted flag, and
     * team rows carry user id -1.
     */
    @Override
    public List<AssignmentEntry> getUsersOrTeamsBySearchValue(final Set<Long> containerDefinitionIds, final String searchValue, final UserType userType) {
        List<AssignmentEntry> result = Lists.newArrayList();

        String schemaName = _dataAccessService.getDefaultSchemaName();
        // Lower-cases the text and puts an asterisk on each side, so Jo becomes *jo*. searchValue
        // is dereferenced, so it must be non-null.
        WildcardString searchValueString = new WildcardString("*" + searchValue.toLowerCase() + "*");

        // containerSearch true adds the two team columns, so this branch lines up column for
        // column with the other two. assignedToTeams false reaches users through their profiles
        // rather than agent_team.
        DataAccessSelectCriteria selectForIndividualUsers = createSelectForIndividualUsers(schemaName, true, searchValueString, false, containerDefinitionIds, userType);
        selectForIndividualUsers.limit(DEFAULT_LIMIT_TYPE_AHEAD);

        DataAccessSelectCriteria selectForTeams = createSelectForTeams(schemaName, containerDefinitionIds, searchValueString);
        selectForTeams.limit(DEFAULT_LIMIT_TYPE_AHEAD);

        DataAccessSelectCriteria selectForTeamUsers = createSelectForTeamUsers(schemaName, containerDefinitionIds, searchValueString);
        selectForTeamUsers.limit(DEFAULT_LIMIT_TYPE_AHEAD);

        DataAccessMultipleSelectCriteria union = CriteriaBuilder.createMultipleSelect();
        // The three branches share the same column aliases, which the order calls on team_name and
        // user_name rely on.
        union.unionAll(Lists.newArrayList(selectForIndividualUsers, selectForTeamUsers, selectForTeams), false).setDistinct(true)
                .order(new Column(TEAM_NAME)).order(new Column(USER_NAME));

        DynamicResultObject ro = _dataAccessService.executeCriteriaQuery(union);

        // Columns are read by position: 0 user id, 1 team id, 2 user name, 3 team name.
        for (Object[] rowData : ro.getRowsData()) {
            final Long userId = Long.valueOf(rowData[0].toString());
            boolean isUserDeleted = false;
            // When a row has no user name and a real user id (above zero), the name is filled from
            // the user's login, and only on this path is the deleted flag read. Team rows with
            // user id -1 skip the lookup.
            if (rowData[2] == null && userId > 0) {
                ApplicationUser user = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<ApplicationUser>() {
                    @Override
                    public ApplicationUser execute() {
                        return _userManagementService.getUserById(userId);
                    }
                });

                if (user != null) {
                    rowData[2] = user.getLogin();
                    isUserDeleted = user.getDeleteDate() != null;
                }
            }

            // Rows that skipped the lookup above always get a deleted flag of false.
            result.add(new AssignmentEntry(
                    userId,
                    Long.parseLong(rowData[1].toString()),
                    rowData[2].toString(),
                    rowData[TEAM_NAME_INDEX].toString(),
                    isUserDeleted));
        }

        return result;
    }

    /**
     * Team branch of the search: one row per team whose name matches the pattern, with user id -1
     * and a literal user name.
     */
    private DataAccessSelectCriteria createSelectForTeams(String schemaName, Set<Long> containerDefinitionIds, WildcardString searchValue) {
        DataAccessSelectCriteria select = CriteriaBuilder.createSelect();
        Column selectUserIdColumn = new Column(MINUS_ONE, USER_ID_NAME);
        Column selectTeamIdColumn = new Column(TEAM_ID_NAME, TEAM_ID_NAME);
        Column selectUserNameColumn = new Column(EMPTY_STRING, USER_NAME);
        Column selectTeamNameColumn = new Column(TEAM_NAME, TEAM_NAME);

        Table teamTable = new Table(schemaName, "team");

        select.select(selectUserIdColumn).select(selectTeamIdColumn).select(selectUserNameColumn).select(selectTeamNameColumn);
        select.from(teamTable).where(new SimpleExpression(new Column(TEAM_NAME), SimpleOperator.LIKE, searchValue));

        // Only the first id the set's iterator yields is tested for being positive; when it is,
        // all ids go into an IN condition on wksp_defn_id. An empty set, or a first id of zero or
        // below, searches the teams of every container.
        if (CollectionUtils.isNotEmpty(containerDefinitionIds) && containerDefinitionIds.iterator().next() > 0) {
            select.where(Restrictions.in(new Column("wksp_defn_id"), containerDefinitionIds));
        }

        return select;
    }

    /**
     * Builds a distinct select of users of one user type with no delete date, whose username
     * setting value can be matched against a pattern. containerSearch adds team id and team name
     * columns. assignedToTeams joins agent_team and moves the id restriction onto team ids.
     * getUsersOrTeamsBySearchValue calls it with containerSearch true and assignedToTeams false.
     */
    private DataAccessSelectCriteria createSelectForIndividualUsers(String schemaName, boolean containerSearch, WildcardString searchValue, boolean assignedToTeams,
            Set<Long> ids, UserType userType) {
        DataAccessSelectCriteria select = CriteriaBuilder.createSelect();
        select.distinct(true);

        Table appUserTable = new Table(schemaName, "app_user", APP_USER_ALIAS);
        Table appUserProfLinkTable = new Table(schemaName, "app_user_prof_link", APP_PROFILE_LINK_ALIAS);
        Table appUserProfTable = new Table(schemaName, "user_prof", APP_USER_PROF_ALIAS);
        Table appUserTypeTable = new Table(schemaName, "user_type", APP_USER_TYPE_ALIAS);
        Table agentTeamTable = new Table(schemaName, "agent_team", AGENT_TEAM_ALIAS);
        Table cfgSettingTable = new Table(schemaName, "cfg_setting", CFG_SETTING_ALIAS);
        Table cfgSettingValTable = new Table(schemaName, "cfg_setting_val", CFG_SETTING_VAL_ALIAS);
        Table teamTable = new Table(schemaName, TEAM_ALIAS, TEAM_ALIAS);

        Column appUserIdColumn = new Column(APP_USER_ALIAS + ".app_user_id");
        Column appUserProfLinkUserIdColumn = new Column(APP_PROFILE_LINK_ALIAS + ".app_user_id");
        Column userProfIdColumn = new Column(APP_USER_PROF_ALIAS + ".user_prof_id");
        Column userTypeIdColumn = new Column(APP_USER_TYPE_ALIAS + ".user_type_id");
        Column userProfUserTypeIdColumn = new Column(APP_USER_PROF_ALIAS + ".user_type_id");
        Column appUserProfLinkProfIdColumn = new Column(APP_PROFILE_LINK_ALIAS + ".user_prof_id");

        Column selectUserIdColumn = new Column(APP_USER_ALIAS + ".app_user_id", USER_ID_NAME);
        Column selectTeamIdColumn = new Column(MINUS_ONE, TEAM_ID_NAME);
        Column selectTeamNameColumn = new Column(EMPTY_STRING, TEAM_NAME);

        // Real team columns are used only when teams are joined and no ids are given; otherwise
        // the -1 and literal placeholders stay.
        if (assignedToTeams && CollectionUtils.isEmpty(ids)) {
            selectTeamIdColumn = new Column(TEAM_ALIAS + ".team_id", TEAM_ID_NAME);
            selectTeamNameColumn = new Column(TEAM_ALIAS + ".team_name", TEAM_NAME);
        }

        Column selectUserNameColumn = new Column(CFG_SETTING_VAL_ALIAS + ".string_val", USER_NAME);

        // Columns are added in the order user id, team id, user name, team name, which must match
        // the other union branches. Without containerSearch only the user id and user name are
        // selected.
        select.select(selectUserIdColumn);

        if (containerSearch) {
            select.select(selectTeamIdColumn);
        }

        select.select(selectUserNameColumn);

        if (containerSearch) {
            select.select(selectTeamNameColumn);
        }

        select.from(appUserTable);

        // The profile and user-type joins are needed for the user_type_name condition below and
        // for prof.defn_id when ids restrict by profile.
        if (!assignedToTeams || containerSearch) {
            select.innerJoin(appUserProfLinkTable, appUserIdColumn, appUserProfLinkUserIdColumn)
                    .innerJoin(appUserProfTable, userProfIdColumn, appUserProfLinkProfIdColumn)
                    .innerJoin(appUserTypeTable, userTypeIdColumn, userProfUserTypeIdColumn);
        }

        if (assignedToTeams) {
            select.innerJoin(agentTeamTable, appUserIdColumn, new Column(AGENT_TEAM_ALIAS + ".app_user_id"));

            // The team table is joined only when containerSearch is set, the only case in which
            // its columns are selected.
            if (containerSearch) {
                select.innerJoin(teamTable, new Column(TEAM_ALIAS + ".team_id"), new Column(AGENT_TEAM_ALIAS + ".team_id"));
            }
        }

        // Adds cfg_setting joined to cfg_setting_val as a second FROM entry, not joined to the
        // user tables. The EXISTS subselect below ties each setting value to the outer user.
        select.from(cfgSettingTable).innerJoin(cfgSettingValTable, new Column(CFG_SETTING_ALIAS +".cfg_setting_id"), new Column(CFG_SETTING_VAL_ALIAS + ".cfg_setting_id"));

        if (searchValue != null) {
            Column stringValColumn = new Column("string_val");
            select.where(new SimpleExpression(stringValColumn, SimpleOperator.LIKE, searchValue));
        }

        // The subselect compares val.owner_id with a profile id linked to the outer u.app_user_id,
        // so only a username value owned by one of that user's profiles qualifies.
        DataAccessSelectCriteria subSelect = getSubSelectForUserProfile(schemaName, appUserIdColumn);

        select.where(Restrictions.eq(new Column(CFG_SETTING_ALIAS + ".cfg_setting_const"), "username"));
        select.where(new ExistsExpression(subSelect));
        // The user type is compared here by enum name, while the DAO methods above receive its
        // ordinal.
        select.where(Restrictions.eq(new Column(APP_USER_TYPE_ALIAS + ".user_type_name"), userType.name()));

        select.where(Restrictions.isNull(appUserTable.getColumn("delete_date")));

        // Uses the same first-element test as createSelectForTeams before restricting by the ids.
        if (CollectionUtils.isNotEmpty(ids) && ids.iterator().next() > 0) {
            select.where(createSelectForContainer(assignedToTeams, ids));
        }

        return select;
    }

    /**
     * The ids are read as team ids when assignedToTeams is set and as profile definition ids
     * (prof.defn_id) otherwise.
     */
    private Condition createSelectForContainer(boolean assignedToTeams, Set<Long> ids) {
        Column column;
        if (assignedToTeams) {
            column = new Column(AGENT_TEAM_ALIAS + ".team_id");
        } else {
            column = new Column(APP_USER_PROF_ALIAS + ".defn_id");
        }

        return Restrictions.in(column, ids);
    }

    /**
     * Correlated subselect for the EXISTS condition. It refers to the outer user id column and to
     * val.owner_id from the outer query, so it only makes sense inside that query.
     */
    private DataAccessSelectCriteria getSubSelectForUserProfile(String schemaName, Column appUserIdColumn) {
        DataAccessSelectCriteria subSelect = CriteriaBuilder.createSelect();

        String linkAlias = APP_PROFILE_LINK_ALIAS;
        subSelect
            .select(new Column("user_prof_id"))
            .from(new Table(schemaName, "app_user_prof_link", linkAlias))
            .where(Restrictions.eq(appUserIdColumn, new Column(linkAlias + ".app_user_id")))
            .where(Restrictions.eq(new Column(CFG_SETTING_VAL_ALIAS + ".owner_id"), new Column("user_prof_id")));

        return subSelect;
    }

    /**
     * Team-member branch of the search: one row per agent_team membership, carrying the member's
     * username setting value and the team's name. Here the setting value joins straight on the
     * profile link's user_prof_id, so no EXISTS subselect is used.
     */
    private DataAccessSelectCriteria createSelectForTeamUsers(String schemaName, Set<Long> containerDefinitionIds, WildcardString searchValue) {
        DataAccessSelectCriteria select = CriteriaBuilder.createSelect();

        Table agentTeamTable = new Table(schemaName, "agent_team", AGENT_TEAM_ALIAS);
        Table teamTable = new Table(schemaName, TEAM_ALIAS, TEAM_ALIAS);
        Table appUserTable = new Table(schemaName, "app_user", APP_USER_ALIAS);
        Table appUserProfLinkTable = new Table(schemaName, "app_user_prof_link", APP_PROFILE_LINK_ALIAS);
        Table cfgSettingTable = new Table(schemaName, "cfg_setting", CFG_SETTING_ALIAS);
        Table cfgSettingValTable = new Table(schemaName, "cfg_setting_val", CFG_SETTING_VAL_ALIAS);

        Column appUserIdColumn = new Column(APP_USER_ALIAS + ".app_user_id");
        Column appUserProfLinkUserIdColumn = new Column(APP_PROFILE_LINK_ALIAS + ".app_user_id");

        Column selectUserIdColumn = new Column(APP_USER_ALIAS + ".app_user_id", USER_ID_NAME);
        Column selectTeamIdColumn = new Column(AGENT_TEAM_ALIAS + ".team_id", TEAM_ID_NAME);
        Column selectUserNameColumn = new Column(CFG_SETTING_VAL_ALIAS + ".string_val", USER_NAME);
        Column selectTeamNameColumn = new Column(TEAM_ALIAS + ".team_name", TEAM_NAME);
        select.select(selectUserIdColumn).select(selectTeamIdColumn).select(selectUserNameColumn).select(selectTeamNameColumn);

        select.from(agentTeamTable)
            .innerJoin(teamTable, new Column(AGENT_TEAM_ALIAS + ".team_id"), new Column(TEAM_ALIAS + ".team_id"))
            .innerJoin(appUserTable, appUserIdColumn, new Column(AGENT_TEAM_ALIAS + ".app_user_id"))
            .innerJoin(appUserProfLinkTable, appUserIdColumn, appUserProfLinkUserIdColumn)
            .innerJoin(cfgSettingValTable, new Column(CFG_SETTING_VAL_ALIAS + ".owner_id"), new Column(APP_PROFILE_LINK_ALIAS + ".user_prof_id"))
            .innerJoin(cfgSettingTable, new Column(CFG_SETTING_ALIAS + ".cfg_setting_id"), new Column(CFG_SETTING_VAL_ALIAS + ".cfg_setting_id"));

        // Restricts by the team's workspace, with the same first-element test as the other
        // branches.
        if (CollectionUtils.isNotEmpty(containerDefinitionIds) && (containerDefinitionIds.iterator().next() > 0)) {
            select.where(Restrictions.in(new Column(TEAM_ALIAS + ".wksp_defn_id"), containerDefinitionIds));
        }

        select.where(Restrictions.eq(new Column(CFG_SETTING_ALIAS + ".cfg_setting_const"), "username"));

        // Both LIKE conditions use the same pattern, one on the team name and one on the user
        // name, and they are combined through MultipleConditionExpression.
        Condition teamCondition = new SimpleExpression(new Column("team_name"), SimpleOperator.LIKE, searchValue);
        Condition userCondition = new SimpleExpression(new Column("string_val"), SimpleOperator.LIKE, searchValue);

        Condition condition = new MultipleConditionExpression(Lists.newArrayList(teamCondition, userCondition));
        select.where(condition);

        // Memberships whose user has a delete date are dropped.
        select.where(Restrictions.isNull(appUserTable.getColumn("delete_date")));

        return select;
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.business.container.assignment.AssignmentHelper#getUsersByItemDefinitions(java.lang.String[])
     */
    @Override
    public List<AssignmentComponentDto> getUsersByItemDefinitions(String[] itemIdsAsStrings) {
        // Each string is parsed with Long.parseLong, so a non-numeric entry throws
        // NumberFormatException. Each id resolves to its active item version and then to a
        // container definition id. The set collapses duplicates, so two items of one container
        // yield one id.
        Set<Long> containerIds = Sets.newHashSet();
        ItemDefinitionVersion item = null;
        for (String itemId : itemIdsAsStrings) {
            item = (ItemDefinitionVersion) _definitionService.findActiveVersionByDefinitionId(Long.parseLong(itemId));
            containerIds.add(item.getContainerDefinitionVersion().getDefinition().getId());
        }

        // Users with a delete date are left out, as in getUsersByTeam.
        return getContainersUsers(containerIds, false);
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.business.container.assignment.AssignmentHelper#matchAssignees(java.lang.Long, java.lang.Long, java.lang.Long)
     */
    @Override
    public List<AssignmentComponentDto> matchAssignees(final Long itemDefinitionVersionId, final Long dynamicItemId, final Long targetFieldId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("matchAssignees: get by itemDefinitionVersionId = {0}, dynamicItemId = {1}, targetFieldId = {2}",
                    itemDefinitionVersionId, dynamicItemId, targetFieldId);
        }

        // Finds which assignments of the given item can carry over to targetFieldId. The target
        // field's parent item and that item's container decide which teams and users are allowed.
        // matchCompatibleFields decides which field of the given item's version supplies the
        // assignments.
        ItemDefinitionVersion itemVersion = _definitionService.getById(itemDefinitionVersionId, ItemDefinitionVersion.class);
        FieldDefinitionVersion targetFieldVersion = _definitionService.getById(targetFieldId, FieldDefinitionVersion.class);

        ItemDefinitionVersion targetItemVersion = targetFieldVersion.getParentItemDefinitionVersion();
        Long targetContainerDefinitionId = targetItemVersion.getContainerDefinitionVersion().getDefinition().getId();
        Map<FieldDefinitionVersion, FieldDefinitionVersion> compatibleFieldPairs = _definitionService.matchCompatibleFields(
                targetItemVersion.getId(), itemDefinitionVersionId
        );

        // The map is keyed by target field. When no compatible field exists, an empty list is
        // returned before any user or team lookup.
        FieldDefinitionVersion matchedSourceFieldVersion = compatibleFieldPairs.get(targetFieldVersion);
        if (matchedSourceFieldVersion == null) {
            return Lists.newArrayList();
        }

        // Allowed ids are the teams of the target container and the users that findByWorkspaceId
        // returns for it.
        final Collection<Long> targetItemTeamsIds = getContainerTeamsIds(targetContainerDefinitionId);
        final Collection<Long> targetItemUsersIds = getContainerUsersIds(targetContainerDefinitionId);

        Long itemDefinitionId = itemVersion.getDefinition().getId();
        // Assignments are read by the item's definition id, not its version id.
        Collection<Assignment> assignments = findAssigneesByItem(itemDefinitionId, dynamicItemId);
        Predicate<Assignment> targetAssignmentsPredicate = new Predicate<Assignment>() {
            @Override
            public boolean apply(Assignment input) {
                // Null entries are dropped. An assignment passes when either its team id or its
                // user id is among the allowed ids.
                if (input == null) {
                    return false;
                }
                return targetItemTeamsIds.contains(input.getTeamId()) ||
                        targetItemUsersIds.contains(input.getApplicationUserId());
            }
        };
        // Collections2.filter returns a lazy view, so this predicate and the field filter run only
        // while transformToAssignmentComponentDto iterates.
        assignments = Collections2.filter(assignments, targetAssignmentsPredicate);
        return transformToAssignmentComponentDto(filterAssignmentsByField(assignments, matchedSourceFieldVersion));
    }

    /**
     * Gets all assignments connected to the item, filtered by the given field.
     */
    @Override
    public List<AssignmentComponentDto> getAssignees(final Long itemDefinitionVersionId, final Long dynamicItemId, final Long fieldId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getAssignees: get by itemDefinitionVersionId = {0}, dynamicItemId = {1}, fieldId = {2}",
                    itemDefinitionVersionId, dynamicItemId, fieldId);
        }

        ItemDefinitionVersion itemVersion = _definitionService.getById(itemDefinitionVersionId, ItemDefinitionVersion.class);
        FieldDefinitionVersion fieldVersion = _definitionService.getById(fieldId, FieldDefinitionVersion.class);

        // The field version serves only to reach its definition id, which filterAssignmentsByField
        // compares against.
        Long itemDefinitionId = itemVersion.getDefinition().getId();
        List<Assignment> assignments = findAssigneesByItem(itemDefinitionId, dynamicItemId);

        return transformToAssignmentComponentDto(filterAssignmentsByField(assignments, fieldVersion));
    }

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.business.container.assignment.AssignmentHelper#transformAssignments(java.util.Collection)
     */
    @Override
    public List<Map<String, Object>> transformAssignments(Collection<Assignment> assignments) {
        // Each map holds teamId, which is -1 when the assignment has none, plus userId and
        // userName when a user is set and teamName when a team is set.
        return transformToAssignmentDto(assignments);
    }

    /**
     * Sets the user list as the team DTO's children, giving a one-level tree of a team and then
     * its users.
     */
    public AssignmentComponentDto convertTeamWithUsersToAssignmentComponentDto(Team team, List<AssignmentComponentDto> users) {
        AssignmentComponentDto teamDto = convertTeamToAssignmentComponentDto(team);
        teamDto.setChildren(users);
        return teamDto;
    }

    /**
     * Copies only the id and name; the assigned, deleted and team fields are left unset.
     */
    public AssignmentComponentDto convertTeamToAssignmentComponentDto(Team team) {
        AssignmentComponentDto teamDto = new AssignmentComponentDto();
        teamDto.setId(team.getId());
        teamDto.setName(team.getName());
        return teamDto;
    }

    /**
     * The shown name comes from one of the user's system profiles, not from the login, so each
     * call costs one profile lookup.
     */
    public AssignmentComponentDto convertUserToAssignmentComponentDto(final ApplicationUser user, final boolean assigned) {
        SystemProfile memberProfile = executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<SystemProfile>() {
            @Override
            public SystemProfile execute() {
                return _userManagementService.getAnySystemProfileByUserId(user.getId());
            }
        });

        AssignmentComponentDto userDto = new AssignmentComponentDto();
        userDto.setId(user.getId());
        userDto.setName(memberProfile.getUsername());
        userDto.setAssigned(assigned);
        userDto.setDeleted(user.getDeleteDate() != null);
        return userDto;
    }

    /**
     * Builds the assignment tree for a container set. There is one node per team of those
     * containers, with its members as children. An Individual Users node (id -1) holding the
     * containers' agents is added last, only when that list is non-empty. For example, two teams
     * and three agents give three nodes. A team whose members are all filtered out still gets a
     * node with an empty child list.
     */
    private List<AssignmentComponentDto> getContainersUsers(final Set<Long> containerIds, boolean deletedAlso) {
        List<AssignmentComponentDto> result = Lists.newArrayList();

        List<Team> findTeamsByWorkspaceIds = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<List<Team>>() {
            @Override
            public List<Team> execute() {
                return _userManagementTeamService.findTeamsByWorkspaceIds(containerIds);
            }
        });

        for (Team team : findTeamsByWorkspaceIds) {
            List<AssignmentComponentDto> userDtoList = Lists.newArrayList();
            convertUsersToDto(team.getMembers(), userDtoList, deletedAlso);
            result.add(convertTeamWithUsersToAssignmentComponentDto(team, userDtoList));
        }

        List<AssignmentComponentDto> userDtoList = collectIndividualUsers(containerIds, deletedAlso);
        if (CollectionUtils.isNotEmpty(userDtoList)) {
            result.add(convertTeamWithUsersToAssignmentComponentDto(_generalTeam, userDtoList));
        }

        return result;
    }

    /**
     * deletedAlso picks the lookup that includes deleted agents. The users pass through a HashSet,
     * which collapses duplicates by ApplicationUser equality and drops the service's order.
     */
    private List<AssignmentComponentDto> collectIndividualUsers(Collection<Long> containerDefinitionIds, boolean deletedAlso) {
        Set<ApplicationUser> allUsers = Sets.newHashSet();

        Collection<ApplicationUser> agents = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<Collection<ApplicationUser>>() {
            @Override
            public Collection<ApplicationUser> execute() {
                if (deletedAlso) {
                    return _userManagementService.findAllAgentsByDefinitionIds(containerDefinitionIds);
                } else {
                    return _userManagementService.findAgentsByDefinitionIds(containerDefinitionIds);
                }
            }
        });

        allUsers.addAll(agents);

        List<AssignmentComponentDto> userDtoList = Lists.newArrayList();
        convertUsersToDto(allUsers, userDtoList, deletedAlso);

        return userDtoList;
    }

    /**
     * Appends to the given list instead of returning one. Users with a delete date are skipped
     * unless deletedAlso is set, and every entry is marked as not assigned.
     */
    private void convertUsersToDto(Collection<ApplicationUser> users, List<AssignmentComponentDto> dtos, boolean deletedAlso) {
        for (ApplicationUser user : users) {
            if (!deletedAlso && user.getDeleteDate() != null) {
                continue;
            }
            dtos.add(convertUserToAssignmentComponentDto(user, false));
        }
    }

    /**
     * Ids of the users findByWorkspaceId returns for the container, used in the membership test of
     * matchAssignees.
     */
    private Collection<Long> getContainerUsersIds(final Long targetContainerDefinitionId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getContainerUsersIds: get by targetContainerDefinitionId = {0}", targetContainerDefinitionId);
        }

        List<ApplicationUser> targetItemUsers = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<List<ApplicationUser>>() {
            @Override
            public List<ApplicationUser> execute() {
                return _userManagementService.findByWorkspaceId(targetContainerDefinitionId);
            }
        });

        return AssignmentUtils.getUserIds(targetItemUsers);
    }

    /**
     * Ids of the container's teams, used in the same test.
     */
    private Collection<Long> getContainerTeamsIds(final Long targetContainerDefinitionId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getContainerTeamsIds: get by targetContainerDefinitionId = {0}", targetContainerDefinitionId);
        }

        List<Team> targetItemTeams = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<List<Team>>() {
            @Override
            public List<Team> execute() {
                return _userManagementTeamService.findTeamsByWorkspaceId(targetContainerDefinitionId);
            }
        });

        return AssignmentUtils.getTeamIds(targetItemTeams);
    }

    /**
     * Builds one map per assignment, in input order. Every assignment with a team triggers a team
     * lookup, and the user name comes from UserUtils by id.
     */
    private List<Map<String, Object>> transformToAssignmentDto(Collection<Assignment> assignments) {
        List<Map<String, Object>> assigneesList = Lists.newArrayList();
        for (final Assignment assignment : assignments) {
            Long teamId = assignment.getTeamId();

            // A null team id is stored as -1, matching _generalTeam, and no team name is added for
            // it.
            if (teamId == null) {
                teamId = -1L;
            }
            Map<String, Object> map = Maps.newHashMap();

            Long userId = assignment.getApplicationUserId();
            if (userId != null) {
                map.put("userId", userId);
                map.put("userName", UserUtils.getAnyUserNameByIdUnsecured(userId) );
            }

            map.put("teamId", teamId);

            if (-1 != teamId) {
                Team team = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<Team>() {
                    @Override
                    public Team execute() {
                        return _userManagementTeamService.getLightTeamById(assignment.getTeamId());
                    }
                });
                map.put("teamName", team.getName());
            }

            assigneesList.add(map);
        }

        return assigneesList;
    }

    /**
     * Turns assignments into DTOs marked as assigned. The team is resolved first, so a user
     * assigned without a team gets team id -1 and the name Individual Users. An assignment with a
     * team but no user becomes a team DTO, and one with neither is skipped.
     */
    private List<AssignmentComponentDto> transformToAssignmentComponentDto(Collection<Assignment> assignments) {
        List<AssignmentComponentDto> assigneesList = Lists.newArrayList();
        for (Assignment assignment : assignments) {
            final Team team = getTeamById(assignment.getTeamId());
            if (assignment.getApplicationUserId() != null) {
                final Long userId = assignment.getApplicationUserId();
                ApplicationUser user = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<ApplicationUser>() {
                    @Override
                    public ApplicationUser execute() {
                        return _userManagementService.getAnyUserById(userId);
                    }
                });

                AssignmentComponentDto userDto = convertUserToAssignmentComponentDto(user, true);
                userDto.setTeamId(team.getId());
                userDto.setTeamName(team.getName());
                assigneesList.add(userDto);
            } else if (assignment.getTeamId() != null) {
                assigneesList.add(convertTeamToAssignmentComponentDto(team));
            }
        }

        return assigneesList;
    }

    /**
     * A null id maps to the shared _generalTeam; any other id is looked up with getLightTeamById.
     */
    private Team getTeamById(final Long teamId) {
        Team team = null;
        if (teamId == null) {
            team = _generalTeam;
        } else {
            team = executeWithComponentContext(SYSTEM, new SessionContextExecutionCallback<Team>() {
                @Override
                public Team execute() {
                    return _userManagementTeamService.getLightTeamById(teamId);
                }
            });
        }
        return team;
    }

    /**
     * Compares against the field's definition id, not its version id. The result is a lazy Guava
     * view over the given collection.
     */
    private Collection<Assignment> filterAssignmentsByField(Collection<Assignment> assignments, FieldDefinitionVersion field) {
        return Collections2.filter(assignments, new FilterByField(field.getDefinition().getId()));
    }

}
