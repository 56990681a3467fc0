package com.lorlarix.footprints.core.security.authentication;

/** Values for provider manager configuration update events. */
public enum AuthenticationConfigurationEventType {

	/** This event occurrence commands the creation of a provider in the application. */
	CREATION,

	/** This event occurrence commands the deletion of a provider in the application. */
	DELETION,

	/** This event occurrence commands the modification of a provider in the application. */
	MODIFICATION;
}
