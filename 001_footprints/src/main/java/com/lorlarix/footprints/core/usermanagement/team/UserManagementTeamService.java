package com.lorlarix.footprints.core.usermanagement.team;

import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.business.usermanagement.TeamInformation;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Errors default to the shared UserManagementServiceException, not this package's
 * TeamManagementServiceException. The name is a string the compiler does not check.
 */
@DefaultServiceException("com.lorlarix.footprints.core.usermanagement.UserManagementServiceException")
public interface UserManagementTeamService extends ApplicationService {
	/**
	 * Returns all the teams that exist in a certain workspace.
	 * 
	 * @param workspaceId
	 *            the Id of the workspace
	 * @return the list of all available teams in the workspace.
	 */
	public List<Team> findTeamsByWorkspaceId(final Long workspaceId);

	/**
	 * Finds teams that have the item-level and process-level roles with the passed
	 * item definition id.
	 * 
	 * @param itemDefinitionId
	 *            Item Definition's ID.
	 */
	public List<Team> findByItemDefinitionId(final Long itemDefinitionId);

	/**
	 * Finds teams that have the item-level and process-level roles with any of the passed item
	 * definition ids.
	 */
	public List<Team> findByItemDefinitionIds(final Set<Long> itemDefinitionIds);

	/**
	 * Returns all the teams that exist in the system.
	 * 
	 * @return the list of all available teams in the system.
	 */
	public List<Team> findAll();

	/**
	 * Returns the counts of all the teams that exist in the system.
	 * 
	 * @return the number of all available teams in the system.
	 */
	public Long countAll();

	/**
	 * Returns a list of teams between 2 boundaries.
	 * 
	 * @param firstIndex
	 *            the index of the first element to return
	 * @param maxNum
	 *            the maximum number of elements to return
	 * 
	 * @return the list of teams.
	 */
	public List<Team> findAll(final int firstIndex, final int maxNum);

	/**
	 * Returns a list of teams between 2 boundaries constrained by a criteria.
	 * 
	 * @param firstIndex
	 *            the index of the first element to return
	 * @param maxNum
	 *            the maximum number of elements to return
	 * @param params
	 *            the grid parameters constraining the list
	 * @return the list of teams.
	 */
	public List<Team> findAll(final int firstIndex, final int maxNum, final GridParameters params);

	/**
	 * Adds a new team.
	 * 
	 * @param newTeam
	 *            the team to be added.
	 * @param userIds
	 *            The Ids of users/team members of this team.
	 * @param workspaceId
	 *            The workspace id of the team.
	 * 
	 * @return the added team.
	 */
	public Team addTeam(final Team newTeam, final List<Long> userIds, final Long workspaceId);

	/**
	 * Checks certain Team with the passed name and workspace exists or not.
	 */
	public boolean checkTeamExistsByNameAndWorkspaceId(final String teamName, final Long workspaceId, final Long teamId);

	/**
	 * Removes Team using its Id.
	 * 
	 * @param teamId
	 *            Team Id.
	 */
	public void removeTeam(final Long teamId);

	/**
	 * Gets a certain team using its Id with all its related team members.
	 * 
	 * @param teamId Team Id.
	 * @return A filled with its related data Team object.
	 */
	public Team getTeamById(final Long teamId);

	/**
	 * Gets team members for a certain team Id.
	 */
	public List<ApplicationUser> findTeamMembers(final Long teamId);

	/**
	 * Gets a certain Team using its Id with all its main data.
	 * 
	 * @param teamId Team Id.
	 * @return A filled with its main data Team object.
	 */
	public Team getLightTeamById(final Long teamId);

	/**
	 * Updates the team with it's associated users.
	 * 
	 * @param team
	 *            the team's data to be updated need to be filled.
	 * @param memberIds
	 * 			   Team members to add or remove.
	 * @param workspaceId
	 * 			   Workspace ID.
	 * 
	 * @return The updated team.
	 */
	public Team updateTeam(final Team team, final List<Long> memberIds, final Long workspaceId);

	/**
	 * Removes a team member.
	 */
	public void removeTeamMember(final ApplicationUser participant);

	/**
	 * Updates a team object.
	 * 
	 * @param teamToUpdate
	 * @return The updated team object.
	 */
	public Team updateTeam(final Team teamToUpdate);

	/**
	 * Finds a list of teams for the passed user Id, it doesn't include the team members and doesn't include
	 * workspace ID.
	 * 
	 * @param userId
	 * 
	 * @return The list of teams that are defined by the passed user Id.
	 */
	public List<Team> findLightTeamsByUserId(final long userId);

	/**
	 * Finds a list of teams for the passed user Id and item definition Id, it doesn't include the team members
	 * and doesn't include workspace ID.
	 * 
	 * @param userId
	 * @param itemDefinitionId
	 * 
	 * @return The list of teams that are defined by the passed user Id.
	 */
	public List<Team> findLightTeamsByUserIdAndItemDefId(final Long userId, final Long itemDefinitionId);

	/**
	 * Finds a list of teams for the passed workspaces IDs.
	 * 
	 * @param workspaceIds workspaces IDs.
	 * 
	 * @return The list of teams that are defined by the passed workspaces IDs.
	 */
	public List<Team> findTeamsByWorkspaceIds(final Collection<Long> workspaceIds);

	/**
	 * @param name
	 *            The team's name.
	 * @param workspaceId
	 *            The team's workspace Id.
	 * @return Team with passed name and workspace ID.
	 */
	public Team getLightTeamByNameAndWorkspaceId(final String name, final Long workspaceId);

	/**
	 * Finds a list of teams for the passed team IDs, it doesn't include the team members and
	 * workspace ID.
	 * 
	 * @param teamIds
	 * 
	 * @return The list of teams that are defined by the passed team IDs.
	 */
	public List<Team> findLightTeamsByTeamIds(Collection<Long> teamIds);

	/**
	 * Get all teams by container Id.
	 * 
	 * @param containerId
	 *            The related container Id.
	 * 
	 * @return List<Team>.
	 */
	public List<Team> findLightTeamsByContainerId(final Long containerId);

	/**
	 * Get all teams for the application.
	 * 
	 * @return List<Team>.
	 */
	public List<Team> findAllLightTeams();

	/**
	 * Returns TeamInformation rows rather than Team objects. To keep a page's rows and its total
	 * from the count method below consistent, give both the same grid parameters and workspace
	 * IDs.
	 */
	public List<TeamInformation> findAllWithSortingAndFiltering(final GridParameters gridParameters, Set<Long> workspaceIds);

	/**
	 * Returns an int, while countAll returns a Long. It takes the same arguments as the find
	 * method above, so the two can describe the same set of teams.
	 */
	public int countAllWithSortingAndFiltering(final GridParameters gridParameters, Set<Long> workspaceIds);

	/**
	 * Has the same parameters as findAllWithSortingAndFiltering and also returns TeamInformation
	 * rows.
	 */
	public List<TeamInformation> findAllNamesWithSortingAndFiltering(final GridParameters gridParameters, Set<Long> workspaceIds);
	
	/**
	 * Takes only the team, unlike updateTeam(team, memberIds, workspaceId). This is the separate
	 * entry point used for imports.
	 */
	public Team updateTeamFromImports(Team team);
	
	/**
	 * Verifies if the user is a member of the team data provided here.
	 * 
	 * @param userId
	 *            ID of the user who should be verified
	 * @param team
	 *            The evaluated {@link Team} with data provided (e.g. team ID)
	 * @return {@code true} in case the user is member of the team.
	 */
	boolean isUserMemberOfTeam(final Long userId, Team team);
}
