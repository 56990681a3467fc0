/*
 * SOAP request entity for a new contact: the address book's definition id and the contact's field
 * values, both null until set.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Creates a contact in an address book.
 */
public class CreateContactRequest extends Request {

	/**
	 * Boxed, so it can be left unset.
	 */
	private Long _addressBookDefinitionId;
	private ItemFieldsList _contactFields;

	public Long getAddressBookDefinitionId() {
		return _addressBookDefinitionId;
	}

	public void setAddressBookDefinitionId(Long addressBookDefinitionId) {
		_addressBookDefinitionId = addressBookDefinitionId;
	}

	public ItemFieldsList getContactFields() {
		return _contactFields;
	}

	public void setContactFields(ItemFieldsList contactFields) {
		_contactFields = contactFields;
	}
}
