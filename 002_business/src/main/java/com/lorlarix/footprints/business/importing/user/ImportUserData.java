/*
 * Holds everything one imported user row resolves to: the application user, its system profile,
 * its workspace profiles and its teams. ImportUsersWriter passes the first three to the user
 * management service on create or update and uses the teams for membership. On update, it reads
 * the system profile's agent flag to decide whether teams change.
 */
package com.lorlarix.footprints.business.importing.user;

import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import java.util.List;

/**
 * Import Operation user data.
 */
public class ImportUserData {

    private ApplicationUser _applicationUser;
    private SystemProfile _systemProfile;
    private List<WorkspaceProfile> _workspaceProfiles;
    /**
     * A null or empty list means no team membership is written for this user.
     */
    private List<Team> _teams;

    public ApplicationUser getApplicationUser() {
        return _applicationUser;
    }

    public void setApplicationUser(ApplicationUser applicationUser) {
        _applicationUser = applicationUser;
    }

    public SystemProfile getSystemProfile() {
        return _systemProfile;
    }

    public void setSystemProfile(SystemProfile systemProfile) {
        _systemProfile = systemProfile;
    }

    public List<WorkspaceProfile> getWorkspaceProfiles() {
        return _workspaceProfiles;
    }

    public void setWorkspaceProfiles(List<WorkspaceProfile> workspaceProfiles) {
        _workspaceProfiles = workspaceProfiles;
    }

    public List<Team> getTeams() {
        return _teams;
    }

    public void setTeams(List<Team> teams) {
        _teams = teams;
    }

}
