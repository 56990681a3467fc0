/*
 * Manages teams through the team DAO, turns member id lists into users through the user DAO, and
 * checks the assignment DAO before a team is removed. Add and update first check that the name is
 * free in the workspace, then set the workspace and members and store the team. Grid listings turn
 * teams from findTeams into TeamInformation rows and cut a window with page. The count methods use
 * the same findTeams source, so they return the full count before paging. At startup the bean
 * hands its transactional proxy to a holder.
 */
package com.lorlarix.footprints.core.usermanagement.team;

import com.lorlarix.footprints.core.dataaccess.dao.AssignmentDao;
import com.lorlarix.footprints.core.dataaccess.dao.TeamDao;
import com.lorlarix.footprints.core.dataaccess.dao.UserDao;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.business.usermanagement.TeamInformation;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.operation.action.UserManagementTeamServiceDelegate;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.security.authentication.UserManagementTeamServiceHolder;
import com.lorlarix.footprints.core.usermanagement.UserManagementErrorCode;
import com.lorlarix.footprints.core.usermanagement.UserManagementServiceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import javax.annotation.PostConstruct;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Teams over the team DAO; members are the users of the team's member list.
 */
@Service
@Transactional
public class DefaultUserManagementTeamService implements UserManagementTeamService, UserManagementTeamServiceDelegate {

	@Autowired
	private TeamDao _teamDao;

	@Autowired
	private UserDao _userDao;

	@Autowired
	private AssignmentDao _assignmentDao;

	@Autowired
	private UserManagementTeamServiceHolder _userManagementTeamServiceHolder;

	/** This bean through its proxy (so that calls through the holder run in transactions). */
	@Autowired
	@Lazy
	private UserManagementTeamServiceDelegate _self;

	@PostConstruct
	public void init() {
		_userManagementTeamServiceHolder.setService(_self);
	}

	@Override
	public List<Team> findTeamsByWorkspaceId(final Long workspaceId) {
		return _teamDao.findByWorkspaceId(workspaceId);
	}

	@Override
	public List<Team> findByItemDefinitionId(final Long itemDefinitionId) {
		// A null, zero or negative id is rejected with a TeamManagementServiceException before the
		// DAO is queried.
		if (itemDefinitionId == null || itemDefinitionId <= 0) {
			throw new TeamManagementServiceException(TeamManagementErrorCode.WRONG_ITEM_DEFINITION_ID, String.valueOf(itemDefinitionId));
		}
		return _teamDao.findByItemDefinitionId(itemDefinitionId);
	}

	@Override
	public List<Team> findByItemDefinitionIds(final Set<Long> itemDefinitionIds) {
		List<Team> teams = new ArrayList<Team>();
		// Merges the teams of each id, keeping first-seen order and dropping duplicates by equals.
		// One invalid id aborts the whole call.
		for (Long itemDefinitionId : itemDefinitionIds) {
			for (Team team : findByItemDefinitionId(itemDefinitionId)) {
				if (!teams.contains(team)) {
					teams.add(team);
				}
			}
		}
		return teams;
	}

	@Override
	public List<Team> findAll() {
		return _teamDao.findAll();
	}

	@Override
	public Long countAll() {
		return _teamDao.countAll();
	}

	@Override
	public List<Team> findAll(final int firstIndex, final int maxNum) {
		// No grid parameters are passed to the DAO here.
		return _teamDao.findAll(firstIndex, maxNum, null);
	}

	@Override
	public List<Team> findAll(final int firstIndex, final int maxNum, final GridParameters params) {
		return _teamDao.findAll(firstIndex, maxNum, params);
	}

	@Override
	public Team addTeam(final Team newTeam, final List<Long> userIds, final Long workspaceId) {
		// With a null team id any team of that name in the workspace counts as a clash. toUsers
		// then fails on the first unknown user id, before anything is stored.
		if (checkTeamExistsByNameAndWorkspaceId(newTeam.getName(), workspaceId, null)) {
			throw new UserManagementServiceException(UserManagementErrorCode.TEAM_ALREADY_EXISTS, newTeam.getName());
		}
		newTeam.setWorkspaceId(workspaceId);
		newTeam.setMembers(toUsers(userIds));
		return _teamDao.add(newTeam);
	}

