/*
 * Manages application users and the profiles linked to them, and keeps three user-keyed caches in
 * step with every change. Each user row has a system profile, which is stored with no definition
 * id, and may have workspace or container profiles keyed by definition id; UserProfile rows link a
 * user to each profile. Writes go through the DAOs, then evict the user from the caches, then
 * notify the registered UserChangeObserver instances, in that order. Removal is soft: delete dates
 * are set, the system profile is kept, and deleted users stay reachable through the "any"
 * look-ups. Passwords are checked against the policy of the user's authentication method and
 * stored only as salted hashes.
 */
package com.lorlarix.footprints.core.usermanagement;

import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.dao.AssignmentDao;
import com.lorlarix.footprints.core.dataaccess.dao.ProfileDao;
import com.lorlarix.footprints.core.dataaccess.dao.TeamDao;
import com.lorlarix.footprints.core.dataaccess.dao.UiComponentStateDao;
import com.lorlarix.footprints.core.dataaccess.dao.UserDao;
import com.lorlarix.footprints.core.dataaccess.dao.UserProfileDao;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.AdministratorType;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Profile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.business.usermanagement.UiComponentState;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserInformation;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodType;
import com.lorlarix.footprints.core.rule.operation.action.UserManagementServiceDelegate;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.security.authentication.PasswordComplexity;
import com.lorlarix.footprints.core.security.authentication.PasswordValidator;
import com.lorlarix.footprints.core.security.authentication.SecurityAuthenticationAdministrationService;
import com.lorlarix.footprints.core.security.authentication.UserManagementServiceHolder;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptedHash;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import javax.annotation.PostConstruct;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Users, their system profile (the profile marked system, of no definition) and their workspace
 * profiles, over the user and profile DAOs. Stored passwords are salted hashes made by {@link EncryptionUtils#generateHash(String)}.
 */
@Service
@Transactional
public class DefaultUserManagementService implements UserManagementService, UserManagementServiceDelegate {

    /** The system profile setting that holds the primary e-mail. */
    private static final String PRIMARY_EMAIL_SETTING = "primaryEmail";

    /**
     * Returns live users whose live system profile has a primary-email setting equal, once
     * lower-cased, to the :email parameter. Rows come back in ascending user id order, so when two
     * users share one address the caller taking the first row gets the lower id.
     */
    private static final String FIND_BY_EMAIL_HQL = "select up.user from UserProfile up join up.profile.configurationSettingValues v"
            + " where up.profile.system = true and up.profile.deleteDate is null and up.user.deleteDate is null"
            + " and v.configurationSetting.key = :settingKey and lower(v.stringValue) = :email"
            + " order by up.user.id";

    /** The system profile setting that holds the user's authentication method. */
    private static final String AUTHENTICATION_METHOD_SETTING = "userAuthenticationMethodId";

    /**
     * Counts live users whose live system profile stores the given method id under the
     * authentication-method setting key; the query's join keeps the count at the UserProfile
     * level.
     */
    private static final String COUNT_BY_AUTHENTICATION_METHOD_HQL = "select count(up) from UserProfile up"
            + " join up.profile.configurationSettingValues v where up.profile.system = true and up.profile.deleteDate is null"
            + " and up.user.deleteDate is null and v.configurationSetting.key = :settingKey and v.longValue = :methodId";

    /**
     * Cache limits shared by all three caches made in init: up to 5000 entries each, an entry
     * expires 60 minutes after it is stored or 30 minutes after its last read, whichever comes
     * first.
     */
    private static final int CACHE_SIZE = 5000;
    private static final int TIME_TO_LIVE_IN_MINUTES = 60;
    private static final int TIME_TO_IDLE_IN_MINUTES = 30;

    @Autowired
    private UserDao _userDao;

    @Autowired
    private UserProfileDao _userProfileDao;

    @Autowired
    private ProfileDao _profileDao;

    @Autowired
    private TeamDao _teamDao;

    @Autowired
    private AssignmentDao _assignmentDao;

    @Autowired
    private UiComponentStateDao _uiComponentStateDao;

    /**
     * Runs the two HQL constants above with named parameters, for the look-ups the DAOs do not
     * offer.
     */
    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    @SuppressWarnings("rawtypes")
    private CachingService _cachingService;

    /**
     * Applies a method's configured password policy; used only when that policy sets a minimum
     * length.
     */
    @Autowired
    private PasswordValidator _passwordValidator;

    /**
     * Injected lazily, so Spring supplies a proxy that finds the real bean on first use and
     * neither bean needs the other during construction.
     */
    @Autowired
    @Lazy
    private SecurityAuthenticationAdministrationService _securityAuthenticationAdministrationService;

    @Autowired
    @Lazy
    private UserManagementRoleService _userManagementRoleService;

    /**
     * Receives this service's proxy in init, so code that has no injection can reach user
     * management through it.
     */
    @Autowired
    private UserManagementServiceHolder _userManagementServiceHolder;

    /** This bean through its proxy (so that calls through the holder run in transactions). */
    @Autowired
    @Lazy
    private UserManagementServiceDelegate _self;

    /**
     * Copy-on-write, so an observer can be added while another thread is looping over the list;
     * each loop sees the snapshot taken when it began.
     */
    private final List<UserChangeObserver> _userChangeObservers = new CopyOnWriteArrayList<UserChangeObserver>();

    @PostConstruct
    public void init() {
        // All three caches must exist before any look-up runs, since getCached and putCached
        // assume them; removeUserFromCaches is the only place that checks first.
        createCache(USER_CACHE_NAME);
        createCache(SYSTEM_PROFILE_CACHE);
        createCache(DELETED_SYSTEM_PROFILE_CACHE);
        // The holder is given the proxy in _self, not this, so calls made through it pass Spring's
        // transactional interception.
        _userManagementServiceHolder.setService(_self);
    }

    private void createCache(String name) {
        // Creating only when absent keeps a cache of the same name made elsewhere, with whatever
        // settings it already has.
        if (!_cachingService.doesCacheExist(name)) {
            _cachingService.createCache(new CacheConfigurationInfo(name, CacheEvictionPolicy.LRU, CACHE_SIZE,
                    TIME_TO_LIVE_IN_MINUTES, TIME_TO_IDLE_IN_MINUTES, CacheTransactionMode.TRANSACTIONAL));
        }
    }

    @SuppressWarnings("unchecked")
    private <V> V getCached(String cacheName, Long key) {
        // Unchecked cast: the caller picks V, so reading a cache as the wrong type fails only
        // where the result is used, with a ClassCastException.
        return (V) _cachingService.getObject(cacheName, key);
    }

    @SuppressWarnings("unchecked")
    private void putCached(String cacheName, Long key, Serializable value) {
        // Null keys and values are skipped, so a missing user or profile is not cached and is
        // looked up again on the next call.
        if (key != null && value != null) {
            _cachingService.putObject(cacheName, key, value);
        }
    }

    //-------------------------------------------------------------------
    // Users
    //-------------------------------------------------------------------

    @Override
    public ApplicationUser getUserByLogin(String login) {
        // Same look-up as findUserByLogin, but absence becomes USER_NOT_FOUND with the login as
        // its argument.
        ApplicationUser user = findUserByLogin(login);
        if (user == null) {
            throw new UserManagementServiceException(UserManagementErrorCode.USER_NOT_FOUND, login);
        }
        return user;
    }

    @Override
    public ApplicationUser findUserByLogin(String login) {
        // Blank or null logins short-circuit to null without a DAO call, so doesLoginExist is
        // false for them.
        if (StringUtils.isBlank(login)) {
            return null;
        }
        return _userDao.getByLogin(login);
    }

    @Override
    public boolean doesLoginExist(String login) {
        return findUserByLogin(login) != null;
    }

    @Override
    public ApplicationUser getAnyUserByLogin(String login) {
        // Unlike getUserByLogin there is no blank check; the login goes straight to getAnyByLogin
        // and only a null result is turned into USER_NOT_FOUND.
        ApplicationUser user = _userDao.getAnyByLogin(login);
        if (user == null) {
            throw new UserManagementServiceException(UserManagementErrorCode.USER_NOT_FOUND, login);
        }
        return user;
    }

    @Override
    public List<ApplicationUser> findAllUsersByLogin(String login) {
        return _userDao.findAllByLogin(login);
    }

    @Override
    public ApplicationUser getUserById(long userId) {
        // Throws USER_NOT_FOUND both when no row exists and when the user is soft-deleted, since
        // findUserById returns null for both.
        ApplicationUser user = findUserById(userId);
        if (user == null) {
            throw new UserManagementServiceException(UserManagementErrorCode.USER_NOT_FOUND, String.valueOf(userId));
        }
        return user;
    }

    @Override
    public ApplicationUser findUserById(long userId) {
        // Cache first, keyed by user id; a miss loads from the DAO and caches only a user with no
        // delete date.
        ApplicationUser user = getCached(USER_CACHE_NAME, userId);
        if (user == null) {
            user = _userDao.findById(userId);
            if (user != null && user.getDeleteDate() == null) {
                putCached(USER_CACHE_NAME, userId, user);
            }
        }
        // Checked again after a cache hit as well, so an entry whose delete date was set while
        // cached is still treated as absent.
        if (user != null && user.getDeleteDate() != null) {
            return null;
        }
        return user;
    }

    @Override
    public ApplicationUser getAnyUserById(long userId) {
        ApplicationUser user = findAnyUserById(userId);
        if (user == null) {
            throw new UserManagementServiceException(UserManagementErrorCode.USER_NOT_FOUND, String.valueOf(userId));
        }
        return user;
    }

    @Override
    public ApplicationUser findAnyUserById(long userId) {
        // Goes to the DAO with no cache and no delete-date filter of its own.
        return _userDao.getAnyById(userId);
    }

    @Override
    public Collection<ApplicationUser> findAll(int firstResult, int maxResults) {
        return _userDao.findAll(firstResult, maxResults);
    }

    @Override
    public Collection<ApplicationUser> findAll() {
        return _userDao.findAll();
    }

    @Override
    public Collection<ApplicationUser> findAllIncludingDeleted() {
        // Starts from the DAO's list and then adds every id known to findAllUserIdsAndNames loaded
        // through getAnyById; the LinkedHashSet keeps first-seen order and skips users equal to
        // one already added.
        Set<ApplicationUser> users = new LinkedHashSet<ApplicationUser>(_userDao.findAll());
        for (Long id : _userDao.findAllUserIdsAndNames().keySet()) {
            ApplicationUser user = _userDao.getAnyById(id);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    @Override
    public ApplicationUser addUser(ApplicationUser user, SystemProfile systemProfile, List<WorkspaceProfile> workspaceProfiles,
                                   boolean notifyUser) {
        Validate.notNull(user, "User is null");
        Validate.notNull(systemProfile, "System profile is null");
        // Passing null as the user id means any existing user with this login, even a soft-deleted
        // one the DAO still returns, makes the login non-unique.
        validateNewLogin(user.getLogin(), null);
        if (user.getPassword() != null) {
            // The policy applies only to users of internal authentication; for other methods the
            // password is hashed without the policy check.
            if (isInternalAuthentication(systemProfile)) {
                validatePasswordPolicy(systemProfile, user.getPassword());
            }
            // The clear password is replaced on the passed object, so after this call the caller's
            // user holds the hash.
            user.setPassword(hashPassword(user.getPassword()));
        }
        if (systemProfile.getAuthenticationMethod() == null) {
            // Filled in before the profile is saved, so the stored system profile always names a
            // method when a default exists.
            systemProfile.setAuthenticationMethod(getDefaultAuthenticationMethodId());
        }
        // The user is added first because saveProfile links profiles to the returned, persisted
        // user.
        ApplicationUser added = _userDao.add(user);
        // A null definition id is what marks this profile as the system profile in the stored
        // links.
        saveProfile(added, systemProfile, null);
        if (workspaceProfiles != null) {
            for (WorkspaceProfile workspaceProfile : workspaceProfiles) {
                // Each workspace profile keeps the definition id it already carries; saveProfile
                // sets it again on the profile.
                saveProfile(added, workspaceProfile, workspaceProfile.getDefinitionId());
            }
        }
        for (UserChangeObserver observer : _userChangeObservers) {
            // Observers run last, after all rows are written, and get the system profile's time
            // zone with the new id.
            observer.userAdded(added.getId(), systemProfile.getLocalTimeZone());
        }
        return added;
    }

    @Override
    public ApplicationUser addUser(ApplicationUser user, SystemProfile systemProfile, List<WorkspaceProfile> workspaceProfiles) {
        return addUser(user, systemProfile, workspaceProfiles, false);
    }

    @Override
    public ApplicationUser addUser(ApplicationUser user, SystemProfile systemProfile, boolean createdBySelf) {
        // A user created by themselves is passed with the notify flag false, any other with true;
        // no workspace profiles are added.
        return addUser(user, systemProfile, new ArrayList<WorkspaceProfile>(), !createdBySelf);
    }

    @Override
    public ApplicationUser addUserFromImport(ApplicationUser user, SystemProfile systemProfile,
                                             List<WorkspaceProfile> workspaceProfiles) {
        return addUser(user, systemProfile, workspaceProfiles, false);
    }

    @Override
    public List<UserManagementServiceException> validateUserFromImport(ApplicationUser user, SystemProfile systemProfile,
                                                                       List<WorkspaceProfile> workspaceProfiles, UserType type) {
        // Collects every problem instead of throwing on the first, so an import can report all
        // errors of one row together.
        List<UserManagementServiceException> errors = new ArrayList<UserManagementServiceException>();
        if (user == null || StringUtils.isBlank(user.getLogin())) {
            errors.add(new UserManagementServiceException(UserManagementErrorCode.LOGIN_ID_IS_EMPTY));
        }
        // Without a system profile only the login check can run, so at most one error comes back.
        if (systemProfile == null) {
            return errors;
        }
        if (StringUtils.isBlank(systemProfile.getUsername())) {
            errors.add(new UserManagementServiceException(UserManagementErrorCode.USER_NAME_IS_EMPTY));
        }
        if (StringUtils.isBlank(systemProfile.getPrimaryEmail())) {
            errors.add(new UserManagementServiceException(UserManagementErrorCode.PRIMARY_EMAIL_IS_EMPTY));
        }
        // A license type is required only for agents; customers may leave it empty.
        if (type == UserType.AGENT && systemProfile.getLicenceType() == null) {
            errors.add(new UserManagementServiceException(UserManagementErrorCode.LICENSE_TYPE_IS_NOT_SPECIFIED));
        }
        // The password is checked only for users not yet stored (null id) whose authentication is
        // internal; existing users keep their stored password rules.
        if (user != null && user.getId() == null && user.getPassword() != null && isInternalAuthentication(systemProfile)
                && !isPasswordPolicySatisfied(systemProfile, user.getPassword())) {
            errors.add(new UserManagementServiceException(UserManagementErrorCode.FAILED_PASSWORD_POLICY_VALIDATION));
        }
        if (workspaceProfiles != null) {
            for (WorkspaceProfile workspaceProfile : workspaceProfiles) {
                if (workspaceProfile.getRole() == null) {
                    // A workspace profile needs a role, and that role's type must equal the
                    // profile's type; for example, a role of type CUSTOMER on an agent profile
                    // gives WORKSPACE_PROFILE_ROLE_INCORRECT.
                    errors.add(new UserManagementServiceException(UserManagementErrorCode.WORKSPACE_PROFILE_CONTAINER_ROLE_UNDEFINED));
                } else if (workspaceProfile.getRole().getType() != workspaceProfile.getType()) {
                    errors.add(new UserManagementServiceException(UserManagementErrorCode.WORKSPACE_PROFILE_ROLE_INCORRECT));
                }
            }
        }
        return errors;
    }

    @Override
    public ApplicationUser updateUserFromImports(ApplicationUser user, SystemProfile systemProfile,
                                                 List<WorkspaceProfile> workspaceProfiles) {
        return updateUser(user, systemProfile, workspaceProfiles);
    }

    @Override
    public ApplicationUser updateUser(ApplicationUser user, SystemProfile systemProfile, List<WorkspaceProfile> workspaceProfiles) {
        Validate.notNull(user, "User is null");
        Validate.notNull(user.getId(), "User id is null");
        // The user's own id is excluded, so keeping the current login passes while taking another
        // user's login fails.
        validateNewLogin(user.getLogin(), user.getId());
        ApplicationUser stored = _userDao.findById(user.getId());
        // A password equal to the stored hash is taken as unchanged and left alone; any other
        // non-null value is treated as new clear text and hashed.
        if (stored != null && user.getPassword() != null && !user.getPassword().equals(stored.getPassword())) {
            // a new clear password was given
            if (systemProfile == null || isInternalAuthentication(systemProfile)) {
                // With no system profile given, isInternalAuthentication falls back to the default
                // method, and with no method at all it treats the user as internal, so the policy
                // is checked.
                validatePasswordPolicy(systemProfile, user.getPassword());
            }
            user.setPassword(hashPassword(user.getPassword()));
        }
        ApplicationUser updated = _userDao.update(user);
        if (systemProfile != null) {
            updateSystemProfile(updated, systemProfile);
        }
        if (workspaceProfiles != null) {
            updateOrCreateWorkspaceProfiles(updated, systemProfile, workspaceProfiles);
        }
        // Eviction must come before the time-zone read below, or getSystemProfileByUserId could
        // return the profile cached before this update.
        removeUserFromCaches(updated);
        // Assumes the user still has a system profile; without one this line throws a
        // NullPointerException after the changes are already written.
        String timeZone = getSystemProfileByUserId(updated.getId()).getLocalTimeZone();
        for (UserChangeObserver observer : _userChangeObservers) {
            observer.userProfileUpdated(updated.getId(), timeZone);
        }
        return updated;
    }

    @Override
    public void updateOrCreateWorkspaceProfiles(ApplicationUser user, SystemProfile systemProfile,
                                                Collection<WorkspaceProfile> workspaceProfiles) {
        NopUtils.unused(systemProfile);
        for (WorkspaceProfile workspaceProfile : workspaceProfiles) {
            // A profile with no id is new: any profile the user already has for the same
            // definition is removed first, so each definition keeps one profile per user.
            if (workspaceProfile.getId() == null) {
                Profile existing = _profileDao.getProfileByUserIdAndDefinitionId(user.getId(), workspaceProfile.getDefinitionId());
                if (existing != null) {
                    removeProfile(user.getId(), existing);
                }
                saveProfile(user, workspaceProfile, workspaceProfile.getDefinitionId());
            } else {
                // A profile with an id is updated in place and its definition is not checked.
                _profileDao.update(workspaceProfile);
            }
        }
    }

    @Override
    public SystemProfile updateSystemProfile(ApplicationUser user, SystemProfile systemProfile) {
        SystemProfile result;
        // A system profile with no id replaces the current one; the old one is read without the
        // cache so the stored entity is removed.
        if (systemProfile.getId() == null) {
            SystemProfile existing = findSystemProfile(user.getId(), false);
            if (existing != null) {
                removeProfile(user.getId(), existing);
            }
            result = (SystemProfile) saveProfile(user, systemProfile, null);
        } else {
            result = (SystemProfile) _profileDao.update(systemProfile);
        }
        // Evicted in both branches so the next read of this user's system profile goes to the
        // database.
        removeUserFromCaches(user);
        return result;
    }

    @Override
    public void removeUser(long userId) {
        // Throws USER_NOT_FOUND for unknown or already deleted users before any check below runs.
        ApplicationUser user = getUserById(userId);
        // The session is read only when valid, so removal outside a user session skips the
        // self-removal check.
        ApplicationUser current = SystemSessionContext.hasValidSession() ? SystemSessionContext.getUser() : null;
        if (current != null && current.getId().equals(userId)) {
            throw new UserManagementServiceException(UserManagementErrorCode.CURRENT_USER_COULD_NOT_BE_REMOVED);
        }
        // Refused when the user holds any system-administrator role and at most one system
        // administrator exists in total; for example, with two administrators either may be
        // removed.
        for (Role role : findUserRolesById(userId)) {
            if (role.isSystemAdministrator() && findSystemAdministrators().size() <= 1) {
                throw new UserManagementServiceException(UserManagementErrorCode.SYSTEM_ADMINISTRATOR_COULD_NOT_BE_REMOVED);
            }
        }
        // Any assignment still held blocks removal; nothing is changed before this point, so a
        // refusal leaves the user as it was.
        if (!_assignmentDao.findByUserId(userId).isEmpty()) {
            throw new UserManagementServiceException(UserManagementErrorCode.AGENT_HAS_ASSIGNMENTS);
        }
        // Team membership is removed outright, not soft-deleted, and each team is saved on its
        // own.
        for (Team team : _teamDao.findTeamsByUserId(userId)) {
            team.getMembers().remove(user);
            _teamDao.update(team);
        }
        // One timestamp is shared by the workspace profiles and the user, so all of them carry the
        // same delete date.
        java.util.Date now = new java.util.Date();
        // the system profile stays, so that the deleted user's name can still be shown
        for (Profile profile : _profileDao.findWorkspaceProfilesByUserId(userId)) {
            profile.setDeleteDate(now);
            _profileDao.update(profile);
        }
        // Soft delete: the row stays, so the "any" look-ups and getUnknownUserName can still find
        // it.
        user.setDeleteDate(now);
        _userDao.update(user);
        // Eviction keeps findUserById from returning the cached live copy of this user.
        removeUserFromCaches(user);
        for (UserChangeObserver observer : _userChangeObservers) {
            observer.userRemoved(userId);
        }
    }

    @Override
    public boolean hasAssociationsWithAuthenticationMethod(Long authenticationMethodId) {
        QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
        criteria.addQueryParameter("settingKey", AUTHENTICATION_METHOD_SETTING);
        criteria.addQueryParameter("methodId", authenticationMethodId);
        // A null count, as well as zero, means no live user uses the method.
        Long count = _dataAccessService.executeHqlQueryWithUniqueResult(COUNT_BY_AUTHENTICATION_METHOD_HQL, criteria);
        return count != null && count > 0;
    }

    @Override
    public void updateUserAuthenticationMethod(long userId, Long authenticationMethodId) {
        // Read with useCache false, so the entity changed is the stored one and not a cached copy.
        SystemProfile profile = findSystemProfile(userId, false);
        if (profile == null) {
            throw new UserManagementServiceException(UserManagementErrorCode.USER_NOT_FOUND, String.valueOf(userId));
        }
        profile.setAuthenticationMethod(authenticationMethodId);
        _profileDao.update(profile);
        // The stale cache entry is removed only after the DAO update, so a read in between may
        // still see the old method.
        _cachingService.removeObject(SYSTEM_PROFILE_CACHE, userId);
    }

    @Override
    public void updateUserLastLogin(Long userId) {
        SystemProfile profile = findSystemProfile(userId, false);
        // A user with no live system profile is ignored without an error.
        if (profile != null) {
            // Stored in UTC, independent of the user's local time zone.
            profile.setLastLogin(new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC));
            // Goes through updateLastLogin, not the general update, so only this change is
            // written.
            _profileDao.updateLastLogin(profile);
            _cachingService.removeObject(SYSTEM_PROFILE_CACHE, userId);
        }
    }

    //-------------------------------------------------------------------
    // Containers
    //-------------------------------------------------------------------

    @Override
    public void assignSysAdminsToContainer(ContainerDefinitionVersion containerDefinition, ApplicationUser userForAssignment) {
        Long definitionId = containerDefinition.getDefinition().getId();
        // Only the first container administrator role found is used; a definition with no such
        // role gets no assignments.
        List<Role> adminRoles = _userManagementRoleService.findAdminRolesByDefinitionId(definitionId, AdministratorType.CONTAINER);
        if (adminRoles.isEmpty()) {
            return;
        }
        Role adminRole = adminRoles.get(0);
        // The set removes a user who is both a system administrator and the given user, so each
        // gets at most one profile.
        Set<ApplicationUser> users = new LinkedHashSet<ApplicationUser>(findSystemAdministrators());
        if (userForAssignment != null) {
            users.add(userForAssignment);
        }
        for (ApplicationUser user : users) {
            // Users who already have any profile for this definition are skipped, whatever role it
            // holds.
            if (_profileDao.getProfileByUserIdAndDefinitionId(user.getId(), definitionId) == null) {
                AgentProfile profile = new AgentProfile();
                profile.setRole(adminRole);
                // The new profile takes the role's name as its own name.
                profile.setName(adminRole.getName());
                saveProfile(user, profile, definitionId);
            }
        }
    }

    @Override
    public void removeUserAssignmentToContainer(long containerId) {
        // The id set covers every user findAllUserIdsAndNames returns; each link is removed before
        // its profile, and the user's cache entries are dropped.
        for (UserProfile userProfile : _userProfileDao.findByDefinitionIdAndUserIds(containerId, _userDao.findAllUserIdsAndNames().keySet())) {
            _userProfileDao.remove(userProfile);
            _profileDao.remove(userProfile.getProfile());
            removeUserFromCaches(userProfile.getUser());
        }
    }

    @Override
    public List<Long> findCurrentUserContainers() {
        // A call with no session user gives an empty list instead of an error.
        ApplicationUser user = SystemSessionContext.getUser();
        if (user == null) {
            return new ArrayList<Long>();
        }
        return findUserContainers(user.getId());
    }

    @Override
    public List<Long> findUserContainers(long userId) {
        List<Long> ids = new ArrayList<Long>();
        // Yields one definition id per workspace profile, in the DAO's order.
        for (WorkspaceProfile profile : findUserWorkspaceProfiles(userId)) {
            ids.add(profile.getDefinitionId());
        }
        return ids;
    }

    //-------------------------------------------------------------------
    // Profiles
    //-------------------------------------------------------------------

    @Override
    public UserProfile getUserProfileByUserIdAndWorkspaceId(long userId, long workspaceId) {
        return _userProfileDao.getByUserIdAndDefinitionId(userId, workspaceId);
    }

    @Override
    public WorkspaceProfile getWorkspaceProfileByUserIdAndWorkspaceId(long userId, long workspaceId) {
        Profile profile = _profileDao.getProfileByUserIdAndDefinitionId(userId, workspaceId);
        // Any other profile kind found for the pair, such as a system profile, gives null.
        return profile instanceof WorkspaceProfile ? (WorkspaceProfile) profile : null;
    }

    @Override
    public SystemProfile findUserSystemProfile(ApplicationUser user) {
        // A null user gives null instead of an exception.
        return user == null ? null : getSystemProfileByUserId(user.getId());
    }

    @Override
    public SystemProfile getSystemProfileByUserId(long id) {
        return findSystemProfile(id, true);
    }

    @Override
    public SystemProfile getAnySystemProfileByUserId(long id) {
        // A live user's profile is returned first; only when that fails is the deleted-profile
        // cache tried.
        SystemProfile profile = findSystemProfile(id, true);
        if (profile != null) {
            return profile;
        }
        profile = getCached(DELETED_SYSTEM_PROFILE_CACHE, id);
        if (profile == null) {
            // Loaded without the live-user check, so soft-deleted users still resolve; a null
            // result is not cached.
            profile = loadSystemProfile(id);
            putCached(DELETED_SYSTEM_PROFILE_CACHE, id, profile);
        }
        return profile;
    }

    /** The system profile of a live user. */
    private SystemProfile findSystemProfile(long userId, boolean useCache) {
        // Uses the cache only when asked, so writers can load and change the stored entity without
        // touching the cached copy.
        SystemProfile profile = useCache ? this.<SystemProfile>getCached(SYSTEM_PROFILE_CACHE, userId) : null;
        // The liveness check runs only on a cache miss: a profile still cached for a user is
        // returned without it, so eviction on removal keeps deleted users out.
        if (profile == null && findUserById(userId) != null) {
            profile = loadSystemProfile(userId);
            if (useCache) {
                putCached(SYSTEM_PROFILE_CACHE, userId, profile);
            }
        }
        return profile;
    }

    private UserProfile loadSystemUserProfile(long userId) {
        List<UserProfile> userProfiles = _userProfileDao.findSystemByUserIds(Collections.singletonList(userId));
        // A user with several system links gets the first one the DAO returns.
        return userProfiles.isEmpty() ? null : userProfiles.get(0);
    }

    private SystemProfile loadSystemProfile(long userId) {
        UserProfile userProfile = loadSystemUserProfile(userId);
        // A linked profile that is not a SystemProfile is treated as missing.
        return userProfile != null && userProfile.getProfile() instanceof SystemProfile ? (SystemProfile) userProfile.getProfile() : null;
    }

    @Override
    public AgentSystemProfile getAgentSystemProfile(long userId) {
        SystemProfile profile = getSystemProfileByUserId(userId);
        // Also throws when the user or profile is missing, since instanceof is false for null.
        if (!(profile instanceof AgentSystemProfile)) {
            throw new UserManagementServiceException(UserManagementErrorCode.APPLICATION_USER_IS_NOT_AGENT, String.valueOf(userId));
        }
        return (AgentSystemProfile) profile;
    }

    @Override
    public AuthenticationMethod findUserAuthenticationMethod(ApplicationUser user) {
        SystemProfile profile = findUserSystemProfile(user);
        // No profile and no stored method id both give null without asking the authentication
        // service.
        if (profile == null || profile.getAuthenticationMethod() == null) {
            return null;
        }
        return _securityAuthenticationAdministrationService.getAuthenticationMethodById(profile.getAuthenticationMethod());
    }

    @Override
    public List<WorkspaceProfile> findUserWorkspaceProfiles(ApplicationUser user) {
        return findUserWorkspaceProfiles(user.getId());
    }

    @Override
    public List<WorkspaceProfile> findUserWorkspaceProfiles(Long userId) {
        return _profileDao.findWorkspaceProfilesByUserId(userId);
    }

    @Override
    public List<UserProfile> findSystemProfilesByUserIds(Collection<Long> userIds) {
        // Empty or null input returns a new empty list, so the DAO never receives an empty id
        // list.
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<UserProfile>();
        }
        return _userProfileDao.findSystemByUserIds(userIds);
    }

    @Override
    public List<UserProfile> findUserProfilesByDefinitionIdAndUserIds(long definitionId, Collection<Long> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<UserProfile>();
        }
        return _userProfileDao.findByDefinitionIdAndUserIds(definitionId, userIds);
    }

    @Override
    public Collection<UserProfile> findAgentSystemProfilesByContainerIds(Collection<Long> containerId, boolean forEmailing) {
        // Goes through findAgentsByDefinitionIds, so an empty container list gives an empty
        // result.
        return findSystemProfilesByUsers(findAgentsByDefinitionIds(containerId), forEmailing);
    }

    @Override
    public Collection<UserProfile> findAllAgentSystemProfiles(boolean forEmailing) {
        // Loads every agent id, then each live user one by one, before the system profiles are
        // read.
        return findSystemProfilesByUsers(findAllAgents(0, Integer.MAX_VALUE), forEmailing);
    }

    @Override
    public Collection<UserProfile> findSystemProfilesByUsers(Iterable<ApplicationUser> usersCollection, boolean forEmailing) {
        List<Long> ids = new ArrayList<Long>();
        for (ApplicationUser user : usersCollection) {
            ids.add(user.getId());
        }
        List<UserProfile> result = new ArrayList<UserProfile>();
        for (UserProfile userProfile : findSystemProfilesByUserIds(ids)) {
            // The cast assumes findSystemByUserIds returns only system profiles.
            SystemProfile profile = (SystemProfile) userProfile.getProfile();
            // for e-mailing only active users with a primary address count
            if (!forEmailing || (!Boolean.FALSE.equals(profile.getUserStatus()) && StringUtils.isNotBlank(profile.getPrimaryEmail()))) {
                result.add(userProfile);
            }
        }
        return result;
    }

    @Override
    public Pair<UserProfile, List<Role>> getProfileAndRoles(Long userId) {
        // Uses the uncached loader, so this profile may differ from the cached one, and it may be
        // null when no link exists.
        UserProfile userProfile = loadSystemUserProfile(userId);
        return new Pair<UserProfile, List<Role>>(userProfile, findUserRolesById(userId.longValue()));
    }

    @Override
    public List<Role> findUserRolesById(long userId) {
        List<Role> roles = new ArrayList<Role>();
        // Reads every profile of the user, so roles from workspace profiles are included, and a
        // role held twice appears twice.
        for (Profile profile : _profileDao.findProfilesByUserId(userId)) {
            if (profile instanceof SystemProfile) {
                roles.addAll(((SystemProfile) profile).getRoles());
            } else if (profile.getRole() != null) {
                roles.add(profile.getRole());
            }
        }
        return roles;
    }

    @Override
    public int countProfilesByBooleanConfigurationSettingValue(String settingName, boolean value) {
        Integer count = _profileDao.countProfilesByBooleanConfigurationSettingValue(settingName, value);
        // The DAO may return null, which is read as zero.
        return count == null ? 0 : count;
    }

    //-------------------------------------------------------------------
    // Look-ups and counts
    //-------------------------------------------------------------------

    @Override
    public ApplicationUser getByEmail(String email) {
        return getByEmail(email, null);
    }

    /**
     * The live user whose system profile's primary e-mail is the given one (in any case). Its callers (e-mail requests,
     * the send-e-mail rule action) pass the workspace the mail is about, whose roles they check themselves.
     */
    @Override
    public ApplicationUser getByEmail(String email, Long containerId) {
        if (StringUtils.isBlank(email)) {
            return null;
        }
        QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
        criteria.addQueryParameter("settingKey", PRIMARY_EMAIL_SETTING);
        // Trimmed and lower-cased with Locale.ROOT so the comparison does not depend on the
        // server's default locale; the query lower-cases the stored value to match.
        criteria.addQueryParameter("email", email.trim().toLowerCase(Locale.ROOT));
        List<ApplicationUser> users = _dataAccessService.executeHqlQuery(FIND_BY_EMAIL_HQL, criteria);
        // The lowest user id wins when several live users share the address, because of the
        // query's ordering.
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    public String getUserPrimaryEmail(long userId) {
        SystemProfile profile = getSystemProfileByUserId(userId);
        // Null for deleted or unknown users, since the profile look-up only finds live users.
        return profile == null ? null : profile.getPrimaryEmail();
    }

    @Override
    public Map<Long, String> findAllUserIdsAndNames() {
        return _userDao.findAllUserIdsAndNames();
    }

    @Override
    public List<String> findDeletedUserNames(List<Long> userIds) {
        List<String> names = new ArrayList<String>();
        for (Long id : userIds) {
            // Each name is looked up on its own, with the deleted marker appended when a username
            // exists.
            names.add(getUnknownUserName(id));
        }
        return names;
    }

    @Override
    public int countAll() {
        // Values beyond int range are narrowed by Long.intValue and wrap around.
        return toInt(_userDao.countAll());
    }

    @Override
    public int countAgentByWorkspaceId(long workspaceId) {
        return toInt(_userDao.countByDefinitionIdAndUserType(workspaceId, UserType.AGENT));
    }

    @Override
    public int countByWorkspaceId(long workspaceId) {
        return toInt(_userDao.countByDefinitionId(workspaceId));
    }

    @Override
    public int countAgentsByWorkspaceIds(Set<Long> workspaceIds) {
        if (workspaceIds == null || workspaceIds.isEmpty()) {
            return 0;
        }
        return toInt(_userDao.countByDefinitionIdsAndUserType(workspaceIds, UserType.AGENT));
    }

    @Override
    public int countAgentsByDefinitionIds(Set<Long> moduleDefIds) {
        // Delegates to the workspace variant; a null or empty set gives 0 there.
        return countAgentsByWorkspaceIds(moduleDefIds);
    }

    @Override
    public int countAgentsByLicenseType(String licenseType) {
        // Resolves the name through LicenseType.valueOfIgnoreCase and counts the ids found,
        // without checking whether the users are live.
        return findUserIdsByLicenseType(LicenseType.valueOfIgnoreCase(licenseType)).size();
    }

    @Override
    public int countCustomers() {
        return toInt(_userProfileDao.countSystemByType(UserType.CUSTOMER));
    }

    @Override
    public int countAllAgents() {
        return toInt(_userProfileDao.countSystemByType(UserType.AGENT));
    }

    @Override
    public int countTeamMembers(long teamId) {
        return toInt(_userDao.countTeamMembers(teamId));
    }

    @Override
    public int countUsersByIdsAndSystemProfileType(List<Long> userIds, UserType userType) {
        if (userIds == null || userIds.isEmpty()) {
            return 0;
        }
        return toInt(_userProfileDao.countSystemByUserIdsAndType(userIds, userType));
    }

    @Override
    public int countUsersByIdsAndLicenseType(List<Long> userIds, LicenseType licenseType) {
        if (userIds == null || userIds.isEmpty()) {
            return 0;
        }
        // Works in memory: for ids [1, 2, 2, 5] and licensed ids {2, 5} the count is 3, since a
        // repeated id is counted each time.
        Set<Long> licensed = new HashSet<Long>(findUserIdsByLicenseType(licenseType));
        int count = 0;
        for (Long id : userIds) {
            if (licensed.contains(id)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public List<Long> findUserIdsByUserType(UserType userType) {
        return _userProfileDao.findUserIdsByUserType(userType);
    }

    @Override
    public List<Long> findUserIdsByLicenseType(LicenseType licenseType) {
        // The lookup goes by the constant's ordinal, so reordering LicenseType constants changes
        // which ids match.
        return _userProfileDao.findUserIdsByLicenseTypeId(licenseType.ordinal());
    }

    @Override
    public List<ApplicationUser> findByWorkspaceId(long workspaceId) {
        // Integer.MAX_VALUE as page size asks the DAO for every row from the first.
        return _userDao.findByDefinitionId(workspaceId, 0, Integer.MAX_VALUE);
    }

    @Override
    public List<ApplicationUser> findByWorkspaceId(long workspaceId, int firstResult, int maxResults) {
        return _userDao.findByDefinitionId(workspaceId, firstResult, maxResults);
    }

    @Override
    public List<ApplicationUser> findAgentsByWorkspaceId(long workspaceId, int firstResult, int maxResults) {
        return _userDao.findByDefinitionIdAndUserType(workspaceId, UserType.AGENT, firstResult, maxResults);
    }

    @Override
    public List<ApplicationUser> findAgentsByWorkspaceIds(Set<Long> workspaceIds, int firstResult, int maxResults) {
        // An empty set short-circuits to an empty list before the DAO.
        if (workspaceIds == null || workspaceIds.isEmpty()) {
            return new ArrayList<ApplicationUser>();
        }
        return _userDao.findByDefinitionIdsAndUserType(workspaceIds, UserType.AGENT, firstResult, maxResults);
    }

    @Override
    public List<ApplicationUser> findAllAgentsByWorkspaceId(long workspaceId) {
        return _userDao.findByDefinitionIdAndUserType(workspaceId, UserType.AGENT, 0, Integer.MAX_VALUE);
    }

    @Override
    public Collection<ApplicationUser> findAgentsByDefinitionIds(Collection<Long> definitionIds) {
        if (definitionIds == null || definitionIds.isEmpty()) {
            return new ArrayList<ApplicationUser>();
        }
        return _userDao.findByDefinitionIdsAndUserType(definitionIds, UserType.AGENT);
    }

    @Override
    public Collection<ApplicationUser> findAllAgentsByDefinitionIds(Collection<Long> definitionIds) {
        if (definitionIds == null || definitionIds.isEmpty()) {
            return new ArrayList<ApplicationUser>();
        }
        return _userDao.findAllByDefinitionIdsAndUserType(definitionIds, UserType.AGENT);
    }

    @Override
    public List<ApplicationUser> findUsersByLicenseType(String licenseType, int firstResult, int maxResults) {
        // Every matching id is loaded as a user and deleted users are dropped before paging, so a
        // page may be shorter than maxResults only at the end.
        List<Long> ids = findUserIdsByLicenseType(LicenseType.valueOfIgnoreCase(licenseType));
        return page(toUsers(ids), firstResult, maxResults);
    }

    @Override
    public List<ApplicationUser> findSystemAdministrators() {
        // The set removes duplicates the role query might return; no system-administrator role
        // means an empty list.
        Set<ApplicationUser> users = new LinkedHashSet<ApplicationUser>();
        Role adminRole = _userManagementRoleService.getSystemAdminRole();
        if (adminRole != null) {
            users.addAll(_userDao.findUsersByRole(adminRole));
        }
        return new ArrayList<ApplicationUser>(users);
    }

    @Override
    public Collection<ApplicationUser> findUsersByTeam(long teamId, int firstResult, int maxResults) {
        return _userDao.findByTeamId(teamId, firstResult, maxResults);
    }

    @Override
    public List<ApplicationUser> findAllAgents(int firstResult, int maxResults) {
        // Paging happens after all agents are loaded, so cost grows with the number of agents, not
        // the page size.
        return page(toUsers(findUserIdsByUserType(UserType.AGENT)), firstResult, maxResults);
    }

    //-------------------------------------------------------------------
    // Lists for grids
    //-------------------------------------------------------------------

    @Override
    public List<UserInformation> findAllWithSortingGrouping(GridParameters gridParameters, long containerId) {
        List<UserInformation> infos = new ArrayList<UserInformation>();
        // Builds a UserInformation for every user of the container, then sorts and pages in
        // memory; the grid's sort settings are not read.
        for (ApplicationUser user : findByWorkspaceId(containerId)) {
            infos.add(toUserInformation(user));
        }
        return sortAndPage(infos, gridParameters);
    }

    @Override
    public List<UserInformation> findUserInfoByContainerIdAndType(long containerId, UserType userType) {
        return _userDao.findUserInfoByDefinitionIdAndUserType(containerId, userType);
    }

    @Override
    public List<UserInformation> findUserInfoByType(UserType userType) {
        return _userDao.findUserInfoByUserType(userType);
    }

    @Override
    public int countAllWithFiltering(GridParameters gridParams, Set<Long> userGroups, UserType roleType, Long definitionId) {
        // Counts by filtering the full list, so it matches the list
        // findAllNamesWithSortingGrouping pages over.
        return filterUsers(userGroups, roleType, definitionId).size();
    }

    @Override
    public List<UserInformation> findAllNamesWithSortingGrouping(GridParameters gridParameters, Set<Long> userGroups,
                                                                 UserType userType, Long definitionId) {
        List<UserInformation> infos = new ArrayList<UserInformation>();
        for (ApplicationUser user : filterUsers(userGroups, userType, definitionId)) {
            // Names come from the live system profile; a user without one is already filtered out
            // by filterUsers.
            infos.add(new UserInformation(user.getId(), getUserName(user.getId()), user.getLogin()));
        }
        return sortAndPage(infos, gridParameters);
    }

    @Override
    public int countUsersByContainerUserTypeWithFiltering(GridParameters gridParams, Long roleId, UserType userType) {
        // Counts the same list the matching find method pages, so counts and pages agree.
        return findUsersByContainerUserType(roleId, userType).size();
    }

    @Override
    public List<UserInformation> findUsersByContainerUserTypeWithFiltering(GridParameters gridParameters, Long roleId,
                                                                           UserType userType) {
        List<UserInformation> infos = new ArrayList<UserInformation>();
        for (ApplicationUser user : findUsersByContainerUserType(roleId, userType)) {
            infos.add(toUserInformation(user));
        }
        return sortAndPage(infos, gridParameters);
    }

    @Override
    public Pair<Long, Map<Long, String>> findUserNamesByContainerId(Long containerId, UserType roleType, int startRecord, int pageSize) {
        // A null role type means all users of the container, otherwise only those of that type.
        List<ApplicationUser> users = roleType == null
                ? findByWorkspaceId(containerId)
                : _userDao.findByDefinitionIdAndUserType(containerId, roleType, 0, Integer.MAX_VALUE);
        Map<Long, String> names = new LinkedHashMap<Long, String>();
        for (ApplicationUser user : page(users, startRecord, pageSize)) {
            names.put(user.getId(), getUserName(user.getId()));
        }
        // The first value is the count before paging, so a grid can show the total while the map
        // holds only one page in page order.
        return new Pair<Long, Map<Long, String>>((long) users.size(), names);
    }

    private List<ApplicationUser> findUsersByContainerUserType(Long roleId, UserType userType) {
        List<ApplicationUser> users = new ArrayList<ApplicationUser>();
        // A null role id gives an empty list instead of an error.
        if (roleId == null) {
            return users;
        }
        Role role = _userManagementRoleService.getById(roleId);
        for (ApplicationUser user : _userDao.findUsersByRole(role)) {
            SystemProfile profile = getSystemProfileByUserId(user.getId());
            // A null user type keeps everyone with the role, even users with no system profile.
            if (userType == null || (profile != null && profile.getType() == userType)) {
                users.add(user);
            }
        }
        return users;
    }

    private List<ApplicationUser> filterUsers(Set<Long> userGroups, UserType userType, Long definitionId) {
        List<ApplicationUser> users = new ArrayList<ApplicationUser>();
        // Without a definition id every user is a candidate; with one only that container's users
        // are.
        Collection<ApplicationUser> candidates = definitionId == null ? _userDao.findAll() : findByWorkspaceId(definitionId);
        for (ApplicationUser user : candidates) {
            SystemProfile profile = getSystemProfileByUserId(user.getId());
            // Users without a live system profile never appear in these grids.
            if (profile == null) {
                continue;
            }
            if (userType != null && profile.getType() != userType) {
                continue;
            }
            // A null or empty group set disables this filter; otherwise the user's system-profile
            // role id must be in the set, and a user with no role is dropped.
            if (userGroups != null && !userGroups.isEmpty() && (profile.getRole() == null || !userGroups.contains(profile.getRole().getId()))) {
                continue;
            }
            users.add(user);
        }
        return users;
    }

    private UserInformation toUserInformation(ApplicationUser user) {
        SystemProfile profile = getSystemProfileByUserId(user.getId());
        UserInformation info = new UserInformation(user.getId(), getUserName(user.getId()), user.getLogin());
        if (profile != null) {
            // Null role or license stays null in the information; the license is given by its enum
            // ordinal.
            info.setRole(profile.getRole() == null ? null : profile.getRole().getId());
            info.setLicense(profile.getLicenceType() == null ? null : profile.getLicenceType().ordinal());
            info.setStatus(profile.getUserStatus());
            info.setLastLogin(profile.getLastLogin());
        }
        return info;
    }

    private static List<UserInformation> sortAndPage(List<UserInformation> infos, GridParameters gridParameters) {
        // Sorted by name ignoring case; StringUtils.compareIgnoreCase puts null names first.
        Collections.sort(infos, new Comparator<UserInformation>() {
            @Override
            public int compare(UserInformation o1, UserInformation o2) {
                return StringUtils.compareIgnoreCase(o1.getName(), o2.getName());
            }
        });
        // A null grid or a limit of zero or less returns the whole sorted list without paging.
        if (gridParameters == null || gridParameters.getLimit() <= 0) {
            return infos;
        }
        // Offset and limit are narrowed to int before paging.
        return page(infos, (int) gridParameters.getOffset(), (int) gridParameters.getLimit());
    }

    private static <T> List<T> page(List<T> list, int firstResult, int maxResults) {
        // The start is clamped to the list, so for a list of 10 a start of 12 gives an empty page
        // and a start of -3 starts at 0.
        int from = Math.max(0, Math.min(firstResult, list.size()));
        // Summed as long, so a start of 5 with Integer.MAX_VALUE cannot overflow; for 10 items,
        // start 8 and size 5 give to = 10 and two items, and a size of zero or less runs to the
        // end.
        int to = maxResults <= 0 ? list.size() : (int) Math.min((long) from + maxResults, list.size());
        // Copied into a new list so the result does not share storage with the input.
        return new ArrayList<T>(list.subList(from, to));
    }

    private List<ApplicationUser> toUsers(Collection<Long> ids) {
        List<ApplicationUser> users = new ArrayList<ApplicationUser>();
        for (Long id : ids) {
            // Goes through the cached, live-only look-up, so deleted users and unknown ids are
            // dropped.
            ApplicationUser user = findUserById(id);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    //-------------------------------------------------------------------
    // Passwords and logins
    //-------------------------------------------------------------------

    @Override
    public void changeUserPassword(long userId, String oldPassword, String newPassword) {
        ApplicationUser user = getUserById(userId);
        // The old password is checked against the stored hash before anything changes; a mismatch
        // throws INVALID_PASSWORD.
        if (!validateUserPassword(user, oldPassword)) {
            throw new UserManagementServiceException(UserManagementErrorCode.INVALID_PASSWORD);
        }
        changeUserPassword(user, newPassword);
    }

    @Override
    public void changeUserPassword(ApplicationUser user, String newPassword) {
        // Empty means null or zero length; a password of only spaces passes this check and goes on
        // to the policy.
        if (StringUtils.isEmpty(newPassword)) {
            throw new UserManagementServiceException(UserManagementErrorCode.PASSWORD_IS_EMPTY);
        }
        // The policy comes from the user's live system profile, so a user without one is checked
        // against the internal method's policy.
        validatePasswordPolicy(getSystemProfileByUserId(user.getId()), newPassword);
        // The user is reloaded so only the password column of the stored state is changed, not
        // other fields the caller's copy may hold.
        ApplicationUser stored = _userDao.findById(user.getId());
        stored.setPassword(hashPassword(newPassword));
        _userDao.update(stored);
        // The caller's object gets the new hash, keeping it in step with the stored row.
        user.setPassword(stored.getPassword());
        removeUserFromCaches(stored);
    }

    @Override
    public void changeUserLogin(ApplicationUser user, String login) {
        // The user's own id is excluded, so setting the login it already has passes.
        validateNewLogin(login, user.getId());
        ApplicationUser stored = _userDao.findById(user.getId());
        stored.setLogin(login);
        _userDao.update(stored);
        user.setLogin(login);
        removeUserFromCaches(stored);
        // Read after eviction so the time zone comes from the database; a user without a system
        // profile throws here after the login is saved.
        String timeZone = getSystemProfileByUserId(stored.getId()).getLocalTimeZone();
        for (UserChangeObserver observer : _userChangeObservers) {
            observer.userProfileUpdated(stored.getId(), timeZone);
        }
    }

    @Override
    public boolean validateUserPassword(ApplicationUser user, String password) {
        if (user == null || password == null) {
            return false;
        }
        // Compared against the stored row, not the caller's object, so a changed password field on
        // the passed user has no effect.
        ApplicationUser stored = _userDao.findById(user.getId());
        return stored != null && matchesPassword(password, stored.getPassword());
    }

    /**
     * Compares a clear password with a stored salted hash.
     *
     * @param clearPassword the password given
     * @param storedHash the stored hash, may be null
     * @return true if they match
     */
    public static boolean matchesPassword(String clearPassword, String storedHash) {
        // Null clear passwords, empty hashes and hashes of 11 characters or fewer are rejected
        // before any hash comparison.
        if (clearPassword == null || StringUtils.isEmpty(storedHash) || storedHash.length() <= 11) {
            return false;
        }
        return EncryptionUtils.doHashesMatch(clearPassword, new EncryptedHash(storedHash));
    }

    private static String hashPassword(String clearPassword) {
        // Every password goes through PasswordComplexity.validate before the salted hash is made,
        // even when no policy check ran before.
        PasswordComplexity.validate(clearPassword);
        return EncryptionUtils.generateHash(clearPassword).getValueAsString();
    }

    private void validateNewLogin(String login, Long userId) {
        if (StringUtils.isBlank(login)) {
            throw new UserManagementServiceException(UserManagementErrorCode.LOGIN_ID_IS_EMPTY);
        }
        ApplicationUser existing = _userDao.getByLogin(login);
        // For a new user (null id) any match fails; for an existing user only a different user's
        // match fails, so user 7 may keep the login user 7 already has.
        if (existing != null && (userId == null || !existing.getId().equals(userId))) {
            throw new UserManagementServiceException(UserManagementErrorCode.LOGIN_NOT_UNIQUE, login);
        }
    }

    private boolean isInternalAuthentication(SystemProfile systemProfile) {
        // Resolves the method in order: the profile's own id, then the default id; with neither,
        // the user counts as internal.
        Long methodId = systemProfile == null ? null : systemProfile.getAuthenticationMethod();
        if (methodId == null) {
            methodId = getDefaultAuthenticationMethodId();
        }
        if (methodId == null) {
            return true;
        }
        AuthenticationMethod method = _securityAuthenticationAdministrationService.getAuthenticationMethodById(methodId);
        // An id that no longer resolves to a method is also treated as internal, so the password
        // policy still applies.
        return method == null || method.isMethodType(AuthenticationMethodType.INTERNAL);
    }

    private Long getDefaultAuthenticationMethodId() {
        return _securityAuthenticationAdministrationService.getDefaultAuthenticationMethodId();
    }

    private boolean isPasswordPolicySatisfied(SystemProfile systemProfile, String password) {
        AuthenticationMethod method = null;
        Long methodId = systemProfile == null ? null : systemProfile.getAuthenticationMethod();
        if (methodId != null) {
            method = _securityAuthenticationAdministrationService.getAuthenticationMethodById(methodId);
        }
        // When the profile's method is missing or not internal, the internal method's policy is
        // used instead, so imported users are checked against some policy.
        if (method == null || !method.isInternal()) {
            method = _securityAuthenticationAdministrationService.getInternalAuthenticationMethod();
        }
        // With no internal method, or a policy with no minimum length, only the complexity check
        // decides.
        if (method == null || method.getPasswordPolicy().getMinimumLength() == null) {
            return PasswordComplexity.isValid(password);
        }
        // Otherwise both the configured policy and the complexity check must pass.
        return _passwordValidator.isValid(method.getPasswordPolicy(), password) && PasswordComplexity.isValid(password);
    }

    private void validatePasswordPolicy(SystemProfile systemProfile, String password) {
        // Turns a failed check into FAILED_PASSWORD_POLICY_VALIDATION for the methods that throw
        // instead of collecting errors.
        if (!isPasswordPolicySatisfied(systemProfile, password)) {
            throw new UserManagementServiceException(UserManagementErrorCode.FAILED_PASSWORD_POLICY_VALIDATION);
        }
    }

    //-------------------------------------------------------------------
    // UI component states
    //-------------------------------------------------------------------

    @Override
    public UiComponentState findUiComponentStateByUserIdAndStateId(long userId, String stateId) {
        return _uiComponentStateDao.findUiComponentStateByUserIdAndStateId(userId, stateId);
    }

    @Override
    public UiComponentState findLightUiComponentStateByUserIdAndStateId(long userId, String stateId) {
        // The light variant comes from its own DAO query; the full variant is the one
        // setUiComponentState reads and writes.
        return _uiComponentStateDao.findLightUiComponentStateByUserIdAndStateId(userId, stateId);
    }

    @Override
    public UiComponentState setUiComponentState(UiComponentState uiComponentState) {
        // A state without a user is given the session user, so the caller's object is changed too.
        if (uiComponentState.getUser() == null) {
            uiComponentState.setUser(SystemSessionContext.getUser());
        }
        // States are kept one per user and state id: a new pair is added, an existing one gets
        // only its value replaced.
        UiComponentState existing = _uiComponentStateDao.findUiComponentStateByUserIdAndStateId(
                uiComponentState.getUser().getId(), uiComponentState.getStateId());
        if (existing == null) {
            return _uiComponentStateDao.add(uiComponentState);
        }
        existing.setStateValue(uiComponentState.getStateValue());
        return _uiComponentStateDao.update(existing);
    }

    //-------------------------------------------------------------------
    // Caches, names and observers
    //-------------------------------------------------------------------

    @Override
    @SuppressWarnings("unchecked")
    public void removeUserFromCaches(ApplicationUser user) {
        if (user == null || user.getId() == null) {
            return;
        }
        // USERNAME_CACHE_NAME is not created in init, so each cache is checked for existence
        // first; a user or id that is null is ignored.
        for (String cacheName : new String[] {USER_CACHE_NAME, USERNAME_CACHE_NAME, SYSTEM_PROFILE_CACHE, DELETED_SYSTEM_PROFILE_CACHE}) {
            if (_cachingService.doesCacheExist(cacheName)) {
                _cachingService.removeObject(cacheName, user.getId());
            }
        }
    }

    @Override
    public String getUnknownUserName() {
        return UNKNOWN_USERNAME;
    }

    @Override
    public String getUnknownUserName(Long userId) {
        // A null id gives the plain unknown name without a look-up.
        if (userId == null) {
            return UNKNOWN_USERNAME;
        }
        // Uses the lookup that also finds deleted users, so a removed user's name is still shown
        // with DELETED_TEXT appended.
        SystemProfile profile = getAnySystemProfileByUserId(userId);
        if (profile == null || StringUtils.isBlank(profile.getUsername())) {
            return UNKNOWN_USERNAME;
        }
        return profile.getUsername() + DELETED_TEXT;
    }

    private String getUserName(Long userId) {
        SystemProfile profile = getSystemProfileByUserId(userId);
        // Live users only; a deleted or unknown user gets the plain unknown name with no deleted
        // marker.
        return profile == null ? UNKNOWN_USERNAME : profile.getUsername();
    }

    @Override
    public void addUserChangeObserver(UserChangeObserver userChangeObserver) {
        // Observers are never removed and are called in the order they were added.
        _userChangeObservers.add(userChangeObserver);
    }

    //-------------------------------------------------------------------
    // UserManagementServiceDelegate
    //-------------------------------------------------------------------

    @Override
    public List<Role> findUserRolesById(Long userId) {
        // Unboxes the id, so a null argument throws a NullPointerException.
        return findUserRolesById(userId.longValue());
    }

    @Override
    public SystemProfile findSystemProfileByUserId(Long userId) {
        // Unboxing happens at this call, so a null id throws a NullPointerException.
        return getSystemProfileByUserId(userId);
    }

    @Override
    public SystemProfile getAnySystemProfileByUserId(Long userId) {
        // A null id throws a NullPointerException when unboxed.
        return getAnySystemProfileByUserId(userId.longValue());
    }

    //-------------------------------------------------------------------
    // helpers
    //-------------------------------------------------------------------

    private Profile saveProfile(ApplicationUser user, Profile profile, Long definitionId) {
        // The definition id is set on the profile before saving: null for a system profile, the
        // container or workspace id otherwise.
        profile.setDefinitionId(definitionId);
        // The profile is added before the link so the link can refer to the persisted profile
        // returned here.
        Profile added = _profileDao.add(profile);
        UserProfile userProfile = new UserProfile();
        userProfile.setUser(user);
        userProfile.setProfile(added);
        _userProfileDao.add(userProfile);
        return added;
    }

    private void removeProfile(Long userId, Profile profile) {
        // Every link of this user to the profile is removed, then the profile, so it is not still
        // referenced when deleted.
        for (UserProfile userProfile : _userProfileDao.findAllUserProfiles(userId)) {
            if (userProfile.getProfile().getId().equals(profile.getId())) {
                _userProfileDao.remove(userProfile);
            }
        }
        _profileDao.remove(profile);
    }

    private static int toInt(Long value) {
        // Null counts become 0; values above Integer.MAX_VALUE wrap around when narrowed.
        return value == null ? 0 : value.intValue();
    }

}
