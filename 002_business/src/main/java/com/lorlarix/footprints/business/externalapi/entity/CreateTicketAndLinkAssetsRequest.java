/*
 * Carries the input for creating a ticket and linking assets to it in one call. It holds the
 * ticket definition id, the ticket field values, the assignees, an optional quick template id and
 * the assets to link, and it inherits the submitter login from Request. Every member is a plain
 * nullable field with a getter and setter, so nothing is checked or defaulted here. Each list
 * wrapper is stored and returned by reference.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Creates a ticket and links assets to it.
 */
public class CreateTicketAndLinkAssetsRequest extends Request {

	private Long _ticketDefinitionId;
	private ItemFieldsList _ticketFields;
	private ValuesList _assigness;
	private Long _quickTemplateId;
	private AssetsList _assetsList;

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

	public ValuesList getAssigness() {
		return _assigness;
	}

	public void setAssigness(ValuesList assigness) {
		_assigness = assigness;
	}

	public Long getQuickTemplateId() {
		return _quickTemplateId;
	}

	public void setQuickTemplateId(Long quickTemplateId) {
		_quickTemplateId = quickTemplateId;
	}

	public AssetsList getAssetsList() {
		return _assetsList;
	}

	public void setAssetsList(AssetsList assetsList) {
		_assetsList = assetsList;
	}
}
