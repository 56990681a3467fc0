/*
 * Mutable bean pairing a user with a presence status and a separate user name. Each setter writes
 * only its own field, so nothing here keeps the name in step with the user. Equality is object
 * identity.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

public class ChatUserStatus implements DomainObject {

	private static final long serialVersionUID = 4367248393699049428L;
	
	/**
	 * Query name keys, declared only; lookups by name match these string values.
	 */
	public static final String FIND_USER_STATUS = "ChatUserStatus.findUserStatus";
	public static final String FIND_AGENTS_BY_WORKSPACES_WITH_ACTIVE_SESSION = "ChatUserStatus.findAgentsByWorkspacesWithActiveSession";
	public static final String FIND_ALL_AGENTS_WITH_ACTIVE_SESSION = "ChatUserStatus.findAllAgentsWithActiveSession";
	
	private Long _id;
	
	@Override
	public Long getId() {
		return _id;
	}
	
	public void setId( Long id ) {
		_id = id;
	}
	
	private ApplicationUser _user;
	
	public ApplicationUser getUser() {
		return _user;
	}
	
	public void setUser( ApplicationUser user ) {
		_user = user;
	}
	
	private PresenceStatus _status;
	
	public PresenceStatus getStatus() {
		return _status;
	}
	
	public void setStatus( PresenceStatus status ) {
		_status = status;
	}
	
	private String _userName;
	
	public String getUserName() {
		return _userName;
	}
	
	public void setUserName( String userName ) {
		_userName = userName;
	}
	
}
