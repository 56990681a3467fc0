package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.search.query.GridParameters;

import java.util.Collection;
import java.util.List;

public interface TeamDao extends BaseDao<Team> {

	List<Team> findByWorkspaceId(Long workspaceId);

	List<Team> findByItemDefinitionId(Long itemDefinitionId);

	List<Team> findAll();
	
	/**
	 * Paginated list of teams
	 * @param page
	 * @param pageSize
	 * @param gridParms
	 */
	List<Team> findAll(int page, int pageSize, GridParameters gridParms);
	
    /**
     * Count companion to the paged findAll; it returns a boxed Long.
     */
    public Long countAll();
    
    /**
     * Lightweight team by name and workspace
     */
	Team getLightTeamByNameAndWorkspaceId(String name, Long workspaceId);
	
	/**
	 * The Light finders return lightweight teams, while findTeamsByUserId returns full teams.
	 */
	List<Team> findLightTeamsByUserId(Long userId);
	
	/**
	 * Find lightweight teams for a given user id and container definition id
	 * @param userId
	 * @param containerDefinitionId
	 */
	List<Team> findLightTeamsByUserIdAndItemDefId(
	        Long userId, Long containerDefinitionId);
	
	/**
	 * Keyed by container id, while findLightTeamsByUserIdAndItemDefId takes a container definition
	 * id.
	 */
	List<Team> findLightTeamsByContainerId(Long containerId);

	List<Team> findAllLightTeams();
	
	List<Team> findTeamsByUserId(Long userId);

	Team getLightTeamById(Long teamId);
	
	/**
	 * Takes a collection of workspace ids, unlike findByWorkspaceId, which takes one id.
	 */
	List<Team> findTeamsByWorkspaceIds(Collection<Long> workspaceIds);
	
	/**
	 * Find the team with the given id for the given user
	 * @param teamId
	 * @param userId
	 */
	public Team findTeamByTeamIdAndUserId(Long teamId, Long userId);
	
	/**
	 * @param teamIds
	 */
	List<Team> findLightTeamsByTeamIds(Collection<Long> teamIds);
	
}
