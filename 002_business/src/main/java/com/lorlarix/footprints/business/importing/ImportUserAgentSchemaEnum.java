package com.lorlarix.footprints.business.importing;

/**
 * The columns of a user import, by their external names.
 */
public enum ImportUserAgentSchemaEnum {
	USERID("User Name"),
	NAME("Name"),
	PASSWORD("Password"),
	EMAIL("Email"),
	WORKSPACES("Workspaces"),
	ROLES("Roles");

	private final String _externalName;

	ImportUserAgentSchemaEnum(String externalName) {
		_externalName = externalName;
	}

	public String getExternalName() {
		return _externalName;
	}
}
