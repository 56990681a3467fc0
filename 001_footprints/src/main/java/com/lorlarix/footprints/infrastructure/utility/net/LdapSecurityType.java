package com.lorlarix.footprints.infrastructure.utility.net;

/**
 * LDAP security types.
 */
public enum LdapSecurityType {

	/**
	 * No security.
	 */
	NONE("NONE"),

	/**
	 * LDAPS security.
	 */
	LDAPS("LDAPS"),

	/**
	 * TLS security.
	 */
	TLS("TLS"),

	/**
	 * StartTLS security.
	 */
	START_TLS("START_TLS");

	/**
	 * Private value representing the ID.
	 */
	private String _id;

	/**
	 * Gets the Id.
	 * 
	 * @return the ID of the type.
	 */
	public String getId() {
		return _id;
	}

	/**
	 * Private constructor.
	 * 
	 * @param id
	 *            ID to be set.
	 */
	private LdapSecurityType(String id) {
		_id = id;
	}

}
