package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.usermanagement.Profile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;

import java.util.List;

/**
 * Profiles are keyed by a mix of types: user and definition ids are boxed Long, subtype ids are
 * Integer, and Role and UserType are passed as objects.
 */
public interface ProfileDao extends BaseDao<Profile> {
	
	/**
	 * Find all workspace profiles for the given user
	 * @param userId
	 */
	List<WorkspaceProfile> findWorkspaceProfilesByUserId(Long userId);
	
	/**
	 * Find the profile templates for the given definition subtype
	 * @param definitionSubtypeId
	 */
	List<Profile> findProfileTemplatesByDefinitionSubtypeId(Integer definitionSubtypeId);
	
	/**
	 * Find all profiles with the given role
	 * @param role
	 */
	List<Profile> findProfilesByRole(Role role);
	
	/**
	 * This is a separate query from findProfilesByRole, although both take only a role.
	 */
	List<Profile> findAllProfilesByRole(Role role);
	
	/**
	 * Find the profile template with the matching definition subtype and the given user type
	 * @param definitionSubtypeId
	 * @param userTypeId
	 */
	Profile getProfileTemplateByDefintionSubtypeIdAndUserType(Integer definitionSubtypeId, UserType userTypeId);

	public Profile getProfileByUserIdAndDefinitionId(Long userId, Long definitionId);
	
	/**
	 * Has the same key as getProfileByUserIdAndDefinitionId but is a separate query; compare which
	 * profiles each one admits before swapping them.
	 */
	public Profile getAnyProfileByUserIdAndDefinitionId(Long userId, Long definitionId);
	
	/**
	 * Bulk finds all deleted system profiles with the given system roles
	 * @param systemRoleIds
	 */
	public List<SystemProfile> findDeletedSystemProfiles(List<Long> systemRoleIds);

	/**
	 * Updates the last login of the given profile.
	 * 
	 * @param profile
	 */
	public void updateLastLogin(Profile profile);

	/**
	 * Counts the profiles whose boolean setting called name equals val.
	 */
	Integer countProfilesByBooleanConfigurationSettingValue(String name, boolean val);
	
	/**
	 * Find all profiles for the given user.
	 * @param userId
	 * @return List of profiles for the user
	 */
	List<Profile> findProfilesByUserId(Long userId);

	
}
