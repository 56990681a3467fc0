package com.lorlarix.footprints.core.security.authentication;

import java.util.EventListener;

/**
 * Authentication method configuration listeners, usually Spring AuthenticationManager implementations, can process
 * the events provided by the AuthenticationConfigurationEvent class and its subtypes; these updates will almost always
 * tell the listener to change the provider configuration in place: adding, removing or modifying the provider.
 */
public interface AuthenticationConfigurationListener extends EventListener {

	/**
	 * Manages an incoming authentication configuration update event.
	 * 
	 * @param updateEvent
	 *            An incoming update event
	 */
	void configurationUpdated(AuthenticationConfigurationEvent updateEvent);

}
