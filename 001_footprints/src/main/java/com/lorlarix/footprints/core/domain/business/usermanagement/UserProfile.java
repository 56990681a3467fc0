/*
 * Persistent link between one ApplicationUser and one Profile, with its own id. The string
 * constants name the queries that find or count these links by user ids, profile definition ids,
 * role, user type or license type. isAgent reports the agent flag of the linked profile. The class
 * keeps no logic of its own beyond that delegation; what a user can do is decided through the
 * Profile it points to.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

public class UserProfile implements DomainObject {

	private static final long serialVersionUID = -5948051673270714276L;

	public static final String FIND_BY_USER_ID_AND_DEFINITION_ID = "UserProfile.findByUserIdAndDefinitionId";
	
	public static final String FIND_USER_PROFILES_BY_USER_ID = "UserProfile.findUserProfilesByUserId";

	public static final String FIND_USER_WORKSPACE_PROFILES_BY_USER_ID = "UserProfile.findUserWorkspaceProfilesByUserId";
	
	public static final String FIND_USERS_BY_ROLE_ID = "UserProfile.findUsersByRoleId";
	
	public static final String FIND_SYSTEM_BY_DEFINITION_ID_AND_USER_TYPE= "UserProfile.findSystemByDefinitionIdAndUserType";
	
	public static final String FIND_BY_DEFINITION_ID = "UserProfile.findByDefinitionId";
	
	public static final String FIND_BY_ID = "UserProfile.findById";
	
	public static final String COUNT_BY_DEFINITION_ID_AND_USER_TYPE = "UserProfile.countByDefinitionIdAndUserType";

	public static final String FIND_SYSTEM_BY_USER_IDS = "UserProfile.findSystemByUserIds";
	
	public static final String FIND_BY_DEFINITION_ID_AND_USER_IDS = "UserProfile.findByDefinitionIdAndUserIds";
	
	public static final String FIND_USERS_BY_DEFINITION_ID_AND_USER_IDS = "UserProfile.findUsersByDefinitionIdAndUserIds";
	
	public static final String COUNT_SYSTEM_BY_USER_IDS_AND_TYPE = "UserProfile.countSystemByUserIdsAndType";
	
	public static final String COUNT_SYSTEM_BY_USER_TYPE = "UserProfile.countSystemByType";

	public static final String FIND_USERS_BY_DEFINITION_IDS_AND_USER_TYPE = "UserProfile.findUsersbyDefinitionIdsAndUserType";
	
	public static final String FIND_ALL_USERS_BY_DEFINITION_IDS_AND_USER_TYPE = "UserProfile.findAllUsersByDefinitionIdsAndUserType";
	
	public static final String FIND_USER_IDS_BY_USER_TYPE = "UserProfile.findUserIdsByUserType";
	
	public static final String FIND_USER_IDS_BY_LICENCE_TYPE_ID= "UserProfile.findUserIdsByLicenseTypeId";
	
	/**
	 * _id belongs to this link record and is separate from the user's id and the profile's id.
	 */
	private Long _id;
	
	private Profile _profile;
	
	private ApplicationUser _user;
	
	@Override
	public Long getId() {
		return _id;
	}
	public void setId(Long id){
		_id = id;
	}
	
	public Profile getProfile(){
		return _profile;
	}
	public void setProfile(Profile profile){
		_profile = profile;
	}
	
	public ApplicationUser getUser() {
		return _user;
	}
	public void setUser(ApplicationUser user){
		_user = user;
	}
	
	/**
	 * Throws NullPointerException when no profile has been set. Otherwise it returns whatever the
	 * profile's isAgent reports.
	 */
	public boolean isAgent(){
		return _profile.isAgent();		 
	}
}
