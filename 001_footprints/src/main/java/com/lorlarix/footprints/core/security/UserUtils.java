/*
 * Gives static access to user, profile, role and time-zone data, backed by three service holders
 * kept in static fields. A Spring-managed instance exists only for its init hook, which fills each
 * holder that no setter has already set. Methods ending in Unsecured run the delegate call inside
 * a SYSTEM component context. getAnyUserNameById and removeUserFromCaches call the delegate
 * directly, under whatever session context is current. Current-user helpers read the user and
 * roles from SystemSessionContext. Every delegate lookup needs init or the setters to have run
 * first.
 */
package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleManagerHolder;
import com.lorlarix.footprints.core.domain.business.settings.usermanagement.BillingRateConfigurationObject;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.RoleInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.security.authentication.UserManagementRoleServiceHolder;
import com.lorlarix.footprints.core.security.authentication.UserManagementServiceHolder;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * Listing the context and all three holders in DependsOn makes Spring create them before this
 * bean, so each getBean call in init resolves.
 */
@Component("securityUserUtils")
@DependsOn({"coreSpringContext", "userManagementRoleServiceHolder", "userManagementServiceHolder", "workScheduleManagerHolder"})
public final class UserUtils {

    private UserUtils() {
    }
    
    public static void setUserManagementService(final UserManagementServiceHolder userManagementService) {
        _UserManagementService = userManagementService;
    }

    static UserManagementServiceHolder getUserManagementService() {
        return _UserManagementService;
    }

    static UserManagementRoleServiceHolder getUserManagementRoleService() {
        return _UserManagementRoleService;
    }

    static void setUserManagementRoleService(final UserManagementRoleServiceHolder userManagementRoleService) {
        _UserManagementRoleService = userManagementRoleService;
    }

    static void setWorkScheduleHolder(final WorkScheduleManagerHolder workScheduleHolder) {
        UserUtils._WorkScheduleHolder = workScheduleHolder;
    }

    @PostConstruct
    public void init() {
        // Each holder is looked up only while still null, so a holder set earlier through its
        // setter is not replaced.
        if (_UserManagementService == null) {
            _UserManagementService = CoreSpringContext.getBean(UserManagementServiceHolder.class);
        }
        if (_UserManagementRoleService == null) {
            _UserManagementRoleService = CoreSpringContext.getBean(UserManagementRoleServiceHolder.class);
        }
        if (_WorkScheduleHolder == null) {
            _WorkScheduleHolder = CoreSpringContext.getBean(WorkScheduleManagerHolder.class);
        }
    }

    // Volatile statics let any thread using the static methods see the holders that init or the
    // setters publish. Each is null until then.
    private volatile static UserManagementServiceHolder _UserManagementService;
    
    private volatile static UserManagementRoleServiceHolder _UserManagementRoleService;
    
    private volatile  static WorkScheduleManagerHolder _WorkScheduleHolder;
    
    /**
     * Retrieve billing configuration of current user
     * Note, if user doesn't have any existing billing configuration an empty list will be returned.
     */
    public static List<BillingRateConfigurationObject> getCurrentUserBillingRates() {
        SystemProfile currentUserProfile = UserUtils.getCurrentUserSystemProfile();
        // A null profile means either no user in the session or no profile found for that user.
        // Both cases, and a profile without billing rates, return the shared immutable empty list,
        // so callers must not add to the result.
        if (currentUserProfile == null || currentUserProfile.getBillingRates() == null) {
            return Collections.EMPTY_LIST;
        }
        return currentUserProfile.getBillingRates();
    }

    private static String getUserOrComponentNameForId(final Long userOrComponentId) {
        // A null id returns the service's generic unknown-user name with no lookup. Any other id
        // is first matched against the system component ids.
        if (userOrComponentId == null) {
            return _UserManagementService.getService().getUnknownUserName();
        }
        // Callers treat a null result here as unresolved and go on to a profile lookup.
        return SystemComponent.getNameById(userOrComponentId);
    }

    private static String getAnyUserNameByIdImpl(final Long userId) {
        final SystemProfile profile = _UserManagementService.getService().getAnySystemProfileByUserId(userId);
        if (profile == null) {
            // With no profile for the id, the name comes from the service's id-taking unknown-user
            // variant instead of from a profile.
            return _UserManagementService.getService().getUnknownUserName(userId);
        }
        return profile.getUsername();
    }

