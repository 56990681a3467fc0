/*
 * Carries the input for reading one item, addressed by its definition id and item id, plus the
 * submitter inherited from Request. It can also name the fields to return.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Reads an item; no fields to retrieve means all fields.
 */
public class GetItemDetailsRequest extends Request {

	private Long _itemDefinitionId;
	private Long _itemId;
	/**
	 * Left null unless set, because no ValuesList is created here. A caller can therefore send
	 * either null or an empty list.
	 */
	private ValuesList _fieldsToRetrieve;

	public Long getItemDefinitionId() {
		return _itemDefinitionId;
	}

	public void setItemDefinitionId(Long itemDefinitionId) {
		_itemDefinitionId = itemDefinitionId;
	}

	public Long getItemId() {
		return _itemId;
	}

	public void setItemId(Long itemId) {
		_itemId = itemId;
	}

	public ValuesList getFieldsToRetrieve() {
		return _fieldsToRetrieve;
	}

	public void setFieldsToRetrieve(ValuesList fieldsToRetrieve) {
		_fieldsToRetrieve = fieldsToRetrieve;
	}
}
