/*
 * Carries the input for creating one ticket: its definition id, field values, assignees and an
 * optional quick template id, plus the submitter login inherited from Request. Unlike
 * CreateTicketAndLinkAssetsRequest it links no assets; instead it can name a contact through a
 * contact definition id and a selection string. Every member is a nullable field with no defaults
 * or validation.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Creates a ticket, optionally linked to a contact.
 */
public class CreateTicketRequest extends Request {

	private Long _ticketDefinitionId;
	private ItemFieldsList _ticketFields;
	private ValuesList _assignees;
	private Long _quickTemplateId;
	/**
	 * The contact definition and the selection string below belong together. Both stay null when
	 * the ticket is not linked to a contact.
	 */
	private Long _contactDefinitionId;
	private String _selectContact;

	public Long getTicketDefinitionId() {
		return _ticketDefinitionId;
	}

	public void setTicketDefinitionId(Long ticketDefinitionId) {
		_ticketDefinitionId = ticketDefinitionId;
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

	public Long getQuickTemplateId() {
		return _quickTemplateId;
	}

	public void setQuickTemplateId(Long quickTemplateId) {
		_quickTemplateId = quickTemplateId;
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
