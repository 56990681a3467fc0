package com.lorlarix.footprints.core.usermanagement;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UiComponentState;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserInformation;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * User Management Service
 * Performs all user management functions
 */

@DefaultServiceException(value = "com.lorlarix.footprints.core.usermanagement.UserManagementServiceException")
public interface UserManagementService extends ApplicationService, Translatable {

    /**
     * Fixed English text, not localized. UserUtils returns it for a null user id, in place of the
     * localized name from getUnknownUserName. Because it is non-null, callers stop there and never
     * reach a user lookup.
     */
    public static final String UNKNOWN_USERNAME = "Unknown user";
    /**
     * Cache names are used as lookup keys by their string value. Any code that names one of these
     * caches must use the same text, and each constant must stay distinct. Two constants with
     * equal values would address one shared cache.
     */
    public static final String USERNAME_CACHE_NAME = "UserNameCache";
    public static final String USER_CACHE_NAME = "UserCache";
    /**
     * Separate from DELETED_SYSTEM_PROFILE_CACHE, so profiles of active users and of deleted users
     * are kept under different names.
     */
    public static final String SYSTEM_PROFILE_CACHE = "SystemProfileCache";
    public static final String DELETED_SYSTEM_PROFILE_CACHE = "DeletedSystemProfileCache";
    
    /**
     * The element text must stay identical to the field value, or the translation lookup will not
     * match the label in use. The leading space is part of the label: appending it to a name such
     * as "Admin" gives "Admin (deleted)".
     */
    @TranslatableSpecification(namespace = TranslationNamespace.USER_MANAGEMENT, element = " (deleted)", usageType = StringUsageType.LABEL)
    public static final String DELETED_TEXT = " (deleted)";

    /**
     * Returns user by login
     *
     * @param login user login
     * @throws UserManagementServiceException in case of an error
     */
    ApplicationUser getUserByLogin(String login);

    /**
     * Returns user by login or null if not found
     *
     * @param login user login
     * @throws UserManagementServiceException in case of an error
     */
    ApplicationUser findUserByLogin(String login);

    /**
     * Checks the existence of user login.
     *
     * @param login login
     * @return true if a user with the provided login exists otherwise false
     */
    boolean doesLoginExist(String login);

    /**
     * Returns user profile by a user id and workspace id
     *
     * @param userId      userId
     * @param workspaceId workspaceId
     * @return Specific user profile related to workspace specified
     * @throws UserManagementServiceException in case of an error
     */
    UserProfile getUserProfileByUserIdAndWorkspaceId(long userId, long workspaceId);
    
    /**
     * Returns workspace profile by a user id and workspace id
     *
     * @param userId      userId
     * @param workspaceId workspaceId
     * @return specific workspace profile related to user and workspace
     * @throws UserManagementServiceException in case of an error
     */
    WorkspaceProfile getWorkspaceProfileByUserIdAndWorkspaceId(long userId, long workspaceId);

    /**
     * Gets all users with specified paging parameters
     *
     * @param firstResult index of the first element to return
     * @param maxResults maximum number of elements returned
     * @return Collection of users
     * @throws UserManagementServiceException in case of an error
     */
    Collection<ApplicationUser> findAll(int firstResult, int maxResults);
    
    /**
     * Returns all users
     *
     * @return Collection of users
     */
    Collection<ApplicationUser> findAll();

    /**
     * Returns all users, deleted ones included
     *
     * @return Collection of users
     */
    Collection<ApplicationUser> findAllIncludingDeleted();

    /**
     * Returns a user by id
     *
     * @param userId user id
     * @return user
     * @throws UserManagementServiceException in case of an error
     */
    ApplicationUser getUserById(long userId);
    
    /**
     * Returns a user by id or null if no user found
     *
     * @param userId user id
     * @return user or null
     * @throws UserManagementServiceException in case of an error
     */
    ApplicationUser findUserById(long userId);

    
    /**
     * Returns any user by id (includes deleted users)
     *
     * @param userId user id
     * @return user
     * @throws UserManagementServiceException in case of an error
     */
    ApplicationUser getAnyUserById(long userId);

