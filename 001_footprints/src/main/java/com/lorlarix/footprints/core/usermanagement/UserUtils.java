package com.lorlarix.footprints.core.usermanagement;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.business.settings.usermanagement.BillingRateConfigurationObject;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.RoleInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * User utility methods
 */
@Component
@DependsOn("coreSpringContext")
public final class UserUtils {
    /**
     * Static fields are assigned by the setters or by init on one thread and read by the static
     * helpers on any thread, hence volatile.
     */
    private volatile static UserManagementRoleService _UserManagementRoleService;
    private volatile static UserManagementService _UserManagementService;

    /**
     * Code never creates an instance with new. Spring still creates the single component
     * reflectively so that init runs and fills the static fields.
     */
    private UserUtils() {
    }

    /**
     * A service set here before init is kept, because init only fills fields that are still null.
     */
    public static void setUserManagementService(UserManagementService userManagementService) {
        UserUtils._UserManagementService = userManagementService;
    }
    
    /**
     * Package-private accessors, so only classes in this package can read or replace the services.
     */
    static UserManagementService getUserManagementService() {
        return UserUtils._UserManagementService;
    }

    static UserManagementRoleService getUserManagementRoleService() {
        return UserUtils._UserManagementRoleService;
    }

    static void setUserManagementRoleService(UserManagementRoleService userManagementRoleService) {
        UserUtils._UserManagementRoleService = userManagementRoleService;
    }

    /**
     * Initialize services.
     */
    @PostConstruct
    public void init() {
        // Only fills a field that is still null, so a service set through a setter takes
        // precedence over the bean. @DependsOn on the class makes coreSpringContext initialize
        // first, so getBean can resolve here. Until this runs, every static helper that uses the
        // services throws NullPointerException.
        if (_UserManagementService == null) {
            _UserManagementService = CoreSpringContext.getBean(UserManagementService.class);
        }

        if (_UserManagementRoleService == null) {
            _UserManagementRoleService = CoreSpringContext.getBean(UserManagementRoleService.class);
        }
    }
    
    /**
     * Return list of current user billing rates
     *
     * @return BillingRateConfigurationObject list
     */
    public static List<BillingRateConfigurationObject> getCurrentUserBillingRates() {
        SystemProfile currentUserProfile = getCurrentUserSystemProfile();
        // Returns the shared immutable empty list when there is no current user or the profile has
        // no rates. Callers must not add to the result.
        if(currentUserProfile == null || currentUserProfile.getBillingRates() == null) {
            return Collections.EMPTY_LIST;
        }
        return currentUserProfile.getBillingRates();
    }
    
    /**
     * Get user or component name for a provided ID.
     *
     * @param userOrComponentId the user or component id identifier
     */
    private static String getUserOrComponentNameForId(final Long userOrComponentId) {
        // A null id yields the fixed UNKNOWN_USERNAME text rather than the localized unknown-user
        // name.
        if (userOrComponentId == null) {
            return UserManagementService.UNKNOWN_USERNAME;
        }

        // If any of the system components use id as its user name, return it
        return SystemComponent.getNameById(userOrComponentId);
    }


    /**
     * Returns any user name for any user including deleted users (No system validation)
     *
     * @param userId the user id
     */
    private static String getAnyUserNameByIdImpl(Long userId) {
        // userId is never null here: both callers return early on a null id, which would otherwise
        // fail when unboxed to long. The lookup runs under whatever session context is active when
        // this is called.
        SystemProfile profile = _UserManagementService.getAnySystemProfileByUserId(userId);
        
        // No profile, even among deleted users, falls back to the localized unknown-user name for
        // that id.
        if (profile == null) {
            return _UserManagementService.getUnknownUserName(userId);
        } else {
            return profile.getUsername();
        }
    }

