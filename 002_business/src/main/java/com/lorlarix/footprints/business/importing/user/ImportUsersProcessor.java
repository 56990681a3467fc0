/*
 * Turns each imported data record into an ImportUserWrapper that says whether the user is to be
 * created, updated or left unchanged, and carries the prepared application user, system profile,
 * workspace profiles and teams. doProcess finds an existing user through the record's update_id
 * column or builds defaults for a new one. It then checks whether the record differs from what is
 * stored and, if so, fills the objects from the record and has the user management service
 * validate them. Before the step, initialize stores three lookup maps in the caching service under
 * the step's cache name: roles (filled lazily by findRole), teams by name then workspace id, and
 * active workspaces by external name. The processing methods read these maps back, so initialize
 * must run before any record is processed. Errors are raised as ImportingServiceException, often
 * tagged with the index of the offending column.
 */
package com.lorlarix.footprints.business.importing.user;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.importing.AbstractImportProcessor;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportResultOperationType;
import com.lorlarix.footprints.business.importing.ImportingServiceErrorCode;
import com.lorlarix.footprints.business.importing.ImportingServiceException;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.settings.usermanagement.SystemProfileConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerAuthenticationType;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportUserOperation;
import com.lorlarix.footprints.core.licensing.EntitlementHelper;
import com.lorlarix.footprints.core.licensing.LicenseItemType;
import com.lorlarix.footprints.core.licensing.LicensingServiceException;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurationService;
import com.lorlarix.footprints.core.systemtime.TimeZoneProvider;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.UserManagementServiceException;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Step-scoped, so each step execution gets its own instance, and with it its own cached
 * _timeZoneToUse.
 */
@Component("importUserProcessor")
@Scope("step")
public class ImportUsersProcessor extends AbstractImportProcessor<ImportDataRecord, ImportUserOperation, ImportUserWrapper> {

    /**
     * Supplies the default values of system-profile settings, read by getConfiguration when
     * building a new profile.
     */
    @Autowired
    private SystemConfigurationService _systemConfigurationService;

    /**
     * Used to load every team, both for the TEAMS_MAP cache and for findTeamsByUserId.
     */
    @Autowired
    private UserManagementTeamService _teamManagementService;

    /**
     * Fallback lookup in findRole when a role is not yet in the ROLES_MAP cache.
     */
    @Autowired
    private UserManagementRoleService _userManagementRoleService;

    /**
     * Lists the active container definitions that become the WORKSPACES_LIST cache.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    /**
     * Finds existing users, their system and workspace profiles, and validates the prepared user
     * before it is returned.
     */
    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private TimeZoneProvider _timeZoneProvider;

    /**
     * Holds the step's shared lookup maps under getCacheName() with the keys ROLES_MAP, TEAMS_MAP
     * and WORKSPACES_LIST, all put there by initialize.
     */
    @Autowired
    private CachingService<String, Serializable> _cachingService;

    /**
     * Lazily filled by getDefaultUserTimeZoneId; it is fetched again only while the provider keeps
     * returning null.
     */
    private String _timeZoneToUse;

    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    /**
     * Decides the operation type first and then prepares data only when the result is not
     * UNCHANGED. For example, an existing user in an operation that disallows updates is returned
     * as UNCHANGED with an empty ImportUserData, and no column of the record is applied.
     */
    @Override
    protected ImportUserWrapper doProcess(ImportDataRecord dataRecord) throws Exception {

        ImportUserOperation importUserOperation = getImportOperation();
        this._importLoggingHelper.debug(importUserOperation, dataRecord, "Started processing User");

        // Agent or customer is decided once per record from the operation's system-level role, and
        // that choice steers every profile class built below.
        boolean isAgent = isAgent();

        ImportUserData importUserData = new ImportUserData();

        // A record without an update_id value yields null here, which is what makes the record a
        // creation.
        ApplicationUser applicationUser = getExistingUser(dataRecord);
        // Stays null for new users. For existing users it keeps the type held before
        // setSystemProfileDataFromImport overwrites it, so the validation can compare the old type
        // with the new one.
        UserType userTypeBeforeImportUpdate = null;

        SystemProfile systemProfile = null;

        ImportResultOperationType operationType = null;

        boolean isNew = applicationUser == null;
        if (isNew) {
            operationType = ImportResultOperationType.CREATE;
            // Building the default profile can already throw for agents outside validation runs,
            // when a license check fails.
            systemProfile = createDefaultSystemProfile(isAgent);
            applicationUser = createDefaultApplicationUser();
            this._importLoggingHelper.debug(importUserOperation, dataRecord, "Record is a new user to the application");
        } else {
            // The stored profile is loaded so the record's values can be compared against it and
            // then written onto it.
            systemProfile = this._userManagementService.getSystemProfileByUserId(applicationUser.getId());
            userTypeBeforeImportUpdate = systemProfile.getType();

            this._importLoggingHelper.debug(importUserOperation, dataRecord, "Record is an already existing user");

            // When updates are not allowed, UNCHANGED skips all change detection and preparation
            // below.
            if (importUserOperation.getShouldUpdateUsers()) {
                operationType = ImportResultOperationType.UPDATE;
            } else {
                operationType = ImportResultOperationType.UNCHANGED;
            }
        }

        // Active workspaces keyed by external name, as stored by initialize; it is passed down to
        // every method that resolves workspace names.
        @SuppressWarnings("unchecked")
        Map<String, ContainerDefinitionVersion> workspacesByName = (Map<String, ContainerDefinitionVersion>) this._cachingService.getObject(getCacheName(), "WORKSPACES_LIST");
        if (operationType != ImportResultOperationType.UNCHANGED) {
            // This check also runs for creations. A new user whose record has no name, email,
            // login, password, workspaces, roles or teams, and who has no configured workspace
            // role to add, is reported as UNCHANGED.
            if (validateUserDataIfChanged(dataRecord, systemProfile, applicationUser)) {
                prepareImportUserDataForChanging(dataRecord, isAgent, importUserData, applicationUser, systemProfile, operationType, isNew, workspacesByName);
                this._importLoggingHelper.debug(importUserOperation, dataRecord, "Validating user data before saving");
                // Validation runs only after preparation, because it reads the objects that
                // preparation filled into importUserData.
                validateUserData(importUserData, userTypeBeforeImportUpdate, dataRecord);
            } else {
                operationType = ImportResultOperationType.UNCHANGED;
            }
        }

        // For UNCHANGED results importUserData has none of its fields set.
        ImportUserWrapper wrapper = new ImportUserWrapper(operationType, importUserData, dataRecord);
        this._importLoggingHelper.debug(importUserOperation, dataRecord, "Finished processing User");
        return wrapper;
    }

