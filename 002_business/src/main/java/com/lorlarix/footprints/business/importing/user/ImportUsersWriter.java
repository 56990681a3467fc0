/*
 * Writes each imported user item during a Spring Batch step. It first waits for any publishing of
 * the record to finish; in validation mode it then reports CREATED without touching the database.
 * Otherwise it creates or updates the user through the user management service and adds the user
 * to the listed teams. Every item in the step shares one map of team id to member list, which
 * initialize stores in the caching service under MEMBERS_BY_TEAM. As a result, each team's members
 * are loaded from the database at most once, until a create drops that team's entry.
 */
package com.lorlarix.footprints.business.importing.user;

import com.lorlarix.footprints.business.importing.AbstractImportWriter;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportPublishingHelper;
import com.lorlarix.footprints.business.importing.ImportResultOperationType;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ImportUserOperation;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Step scope gives each step execution its own writer, matching the per-step cache map that
 * initialize creates.
 */
@Component("importUserWriter")
@Scope("step")
public class ImportUsersWriter extends AbstractImportWriter<ImportUserOperation, ImportUserWrapper> {

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private UserManagementTeamService _teamManagementService;

    @Autowired
    private ImportPublishingHelper _importPublishingHelper;

    @Autowired
    private CachingService<String, Serializable> _cachingService;

    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    /**
     * Returns CREATED, UPDATED or UNCHANGED; an operation type other than CREATE or UPDATE falls
     * through to UNCHANGED without writing anything.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected WriteResultType doWrite(ImportUserWrapper item) throws Exception {

        ImportUserOperation importUserOperation = getImportOperation();

        // This runs before the validation check, so validation runs also block until publishing
        // for this record is done.
        _importPublishingHelper.waitForPublishingToComplete(importUserOperation, getImportDataRecord(item));

        ImportUserData importUserData = item.getUser();

        // Validation mode writes no user or team yet reports CREATED, so validated creates and
        // updates are counted alike.
        if (isValidation()) {
            return WriteResultType.CREATED;
        }

        if (item.getOperationType() == ImportResultOperationType.CREATE) {

            _importLoggingHelper.debug(importUserOperation, getImportDataRecord(item), "Writing new user to the DB");

            ApplicationUser applicationUser = this._userManagementService
                    .addUserFromImport(
                            importUserData.getApplicationUser(),
                            importUserData.getSystemProfile(),
                            importUserData.getWorkspaceProfiles());

            // Team membership is only written when the record lists teams; for an empty or null
            // list the user is created without team changes.
            if (!CollectionUtils.isEmpty(importUserData.getTeams())) {

                _importLoggingHelper.debug(importUserOperation, getImportDataRecord(item), "Saving user's team associations");

                Map<Long, List<ApplicationUser>> membersByTeam = (Map<Long, List<ApplicationUser>>) this._cachingService.getObject(getCacheName(), "MEMBERS_BY_TEAM");

                for (Team team : importUserData.getTeams()) {
                    team.addMember(applicationUser);
                    this._teamManagementService.updateTeamFromImports(team);
                    // The cached member list for this team does not include the new user, so its
                    // entry is dropped and the next UPDATE item for the team reloads the members
                    // from the database.
                    membersByTeam.remove(team.getId());
                }
            }

            return WriteResultType.CREATED;

        } else if (item.getOperationType() == ImportResultOperationType.UPDATE) {

            _importLoggingHelper.debug(importUserOperation, getImportDataRecord(item), "Updating user on the DB");

            this._userManagementService.updateUserFromImports(
                    importUserData.getApplicationUser(),
                    importUserData.getSystemProfile(),
                    importUserData.getWorkspaceProfiles());

            // Only agents get team memberships added on update; for a non-agent the loop still
            // loads and caches each team's members but saves nothing.
            final boolean isAgent = importUserData.getSystemProfile().isAgent();

            Map<Long, List<ApplicationUser>> membersByTeam = (Map<Long, List<ApplicationUser>>) this._cachingService.getObject(getCacheName(), "MEMBERS_BY_TEAM");

            if (!CollectionUtils.isEmpty(importUserData.getTeams())) {

                _importLoggingHelper.debug(importUserOperation, getImportDataRecord(item), "Saving user's team associations");

                for (Team team : importUserData.getTeams()) {

                    List<ApplicationUser> users = membersByTeam.get(team.getId());

                    // On a cache miss the team's current members are loaded once and stored, so
                    // later items for the same team in this step reuse the list.
                    if(users == null){
                        users = _teamManagementService.findTeamMembers(team.getId());
                        membersByTeam.put(team.getId(), users);
                    }

                    if (isAgent) {

                        team.setMembers(users);

                        // The contains check relies on ApplicationUser equality; the team is saved
                        // only when the user is not yet a member, so re-importing an existing
                        // member causes no team update.
                        if (!users.contains(importUserData.getApplicationUser())) {

                            team.addMember(importUserData.getApplicationUser());

                            this._teamManagementService.updateTeamFromImports(team);
                        }
                    }
                }
            }

            return WriteResultType.UPDATED;
        }

        return WriteResultType.UNCHANGED;
    }

    /**
     * Runs before the step starts and stores an empty map, so each step begins with no cached team
     * members; doWrite casts the cached object back to this map type.
     */
    @BeforeStep
    public void initialize() {
        this._cachingService.putObject(getCacheName(), "MEMBERS_BY_TEAM", new HashMap<Long, List<ApplicationUser>>());
    }

}