	@Override
	public boolean checkTeamExistsByNameAndWorkspaceId(final String teamName, final Long workspaceId, final Long teamId) {
		Team team = _teamDao.getLightTeamByNameAndWorkspaceId(teamName, workspaceId);
		// A team with the same name counts only if it is not the team being checked. Example: team
		// 7 "Ops" renamed to "Ops" with teamId 7 gives false, while another team 8 gives true.
		return team != null && (teamId == null || !team.getId().equals(teamId));
	}

	@Override
	public void removeTeam(final Long teamId) {
		Team team = getTeamById(teamId);
		// A team referenced by any assignment cannot be removed; its name goes into the error.
		if (!_assignmentDao.findByTeamId(teamId).isEmpty()) {
			throw new UserManagementServiceException(UserManagementErrorCode.TEAM_HAS_ASSIGNMENTS, team.getName());
		}
		_teamDao.remove(team);
	}

	@Override
	public Team getTeamById(final Long teamId) {
		Team team = _teamDao.findById(teamId);
		if (team == null) {
			throw new UserManagementServiceException(UserManagementErrorCode.TEAM_NOT_FOUND, String.valueOf(teamId));
		}
		return team;
	}

	@Override
	public Team getTeamById(final long teamId) {
		// Boxes the id and uses the Long overload, so it also throws TEAM_NOT_FOUND.
		return getTeamById(Long.valueOf(teamId));
	}

	@Override
	public List<ApplicationUser> findTeamMembers(final Long teamId) {
		// Returns a new list, so changes by the caller do not touch the team's member collection.
		return new ArrayList<ApplicationUser>(getTeamById(teamId).getMembers());
	}

	@Override
	public Team getLightTeamById(final Long teamId) {
		return _teamDao.getLightTeamById(teamId);
	}

	@Override
	public Team updateTeam(final Team team, final List<Long> memberIds, final Long workspaceId) {
		if (checkTeamExistsByNameAndWorkspaceId(team.getName(), workspaceId, team.getId())) {
			throw new UserManagementServiceException(UserManagementErrorCode.TEAM_ALREADY_EXISTS, team.getName());
		}
		team.setWorkspaceId(workspaceId);
		// A null memberIds keeps the current members; an empty list clears them, because toUsers
		// then returns an empty list.
		if (memberIds != null) {
			team.setMembers(toUsers(memberIds));
		}
		return _teamDao.update(team);
	}

	@Override
	public void removeTeamMember(final ApplicationUser participant) {
		for (Team team : _teamDao.findTeamsByUserId(participant.getId())) {
			// The user is taken out of each team by equals. The team lead is cleared by comparing
			// ids.
			team.getMembers().remove(participant);
			if (team.getTeamLead() != null && team.getTeamLead().getId().equals(participant.getId())) {
				team.setTeamLead(null);
			}
			_teamDao.update(team);
		}
	}

	@Override
	public Team updateTeam(final Team teamToUpdate) {
		return _teamDao.update(teamToUpdate);
	}

	@Override
	public List<Team> findLightTeamsByUserId(final long userId) {
		return _teamDao.findLightTeamsByUserId(userId);
	}

	@Override
	public List<Team> findLightTeamsByUserIdAndItemDefId(final Long userId, final Long itemDefinitionId) {
		return _teamDao.findLightTeamsByUserIdAndItemDefId(userId, itemDefinitionId);
	}

	@Override
	public List<Team> findTeamsByWorkspaceIds(final Collection<Long> workspaceIds) {
		if (workspaceIds == null || workspaceIds.isEmpty()) {
			return new ArrayList<Team>();
		}
		return _teamDao.findTeamsByWorkspaceIds(workspaceIds);
	}

