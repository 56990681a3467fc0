/*
 * Holds the full view of one ticket. It carries standard fields as strings, the current
 * description with its stamp, every description as a list and as one text, the assignees, the
 * custom fields, the history, and a separate most recent edit event. It does not extend Request,
 * so its submitter field belongs to the ticket.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * A ticket: its standard fields, custom fields, descriptions and history.
 */
public class TicketDetailsResponse {

	private String _ticketNumber;
	private String _title;
	private String _status;
	private String _priority;
	/**
	 * This is the ticket's submitter, not the login that a request is run as.
	 */
	private String _submitter;
	/**
	 * Create and last-edit moments are each split into a date string and a time string, and
	 * nothing here combines or checks them.
	 */
	private String _createDate;
	private String _createTime;
	private String _lastEditDate;
	private String _lastEditTime;
	/**
	 * The single description and its stamp sit beside the list of all descriptions and their
	 * joined text. Nothing here keeps these four fields consistent with each other.
	 */
	private String _description;
	private String _descriptionStamp;
	private DescriptionsDetailList _allDescriptionsList;
	private String _allDescriptionsText;
	private ValuesList _assignees;
	/**
	 * Custom fields use ItemFieldsList, the same shape as item field values elsewhere.
	 */
	private ItemFieldsList _customFields;
	private History _history;
	/**
	 * This is set separately from the history, so it can be read without scanning the event list.
	 */
	private ConsolidatedItemHistoryEvent _mostRecentEdit;

	public String getTicketNumber() {
		return _ticketNumber;
	}

	public void setTicketNumber(String ticketNumber) {
		_ticketNumber = ticketNumber;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String status) {
		_status = status;
	}

	public String getPriority() {
		return _priority;
	}

	public void setPriority(String priority) {
		_priority = priority;
	}

	public String getSubmitter() {
		return _submitter;
	}

	public void setSubmitter(String submitter) {
		_submitter = submitter;
	}

	public String getCreateDate() {
		return _createDate;
	}

	public void setCreateDate(String createDate) {
		_createDate = createDate;
	}

	public String getCreateTime() {
		return _createTime;
	}

	public void setCreateTime(String createTime) {
		_createTime = createTime;
	}

	public String getLastEditDate() {
		return _lastEditDate;
	}

	public void setLastEditDate(String lastEditDate) {
		_lastEditDate = lastEditDate;
	}

	public String getLastEditTime() {
		return _lastEditTime;
	}

	public void setLastEditTime(String lastEditTime) {
		_lastEditTime = lastEditTime;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getDescriptionStamp() {
		return _descriptionStamp;
	}

	public void setDescriptionStamp(String descriptionStamp) {
		_descriptionStamp = descriptionStamp;
	}

	public DescriptionsDetailList getAllDescriptionsList() {
		return _allDescriptionsList;
	}

	public void setAllDescriptionsList(DescriptionsDetailList allDescriptionsList) {
		_allDescriptionsList = allDescriptionsList;
	}

	public String getAllDescriptionsText() {
		return _allDescriptionsText;
	}

	public void setAllDescriptionsText(String allDescriptionsText) {
		_allDescriptionsText = allDescriptionsText;
	}

	public ValuesList getAssignees() {
		return _assignees;
	}

	public void setAssignees(ValuesList assignees) {
		_assignees = assignees;
	}

	public ItemFieldsList getCustomFields() {
		return _customFields;
	}

	public void setCustomFields(ItemFieldsList customFields) {
		_customFields = customFields;
	}

	public History getHistory() {
		return _history;
	}

	public void setHistory(History history) {
		_history = history;
	}

	public ConsolidatedItemHistoryEvent getMostRecentEdit() {
		return _mostRecentEdit;
	}

	public void setMostRecentEdit(ConsolidatedItemHistoryEvent mostRecentEdit) {
		_mostRecentEdit = mostRecentEdit;
	}
}
