package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.List;
import java.util.Set;

/**
 * User management business logic operations.
 */
public interface UserManagementServiceDelegate {

	
	/**
	 * Get user by identifier.
	 * @param userId the user identifier.
	 * @return User instance.
	 */
	ApplicationUser getUserById(long userId);

	
	/**
     * Find roles using user identifier.
     * @param userId user is
     * @return role list.
     */
    List<Role> findUserRolesById(Long userId);

	/**
	 * Find system profile by user identifier.<p>
	 * @param userId the user id
	 * @return SystemProfile instance.
	 */
	SystemProfile findSystemProfileByUserId(Long userId);
	
	/***
	 * Find system profile by user id, including agents that are not active.
	 * @param userId user identifier.
	 * @return SystemProfile instance.
	 */
	SystemProfile getAnySystemProfileByUserId(Long userId);
	
	/**
	 * Get user by identifier, including not active or deleted users.
	 * @param userId the user identifier.
	 * @return User instance.
	 */
	ApplicationUser getAnyUserById(long userId);

	/**
	 * Get user by login.
	 * @param login the login name.
	 * @return ApplicationUser instance.
	 */
	ApplicationUser getAnyUserByLogin(String login);

	/**
     * Get user by login, only active/not deleted users. 
     * @param login login name.
     * @return active non-deleted user.
     */
    ApplicationUser getUserByLogin(String login);
    
    /**
	 * Return message format for non existing user
	 * @return message key
	 */
    String getUnknownUserName();
    
    /**
     * Count users that belong to the Application, and refer one of the given system profiles, by type.
     * @param userIds - list of user ids to search for
     * @param type - system profile type
     * @return count of users that belong to the Application, and refer one of the given system profiles, by type
     */
    int countUsersByIdsAndSystemProfileType(List<Long> userIds, UserType type);
    
    /**
     * Count users having a profile
     * @return count of users
     */
    int countAll();
    
    /**
     * Count users marked as customers
     * @return nr. of users who are customers
     */
    int countCustomers();
    
    /**
     * Count agents by license type.
     * @param licenseType the license type code.
     * @return count of agents for the given license type.
     */
    int countAgentsByLicenseType(String licenseType);
    
    /**
     * Clears dependent caches whenever the user is updated
     * @param user user instance.
     */
    void removeUserFromCaches(ApplicationUser user);
    
    /**
     * Find {@link WorkspaceProfile} for given User ID
     * @param userId userId
     * @return workspace profiles
     */
    List<WorkspaceProfile> findUserWorkspaceProfiles(Long userId);
    
    /**
     * Count agents by module definition ids
     * @param moduleDefIds module definition ids.
     * @return nr. of agents for the given module definition ids.
     */
    int countAgentsByDefinitionIds(Set<Long> moduleDefIds);
    
    
    /**
     * Find user profile and roles for the given id
     * @param userId user identifier
     * @return the user profile and its roles.
     */
    Pair<UserProfile, List<Role>> getProfileAndRoles(Long userId);
 
    /**
     * Get user profile by his id
     * @param id userId
     * @return the user's profile 
     */
    SystemProfile getSystemProfileByUserId(long id);
    
    /**
     * Find system profile by application user. 
     * @param user the application user.
     * @return SystemProfile instance.
     */
    SystemProfile findUserSystemProfile(ApplicationUser user);

    /**
     * Count profiles based on boolean configuration setting value
     * @param settingKey the configuration setting key
     * @param value the setting value
     * @return number of profiles that have the setting value set to true, or false (depending on the value)
     */
    int countProfilesByBooleanConfigurationSettingValue(String settingKey,boolean value);
    
    /**
     * Count users among the given ids having the given license type.
     * @param listUserId list of user ids
     * @param licenseType the license type
     * @return count of matching users
     */
    int countUsersByIdsAndLicenseType(List<Long> listUserId, LicenseType licenseType);
    
    /**
     * Find all {@link ApplicationUser} by login name
     * @param preliminaryAgentLogin login name of {@link ApplicationUser}
     * @return list of found {@link ApplicationUser}
     */
    List<ApplicationUser> findAllUsersByLogin(final String preliminaryAgentLogin);
	
	/**
	 * Return message format for non existing user
	 * @param userId userId
	 * @return message key
	 */
    String getUnknownUserName(Long userId);
    
}