    /**
     * Returns any user name for any user including deleted users (No system validation)
     * Executes impl version under system session
     *
     * @param userId the user id
     */
    public static String getAnyUserNameByIdUnsecured(final Long userId) {
        // Callers treat a null result as "not a system component". A non-null name is returned
        // without switching session context.
        String userName = getUserOrComponentNameForId(userId);
        if (userName != null) {
            return userName;
        }

        // The lookup runs under the SYSTEM component context, so the current session's permissions
        // do not apply.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<String>() {
            @Override
            public String execute() {
                return UserUtils.getAnyUserNameByIdImpl(userId);
            }
        });
    }

    /**
     * Returns any user name for any user including deleted user.
     * Will check if userId is actually referencing a system component first.
     * If not, looks the name up under the current session.
     *
     * @param userId the user id
     */
    public static String getAnyUserNameById(Long userId) {
        // Same short-circuit as the unsecured variant for null ids and system component ids.
        String userName = getUserOrComponentNameForId(userId);
        if (userName != null) {
            return userName;
        }

        // Unlike getAnyUserNameByIdUnsecured, this runs under the caller's own session context.
        return getAnyUserNameByIdImpl(userId);
    }

    /**
     * Removes user from caches
     *
     * @param user user
     */
    public static void removeUserFromCaches(ApplicationUser user) {
        _UserManagementService.removeUserFromCaches(user);
    }

    /**
     * Returns users by login. Includes 'DELETED' users (No system validation)
     *
     * @param login user login
     */
    public static List<ApplicationUser> findAllUsersByLoginUnsecured(final String login) {

        // Runs under the SYSTEM component context. The result also includes users marked as
        // deleted.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                new SessionContextExecutionCallback<List<ApplicationUser>>() {

                    @Override
                    public List<ApplicationUser> execute() {
                        return _UserManagementService.findAllUsersByLogin(login);
                    }
                });
    }

    /**
     * Returns user by login and will work under system session
     *
     * @param login login
     */
    public static ApplicationUser getUserByLoginUnsecured(final String login) {

        // Runs under the SYSTEM component context and uses the getter variant of the login lookup,
        // not findUserByLogin.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                new SessionContextExecutionCallback<ApplicationUser>() {

                    @Override
                    public ApplicationUser execute() {
                        return _UserManagementService.getUserByLogin(login);
                    }
                });
    }

    /**
     * Includes deleted users and runs under the SYSTEM component context. A null userId throws
     * NullPointerException inside the callback when unboxed to long.
     */
    public static ApplicationUser getAnyUserByIdUnsecured(final Long userId) {
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                new SessionContextExecutionCallback<ApplicationUser>() {
                    @Override
                    public ApplicationUser execute() {
                        return _UserManagementService.getAnyUserById(userId);
                    }
                });
    }

    /**
     * Returns user by ID and will work under system session
     *
     * @param userId ID of the user
     */
    public static ApplicationUser getUserByIdUnsecured(final Long userId) {
        // Runs under the SYSTEM component context. A null userId throws NullPointerException
        // inside the callback when unboxed to long.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                new SessionContextExecutionCallback<ApplicationUser>() {
                    @Override
                    public ApplicationUser execute() {
                        return _UserManagementService.getUserById(userId);
                    }
                });
    }

    /**
     * Returns any user system profile (including deleted users). Works under system session
     *
     * @param userId the user id
     */
    public static SystemProfile getAnyUserSystemProfileUnsecured(final Long userId) {

        // Includes profiles of deleted users. A null userId throws NullPointerException inside the
        // callback when unboxed to long.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                new SessionContextExecutionCallback<SystemProfile>() {

                    @Override
                    public SystemProfile execute() {
                        return _UserManagementService.getAnySystemProfileByUserId(userId);
                    }
                });
    }

    /**
     * Returns user system profile. Works under system session
     *
     * @param userId the user id
     */
    public static SystemProfile getUserSystemProfileUnsecured(final Long userId) {

        // A null userId throws NullPointerException inside the callback when unboxed to long.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                new SessionContextExecutionCallback<SystemProfile>() {

                    @Override
                    public SystemProfile execute() {
                        return _UserManagementService.getSystemProfileByUserId(userId);
                    }
                });
    }


    /**
     * Returns appropriate Role for a given ID
     *
     * @param roles      roles
     * @param definition definition
     */
    public static Role findApplicableRole(Iterable<Role> roles, Long definition) {
        // The first role whose definition id equals the argument wins. Roles without a definition
        // id are skipped, and a null definition argument never matches, so the result is null. A
        // null roles argument throws NullPointerException.
        for (Role role : roles) {
            if (role.getDefinitionId() != null
                    && role.getDefinitionId().equals(definition)) {
                return role;
            }
        }
        return null;
    }

    /**
     * Returns appropriate RoleInfo for a given ID
     *
     * @param roles      roles
     * @param definition definition
     */
    public static RoleInfo findApplicableRoleInfo(Iterable<RoleInfo> roles, Long definition) {
        // Same rules as findApplicableRole: first match wins, a null definition id on either side
        // never matches, and no match returns null.
        for (RoleInfo role : roles) {
            if (role.getDefinitionId() != null
                    && role.getDefinitionId().equals(definition)) {
                return role;
            }
        }
        return null;
    }

    /**
     * Returns system profile for current user
     */
    public static SystemProfile getCurrentUserSystemProfile() {

        final ApplicationUser applicationUser = SystemSessionContext.getUser();
        // With no user in the session, this returns null without switching to the system context.
        if (applicationUser == null) {
            return null;
        }

        // applicationUser is final so the anonymous callback can capture it. The profile is read
        // under the SYSTEM component context regardless of the user's own permissions.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                new SessionContextExecutionCallback<SystemProfile>() {

                    @Override
                    public SystemProfile execute() {
                        return _UserManagementService.getSystemProfileByUserId(applicationUser.getId());
                    }
                });
    }

    /**
     * Returns true if current user is assigned to container
     *
     * @param containerDefinitionId containerDefinitionId
     */
    public static boolean isCurrentUserAssignedToContainer(Long containerDefinitionId) {
        // Assigned means the session holds a role info whose definition id equals
        // containerDefinitionId. A null containerDefinitionId is therefore never assigned.
        return getCurrentUserTypeForContainer(containerDefinitionId) != null;
    }

    /**
     * Returns user type for current user depending on container
     *
     * @param containerDefinitionId containerDefinitionId
     */
    public static UserType getCurrentUserTypeForContainer(Long containerDefinitionId) {
        // Without a valid session the user type is null, which isCurrentUserAssignedToContainer
        // reads as not assigned.
        if (SystemSessionContext.hasValidSession()) {
            List<RoleInfo> roles = SystemSessionContext.getSessionInfo().getUserRolesInfo();

            // A null or empty role list gives null rather than an exception.
            if (CollectionUtils.isNotEmpty(roles)) {
                RoleInfo role = findApplicableRoleInfo(roles, containerDefinitionId);
                if (role != null) {
                    return role.getType();
                }
            }
        }
        return null;
    }

    /**
     * Gets current user time zone
     */
    public static String getCurrentUserLocalTimeZone() {
        // Null when there is no current user or no profile for that user.
        SystemProfile currentUserProfile = getCurrentUserSystemProfile();
        if (currentUserProfile != null) {
            return currentUserProfile.getLocalTimeZone();
        }
        return null;
    }
}
