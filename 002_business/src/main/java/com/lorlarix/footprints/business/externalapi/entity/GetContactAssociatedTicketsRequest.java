package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Finds the tickets of a contact given by its primary key value.
 */
public class GetContactAssociatedTicketsRequest extends Request {

	private Long _contactDefinitionId;
	private String _primaryKeyValue;

	public Long getContactDefinitionId() {
		return _contactDefinitionId;
	}

	public void setContactDefinitionId(Long contactDefinitionId) {
		_contactDefinitionId = contactDefinitionId;
	}

	public String getPrimaryKeyValue() {
		return _primaryKeyValue;
	}

	public void setPrimaryKeyValue(String primaryKeyValue) {
		_primaryKeyValue = primaryKeyValue;
	}
}
