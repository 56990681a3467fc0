/*
 * Carries the input for editing one contact: the address book definition id, the contact id and
 * the field values to write, plus the submitter inherited from Request. The fields are nullable
 * and nothing validates them here.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Edits a contact.
 */
public class EditContactRequest extends Request {

	private Long _addressBookDefinitionId;
	private Long _contactId;
	private ItemFieldsList _contactFields;

	public Long getAddressBookDefinitionId() {
		return _addressBookDefinitionId;
	}

	public void setAddressBookDefinitionId(Long addressBookDefinitionId) {
		_addressBookDefinitionId = addressBookDefinitionId;
	}

	public Long getContactId() {
		return _contactId;
	}

	public void setContactId(Long contactId) {
		_contactId = contactId;
	}

	public ItemFieldsList getContactFields() {
		return _contactFields;
	}

	public void setContactFields(ItemFieldsList contactFields) {
		_contactFields = contactFields;
	}
}
