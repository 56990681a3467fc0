/*
 * Built-in roles, each carrying a display name from getName; for example, CUSTOMER_REQUEST_READ
 * gives "Request Read" while name() still gives the constant identifier.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public enum BuiltinUserRole {
	SYSTEM_ADMINISTRATOR("System Administrator"), WORKSPACE_ADMINISTRATOR("Workspace Administrator"), ADDRESSBOOK_ADMINISTRATOR(
			"Address Book Administrator"), AGENT("Agent"), CUSTOMER("Customer"), CUSTOMER_REQUEST_READ("Request Read"), CUSTOMER_REQUEST_READ_SUBMIT_EDIT(
					"Request Read/Submit/Edit");

	private final String _name;

	public String getName() {
		return _name;
	}

	BuiltinUserRole(final String name) {
		this._name = name;
	}
}
