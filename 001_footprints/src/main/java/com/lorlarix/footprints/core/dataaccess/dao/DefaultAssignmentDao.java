/*
 * Reads assignments by user, team or item through the named queries of the Assignment entity, and
 * lists or counts user information with paging, sorting and filters. Lookups over many items are
 * split per definition and then into chunks that fit an in expression, and the results are
 * gathered into one list. The user information list and its count build their parameters through
 * the same helper, so a count matches the list it describes.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserInformation;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link AssignmentDao}.
 */
@Repository("assignmentDao")
public class DefaultAssignmentDao extends DefaultBaseDao<Assignment> implements AssignmentDao {

    /** Stands for "any container" and "any team" in the user information query. */
    private static final long ANY = -1L;

    public DefaultAssignmentDao() {
        super(Assignment.class);
    }

    @Override
    public List<Assignment> findByUserId(final Long userId) {
        // A null id fails here before any query is run.
        Validate.notNull(userId);
        // The parameter name is the shared USER_ID constant, which the named query must use as
        // well.
        return executeNamedQuery(Assignment.FIND_BY_USER_ID, new QueryParameter(USER_ID, userId));
    }

    @Override
    public List<Assignment> findByTeamId(final Long teamId) {
        Validate.notNull(teamId);
        // Same pattern as the user lookup, bound under the shared TEAM_ID name.
        return executeNamedQuery(Assignment.FIND_BY_TEAM_ID, new QueryParameter(TEAM_ID, teamId));
    }

    @Override
    public List<Assignment> findByItemId(long definitionId, final long dynamicItemId) {
        // The parameter names itemDefinitionId and itemId must match those in the named query.
        return executeNamedQuery(Assignment.FIND_BY_ITEM_ID, new QueryParameter("itemDefinitionId", definitionId),
                new QueryParameter("itemId", dynamicItemId));
    }

    /**
     * {@inheritDoc} The multimap holds item ids by definition id; the ids are queried in chunks
     * that the database accepts in an in expression.
     */
    @Override
    public List<Assignment> findAllForItems(final Multimap<Long, Long> dynamicItemsContainerIds) {
        List<Assignment> assignments = new ArrayList<>();
        // A null or empty multimap gives an empty list and runs no query.
        if (dynamicItemsContainerIds == null || dynamicItemsContainerIds.isEmpty()) {
            return assignments;
        }
        // The chunk size is the database limit for an in expression; for example, 2500 item ids
        // with a limit of 1000 run three queries of 1000, 1000 and 500 ids.
        int chunkSize = getMaxParametersNumberForInExpression();
        // asMap groups the item ids per definition, so each query binds exactly one definition id.
        for (Map.Entry<Long, Collection<Long>> entry : dynamicItemsContainerIds.asMap().entrySet()) {
            for (List<Long> itemIds : Iterables.partition(entry.getValue(), chunkSize)) {
                List<Assignment> found = executeNamedQuery(Assignment.FIND_BY_ITEM_IDS, new QueryParameter(
                        "itemDefinitionId", entry.getKey()), new QueryParameter("itemIds", new ArrayList<>(itemIds)));
                // Results are appended without removing duplicates, in definition and then chunk
                // order.
                assignments.addAll(found);
            }
        }
        return assignments;
    }

    /**
     * {@inheritDoc} Both kinds of assignment field are stored alike, so the flag does not change the
     * query.
     */
    @Override
    public List<Assignment> findByItemIdAndFieldId(long definitionId, final long dynamicItemId,
            final long attachmentFieldId, boolean areAttachmentFields) {
        // The attachmentFieldId argument is bound as fieldId whether or not the fields are
        // attachment fields.
        return executeNamedQuery(Assignment.FIND_BY_ITEM_ID_AND_FIELD_ID, new QueryParameter("itemDefinitionId",
                definitionId), new QueryParameter("itemId", dynamicItemId), new QueryParameter("fieldId",
                attachmentFieldId));
    }

    /**
     * {@inheritDoc} userType is the ordinal of the user type; a null teamId means any team, and no
     * container ids means any container.
     */
    @Override
    public List<UserInformation> findUserInfoByContainerIdAndParams(QueryExecutionCriteria queryExecutionCriteria,
            final Set<Long> containerIds, int userType, Long teamId) {
        Validate.notNull(queryExecutionCriteria);
        // Paging comes from the criteria's first result and maximum, alongside its ordering and
        // filter parameters.
        return executeNamedQueryForObjectWithLimitsAndSortingAndResultTransformer(
                Assignment.FIND_USER_INFO_BY_CONTAINER_ID_AND_PARAMS, Assignment.USER_INFORMATION_RESULT_MAPPING,
                createUserInfoParameters(containerIds, userType, teamId),
                queryExecutionCriteria.getQueryOrderParameters(), queryExecutionCriteria.getQueryFilterParameters(),
                queryExecutionCriteria.getFirstResult(), queryExecutionCriteria.getMaxQueryResults(),
                UserInformation.class);
    }

    @Override
    public Integer countUserInfoByContainerIdAndParams(QueryExecutionCriteria queryExecutionCriteria,
            final Set<Long> containerIds, int userType, Long teamId) {
        Validate.notNull(queryExecutionCriteria);
        // The count runs the same named query with the same parameters and filters, but without
        // ordering or paging.
        return executeNamedQueryForObjectCountWithParams(Assignment.FIND_USER_INFO_BY_CONTAINER_ID_AND_PARAMS,
                createUserInfoParameters(containerIds, userType, teamId),
                queryExecutionCriteria.getQueryFilterParameters());
    }

    private List<QueryParameter> createUserInfoParameters(Set<Long> containerIds, int userType, Long teamId) {
        // An empty or null set becomes the single value ANY (-1); for example, {} gives [-1] and
        // {5, 7} gives [5, 7].
        Collection<Long> containers = CollectionUtils.isEmpty(containerIds) ? Collections.singletonList(ANY)
                : new ArrayList<>(containerIds);
        // The user type is picked by its ordinal, so a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException; the base parameters come from DefaultUserDao and are
        // then extended here.
        List<QueryParameter> parameters = DefaultUserDao.createUserInfoParameters(UserType.values()[userType]);
        parameters.add(new QueryParameter("containerIds", containers));
        // A null team id is bound as ANY, so the query does not narrow by team.
        parameters.add(new QueryParameter(TEAM_ID, teamId == null ? ANY : teamId));
        return parameters;
    }
}
