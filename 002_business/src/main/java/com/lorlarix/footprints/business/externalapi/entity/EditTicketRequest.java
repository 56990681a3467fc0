/*
 * Carries the input for editing a ticket, addressed by its definition id and ticket id. It holds
 * the field values and assignees to apply, an optional contact given by a contact definition id
 * and a selection string, and the submitter inherited from Request. It has no quick template id,
 * unlike CreateTicketRequest.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Edits a ticket, optionally linking it to a contact.
 */
public class EditTicketRequest extends Request {

	private Long _ticketDefinitionId;
	/**
	 * The ticket to edit is identified by this id together with the definition id above, not by
	 * the ticket number. GetItemIdRequest carries a number for looking up such an id.
	 */
	private Long _ticketId;
	private ItemFieldsList _ticketFields;
	private ValuesList _assignees;
	private Long _contactDefinitionId;
	private String _selectContact;

	public Long getTicketDefinitionId() {
		return _ticketDefinitionId;
	}

	public void setTicketDefinitionId(Long ticketDefinitionId) {
		_ticketDefinitionId = ticketDefinitionId;
	}

	public Long getTicketId() {
		return _ticketId;
	}

	public void setTicketId(Long ticketId) {
		_ticketId = ticketId;
	}

	public ItemFieldsList getTicketFields() {
		return _ticketFields;
	}

	public void setTicketFields(ItemFieldsList ticketFields) {
		_ticketFields = ticketFields;
	}

	public ValuesList getAssignees() {
		return _assignees;
	}

	public void setAssignees(ValuesList assignees) {
		_assignees = assignees;
	}

	public Long getContactDefinitionId() {
		return _contactDefinitionId;
	}

	public void setContactDefinitionId(Long contactDefinitionId) {
		_contactDefinitionId = contactDefinitionId;
	}

	public String getSelectContact() {
		return _selectContact;
	}

	public void setSelectContact(String selectContact) {
		_selectContact = selectContact;
	}
}
