/*
 * Holds a user's login, password and soft-delete date as a mutable bean with public setters, next
 * to string keys for user queries. Jackson annotations keep the password out of JSON in both
 * directions. Equality and hash code combine id, password and login. The delete date takes no part
 * in them, so setting it keeps a user equal to its copy without the date.
 */
package com.lorlarix.footprints.core.domain.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ApplicationUser implements DomainObject {
	
	private static final long serialVersionUID = 8734999351852866513L;
	/**
	 * Query keys of the form ApplicationUser.queryName; the shown code only declares them, and a
	 * lookup by name matches the string value, not the constant's name.
	 */
	public static final String GET_BY_LOGIN = "ApplicationUser.getByLogin";
	public static final String GET_ANY_BY_LOGIN = "ApplicationUser.getAnyByLogin";
	public static final String FIND_ALL = "ApplicationUser.findAll";
	public static final String COUNT_ALL = "ApplicationUser.countAll";
	public static final String FIND_BY_DEFINITION_ID = "ApplicationUser.findByDefinitionId";
	public static final String COUNT_BY_DEFINITION_ID = "ApplicationUser.countByDefinitionId";
	public static final String FIND_BY_DEFINITION_ID_AND_USER_TYPE = "ApplicationUser.findByDefinitionIdAndUserType";
	public static final String FIND_USER_INFO_BY_DEFINITION_ID_AND_USER_TYPE = "ApplicationUser.findUserInfoByDefinitionIdAndUserType";
	public static final String FIND_USER_INFO_BY_USER_TYPE = "ApplicationUser.findUserInfoByUserType";
	public static final String FIND_ALL_USER_IDS_AND_NAMES = "ApplicationUser.findAllUserIdsAndNames";
	public static final String FIND_BY_DEFINITION_IDS_AND_USER_TYPE = "ApplicationUser.findByDefinitionIdsAndUserType";
	public static final String COUNT_BY_DEFINITION_ID_AND_USER_TYPE = "ApplicationUser.countByDefinitionIdAndUserType";
	public static final String COUNT_BY_DEFINITION_IDS_AND_USER_TYPE = "ApplicationUser.countByDefinitionIdsAndUserType";
	public static final String GET_BY_PROFILE_ID = "ApplicationUser.getByProfileId";
	public static final String FIND_BY_SYSTEM_PROFILE_IDS_AND_DEFINITION_ID = "ApplicationUser.findBySystemProfileIdsAndDefinitionId";
	/**
	 * The string value reads findDeletedUserConfigurationSettingByNameAndId, so trace this query
	 * by that text rather than by the constant's name.
	 */
	public static final String FIND_CONFIGURATION_SETTING_BY_FIELD_NAME_AND_USER_ID = "ApplicationUser.findDeletedUserConfigurationSettingByNameAndId";
	public static final String FIND_BY_SYSTEM_PROFILE_IDS = "ApplicationUser.findBySystemProfileIds";
	public static final String GET_ANY_USER_BY_ID = "ApplicationUser.getAnyUserById";
	public static final String FIND_BY_TEAM_ID = "ApplicationUser.findByTeamId";
	public static final String FIND_BY_ID = "ApplicationUser.findById";

	private Long _id;
	
	@Override
	public Long getId() {
		return _id;
	}
	
	public void setId( Long id ) {
		_id = id;
	}
	
	private String _password;

	@JsonIgnore
	public String getPassword() {
		return _password;
	}
	
	@JsonIgnore
	public void setPassword( String password ) {
		_password = password;
	}
	
	private String _login;
	
	public String getLogin() {
		return _login;
	}
	
	public void setLogin( String login ) {
		_login = login;
	}
	
	private Date _deleteDate;
	
	public Date getDeleteDate() {
		return _deleteDate;
	}
	
	public void setDeleteDate( Date deleteDate ) {
		_deleteDate = deleteDate;
	}
	
	/**
	 * Stores login and password without checks, and either may be null; id and delete date stay
	 * null.
	 */
	public ApplicationUser( String login, String password ) {
		
		_password = password;
		_login = login;
		
	}

	/**
	 * Leaves every field null so the setters can fill them later.
	 */
	public ApplicationUser() {
	}
	
	/**
	 * All three hashed fields have public setters, so changing id, password or login while the
	 * user is in a HashSet or is a HashMap key leaves it under its old hash.
	 */
	@Override
    public int hashCode() {
        return new HashCodeBuilder()
        	.append( _id )
        	.append( _password )
        	.append( _login )
        	.toHashCode();
    }

    /**
     * True for the same instance, or for any ApplicationUser, subclasses included since the class
     * is not final, whose id, password and login all match, with nulls matching nulls.
     */
    @Override
    public boolean equals( Object obj ) {
        return obj == this
			|| obj instanceof ApplicationUser
			&& equals( ( ApplicationUser ) obj );
    }

    private boolean equals( ApplicationUser object ) {
        return new EqualsBuilder()
        	.append( _id, object._id )
        	.append( _password, object._password )
        	.append( _login, object._login )
        	.isEquals();
    }

}
