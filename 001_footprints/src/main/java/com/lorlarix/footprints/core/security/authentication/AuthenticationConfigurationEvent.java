package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;

import java.util.EventObject;

/**
 * Event whose source is the AuthenticationMethod it concerns; each subclass fixes the kind of
 * change through getType.
 */
public abstract class AuthenticationConfigurationEvent extends EventObject {

	/** Serial version UID. */
	private static final long	serialVersionUID	= -2869915806705591304L;

	/**
	 * Authentication configuration event.
	 * 
	 * @param authenticationMethod
	 *            The authentication method tied to the event
	 */
	public AuthenticationConfigurationEvent(AuthenticationMethod authenticationMethod) {
		// The method becomes the EventObject source, so listeners read it back with getSource; a
		// null method makes EventObject throw IllegalArgumentException.
		super(authenticationMethod);
	}

	/**
	 * Returns the event type/occurrence.
	 * 
	 * @return The event occurrence
	 */
	public abstract AuthenticationConfigurationEventType getType();

}
