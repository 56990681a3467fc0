/*
 * Carries the input for editing one configuration item: the CMDB definition id, the item id and
 * the field values to write, plus the inherited submitter. All three fields are nullable and
 * unchecked.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Edits a configuration item.
 */
public class EditCIRequest extends Request {

	private Long _cmdbDefinitionId;
	private Long _ciId;
	private ItemFieldsList _ciFields;

	public Long getCmdbDefinitionId() {
		return _cmdbDefinitionId;
	}

	public void setCmdbDefinitionId(Long cmdbDefinitionId) {
		_cmdbDefinitionId = cmdbDefinitionId;
	}

	public Long getCiId() {
		return _ciId;
	}

	public void setCiId(Long ciId) {
		_ciId = ciId;
	}

	public ItemFieldsList getCiFields() {
		return _ciFields;
	}

	public void setCiFields(ItemFieldsList ciFields) {
		_ciFields = ciFields;
	}
}
