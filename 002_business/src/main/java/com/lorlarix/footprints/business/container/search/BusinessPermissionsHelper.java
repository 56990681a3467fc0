/*
 * Finds the teams that the current session's user belongs to, and a team's members, running the
 * team service lookups inside a SYSTEM component context. getTeamIds reads the caller's id first.
 * It then loads every team attached to that user's containers and keeps only the teams whose
 * member list includes the caller. findTeamMembersAsComponent does a single member lookup with the
 * same context switch.
 */
package com.lorlarix.footprints.business.container.search;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BusinessPermissionsHelper {
  @Autowired
  private UserManagementService _userManagementService;
  @Autowired
  private UserManagementTeamService _userManagementTeamService;

  public List<Long> getTeamIds() {
    // Read before the context switch so the filter below uses the caller's id; it is final so the
    // anonymous callback can capture it.
    final Long currentUserId = SystemSessionContext.getUserIdOrComponentId();

    Collection<Team> teams = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<Collection<Team>>() {
      @Override
      public Collection<Team> execute() {
        List<Long> userContainers = _userManagementService.findUserContainers(currentUserId);
        return _userManagementTeamService.findTeamsByWorkspaceIds(userContainers);
      }
    });

    List<Long> teamIds = Lists.newArrayList();

    // Teams are found by container, so each team is checked for real membership; no break follows
    // a match, so a member listed twice adds the team id twice.
    for (Team team : teams) {
      for (ApplicationUser user : team.getMembers()) {
        if (user.getId().equals(currentUserId)) {
          teamIds.add(team.getId());
        }
      }
    }

    return teamIds;
  }

  /**
   * Returns the service's member list as is, fetched under the SYSTEM context like getTeamIds.
   */
  public Collection<ApplicationUser> findTeamMembersAsComponent(final Long teamId) {
    return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<List<ApplicationUser>>() {
      @Override
      public List<ApplicationUser> execute() {
        return _userManagementTeamService.findTeamMembers(teamId);
      }
    });
  }

}