    /**
     * Returns a any user (includes deleted users) by id or null if no user found
     *
     * @param userId user id
     * @return user or null
     * @throws UserManagementServiceException in case of an error
     */
    ApplicationUser findAnyUserById(long userId);

    
    /**
     * Returns users by login. Includes 'DELETED' users
     *
     * @param login user login
     * @throws UserManagementServiceException in case of an error
     */
    List<ApplicationUser> findAllUsersByLogin(String login);
    
    /**
     * Returns user by login. Includes 'DELETED' users
     *
     * @param login user login
     * @throws UserManagementServiceException in case of an error
     */
    ApplicationUser getAnyUserByLogin(String login);

    /**
     * Adds a new user to the system
     *
     * @param user          user
     * @param systemProfile user system profile
     * @param workspaceProfiles list of user workspace profiles
     * @return user
     * @throws UserManagementServiceException in case of an error
     */
    ApplicationUser addUser(ApplicationUser user, SystemProfile systemProfile, List<WorkspaceProfile> workspaceProfiles, boolean notifyUser);

    /**
     * Updates or creates the workspace profiles of a user
     *
     * @param user              user
     * @param systemProfile     user system profile
     * @param workspaceProfiles workspace profiles
     */
    void updateOrCreateWorkspaceProfiles(ApplicationUser user, SystemProfile systemProfile, Collection<WorkspaceProfile> workspaceProfiles);

    /**
     * Adds a new user to the system
     *
     * @param user          user
     * @param systemProfile user system profile
     * @return user
     * @throws UserManagementServiceException in case of an error
     */
    public ApplicationUser addUser(ApplicationUser user, SystemProfile systemProfile, List<WorkspaceProfile> workspaceProfiles);
    
    /**
     * Updates a user
     *
     * @param user          user
     * @param systemProfile user system profile
     * @param workspaceProfiles list of user's workspace profiles
     * @return user
     * @throws UserManagementServiceException in case of an error
     */
    ApplicationUser updateUser(ApplicationUser user, SystemProfile systemProfile, List<WorkspaceProfile> workspaceProfiles);
    
    /**
     * Normally called during removal of an AuthenticationMethod to confirm there are dependencies
     *
     * @param authenticationMethodId authenticationMethodId
     * @return Returns TRUE if an AuthenticationMethodId has associations which restrict its removal
     * @throws UserManagementServiceException in case of an error
     */
    boolean hasAssociationsWithAuthenticationMethod(Long authenticationMethodId);

    
    /**
     * Assigns system admins to a newly created container.
     * This method will assign a system admin to all containers
     * that have at least 1 system admin.
     * If no system admins are found, then the user specified will get sysadmin
     *
     * @param containerDefinition  containerDefinition
     * @param userForAssignment    user that will receive sysadmin
     *                             if no system admins were found
     */
    void assignSysAdminsToContainer(ContainerDefinitionVersion containerDefinition, ApplicationUser userForAssignment);
    
    /**
     * Removes user assignment to the specific containerId
     *
     * @param containerId containerId
     */
    void removeUserAssignmentToContainer(long containerId);
    
    /**
     * Delete a user from the system
     *
     * @param userId user id
     * @throws UserManagementServiceException in case of an error
     */
    void removeUser(long userId);
        
    /**
     * Returns an count of all users
     *
     * @throws UserManagementServiceException in case of an error
     */
    int countAll();

    /**
     * Retrieve the users system profile
     *
     * @param user user information
     * @return user system profile
     */
    SystemProfile findUserSystemProfile(ApplicationUser user);

    /**
     * Get the authentication method a user has
     *
     * @param user The user
     * @return The authentication method
     */
    AuthenticationMethod findUserAuthenticationMethod(ApplicationUser user);
    
    /**
     * Returns user's workspace profiles
     *
     * @param user user
     * @throws UserManagementServiceException in case of an error
     */
    List<WorkspaceProfile> findUserWorkspaceProfiles(ApplicationUser user);

