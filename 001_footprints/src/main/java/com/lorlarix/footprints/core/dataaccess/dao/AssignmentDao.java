/*
 * Declares assignment queries beyond BaseDao: by user, by team, by item or item field, and across
 * many items at once. A matching pair of methods lists and counts user information for a set of
 * containers.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.google.common.collect.Multimap;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserInformation;

import java.util.List;
import java.util.Set;

public interface AssignmentDao extends BaseDao<Assignment> {

    public static final String GENERAL_TEAM_NAME = "Individual Users";
    public static final long GENERAL_TEAM_ID = -1;

    public final static String TEAM_ID = "teamId";
    public final static String USER_ID = "userId";

    /**
     * Retrieve list of assignments for User
     *
     * @param userId
     * @return list of assignments
     */

    List<Assignment> findByUserId(final Long userId);
    /**
     * Retrieve list of assignments for Team
     *
     * @param teamId
     * @return list of assignments
     */

    List<Assignment> findByTeamId(final Long teamId);

    List<Assignment> findByItemId(long definitionId, final long dynamicItemId);

    /**
     * One multimap carries many item ids, so all their assignments come back in a single call
     * rather than one findByItemId call per item.
     */
    public List<Assignment> findAllForItems(final Multimap<Long, Long> dynamicItemsContainerIds);

    List<Assignment> findByItemIdAndFieldId(long definitionId,
            final long dynamicItemId, final long attachmentFieldId, boolean areAttachmentFields);

    List<UserInformation> findUserInfoByContainerIdAndParams(QueryExecutionCriteria queryExecutionCriteria, final Set<Long> containerIds, int userType, Long teamId);

    /**
     * Takes the same arguments as findUserInfoByContainerIdAndParams, so a caller can fetch one
     * page with that method and the total with this one.
     */
    Integer countUserInfoByContainerIdAndParams(QueryExecutionCriteria queryExecutionCriteria, final Set<Long> containerIds, int userType, Long teamId);
}