    /**
     * Returns true when the record would change the user. Name, email and login count only when
     * the cell is non-blank after stripping and differs from the stored value, so a blank cell
     * never counts as a change. Any non-blank Workspaces, Roles or Teams cell returns true without
     * further comparison. Otherwise the operation's configured workspace roles are compared with
     * the user's current workspace profiles. Example: stored name "Ann" and cell " Ann " strip to
     * the same value, so that column alone gives no change.
     */
    private boolean validateUserDataIfChanged(ImportDataRecord dataRecord, SystemProfile systemProfile, ApplicationUser applicationUser) {
        String newUsername = StringUtils.stripToNull(dataRecord.getValue("Name"));
        Object newEmailObject = StringUtils.stripToNull(dataRecord.getValue("Email"));
        String newEmail = null;
        if (newEmailObject != null) {
            newEmail = StringUtils.stripToNull(newEmailObject.toString());
        }
        String newLogin = StringUtils.stripToNull(dataRecord.getValue("User Name"));
        String newPassword = StringUtils.stripToNull(dataRecord.getValue("Password"));

        String oldUserName = systemProfile.getUsername();
        String oldEmail = systemProfile.getPrimaryEmail();
        String oldLogin = applicationUser.getLogin();

        String workspacesData = dataRecord.getValue("Workspaces");
        String roleSourceData = dataRecord.getValue("Roles");
        String teamSourceData = dataRecord.getValue("Teams");

        // Any differing identity field is enough; the remaining checks are skipped.
        if (((newUsername != null && !newUsername.equals(oldUserName)) || (newEmail != null && !newEmail.equals(oldEmail)))
            || (newLogin != null && !newLogin.equals(oldLogin))) {
            return true;
        }

        if (StringUtils.isBlank(workspacesData) && StringUtils.isBlank(roleSourceData)
            && StringUtils.isBlank(teamSourceData)) {
            if (newPassword != null && !newPassword.equals(oldLogin)) {
                return true;
            }

            // The user's current profiles are keyed by workspace definition id so they can be
            // matched with the configured ones below.
            List<WorkspaceProfile> workspaces = this._userManagementService.findUserWorkspaceProfiles(applicationUser);
            Map<Long, WorkspaceProfile> roleWorkspacesFromConfiguration = getWorkspaceProfilesFromConfiguration(isAgent());
            Map<Long, WorkspaceProfile> workspacesOfUser = new HashMap<>();
            if (workspaces != null && !workspaces.isEmpty()) {
                workspaces.forEach(workspaceProfile -> workspacesOfUser.put(workspaceProfile.getDefinitionId(), workspaceProfile));
            }
            // Only configured workspaces are checked: a workspace the user lacks, or one where the
            // role name differs, is a change. Workspaces the user has beyond the configuration are
            // not counted.
            for (Map.Entry<Long, WorkspaceProfile> workspaceFromConfiguration : roleWorkspacesFromConfiguration.entrySet()) {
                Long workspaceFromConfigurationValue = workspaceFromConfiguration.getKey();
                if (!workspacesOfUser.containsKey(workspaceFromConfigurationValue)) {
                    return true;
                } else {
                    String roleFromConfiguration = StringUtils.stripToNull(roleWorkspacesFromConfiguration.get(workspaceFromConfigurationValue).getRole().getName());
                    String roleOfUser = StringUtils.stripToNull(workspacesOfUser.get(workspaceFromConfigurationValue).getRole().getName());
                    // A configured role whose name strips to null never counts as a change.
                    if (roleFromConfiguration != null && !roleFromConfiguration.equals(roleOfUser)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // Reached when at least one of Workspaces, Roles or Teams has content, which is always
        // treated as a change.
        return true;
    }

    /**
     * Order matters. Workspace profiles must be stored in importUserData before getTeams runs,
     * because team checks and configured-team filtering both read
     * importUserData.getWorkspaceProfiles(). The system profile and the application user are
     * filled in place from the record first.
     */
    private void prepareImportUserDataForChanging(ImportDataRecord dataRecord, boolean isAgent, ImportUserData importUserData,
                                                  ApplicationUser applicationUser, SystemProfile systemProfile, ImportResultOperationType operationType,
                                                  boolean isNew, Map<String, ContainerDefinitionVersion> workspacesByName) {
        setSystemProfileDataFromImport(isAgent, isNew, systemProfile, dataRecord);
        setApplicationUserDataFromImport(applicationUser, dataRecord);
        List<Long> workspaceList = getWorkspacesFromSource(dataRecord, workspacesByName);
        List<WorkspaceProfile> workspaceProfiles = getWorkspaceProfiles(dataRecord, isAgent, workspaceList, workspacesByName);
        importUserData.setWorkspaceProfiles(workspaceProfiles);
        importUserData.setSystemProfile(systemProfile);
        importUserData.setApplicationUser(applicationUser);
        List<Team> teamsToAssociate = getTeams(isAgent, dataRecord, importUserData, workspacesByName);
        // An empty team result keeps the user's current team memberships on updates. On creations
        // the teams are left unset.
        if (CollectionUtils.isNotEmpty(teamsToAssociate)) {
            importUserData.setTeams(teamsToAssociate);
        } else if (operationType == ImportResultOperationType.UPDATE) {
            importUserData.setTeams(findTeamsByUserId(applicationUser.getId()));
        }
    }

    /**
     * Scans every team's member list for this user id and skips member entries that carry a delete
     * date, so its cost grows with total team membership.
     */
    private List<Team> findTeamsByUserId(long userId) {
        List<Team> teamsForUser = new ArrayList<>();

        Collection<Team> allTeams = this._teamManagementService.findAll();

        for (Team team : allTeams) {
            for (ApplicationUser user : team.getMembers()) {
                if (user.getId().equals(userId) && user.getDeleteDate() == null) {
                    teamsForUser.add(team);
                }
            }
        }

        return teamsForUser;
    }

    private ApplicationUser createDefaultApplicationUser() {
        return new ApplicationUser();
    }

    /**
     * For agents the profile carries the operation's license type; for customers it uses UNIQUE
     * authentication. Outside validation runs each of the three license checks must pass before
     * its flag is set, and the first failing check throws. The remaining defaults come from a
     * fixed language value, the first default "dateFormat" setting and the system work-schedule
     * time zone.
     */
    private SystemProfile createDefaultSystemProfile(boolean isAgent) {
        SystemProfile systemProfile = null;
        if (isAgent) {
            systemProfile = new AgentSystemProfile(getImportOperation().getLicenseType());
        } else {
            systemProfile = new CustomerSystemProfile();
            systemProfile.setCustomerAuthenticationType(CustomerAuthenticationType.UNIQUE);
        }

        if (!isValidation()) {
            createEntitleForUser(LicenseItemType.USER, ImportingServiceErrorCode.NOT_ENOUGH_CMDB_LICENSES, "CMDB");
            systemProfile.setCMDB(true);

            createEntitleForUser(LicenseItemType.CHANGE_APPROVE, ImportingServiceErrorCode.NOT_ENOUGH_CHANGE_APPROVER_LICENSES, "Max-User-Allowed");
            systemProfile.setChangeApprover(true);

            createEntitleForUser(LicenseItemType.MOBILE_USER, ImportingServiceErrorCode.NOT_ENOUGH_MOBILE_LICENSES, "*");
            systemProfile.setUseMobileTool(true);
        }

        systemProfile.setLanguage("_sys_");
        systemProfile.setDateFormat(getConfiguration("dateFormat", SystemProfileConfigurationSettings.class));
        systemProfile.setLocalTimeZone(getDefaultUserTimeZoneId());
        systemProfile.setPrimaryEmailNotify(true);
        systemProfile.setUserStatus(true);
        return systemProfile;
    }

    /**
     * The default time zone id is cached in the field so the provider is asked once per step
     * instance rather than once per new user.
     */
    private String getDefaultUserTimeZoneId() {
        if (_timeZoneToUse == null) {
            _timeZoneToUse = this._timeZoneProvider.getDefaultSystemWorkScheduleTimeZoneId();
        }
        return _timeZoneToUse;
    }

    /**
     * Uses isEmpty, not isBlank, so a whitespace-only update_id is passed to Long.parseLong, which
     * throws NumberFormatException, as it does for any non-numeric value.
     */
    private ApplicationUser getExistingUser(ImportDataRecord dataRecord) {
        if (StringUtils.isEmpty(dataRecord.getValue("update_id"))) {
            this._importLoggingHelper.debug(getImportOperation(), dataRecord, "user not found for import update. Proceeding with creation of new user. User login=" + dataRecord.getValue("User Name"));
            return null;
        }
        return this._userManagementService.findUserById(Long.parseLong(dataRecord.getValue("update_id")));
    }

    /**
     * Reads the Workspaces cell as colon-separated external names and resolves each to a
     * definition id, keeping source order. Example: "Alpha : Beta" splits into "Alpha " and "
     * Beta", which are trimmed in validateWorkspaceFromSource. An unknown name throws
     * WORKSPACE_NOT_FOUND without a column index.
     */
    private List<Long> getWorkspacesFromSource(ImportDataRecord dataRecord, Map<String, ContainerDefinitionVersion> workspacesByName) {

        String workspacesString = dataRecord.getValue("Workspaces");
        if (StringUtils.isBlank(workspacesString)) {
            return new ArrayList<>();
        }
        String[] workspacesArray = workspacesString.split(":");

        List<Long> workspaces = new ArrayList<>();

        // A cell made only of colons splits into an empty array, which yields an empty list and
        // skips this log line.
        if (!ArrayUtils.isEmpty(workspacesArray)) {
            this._importLoggingHelper.debug(getImportOperation(), dataRecord, "Validating user's workspaces");
        }
        for (String workspaceString : workspacesArray) {
            Long workspaceId = validateWorkspaceFromSource(workspaceString, workspacesByName);
            workspaces.add(workspaceId);
        }

        return workspaces;
    }

    /**
     * Only the first reported exception is turned into an import error, with a column index chosen
     * by getIndexByErrorCode.
     */
    private void validateUserData(ImportUserData importUserData, UserType userTypeBeforeImportUpdate, ImportDataRecord dataRecord) {
        List<UserManagementServiceException> exceptions = this._userManagementService
            .validateUserFromImport(importUserData.getApplicationUser(), importUserData.getSystemProfile(), importUserData.getWorkspaceProfiles(), userTypeBeforeImportUpdate);

        if (CollectionUtils.isNotEmpty(exceptions)) {
            handleUserManagementExceptions(exceptions, dataRecord);
        }
    }

    /**
     * Merges the operation's configured workspace roles with the roles given in the record. Record
     * roles win for the same workspace, because they are put into the map second. With no
     * workspaces in the record, only the configured profiles are returned. Otherwise exactly one
     * profile per listed workspace is returned in list order, configured profiles for unlisted
     * workspaces are dropped, and a listed workspace with no role from either source throws
     * WORKSPACE_WITHOUT_ROLE.
     */
    private List<WorkspaceProfile> getWorkspaceProfiles(ImportDataRecord dataRecord, boolean isAgent, List<Long> workspacesFromSource, Map<String, ContainerDefinitionVersion> workspacesByName) {

        Validate.notNull(dataRecord);

        ImportOperation importOperation = getImportOperation();
        this._importLoggingHelper.debug(importOperation, dataRecord, "Creating user workspace profiles");

        String roleSourceData = dataRecord.getValue("Roles");

        // Roles cannot be given without workspaces, since every role entry must name a workspace
        // from the Workspaces column.
        if (!StringUtils.isBlank(roleSourceData) && workspacesFromSource.size() == 0) {

            Object[] params = {roleSourceData};
            ImportingServiceException ex = new ImportingServiceException(ImportingServiceErrorCode.ROLE_WITHOUT_WORKSPACE_ON_SOURCE, params);
            ex.setErrorValueIndex(new Integer[]{dataRecord.getColumnIndexByName("Roles")});
            throw ex;
        }

        Map<Long, WorkspaceProfile> roleWorkspacesFromConfiguration = getWorkspaceProfilesFromConfiguration(isAgent);
        Map<Long, WorkspaceProfile> roleWorkspacesFromSource = getWorkspaceProfileFromSource(isAgent, roleSourceData, workspacesFromSource, workspacesByName, dataRecord);

        Map<Long, WorkspaceProfile> allRoleWorkspaces = new HashMap<>();
        allRoleWorkspaces.putAll(roleWorkspacesFromConfiguration);
        allRoleWorkspaces.putAll(roleWorkspacesFromSource);

        // Here the record-role map is always empty, because non-blank Roles with no workspaces has
        // already thrown above.
        if (workspacesFromSource.size() == 0) {
            return new ArrayList<>(roleWorkspacesFromConfiguration.values());
        }

        List<WorkspaceProfile> returnList = new ArrayList<>();
        for (Long workspaceId : workspacesFromSource) {

            WorkspaceProfile profile = allRoleWorkspaces.get(workspaceId);
            if (profile == null) {
                Object[] params = {workspaceId};
                ImportingServiceException ex = new ImportingServiceException(ImportingServiceErrorCode.WORKSPACE_WITHOUT_ROLE, params);
                ex.setErrorValueIndex(new Integer[]{dataRecord.getColumnIndexByName("Workspaces")});
                throw ex;
            } else {
                this._importLoggingHelper.debug(importOperation, dataRecord, "Role for WS {0}: {1}", workspaceId, profile.getType().getDescription());
            }
            returnList.add(profile);
        }

        return returnList;
    }

    /**
     * Parses the Roles cell as colon-separated "workspace;role" entries, for example
     * "Alpha;Manager:Beta;Viewer". Parts after the second are ignored. Each workspace must
     * resolve, must also appear in the Workspaces column, and may carry only one role. The role
     * must exist in that workspace. Each check throws with the Roles column index.
     */
    private Map<Long, WorkspaceProfile> getWorkspaceProfileFromSource(boolean isAgent, String roleFileString, List<Long> workspacesFromSource, Map<String, ContainerDefinitionVersion> workspacesByName, ImportDataRecord dataRecord) {

        Map<Long, WorkspaceProfile> profiles = new HashMap<>();

        if (StringUtils.isBlank(roleFileString)) {
            return profiles;
        }

        for (String workspaceRol : roleFileString.split(":")) {
            String[] workspaceRolArray = workspaceRol.split(";");

            // An entry without a semicolon, such as "Alpha", has fewer than two parts and is
            // rejected as bad syntax.
            if (workspaceRolArray.length < 2) {
                throw new ImportingServiceException(ImportingServiceErrorCode.INVALID_ROLE_SYNTAX, new Integer[]{dataRecord.getColumnIndexByName("Roles")});
            }
            String workspaceString = workspaceRolArray[0];
            Long workspaceId;
            try {
                workspaceId = validateWorkspaceFromSource(workspaceString, workspacesByName);
            } catch (ImportingServiceException e) {
                e.setErrorValueIndex(new Integer[]{dataRecord.getColumnIndexByName("Roles")});
                throw e;
            }

            if (!workspacesFromSource.contains(workspaceId)) {
                Object[] params = {workspaceRol};
                ImportingServiceException ex = new ImportingServiceException(ImportingServiceErrorCode.ROLE_WITHOUT_WORKSPACE_ON_SOURCE, params);
                ex.setErrorValueIndex(new Integer[]{dataRecord.getColumnIndexByName("Roles")});
                throw ex;
            }

            // The role name is used exactly as split, without trimming, so "Alpha; Manager"
            // searches for " Manager".
            Role role = findRole(workspaceId, workspaceRolArray[1]);
            if (role == null) {
                throw new ImportingServiceException(ImportingServiceErrorCode.ROLE_NOT_FOUND, new Integer[]{dataRecord.getColumnIndexByName("Roles")});
            }

            WorkspaceProfile profile = createWorkspaceProfile(isAgent, role);

            // Duplicates are detected by workspace definition id, so "Alpha;Manager:Alpha;Viewer"
            // throws MORE_THAN_ONE_ROLE_PER_WORKSPACE.
            if (isProfileAlreadyDefined(profiles.values(), profile)) {
                Object[] repeatedWorkspaces = {profile.getDefinitionId()};
                ImportingServiceException e = new ImportingServiceException(ImportingServiceErrorCode.MORE_THAN_ONE_ROLE_PER_WORKSPACE, repeatedWorkspaces);
                e.setErrorValueIndex(new Integer[]{dataRecord.getColumnIndexByName("Roles")});
                throw e;
            }

            profiles.put(profile.getDefinitionId(), profile);
        }

        return profiles;
    }

    /**
     * Looks in the ROLES_MAP cache (container id, then role name) and falls back to the role
     * service. Found roles are written into the map obtained from the cache, but a role that is
     * not found is not recorded, so a missing name is queried again on every record that uses it.
     */
    private Role findRole(Long containerId, String roleNameString) {

        Role role = null;

        @SuppressWarnings("unchecked")
        Map<Long, Map<String, Role>> rolesByRoleNameByContainerId = (Map<Long, Map<String, Role>>) this._cachingService.getObject(getCacheName(), "ROLES_MAP");

        Map<String, Role> rolesOfContainerByName = rolesByRoleNameByContainerId.get(containerId);
        if (rolesOfContainerByName != null) {
            role = rolesOfContainerByName.get(roleNameString);
        }
        if (role != null) {
            return role;
        }

        role = this._userManagementRoleService.getByNameAndDefinitionId(roleNameString, containerId);

        if (role == null) {
            return null;
        }

        if (rolesOfContainerByName == null) {
            rolesOfContainerByName = new ConcurrentHashMap<>();
        }

        rolesOfContainerByName.put(roleNameString, role);
        // Registers a newly created inner map under its container id; for an existing inner map
        // the same reference is put back.
        rolesByRoleNameByContainerId.put(containerId, rolesOfContainerByName);

        return role;
    }

    /**
     * Linear scan over the profiles gathered so far; profiles without a definition id are never
     * treated as matches.
     */
    private boolean isProfileAlreadyDefined(Collection<WorkspaceProfile> profiles, WorkspaceProfile profile) {
        for (WorkspaceProfile currentProfile : profiles) {
            if (currentProfile.getDefinitionId() == null) {
                continue;
            }
            if (currentProfile.getDefinitionId().equals(profile.getDefinitionId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trims the name and returns the workspace's definition id rather than the version. The thrown
     * WORKSPACE_NOT_FOUND carries no column index, so callers that need one add or replace it.
     */
    private long validateWorkspaceFromSource(String workspaceString, Map<String, ContainerDefinitionVersion> workspacesByExternalName) {
        ContainerDefinitionVersion container = workspacesByExternalName.get(workspaceString.trim());

        if (container == null) {
            throw new ImportingServiceException(ImportingServiceErrorCode.WORKSPACE_NOT_FOUND);
        } else {
            return container.getDefinition().getId();
        }
    }

    /**
     * The profile's workspace is taken from the role's definition id, so the role decides which
     * workspace the profile belongs to.
     */
    private WorkspaceProfile createWorkspaceProfile(boolean isAgent, Role role) {
        WorkspaceProfile profile = null;

        if (isAgent) {
            AgentProfile agentProfile = createAgentProfile(role.getDefinitionId());
            agentProfile.setRole(role);
            profile = agentProfile;
        } else {
            CustomerProfile customerProfile = createCustomerProfile(role.getDefinitionId());
            customerProfile.setRole(role);
            profile = customerProfile;
        }
        return profile;
    }

    /**
     * The login is copied as-is and may be null. The password is trimmed, and a missing password
     * becomes an empty string rather than null.
     */
    private ApplicationUser setApplicationUserDataFromImport(ApplicationUser applicationUser, ImportDataRecord dataRecord) {
        String login = dataRecord.getValue("User Name");
        applicationUser.setLogin(login);

        String password = dataRecord.getValue("Password");
        applicationUser.setPassword(StringUtils.trimToEmpty(password));

        return applicationUser;
    }

    /**
     * For existing users the type and license are reset from the operation's role, so an import
     * can turn a customer into an agent or the reverse, and customers lose their license type and
     * billing rates. New profiles already got these values in createDefaultSystemProfile. The Name
     * cell is copied even when absent, while Email replaces the stored address only when the cell
     * has a value.
     */
    private SystemProfile setSystemProfileDataFromImport(boolean isAgent, boolean isNew, SystemProfile systemProfile, ImportDataRecord dataRecord) {
        ImportUserOperation importUserOperation = getImportOperation();

        this._importLoggingHelper.debug(importUserOperation, dataRecord, "Setting system profile for user");

        if (!isNew) {
            if (isAgent) {
                systemProfile.setLicenceType(importUserOperation.getLicenseType());
                systemProfile.setType(UserType.AGENT);
            } else {
                systemProfile.setType(UserType.CUSTOMER);
                systemProfile.setLicenceType(null);
                systemProfile.setCustomerAuthenticationType(CustomerAuthenticationType.UNIQUE);
                systemProfile.setBillingRates(null);
            }
        }

        String username = dataRecord.getValue("Name");
        systemProfile.setUsername(username);

        Object email = dataRecord.getValue("Email");
        if (email != null) {
            systemProfile.setPrimaryEmail(email.toString());
        }
        // Checked after the email is set, so an update without an Email cell validates the address
        // already stored on the profile.
        validateEmailIfNeeded(systemProfile, dataRecord);

        systemProfile.setBuiltIn(Boolean.FALSE);
        systemProfile.setRole(importUserOperation.getSystemLevelRole());
        systemProfile.setAuthenticationMethod(importUserOperation.getDefaultAuthenticationMethod());

        this._importLoggingHelper.debug(importUserOperation, dataRecord, "User type: {0}", systemProfile.getType().getDescription());
        this._importLoggingHelper.debug(importUserOperation, dataRecord, "Licence type: {0}", systemProfile.getLicenceType());

        return systemProfile;
    }

    /**
     * Three outcomes: not entitled throws, an unlimited count returns at once, and a limited count
     * must allow one more creation. The licensing exception is replaced by the given import error
     * code and is not attached as a cause.
     */
    private void createEntitleForUser(LicenseItemType licenseItemType, ImportingServiceErrorCode errorCodeToShowIfNotLicensesAvailable, String... subtype) {
        if (EntitlementHelper.isEntitled(licenseItemType, subtype)) {
            if (EntitlementHelper.isUnlimitedCount(licenseItemType, subtype)) {
                return;
            } else {
                try {
                    EntitlementHelper.validateEntitlementCreation(licenseItemType, subtype);
                } catch (LicensingServiceException ex) {
                    throw new ImportingServiceException(errorCodeToShowIfNotLicensesAvailable);
                }
            }
        } else {
            throw new ImportingServiceException(errorCodeToShowIfNotLicensesAvailable);
        }
    }

    /**
     * Runs only when the profile has an email and the operation requires a domain name suffix; an
     * invalid address throws with the Email column index.
     */
    private void validateEmailIfNeeded(SystemProfile systemProfile, ImportDataRecord dataRecord) {
        String primaryEmail = systemProfile.getPrimaryEmail();
        ImportUserOperation importUserOperation = getImportOperation();
        if (StringUtils.isNotEmpty(primaryEmail) && importUserOperation.getEmailMustHaveDomainNameSuffix()) {

            this._importLoggingHelper.debug(importUserOperation, dataRecord, "Validating user's primary email");

            boolean validEmail = ImportOperation.validateEmailAddress(primaryEmail);
            if (!validEmail) {
                throw new ImportingServiceException(ImportingServiceErrorCode.PRIMARY_EMAIL_INVALID,
                                                    new Integer[]{dataRecord.getColumnIndexByName("Email")});
            }
        }
    }

    /**
     * Validate.notNull throws NullPointerException when the operation has no system-level role, so
     * every record fails in that case.
     */
    private boolean isAgent() {
        ImportUserOperation importUserOperation = getImportOperation();
        Validate.notNull(importUserOperation.getSystemLevelRole());
        UserType userRole = importUserOperation.getSystemLevelRole().getType();
        return importUserOperation.isSystemLevelRoleAgent(userRole);
    }

    /**
     * Returns null when there is no default value. When there are several, the value returned is
     * the first in the set's iteration order.
     */
    private String getConfiguration(String settingKey, Class<SystemProfileConfigurationSettings> systemProfileConfigurationSettingsClass) {

        Set<String> defaultValues = this._systemConfigurationService.getDefaultValues(settingKey, systemProfileConfigurationSettingsClass);
        if (!defaultValues.iterator().hasNext()) {
            return null;
        }
        return defaultValues.iterator().next();
    }

    private AgentProfile createAgentProfile(long definitionId) {
        AgentProfile agentProfile = new AgentProfile();
        agentProfile.setBuiltIn(Boolean.FALSE);
        agentProfile.setDefinitionId(definitionId);
        return agentProfile;
    }

    /**
     * Customer profiles always use UNIQUE authentication, matching the customer system profile
     * built above.
     */
    private CustomerProfile createCustomerProfile(long definitionId) {
        CustomerProfile customerProfile = new CustomerProfile();
        customerProfile.setBuiltIn(Boolean.FALSE);
        customerProfile.setCustomerAuthType(CustomerAuthenticationType.UNIQUE);
        customerProfile.setDefinitionId(definitionId);
        return customerProfile;
    }

    /**
     * Customers get no teams. For agents, a blank Teams cell takes the operation's configured
     * teams that lie in the user's new workspaces. Otherwise the cell holds colon-separated groups
     * "workspace;team;team...", for example "Alpha;Network;Desktop:Beta;Ops". Each workspace must
     * resolve and be one where the user has a workspace profile, and each team name must exist in
     * that workspace.
     */
    private List<Team> getTeams(Boolean isAgent, ImportDataRecord dataRecord, ImportUserData importUserData, Map<String, ContainerDefinitionVersion> workspacesByName) {

        ImportUserOperation importUserOperation = getImportOperation();

        this._importLoggingHelper.debug(importUserOperation, dataRecord, "Getting teams for the user");

        if (!isAgent) {
            return new ArrayList<>();
        }

        String teams = dataRecord.getValue("Teams");

        List<Team> teamsToAssociate = new ArrayList<>();

        if (StringUtils.isBlank(teams)) {
            teamsToAssociate.addAll(getTeamsFromConfiguration(importUserData));
        } else {

            String[] teamGroups = teams.split(":");
            for (String teamGroup : teamGroups) {

                String[] teamData = teamGroup.split(";");

                if (teamData.length < 2) {
                    throw new ImportingServiceException(ImportingServiceErrorCode.INVALID_TEAM_SYNTAX,
                                                        new Integer[]{dataRecord.getColumnIndexByName("Teams")});
                }

                String workspace = teamData[0];
                long workspaceId;
                try {
                    workspaceId = validateWorkspaceFromSource(workspace, workspacesByName);
                } catch (ImportingServiceException e) {
                    throw new ImportingServiceException(ImportingServiceErrorCode.INVALID_TEAM_SYNTAX,
                                                        new Integer[]{dataRecord.getColumnIndexByName("Teams")});
                }
                // The user needs a role in the workspace before joining its teams, which is why
                // workspace profiles are prepared first.
                validateUserAlreadyAssociatedWithWorkspace(importUserData, workspaceId, dataRecord);

                // Starts at 1 because index 0 holds the workspace name; team names are matched
                // without trimming.
                for (int i = 1; i < teamData.length; i++) {

                    @SuppressWarnings("unchecked")
                    Map<String, Map<Long, Team>> teamsByName = (Map<String, Map<Long, Team>>) this._cachingService.getObject(getCacheName(), "TEAMS_MAP");
                    // A name that is unknown in every workspace throws TEAM_DOES_NOT_EXIST; a name
                    // that exists but not in this workspace throws
                    // TEAM_DOES_NOT_BELONG_TO_WORKSPACE below.
                    if (!teamsByName.containsKey(teamData[i])) {
                        Integer[] indexes = {dataRecord.getColumnIndexByName("Teams")};
                        Object[] params = {teamData[i]};
                        ImportingServiceException ex = new ImportingServiceException(ImportingServiceErrorCode.TEAM_DOES_NOT_EXIST, params);
                        ex.setErrorValueIndex(indexes);
                        throw ex;
                    }
                    Team team = teamsByName.get(teamData[i]).get(workspaceId);
                    if (team == null) {
                        Integer[] indexes = {dataRecord.getColumnIndexByName("Teams")};
                        Object[] params = {teamData[i]};
                        ImportingServiceException ex = new ImportingServiceException(ImportingServiceErrorCode.TEAM_DOES_NOT_BELONG_TO_WORKSPACE, params);
                        ex.setErrorValueIndex(indexes);
                        throw ex;
                    }
                    this._importLoggingHelper.debug(importUserOperation, dataRecord, "Associating team {0}", team.getWorkspaceId() + ";" + team.getName());

                    teamsToAssociate.add(team);
                }
            }
        }
        return teamsToAssociate;
    }

    /**
     * Returns quietly on the first workspace profile with this definition id; with none it throws
     * CANT_ASSOCIATE_TEAM_WITHOUT_ROLE tagged with the Teams column.
     */
    private void validateUserAlreadyAssociatedWithWorkspace(ImportUserData importUserData, long workspaceId, ImportDataRecord dataRecord) {

        this._importLoggingHelper.debug(getImportOperation(), dataRecord, "Validating the user is associated with workspace {0}", workspaceId);

        for (WorkspaceProfile profile : importUserData.getWorkspaceProfiles()) {
            if (profile.getDefinitionId().equals(workspaceId)) {
                return;
            }
        }

        Object[] params = {workspaceId};
        ImportingServiceException e = new ImportingServiceException(ImportingServiceErrorCode.CANT_ASSOCIATE_TEAM_WITHOUT_ROLE, params);
        e.setErrorValueIndex(new Integer[]{dataRecord.getColumnIndexByName("Teams")});
        throw e;

    }

    /**
     * Keeps a configured team only if its workspace matches one of the user's new workspace
     * profiles; the break adds each team at most once.
     */
    private List<Team> getTeamsFromConfiguration(ImportUserData importUserData) {
        ImportUserOperation importUserOperation = getImportOperation();

        List<Team> teamsToAssociate = new ArrayList<>();
        if (importUserOperation.getTeams() != null) {
            for (Team team : importUserOperation.getTeams()) {
                for (WorkspaceProfile workspaceProfile : importUserData.getWorkspaceProfiles()) {
                    if (workspaceProfile.getDefinitionId().equals(team.getWorkspaceId())) {
                        teamsToAssociate.add(team);
                        break;
                    }
                }
            }
        }
        return teamsToAssociate;
    }

    /**
     * One profile per configured workspace-level role, keyed by workspace definition id. If two
     * roles share a workspace, the later one replaces the earlier.
     */
    private Map<Long, WorkspaceProfile> getWorkspaceProfilesFromConfiguration(boolean isAgent) {
        ImportUserOperation importUserOperation = getImportOperation();

        Map<Long, WorkspaceProfile> profiles = new HashMap<>();

        if (importUserOperation.getWorkspaceLevelRoles() != null) {
            for (Role role : importUserOperation.getWorkspaceLevelRoles()) {
                WorkspaceProfile profile = createWorkspaceProfile(isAgent, role);
                profiles.put(profile.getDefinitionId(), profile);
            }
        }
        return profiles;
    }

    /*
     * In the case of thrown exceptions it will always take the first of the list
     */
    private void handleUserManagementExceptions(List<UserManagementServiceException> exceptions, ImportDataRecord dataRecord) {
        UserManagementServiceException userException = exceptions.get(0);
        ErrorCode userErrorCode = userException.getErrorCode();
        ImportingServiceErrorCode defaultError = ImportingServiceErrorCode.ERROR_VALIDATING_USER;

        // Without an error code the generic validation error is thrown with the original as cause
        // and no column index.
        if (userErrorCode == null) {
            throw new ImportingServiceException(defaultError, userException);
        } else {
            int index = getIndexByErrorCode(dataRecord, userErrorCode);

            Integer[] indexes = {index};
            // Keeps the user-management error code and parameters, so the message matches the
            // validation failure while pointing at the mapped column.
            ImportingServiceException importingException = new ImportingServiceException(userErrorCode, userException.getParameters(), userException);
            importingException.setErrorValueIndex(indexes);
            throw importingException;
        }
    }

    /**
     * Maps known validation error codes to the column to highlight: email, login, password,
     * workspace, role and team errors each point to their own column.
     */
    private int getIndexByErrorCode(ImportDataRecord dataRecord, ErrorCode importingErrorCode) {
        String columnName = null;
        if (importingErrorCode.equals(ImportingServiceErrorCode.PRIMARY_EMAIL_IS_EMPTY)) {
            columnName = "Email";
        } else if (importingErrorCode.equals(ImportingServiceErrorCode.LOGIN_NOT_UNIQUE) || importingErrorCode.equals(ImportingServiceErrorCode.LOGIN_ID_IS_EMPTY)) {
            columnName = "User Name";
        } else if (importingErrorCode.equals(ImportingServiceErrorCode.PASSWORD_IS_EMPTY)) {
            columnName = "Password";
        } else if (importingErrorCode.equals(ImportingServiceErrorCode.WORKSPACE_IS_NOT_ACTIVE)) {
            columnName = "Workspaces";
        } else if (importingErrorCode.equals(ImportingServiceErrorCode.WORKSPACE_PROFILE_ROLE_INCORRECT)) {
            columnName = "Roles";
        } else if (importingErrorCode.equals(ImportingServiceErrorCode.USERS_COULD_NOT_BE_INCLUDED_IN_TEAM)) {
            columnName = "Teams";
        }
        return dataRecord.getColumnIndexByName(columnName);
    }

    /**
     * Runs before the step's first item, so each step starts with an empty role cache and with
     * teams and workspaces as they are at that moment. Teams or workspaces created during the step
     * are not seen by its records.
     */
    @BeforeStep
    public void initialize() {
        this._cachingService.putObject(getCacheName(), "ROLES_MAP", new ConcurrentHashMap<Long, Map<String, Role>>());
        this._cachingService.putObject(getCacheName(), "TEAMS_MAP", (HashMap<String, Map<Long, Team>>) loadTeamsFromService());
        this._cachingService.putObject(getCacheName(), "WORKSPACES_LIST", (HashMap<String, ContainerDefinitionVersion>) loadWorkspacesFromService());
    }

    /**
     * Fetches every active container definition in a single page, keyed by external name; if two
     * share an external name, the later one replaces the earlier.
     */
    private Map<String, ContainerDefinitionVersion> loadWorkspacesFromService() {
        List<ContainerDefinitionVersion> workspaces = this._containerDefinitionService.findByTypeAndStatus(DefinitionType.CONTAINER, DefinitionVersionStatus.ACTIVE, 0, Integer.MAX_VALUE);
        Map<String, ContainerDefinitionVersion> workspacesByName = new HashMap<>();
        for (ContainerDefinitionVersion container : workspaces) {
            workspacesByName.put(container.getExternalName(), container);
        }
        return workspacesByName;
    }

    /**
     * Groups teams by name, then maps each group by workspace id. Collectors.toMap throws
     * IllegalStateException when two teams share both name and workspace id, which would make
     * initialize fail.
     */
    private Map<String, Map<Long, Team>> loadTeamsFromService() {

        return this._teamManagementService.findAll().stream().collect(Collectors.groupingBy(Team::getName, Collectors.toMap(Team::getWorkspaceId, t -> t)));

    }

}
