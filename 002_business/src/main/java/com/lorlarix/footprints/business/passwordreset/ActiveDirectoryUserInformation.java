package com.lorlarix.footprints.business.passwordreset;

/**
 * An Active Directory user found for a login: its names in the directory.
 */
public class ActiveDirectoryUserInformation {

	private String _username;
	private String _distinguishedName;
	private String _displayName;

	public void setUsername(String username) {
		_username = username;
	}

	public String getDistinguishedName() {
		return _distinguishedName;
	}

	public void setDistinguishedName(String distinguishedName) {
		_distinguishedName = distinguishedName;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}
}
