/*
 * External data source kinds, each with a stored name and a human-readable description.
 */
package com.lorlarix.footprints.core.domain.business;

public enum ExternalDataSourceEnum {
	LDAP("LDAP", "LDAP data source"),
	
	SALESFORCE("SALESFORCE", "Salesforce data source"),
	
	MICROSOFT_CRM("MICROSOFT_CRM", "Microsoft CRM data source"),
	
	/**
	 * The stored name is "SQL", not the constant name, so getName and name() differ here.
	 */
	DYNAMIC_SQL("SQL", "Dynamic SQL data source"),
	
	CSV_FILE("CSV_FILE", "Csv file data source");
	
    private final String _name;

	private long _resourceId;

	private String _description;

	private ExternalDataSourceEnum(String name, String description) {
        this._name = name;
        this._description = description;
    }
	
	public String getName() {
		return _name;
	}

	public Long getResourceId() {
		return _resourceId;
	}
	
	public String getDescription() {
		return _description;
	}

}
