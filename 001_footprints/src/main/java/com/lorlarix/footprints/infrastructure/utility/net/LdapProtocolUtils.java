package com.lorlarix.footprints.infrastructure.utility.net;

import org.apache.commons.lang3.Validate;

/**
 * Ldap protocol utilities. Holds information of which Ldap protocol is being used for the thread
 */
public class LdapProtocolUtils {

	/**
	 * Thread local for holding the Ldap protocol value.
	 */
	private static ThreadLocal<String> protocolHolder = new ThreadLocal<String>() {

		@Override
		protected String initialValue() {
			return null;
		}
	};

	/**
	 * Obtain the protocol value.
	 * 
	 * @return the protocol value.
	 */
	public static String getProtocol() {
		Validate.notNull(protocolHolder.get(), "Ldap protocol value is null.");
		return protocolHolder.get();
	}

	/**
	 * Set the protocol value.
	 * 
	 * @param protocol protocol value to be set.
	 */
	public static void setProtocol(String protocol) {
		protocolHolder.set(protocol);
	}

	/**
	 * Protected constructor.
	 */
	protected LdapProtocolUtils() {
		// Unused
	}
}