    /**
     * Returns an count of all agents for a specific workspace
     *
     * @param workspaceId Workspace id
     * @return Number of agents for a specific workspace
     * @throws UserManagementServiceException in case of an error
     */
    int countAgentByWorkspaceId(long workspaceId);

    /**
     * Returns an count of all users for a specific workspace
     *
     * @param workspaceId Workspace id
     * @return Number of users for a specific workspace
     * @throws UserManagementServiceException in case of an error
     */
    int countByWorkspaceId(long workspaceId);

    /**
     * Retrieves a list of all users in a particular workspace
     *
     * @param workspaceId workspace id
     * @return Users in a particular workspace
     * @throws UserManagementServiceException in case of an error
     */
    List<ApplicationUser> findByWorkspaceId(long workspaceId);

    /**
     * Retrieves a list of agents in a particular workspace
     * This query returns user with roles that are visible to systems admins only
     *
     * @param workspaceId  workspace id
     * @param firstResult index of the first element to return
     * @param maxResults maximum number of elements returned
     * @return Agents in a particular workspace
     * @throws UserManagementServiceException in case of an error
     */
    List<ApplicationUser> findAgentsByWorkspaceId(long workspaceId, int firstResult, int maxResults);
    
    /**
     * Retrieves a list of agents in specific workspaces
     * This query returns user with roles that are visible to systems admins only
     *
     * @param workspaceIds  workspaceIds
     * @param firstResult index of the first element to return
     * @param maxResults maximum number of elements returned
     * @return agents in particular workspaces
     * @throws UserManagementServiceException in case of an error
     */
    List<ApplicationUser> findAgentsByWorkspaceIds(Set<Long> workspaceIds, int firstResult, int maxResults);

    /**
     * Retrieves a list of all agents in a particular workspace
     *
     * @param workspaceId workspace id
     * @return Agents in a particular workspace
     */
    List<ApplicationUser> findAllAgentsByWorkspaceId(long workspaceId);

    /**
     * Returns users in a specific workspace
     *
     * @param firstResult  index of the first element to return
     * @param maxResults maximum number of elements returned
     * @param workspaceId workspace id
     * @return list of users for a specific workspace
     * @throws UserManagementServiceException in case of an error
     */
    List<ApplicationUser> findByWorkspaceId(long workspaceId, int firstResult, int maxResults);

    /**
     * Adds a new user to the system
     *
     * @param user          user
     * @param systemProfile user system profile
     * @return user
     * @throws UserManagementServiceException in case of an error
     */
    ApplicationUser addUser(ApplicationUser user, SystemProfile systemProfile, boolean createdBySelf);

    /**
     * Returns roles assigned to the user
     *
     * @param userId userid
     * @throws UserManagementServiceException in case of an error
     */
    List<Role> findUserRolesById(long userId);

    /**
     * Returns a list of all user profiles matching the specified user ids
     *
     * @param userIds list of user ids
     * @return User profiles
     */
    List<UserProfile> findSystemProfilesByUserIds(Collection<Long> userIds);
    
    /**
     * Returns a list of all userIds and names
     *
     * @return List of all userIds and names
     */
    Map<Long, String> findAllUserIdsAndNames();

    /**
     * Returns a list of user profiles matching the specified user ids
     * and definition ID
     *
     * @param definitionId definition id
     * @param userIds  list of user ids
     * @return User profiles
     */
    List<UserProfile> findUserProfilesByDefinitionIdAndUserIds(long definitionId, Collection<Long> userIds);

    /**
     * Validates new user before actual addition. Returns
     * exists/validation errors.
     *
     * @param user              user
     * @param systemProfile     user system profile
     * @param workspaceProfiles list of workspace profiles
     * @param type              expected user type when adding
     * @return Results of user validation
     */
    List<UserManagementServiceException> validateUserFromImport(ApplicationUser user, SystemProfile systemProfile,
                                                                List<WorkspaceProfile> workspaceProfiles, UserType type);