	@Override
	public Team getLightTeamByNameAndWorkspaceId(final String name, final Long workspaceId) {
		return _teamDao.getLightTeamByNameAndWorkspaceId(name, workspaceId);
	}

	@Override
	public List<Team> findLightTeamsByTeamIds(final Collection<Long> teamIds) {
		if (teamIds == null || teamIds.isEmpty()) {
			return new ArrayList<Team>();
		}
		return _teamDao.findLightTeamsByTeamIds(teamIds);
	}

	@Override
	public List<Team> findLightTeamsByContainerId(final Long containerId) {
		return _teamDao.findLightTeamsByContainerId(containerId);
	}

	@Override
	public List<Team> findAllLightTeams() {
		return _teamDao.findAllLightTeams();
	}

	@Override
	public List<TeamInformation> findAllWithSortingAndFiltering(final GridParameters gridParameters, final Set<Long> workspaceIds) {
		List<TeamInformation> infos = new ArrayList<TeamInformation>();
		for (Team team : findTeams(workspaceIds)) {
			String leader = team.getTeamLead() == null ? null : team.getTeamLead().getLogin();
			infos.add(new TeamInformation(team.getId(), team.getName(), leader, null, null, team.getEmailNotificationType()));
		}
		return page(infos, gridParameters);
	}

	@Override
	public int countAllWithSortingAndFiltering(final GridParameters gridParameters, final Set<Long> workspaceIds) {
		return findTeams(workspaceIds).size();
	}

	@Override
	public List<TeamInformation> findAllNamesWithSortingAndFiltering(final GridParameters gridParameters, final Set<Long> workspaceIds) {
		List<TeamInformation> infos = new ArrayList<TeamInformation>();
		for (Team team : findTeams(workspaceIds)) {
			infos.add(new TeamInformation(team.getId(), team.getName()));
		}
		return page(infos, gridParameters);
	}

	@Override
	public Team updateTeamFromImports(final Team team) {
		// Imported teams without an id are inserted, and the others are updated.
		if (team.getId() == null) {
			return _teamDao.add(team);
		}
		return _teamDao.update(team);
	}

	@Override
	public boolean isUserMemberOfTeam(final Long userId, final Team team) {
		// Any null argument, or a team with no id, gives false without a DAO query.
		return userId != null && team != null && team.getId() != null
				&& _teamDao.findTeamByTeamIdAndUserId(team.getId(), userId) != null;
	}

	private List<Team> findTeams(final Set<Long> workspaceIds) {
		// A null set means every team, while an empty set gives no teams through
		// findTeamsByWorkspaceIds.
		return workspaceIds == null ? _teamDao.findAll() : findTeamsByWorkspaceIds(workspaceIds);
	}

	/**
	 * Null gives an empty list. Ids are resolved in order; a repeated id yields the user twice,
	 * and an unknown id throws USERS_COULD_NOT_BE_INCLUDED_IN_TEAM.
	 */
	private List<ApplicationUser> toUsers(final List<Long> userIds) {
		List<ApplicationUser> users = new ArrayList<ApplicationUser>();
		if (userIds != null) {
			for (Long userId : userIds) {
				ApplicationUser user = _userDao.findById(userId);
				if (user == null) {
					throw new UserManagementServiceException(UserManagementErrorCode.USERS_COULD_NOT_BE_INCLUDED_IN_TEAM, String.valueOf(userId));
				}
				users.add(user);
			}
		}
		return users;
	}

	private static <T> List<T> page(final List<T> list, final GridParameters gridParameters) {
		// Without parameters or with a limit of zero or less, the list itself is returned, not a
		// copy.
		if (gridParameters == null || gridParameters.getLimit() <= 0) {
			return list;
		}
		// Clamps the window to the list. Example: 12 rows, offset 10, limit 5 gives from 10, to
		// min(15, 12) = 12, so 2 rows.
		int from = (int) Math.min(gridParameters.getOffset(), list.size());
		int to = (int) Math.min(from + gridParameters.getLimit(), list.size());
		return new ArrayList<T>(list.subList(from, to));
	}

}
