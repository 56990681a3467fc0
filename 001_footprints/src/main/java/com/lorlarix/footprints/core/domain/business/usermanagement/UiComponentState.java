/*
 * A saved per-user state for one UI component, identified by a state id, holding a string value
 * and linked to an ApplicationUser. The string constants name the queries used to look these
 * records up. Equality and hash code use only the state id and the user's id, so two records for
 * the same user and state id are equal whatever their own id or stored value.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@NotAuditable
public class UiComponentState implements DomainObject {

	private static final long serialVersionUID = -5432798223115105863L;

	public static final String FIND_ALL = "UiComponentState.findAll";

    public static final String FIND_BY_USER_ID_AND_STATE_ID = "UiComponentState.findUserStateByUserIdAndStateId";
    
    public static final String FIND_LIGHT_BY_USER_ID_AND_STATE_ID = "UiComponentState.getLightUiComponentStateByUserIdAndStateId";
 	
	private Long _id;
	private String _stateId;
	private String _stateValue;
    private ApplicationUser _user;

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public String getStateId() {
		return _stateId;
	}

	public void setStateId(String stateId) {
		this._stateId = stateId;
	}
	
	public String getStateValue() {
		return _stateValue;
	}

	public void setStateValue(String stateValue) {
		this._stateValue = stateValue;
	}
	
	public ApplicationUser getUser() {
        return _user;
    }

    public void setUser( ApplicationUser user ) {
        this._user = user;
    }
	
	public UiComponentState() {
		
	}
	
	public UiComponentState(Long id, String stateId, String stateValue) {
		_id = id;
		_stateId = stateId;
		_stateValue = stateValue;
	}
	
	public UiComponentState(String stateId, String stateValue) {
		_stateId = stateId;
		_stateValue = stateValue;
	}
	
	/**
	 * Requires _user to be set: every constructor here leaves it null, and hashCode throws
	 * NullPointerException until setUser is called. The hash also changes if the state id or user
	 * changes, so those must stay fixed while the object sits in a hash-based collection.
	 */
	@Override
    public int hashCode() {
        return new HashCodeBuilder()
        		.append(_stateId)
        		.append(_user.getId())
        		.toHashCode();
    }

    @Override
    public boolean equals( Object obj ) {
        // The identity check comes first. instanceof is false for null, so equals(null) returns
        // false without touching _user.
        return ( this == obj ) || ( obj instanceof UiComponentState && equals( (UiComponentState) obj ) );
    }

    /**
     * Both objects must have a user set. State ids are compared null-safely by EqualsBuilder, and
     * user ids are compared through their own equals.
     */
    private boolean equals( UiComponentState object ) {
        return new EqualsBuilder()
        				.append( _stateId, object._stateId )
        				.append( _user.getId(), object._user.getId() )
        				.isEquals();
    }

}