    /**
     * Adds a new user imported from another system.
     *
     * @param user              User
     * @param systemProfile     UserProfile
     * @param workspaceProfiles List of UserProfiles
     * @return new user
     */
    public ApplicationUser addUserFromImport(ApplicationUser user, SystemProfile systemProfile,
                                             List<WorkspaceProfile> workspaceProfiles);

    /**
     * Updates systemProfile for the existing user
     *
     * @param user          user
     * @param systemProfile user system profile
     * @return updated system profile
     * @throws UserManagementServiceException in case of an error
     */
    SystemProfile updateSystemProfile(ApplicationUser user, SystemProfile systemProfile);

    /**
     * Returns user by email address
     *
     * @param email user email address
     * @throws UserManagementServiceException in case of an error
     */
    ApplicationUser getByEmail(String email);

    /**
     * Returns user by email address
     *
     * @param email  email address
     * @param containerId the workspace the mail is about
     * @throws UserManagementServiceException in case of an error
     */
    ApplicationUser getByEmail(String email, Long containerId);

    /**
     * Returns number of agents by particular license type
     *
     * @param licenseType License type
     * @return Number of agents by particular license type
     * @throws UserManagementServiceException in case of an error
     */
    int countAgentsByLicenseType(String licenseType);

    /**
     * Returns number of customer users
     *
     * @return Number of customer users
     * @throws UserManagementServiceException in case of an error
     */
    int countCustomers();

    /**
     * Returns user system profile by user ID
     *
     * @param id ID of the user
     * @throws UserManagementServiceException in case of an error
     */
    SystemProfile getSystemProfileByUserId(long id);

    /**
     * Returns any user system profile by user ID (includes deleted users)
     *
     * @param id ID of the user
     * @throws UserManagementServiceException in case of an error
     */
    public SystemProfile getAnySystemProfileByUserId(long id);
    
    /**
     * Returns users by particular license type
     *
     * @param licenseType registration license type information
     * @param firstResult  index of the first element to return
     * @param maxResults maximum number of elements returned
     * @return Array of users
     * @throws UserManagementServiceException in case of an error
     */
    List<ApplicationUser> findUsersByLicenseType(String licenseType, int firstResult, int maxResults);

    /**
     * Returns system administrators
     *
     * @throws UserManagementServiceException in case of an error
     */
    List<ApplicationUser> findSystemAdministrators();

    /**
     * Returns agents by definition IDs
     *
     * @param definitionIds Array of all definitions IDs
     * @return agents
     * @throws UserManagementServiceException in case of an error
     */
    Collection<ApplicationUser> findAgentsByDefinitionIds(Collection<Long> definitionIds);

    /**
     * Returns all agents by definition IDs
     *
     * @param definitionIds Array of all definitions IDs
     * @return agents
     * @throws UserManagementServiceException in case of an error
     */
    Collection<ApplicationUser> findAllAgentsByDefinitionIds(Collection<Long> definitionIds);

    /**
     * Returns a list of workspace profiles of the user
     *
     * @throws UserManagementServiceException in case of an error
     */
    List<WorkspaceProfile> findUserWorkspaceProfiles(Long userId);

    /**
     * Returns a list of containerIDs the current user is assigned to
     *
     * @throws UserManagementServiceException in case of an error
     */
    List<Long> findCurrentUserContainers();

    /**
     * Returns a list of containerIDs that a user is assigned to
     *
     * @throws UserManagementServiceException in case of an error
     */
    List<Long> findUserContainers(long userId);

    /**
     * Returns all user profiles for a containerId
     *
     * @param forEmailing if true, include users that have disabled emails
     */
    Collection<UserProfile> findAgentSystemProfilesByContainerIds(Collection<Long> containerId, boolean forEmailing);

    /**
     * Returns all system profiles for all active agents assuming the session user has permissions
     * to access all containers
     *
     * @param forEmailing if true, include users that have disabled emails
     */
    Collection<UserProfile> findAllAgentSystemProfiles(boolean forEmailing);

