/*
 * SOAP request entity for a new configuration item: it names its CMDB by definition id and carries
 * field values and a status string.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Creates a configuration item in a CMDB.
 */
public class CreateCIRequest extends Request {

	/**
	 * A nullable Long, so an absent id arrives as null rather than 0.
	 */
	private Long _cmdbDefinitionId;
	private ItemFieldsList _ciFields;
	private String _status;

	public Long getCmdbDefinitionId() {
		return _cmdbDefinitionId;
	}

	public void setCmdbDefinitionId(Long cmdbDefinitionId) {
		_cmdbDefinitionId = cmdbDefinitionId;
	}

	public ItemFieldsList getCiFields() {
		return _ciFields;
	}

	public void setCiFields(ItemFieldsList ciFields) {
		_ciFields = ciFields;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String status) {
		_status = status;
	}
}
