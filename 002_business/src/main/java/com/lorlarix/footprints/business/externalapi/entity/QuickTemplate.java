/*
 * Describes one quick template: its id, name and description, and the id of the item definition it
 * belongs to. Nothing checks the values.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * A quick template of an item definition.
 */
public class QuickTemplate {

	private Long _templateId;
	private String _templateName;
	private String _templateDescription;
	/**
	 * This definition id links the template back to its item definition. The id itself is what
	 * CreateTicketRequest and CreateTicketAndLinkAssetsRequest send as a quick template id.
	 */
	private Long _itemDefinitionId;

	public Long getTemplateId() {
		return _templateId;
	}

	public void setTemplateId(Long templateId) {
		_templateId = templateId;
	}

	public String getTemplateName() {
		return _templateName;
	}

	public void setTemplateName(String templateName) {
		_templateName = templateName;
	}

	public String getTemplateDescription() {
		return _templateDescription;
	}

	public void setTemplateDescription(String templateDescription) {
		_templateDescription = templateDescription;
	}

	public Long getItemDefinitionId() {
		return _itemDefinitionId;
	}

	public void setItemDefinitionId(Long itemDefinitionId) {
		_itemDefinitionId = itemDefinitionId;
	}
}