    /**
     * Returns all system profiles for the specified list of users
     *
     * @param usersCollection collection of users to retrieve system profiles
     * @param forEmailing if true, include users that have disabled emails
     */
    public Collection<UserProfile> findSystemProfilesByUsers(Iterable<ApplicationUser> usersCollection, boolean forEmailing);

    /**
     * Returns a users primary email
     *
     * @param userId user id
     * @throws UserManagementServiceException in case of an error
     */
    String getUserPrimaryEmail(long userId);

    /**
     * Returns AgentSystemProfile
     * Contains an agents role, skills, team and division
     *
     * @param userId user id
     */
    AgentSystemProfile getAgentSystemProfile(long userId);

    /**
     * Changes user's password
     *
     * @param userId      user id
     * @param oldPassword old user's password
     * @param newPassword new password
     * @throws UserManagementServiceException in case of an error
     */
    void changeUserPassword(long userId, String oldPassword, String newPassword);

    /**
     * Force change user's password (should be only executed
     * under system session).
     *
     * @param user        user
     * @param newPassword new password
     * @throws UserManagementServiceException in case of an error
     */
    void changeUserPassword(ApplicationUser user, String newPassword);

    /**
     * Change user login
     *
     * @param user  user
     * @param login new user's login
     * @throws UserManagementServiceException in case of an error
     */
    void changeUserLogin(ApplicationUser user, String login);

    /**
     * Checks if user and password are right
     *
     * @param user     user information
     * @param password password
     * @return true if successful otherwise false
     */
    boolean validateUserPassword(ApplicationUser user, String password);

    /**
     * Counts the number of members in a particular team
     *
     * @param teamId teamId
     */
    int countTeamMembers(long teamId);

    /**
     * Gets a list of users in a specific team
     *
     * @param teamId     teamId
     * @param firstResult    index of the first element to return
     * @param maxResults maximum number of elements returned
     */
    Collection<ApplicationUser> findUsersByTeam(long teamId, int firstResult, int maxResults);

    /**
     * Counts all agents in the system
     */
    int countAllAgents();

    /**
     * Finds all agents
     *
     * @param firstResult    index of the first element to return
     * @param maxResults maximum number of elements returned
     */
    List<ApplicationUser> findAllAgents(int firstResult, int maxResults);

    /**
     * Updates user's authentication method
     *
     * @param userId                 userId
     * @param authenticationMethodId authenticationMethodId
     * @throws UserManagementServiceException in case of an error
     */
    void updateUserAuthenticationMethod(long userId, Long authenticationMethodId);

    /**
     * Updates user's last login attempt timestamp
     *
     * @param userId user id
     */
    void updateUserLastLogin(Long userId);

    /**
     * Removes the user from user management caches
     *
     * @param user user to be removed
     */
    public void removeUserFromCaches(ApplicationUser user);

    /**
     * Finds UI component state for the user id and state id defined in parameters
     *
     * @param userId  user id
     * @param stateId state id
     * @return the state
     */
    UiComponentState findUiComponentStateByUserIdAndStateId(long userId, String stateId);
    
    /**
     * Finds UI component state for the user id and state id defined in parameters
     *
     * @param userId  user id 
     * @param stateId state id
     * @return the state with empty data
     */
    UiComponentState findLightUiComponentStateByUserIdAndStateId(long userId, String stateId);

    /**
     * Saves the UI component state
     *
     * @param uiComponentState UI state information
     * @return the saved state
     */
    UiComponentState setUiComponentState(UiComponentState uiComponentState);

    /**
     * Returns an count of all agents actively assigned to workspaces
     *
     * @param workspaceIds workspaceIds
     * @return Number of agents for a specific workspace
     */
    int countAgentsByWorkspaceIds(Set<Long> workspaceIds);

    /**
     * Find all users in the container with user type set to MANAGER
     *
     * @param gridParameters grid parameters
     * @param containerId    container id
     */
    List<UserInformation> findAllWithSortingGrouping(GridParameters gridParameters, long containerId);

    /**
     * Find users with the following containerId and userType
     *
     * @param containerId the container identifier
     * @param userType    the user type
     */
    List<UserInformation> findUserInfoByContainerIdAndType(long containerId, UserType userType);

