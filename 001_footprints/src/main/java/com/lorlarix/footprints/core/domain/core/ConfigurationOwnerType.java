/*
 * Enumerates the kinds of owner a configuration setting can belong to, each with a code string and
 * a readable label set by the private constructor.
 */
package com.lorlarix.footprints.core.domain.core;

/**
 * Configuration Owner Types
 * 
 */
public enum ConfigurationOwnerType {

	/**
	 * Users
	 */
	APPLICATION_USER("APPLICATION_USER", "Application User"), //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Roles
	 */
	ROLE("ROLE", "Role"), //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * User Profile
	 */
	USER_PROFILE("USER_PROFILE", "User Profile"), //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Definition
	 */
	DEFINITION("DEFINITION", "Definition"), //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Imports
	 */
	IMPORTS("IMPORTS", "Imports"), //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Simple Configurable Object
	 */
	SIMPLE_CONFIGURABLE_OBJECT("SIMPLE_CONFIGURABLE_OBJECT", "Simple Configurable Object"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * For every constant the code string repeats the constant name, as in USER_PROFILE, while the
	 * label is the spaced form User Profile.
	 */
	private final String _name;

	private long _resourceId;

	private String _description;

	private long _nameResourceId;

	private long _descriptionResourceId;

	private ConfigurationOwnerType(String name, String description) {
		_name = name;
		_description = description;
	}

	public String getName() {
		return _name;
	}

	/**
	 * Returns the long field boxed to a Long, so the result is never null.
	 */
	public Long getResourceId() {
		return _resourceId;
	}

	public String getDescription() {
		return _description;
	}

	public Long getNameResourceId() {
		return _nameResourceId;
	}

	public Long getDescriptionResourceId() {
		return _descriptionResourceId;
	}

}
