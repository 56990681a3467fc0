/*
 * Declares lookups of assignees and of the users and teams that can be assigned, by item, field,
 * team or container, returned as whole lists, counts or pages. Paged variants take either
 * QueryExecutionCriteria or GridParameters, and container scopes come as one id or a set of ids.
 */
package com.lorlarix.footprints.business.container.assignment;

import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserInformation;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.search.query.GridParameters;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AssignmentHelper {

	List<Assignment> findAssigneesByItem(long itemDefinitionId, long itemId);

	List<Assignment> findAssigneesByItemAndField(long itemDefinitionId, long itemId, long fieldId);

	List<Assignment> findAssigneesByItemAndFieldWithoutCache(long itemDefinitionId, long itemId, long fieldId);

	List<AssignmentComponentDto> getUsersByTeam(Long containerDefinitionId);

	List<AssignmentComponentDto> getAllUsersByTeam(Long containerDefinitionId);

	Integer countUsersByTeam(Long id, Boolean isTeam);

	/**
	 * Takes the same container ids, team id, flag, criteria and user type, in the same order, as
	 * the first paged getUsersByTeamPerPage below, so a count and its page can be asked for with
	 * one set of arguments.
	 */
	Integer countAllUsersWithFiltering(Set<Long> containerIds, Long teamId, Boolean isTeam, QueryExecutionCriteria queryExecutionCriteria, UserType userType);

	Integer countUsersByContainerIds(Set<Long> ids);

	List<AssignmentUserDto> getUsersByTeamPerPage(Set<Long> containerIds, Long teamId, Boolean isTeam, QueryExecutionCriteria queryExecutionCriteria, UserType userType);

	Collection<UserInformation> findAllUsersInfoWithSortingGrouping(QueryExecutionCriteria queryExecutionCriteria, Set<Long> containerIds, UserType userType, Long teamId);

	/**
	 * Overload of the paged user lookup taking GridParameters in place of the team id, flag and
	 * criteria.
	 */
	List<AssignmentUserDto> getUsersByTeamPerPage(Set<Long> containerIds, GridParameters gridParameters, UserType userType);

	List<AssignmentTeamDto> getTeamsByContainerPerPage(Long containerDefinitionId, GridParameters gridParameters);

	List<AssignmentTeamDto> getTeamsByContainer(Long containerDefinitionId);

	List<AssignmentTeamDto> getTeamsByItem(Long containerItemDefinitionId);

	List<AssignmentTeamDto> getTeamsByItems(Set<Long> containerItemDefinitionIds);

	List<AssignmentTeamDto> getTeamsByContainersPerPage(Set<Long> containerIds, GridParameters gridParameters);

	List<AssignmentTeamDto> getTeamsByContainers(Set<Long> containerIds);

	List<AssignmentEntry> getUsersOrTeamsBySearchValue(Set<Long> containerDefinitionIds, String searchValue, UserType userType);

	List<AssignmentComponentDto> getUsersByItemDefinitions(String[] itemIdsAsStrings);

	List<AssignmentComponentDto> matchAssignees(Long itemDefinitionVersionId, Long dynamicItemId, Long targetFieldId);

	List<AssignmentComponentDto> getAssignees(Long itemDefinitionVersionId, Long dynamicItemId, Long fieldId);

	/**
	 * AssignmentAdditionalField stores this result under each assignment field's name when
	 * building values for search results.
	 */
	List<Map<String, Object>> transformAssignments(Collection<Assignment> assignments);

}