    /**
     * Find all users, regardless of container and user type of system role provided for single container.
     *
     * @param userType the user type
     */
    List<UserInformation> findUserInfoByType(UserType userType);

    /**
     * Find users in the container matching search criteria with user type set to MANAGER
     *
     * @param gridParams grid parameters
     * @param userGroups user groups
     * @param roleType   role type
     * @return count of the matching users
     */
    int countAllWithFiltering(GridParameters gridParams, Set<Long> userGroups, UserType roleType, Long definitionId);

    /**
     * Find primary workspace profile and its roles
     *
     * @param userId user id
     */
    Pair<UserProfile, List<Role>> getProfileAndRoles(Long userId);

    /**
     * Double check method to find deleted user names
     *
     * @param userIds user ids
     */
    List<String> findDeletedUserNames(List<Long> userIds);

    /**
     * Finds user names by container id
     *
     * @param containerId the container id
     * @param roleType    role type
     * @param startRecord record to start on the result set.
     * @param pageSize    the page size
     */
    Pair<Long, Map<Long, String>> findUserNamesByContainerId(Long containerId, UserType roleType, int startRecord, int pageSize);

    /**
     * Returns count of SystemProfiles filtered by booleanSetting name and value pair
     *
     * @param settingName name of the setting
     * @param value       value of the setting
     */
    int countProfilesByBooleanConfigurationSettingValue(String settingName, boolean value);

    /**
     * Returns user IDs of specific user type
     *
     * @param userType user type
     * @return list of user ids
     */
    List<Long> findUserIdsByUserType(UserType userType);

    /**
     * Returns user IDs of specific license type
     *
     * @param licenseType license type
     * @return list of user ids
     */
    List<Long> findUserIdsByLicenseType(LicenseType licenseType);

    /**
     * Find users in the container matching search criteria with user type set to MANAGER
     *
     * @param gridParameters grid parameters
     * @param userGroups     user groups
     * @param userType       user type
     * @return list of the matching users
     */
    List<UserInformation> findAllNamesWithSortingGrouping(GridParameters gridParameters, Set<Long> userGroups, UserType userType, Long definitionId);

    /**
     * Count users by containerId and userType with filtering.
     *
     * @param gridParams grid parameters
     * @param userType   user type
     * @param roleId     role id
     * @return sum of users
     */
    int countUsersByContainerUserTypeWithFiltering(GridParameters gridParams, Long roleId, UserType userType);

    /**
     * Find users by containerId and userType with filtering.
     *
     * @param gridParameters grid parameters
     * @param userType       user type
     * @param roleId         role id
     */
    List<UserInformation> findUsersByContainerUserTypeWithFiltering(GridParameters gridParameters, Long roleId, UserType userType);

    /**
     * Updates a user from import
     *
     * @param user          User
     * @param systemProfile system profile
     * @param workspaceProfiles workspace profiles
     * @return new user
     */
    public ApplicationUser updateUserFromImports(ApplicationUser user, SystemProfile systemProfile,
                                                 List<WorkspaceProfile> workspaceProfiles);

    /**
     * Gets unknown user name
     *
     * @return unknown user name (localized)
     */
    public String getUnknownUserName();

    /**
     * Gets unknown user name
     *
     * @return unknown user name (localized)
     */
    public String getUnknownUserName(Long userId);

    /**
     * Adds user change observer
     *
     * @param userChangeObserver userChangeObserver
     */
    public void addUserChangeObserver(UserChangeObserver userChangeObserver);

    /**
     * Returns count of the system profiles by type and active status
     *
     * @param userIds  user ids
     * @param userType type
     * @return count of user profiles
     */
    public int countUsersByIdsAndSystemProfileType(List<Long> userIds, UserType userType);
    
    /**
     * Returns count of the applicable users with passed list of IDs and license type of the default organization
     *
     * @param userIds  user ids
     * @param licenseType type
     * @return count of user profiles
     */
    public int countUsersByIdsAndLicenseType(List<Long> userIds, LicenseType licenseType);
    
    
}