    public static String getAnyUserNameByIdUnsecured(final Long userId) {

        // The null-id case and component ids are resolved without switching context. For example,
        // a null id returns the unknown-user name at once, while an id that matches no component
        // reaches getAnyUserNameByIdImpl under SYSTEM.
        String userName = getUserOrComponentNameForId(userId);
        if (userName != null) {
            return userName;
        }

        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<String>() {
            @Override
            public String execute() {
                return getAnyUserNameByIdImpl(userId);
            }
        });
    }

    /**
     * Retrieves user name by given user id regardless of active status. This is a secured version of API which relies on existence of
     * current session context.
     */
    public static String getAnyUserNameById(final Long userId) {

        String userName = getUserOrComponentNameForId(userId);
        if (userName != null) {
            return userName;
        }
        // Same resolution order as the unsecured variant, but the profile lookup runs under the
        // caller's session context instead of SYSTEM.
        return getAnyUserNameByIdImpl(userId);
    }

    /**
     * Removes given user from user management system cache.
     */
    public static void removeUserFromCaches(final ApplicationUser user) {
        _UserManagementService.getService().removeUserFromCaches(user);
    }

    public static List<ApplicationUser> findAllUsersByLoginUnsecured(final String login) {
        // Like the other Unsecured lookups below, this passes the captured parameter straight to
        // the delegate inside a SYSTEM component context and returns the callback's result.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<List<ApplicationUser>>() {
            @Override
            public List<ApplicationUser> execute() {
                return _UserManagementService.getService().findAllUsersByLogin(login);
            }
        });
    }

    public static ApplicationUser getUserByLoginUnsecured(final String login) {
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<ApplicationUser>() {
            @Override
            public ApplicationUser execute() {
                return _UserManagementService.getService().getUserByLogin(login);
            }
        });
    }

    public static ApplicationUser getAnyUserByIdUnsecured(final Long userId) {
        // Uses the delegate's getAnyUserById. getUserByIdUnsecured below differs only in calling
        // getUserById.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<ApplicationUser>() {
            @Override
            public ApplicationUser execute() {
                return _UserManagementService.getService().getAnyUserById(userId);
            }
        });
    }

    public static ApplicationUser getUserByIdUnsecured(final Long userId) {
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<ApplicationUser>() {
            @Override
            public ApplicationUser execute() {
                return _UserManagementService.getService().getUserById(userId);
            }
        });
    }

    public static SystemProfile getAnyUserSystemProfileUnsecured(final Long userId) {
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<SystemProfile>() {
            @Override
            public SystemProfile execute() {
                return _UserManagementService.getService().getAnySystemProfileByUserId(userId);
            }
        });
    }

    public static SystemProfile getUserSystemProfileUnsecured(final Long userId) {
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<SystemProfile>() {
            @Override
            public SystemProfile execute() {
                return _UserManagementService.getService().getSystemProfileByUserId(userId);
            }
        });
    }

    // Returns the first role, in iteration order, whose definition id equals definitionId. Roles
    // with a null definition id are skipped, so a null definitionId matches nothing and yields
    // null. The roles argument is iterated directly, so it must not be null.
    public static Role findApplicableRole(final Iterable<Role> roles, final Long definitionId) {
        for (Role role : roles) {
            if (role.getDefinitionId() != null) {
                if (role.getDefinitionId().equals(definitionId))
                {
                    return role;
                }
            }
        }
        return null;
    }
    
    public static RoleInfo findApplicableRoleInfo(final Iterable<RoleInfo> roles, final Long definitionId) {
        // Same first-match rule as findApplicableRole, applied to RoleInfo entries such as those
        // held in the session.
        for (RoleInfo role : roles) {
            if (role.getDefinitionId() != null) {
                if (role.getDefinitionId().equals(definitionId))
                {
                    return role;
                }
            }
        }
        return null;
    }

    public static SystemProfile getCurrentUserSystemProfile() {
        final ApplicationUser applicationUser = SystemSessionContext.getUser();
        // With no user in the session there is nothing to look up, so null is returned before any
        // context switch.
        if (applicationUser == null) {
            return null;
        }
        // Only the profile lookup runs under SYSTEM. It uses the id of the user taken from the
        // caller's session.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<SystemProfile>() {
            @Override
            public SystemProfile execute() {
                return _UserManagementService.getService().findSystemProfileByUserId(applicationUser.getId());
            }
        });
    }
    
    public static String getLocalTimeZoneId(final Long containerDefinitionId) {
        final SystemProfile systemProfile = UserUtils.getCurrentUserSystemProfile();
        // UTC is the fallback. A current profile wins, and its local zone is returned as it is;
        // the container's work schedule is consulted only when there is no profile.
        String timeZone = DateTimeZoneUtils.getUtcTimeZone().getID();
        if (systemProfile != null) {
            timeZone = systemProfile.getLocalTimeZone();
        } else if (containerDefinitionId != null) {
            // For example, with no user in the session and a container whose schedule has a zone
            // id, that id is returned. With no schedule, or a null containerDefinitionId, the UTC
            // id remains.
            final ScheduleCollectionItem workScheduleForContainer = _WorkScheduleHolder.getService().getWorkScheduleForContainer(containerDefinitionId);
            if (workScheduleForContainer != null) {
                timeZone = workScheduleForContainer.getTimeZoneId();
            }
        }
        return timeZone;
    }
    
    public static boolean isCurrentUserAssignedToContainer(final Long containerDefinitionId) {
        // True only when getCurrentUserTypeForContainer finds a matching role whose type is not
        // null.
        return getCurrentUserTypeForContainer(containerDefinitionId) != null;
    }
    
    public static UserType getCurrentUserTypeForContainer(final Long containerDefinitionId) {
        // Returns null when there is no valid session, when the session has no roles, or when no
        // role's definition id equals the container id.
        if (SystemSessionContext.hasValidSession()) {
            final List<RoleInfo> roles = SystemSessionContext.getSessionInfo().getUserRolesInfo();
            if (CollectionUtils.isNotEmpty(roles)) {

                final RoleInfo role = findApplicableRoleInfo(roles, containerDefinitionId);
                if (role != null) {
                    // A matching role with a null type also returns null, so
                    // isCurrentUserAssignedToContainer reports it as unassigned.
                    return role.getType();
                }
            }
        }
        return null;
    }
    
    public static String getCurrentUserLocalTimeZone() {
        final SystemProfile currentUserProfile = UserUtils.getCurrentUserSystemProfile();
        // Unlike getLocalTimeZoneId, no UTC or work-schedule fallback applies here: null comes
        // back when there is no current profile.
        if (currentUserProfile != null) {
            return currentUserProfile.getLocalTimeZone();
        }
        return null;
    }
}
